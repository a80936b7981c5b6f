package com.zenvilix.byoa.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One attachment of a document: the fields of a mail attachment (its id on the server, its title
 * and its file name). Parcelable, as DocView hands the list to the attachment tab in a Bundle.
 */
public class DocAttachmentDao extends MailAttachmentDao implements Parcelable {

	public DocAttachmentDao() {
	}

	private DocAttachmentDao(Parcel in) {
		setAttachid(in.readString());
		setAttachtitle(in.readString());
		setAttachname(in.readString());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(getAttachid());
		out.writeString(getAttachtitle());
		out.writeString(getAttachname());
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
