/*
 * Holds one row of the recent-messages list: both parties, the text, the time and flags for
 * direction and read state. It is Parcelable so that lists of entries can be put into a Bundle.
 * writeToParcel and CREATOR must handle the same fields in the same order: account, content,
 * isRead, name, time. An entity rebuilt by CREATOR starts from the no-argument constructor, so
 * fields outside that sequence keep their Java defaults (null, 0, false).
 */
package com.zenvilix.byoa.msg;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 最近已联系短信的标准JavaBean
 * 
 */
public class MsgRecentEntity implements Parcelable {

	private String recName;
	private int recPortID;
	
	private boolean isRec;
	private int account;
	private String content;
	private boolean isRead;
	private String name;
	private String time;
	
	public String getRecName() {
		return recName;
	}

	public void setRecName(String recName) {
		this.recName = recName;
	}

	public int getRecPortID() {
		return recPortID;
	}

	public void setRecPortID(int recPortID) {
		this.recPortID = recPortID;
	}

	public boolean isRec() {
		return isRec;
	}

	public void setRec(boolean isRec) {
		this.isRec = isRec;
	}
	
	/**
	 * Sets only the account, name, content, time and read state; recName, recPortID and isRec stay
	 * at their defaults until their setters are called.
	 */
	public MsgRecentEntity(int account, String nick, String content,
			String time, boolean isRead) {
		super();
		this.account = account;
		this.name = nick;
		this.content = content;
		this.time = time;
		this.isRead = isRead;
	}

	/**
	 * Used by CREATOR, which then fills the fields directly.
	 */
	public MsgRecentEntity(){}
	

	public int getAccount() {
		return account;
	}

	public String getContent() {
		return content;
	}

	public String getName() {
		return name;
	}

	public String getTime() {
		return time;
	}

	public boolean isRead() {
		return isRead;
	}

	public void setAccount(int account) {
		this.account = account;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Writes the name field read by getName.
	 */
	public void setNick(String nick) {
		this.name = nick;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}

	public void setTime(String time) {
		this.time = time;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(account);
		dest.writeString(content);
		// The boolean goes in as a one-element array, so the reader must give readBooleanArray an
		// array of length 1.
		dest.writeBooleanArray(new boolean[] { isRead });
		dest.writeString(name);
		dest.writeString(time);
	}

	public static final Parcelable.Creator<MsgRecentEntity> CREATOR = new Creator<MsgRecentEntity>() {

		@Override
		public MsgRecentEntity createFromParcel(Parcel source) {
			// Reads must follow the write order exactly; a swapped pair, such as content and name,
			// would place each string in the other's field.
			MsgRecentEntity mre = new MsgRecentEntity();
			mre.account = source.readInt();
			mre.content = source.readString();
			// The length must match the one-element array written by writeToParcel.
			boolean[] k = new boolean[1];
			source.readBooleanArray(k);
			mre.isRead = k[0];
			mre.name = source.readString();
			mre.time = source.readString();
			return mre;
		}

		@Override
		public MsgRecentEntity[] newArray(int size) {
			return new MsgRecentEntity[size];
		}
	};
}
