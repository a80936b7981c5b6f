/*
 * Binds FileEntity items to file_item rows, each showing title, type, owner, upload time, a
 * download button and an open button. Every row view gets a tag made of the entity number plus one
 * suffix digit: 1 for download, 2 for open, 3 for URL and 4 for file name. A click handler strips
 * the last character to recover the number, then finds sibling views in the ListView by tag. The
 * open button is enabled only when isDown equals 1.
 */
package com.zenvilix.byoa.file;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvilix.byoa.R;

import java.util.List;

public class FileAdapter extends BaseAdapter {
	private Context context;
	private List<FileEntity> list;
	LayoutInflater inflater;
	/**
	 * These point to the buttons of the most recently bound row; the click handlers work from the
	 * clicked view and its tags instead.
	 */
	Button mBtnDown,mBtnOpen;
	Button openingButton; // 正在点击的按钮
	String operatingNo; // 正在点击的TAG号
	private ListView mListView;
	private static final String TAG = "FileAdapter";
	
	public FileAdapter(Context context, List<FileEntity> list, ListView listView) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		this.mListView = listView;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns null when the entity at the position is null. Otherwise it reuses convertView when
	 * one is given, so the text, enabled state, tags and listeners are all reset on every bind.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout mLayout = null;
		FileEntity fileEntity = (FileEntity) getItem(position);
		if (fileEntity != null) {
			if (convertView == null) {
				mLayout = (RelativeLayout) inflater.inflate(R.layout.file_item, null);
			} else {
				mLayout = (RelativeLayout) convertView;
			}
			TextView titleTV = (TextView) ((RelativeLayout) mLayout).findViewById(R.id.main_document_text1);
			titleTV.setText(fileEntity.getTitle());
			TextView sizeTV = (TextView) ((RelativeLayout) mLayout).findViewById(R.id.main_document_text2);
			sizeTV.setText(fileEntity.getFileType() + "　" + fileEntity.getOwner() + "　" + fileEntity.getUploadTime());
			mBtnDown = (Button) mLayout.findViewById(R.id.btn_down);
			mBtnOpen = (Button) mLayout.findViewById(R.id.btn_open);
			// The number is concatenated as text, not added: entity 12 gets tags "121" and "122".
			mBtnDown.setTag(fileEntity.getNo()+"1");
			mBtnOpen.setTag(fileEntity.getNo()+"2");
			if (fileEntity.getIsDown() == 1) { // 已经下载
				mBtnOpen.setEnabled(true);
			} else {
				mBtnOpen.setEnabled(false);
			}
			TextView urlTV = (TextView) mLayout.findViewById(R.id.main_document_url);
			urlTV.setTag(fileEntity.getNo()+"3"); 
			urlTV.setText(fileEntity.getRemoteUrl());
			TextView fileNameTV = (TextView) mLayout.findViewById(R.id.main_document_filename);
			fileNameTV.setTag(fileEntity.getNo()+"4"); 
			fileNameTV.setText(fileEntity.getFileName());
			
			// 为每个按钮添加事件
			mBtnDown.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Dropping the last character of "121" leaves "12", from which the open-button
					// tag "122" is rebuilt. findViewWithTag searches only the row views the
					// ListView currently holds.
					String tagStr = (String) v.getTag();
					String operatingNo = tagStr.substring(0, tagStr.length()-1);
					FileAdapter.this.operatingNo = operatingNo;
					String btnOpenTag = operatingNo + "2";
					String btnURLTag = operatingNo + "3";
					String btnFileName = operatingNo + "4";
					// The matching open button is relabelled and disabled while that row's
					// download runs, and its number is kept in operatingNo.
					openingButton = (Button) mListView.findViewWithTag(btnOpenTag);
					openingButton.setText("下载中");
					openingButton.setEnabled(false);
					Log.w(TAG, "开始  <下载> 中……");
				}
			});
			
			mBtnOpen.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Log.w(TAG, "开始 <打开> 中……");
					String tagStr = (String) v.getTag();
					String operatingNo = tagStr.substring(0, tagStr.length()-1);
					String btnFileName = operatingNo + "4";
				}
			});
		}
		return mLayout;
	}
}
