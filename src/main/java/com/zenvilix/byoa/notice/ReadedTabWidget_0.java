/*
 * Lists three fixed, already-read sample notices through NoticeAdapter in the notice_list layout.
 * onCreate sets up the window, loads the list and attaches an item-click listener that reads the
 * tapped entity's title, time, type and content.
 */
package com.zenvilix.byoa.notice;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenvilix.byoa.R;

import java.util.ArrayList;
import java.util.List;

public class ReadedTabWidget_0 extends Activity {

	ListView listView;
	List<NoticeEntity> noticeEntityList = new ArrayList<NoticeEntity>();

	/**
	 * Needs listView already assigned; onCreate calls this right after looking up the view.
	 */
	private void initListView() {
		noticeEntityList.add(new NoticeEntity("公告标题一(已读)", "公告内容一公告内容一公告内容一公告内容一公告内容一公告内容一公告内容一", "2013-04-16 22:47:44", "系统公告"));
		noticeEntityList.add(new NoticeEntity("公告标题二(已读)", "公告内容二公告内容二公告内容二公告内容二公告内容二公告内容二公告内容二", "2013-04-16 22:47:44", "系统公告"));
		noticeEntityList.add(new NoticeEntity("公告标题三(已读)", "公告内容三公告内容三公告内容三公告内容三公告内容三公告内容三公告内容三", "2013-04-16 22:47:44", "部门公告"));

		listView.setAdapter(new NoticeAdapter(this, noticeEntityList));
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window feature requests once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notice_list);

		listView = (ListView) findViewById(R.id.lv_notice);
		initListView();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes noticeEntityList directly, which matches the adapter
				// because both share the same list.
				String title = noticeEntityList.get(position).getTitle();
				String time = noticeEntityList.get(position).getTime();
				String type = noticeEntityList.get(position).getType();
				String content = noticeEntityList.get(position).getContent();
			}
		});
	}
}
