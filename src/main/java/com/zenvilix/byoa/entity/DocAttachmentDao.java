package com.zenvilix.byoa.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One attachment of a document: its id on the server, its title and its file name. Parcelable, as
 * DocView hands the list to the attachment tab in a Bundle.
 */
public class DocAttachmentDao implements Parcelable {
	private String attachid;
	private String attachtitle;
	private String attachname;

	public DocAttachmentDao() {
	}

	private DocAttachmentDao(Parcel in) {
		attachid = in.readString();
		attachtitle = in.readString();
		attachname = in.readString();
	}

	public String getAttachid() {
		return attachid;
	}

	public void setAttachid(String attachid) {
		this.attachid = attachid;
	}

	public String getAttachtitle() {
		return attachtitle;
	}

	public void setAttachtitle(String attachtitle) {
		this.attachtitle = attachtitle;
	}

	public String getAttachname() {
		return attachname;
	}

	public void setAttachname(String attachname) {
		this.attachname = attachname;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(attachid);
		out.writeString(attachtitle);
		out.writeString(attachname);
	}

	public static final Parcelable.Creator<DocAttachmentDao> CREATOR = new Parcelable.Creator<DocAttachmentDao>() {
		public DocAttachmentDao createFromParcel(Parcel in) {
			return new DocAttachmentDao(in);
		}

		public DocAttachmentDao[] newArray(int size) {
			return new DocAttachmentDao[size];
		}
	};
}
