/*
 * Holds one chat message: sender name, text, time and whether it is shown on the left. It is
 * Parcelable so ChatMsgThread can put a list of them in a Bundle for the UI handler.
 */
package com.zenvilix.byoa.msg;

import android.os.Parcel;
import android.os.Parcelable;

public class ChatEntity implements Parcelable {

	private String name;// 昵称
	private String content;
	private String time;
	private boolean isLeft;

	public ChatEntity(String nick, String con, String time,
			boolean isLeft) {
		super();
		this.name = nick;
		this.content = con;
		this.time = time;
		this.isLeft = isLeft;
	}

	public ChatEntity() {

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

	public boolean isLeft() {
		return isLeft;
	}
	public void setContent(String content) {
		this.content = content;
	}

	public void setLeft(boolean isLeft) {
		this.isLeft = isLeft;
	}

	/**
	 * Sets the name field; there is no setName.
	 */
	public void setNick(String nick) {
		this.name = nick;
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
		dest.writeString(content);
		// isLeft travels as a one-element boolean array, and createFromParcel reads content, flag,
		// name, time in exactly this order, so both sides must change together.
		dest.writeBooleanArray(new boolean[]{isLeft});
		dest.writeString(name);
		dest.writeString(time);
	}
	@SuppressWarnings("rawtypes")
	public static final Parcelable.Creator<ChatEntity> CREATOR = new Parcelable.Creator<ChatEntity>() {
		public ChatEntity createFromParcel(Parcel in) {
			ChatEntity e = new ChatEntity();
			e.content = in.readString();
			boolean[] bool = new boolean[1];
			in.readBooleanArray(bool);
			e.isLeft = bool[0];
			e.name = in.readString();
			e.time = in.readString();
			return e;
		}
		public ChatEntity[] newArray(int size) {
			return new ChatEntity[size];
		}
	};

}
