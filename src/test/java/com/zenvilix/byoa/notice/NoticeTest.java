package com.zenvilix.byoa.notice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvilix.byoa.R;
import com.zenvilix.byoa.TestEnv;
import com.zenvilix.common.StaticParam;

import java.util.ArrayList;
import java.util.List;

import officeserver.OfficeServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
	/** Each row as "title 未读|已读". */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.n_title)).getText() + " "
					+ ((TextView) row.findViewById(R.id.n_flag)).getText());
		}
		return rows;
	}

	@Test
	public void noticesListedAsUnreadOrReadOpeningOneSendsItsReceipt() throws Exception {
		OfficeServer server = TestEnv.start();
		Application app = RuntimeEnvironment.getApplication();
		ActivityController<NoticeActivity> c = Robolectric.buildActivity(NoticeActivity.class).setup();
		NoticeActivity home = c.get();
		ListView list = (ListView) home.findViewById(R.id.lv_notice);
		TestEnv.await(() -> list.getAdapter().getCount() > 0);
		assertEquals("[关于端午节放假的通知 未读, 办公室卫生检查结果 未读]", rows(list).toString());
		home.getTabHost().setCurrentTabByTag("1");
		assertEquals("[系统升级公告 已读]", rows(list).toString());

		home.getTabHost().setCurrentTabByTag("0");
		list.performItemClick(null, 1, 1);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals("2", StaticParam.PUSH_NOTICE_ID);
		NoticeView view = Robolectric.buildActivity(NoticeView.class, intent).setup().get();
		assertEquals("办公室卫生检查结果", ((TextView) view.findViewById(R.id.notice_view_title)).getText().toString());
		assertEquals("本周检查结果良好。", ((TextView) view.findViewById(R.id.news_view_body)).getText().toString().trim());
		TestEnv.await(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("[1002,1001]", server.find("notices", "noticeID", 2).getJSONArray("readBy").toString());

		view.finish();
		c.pause().resume();
		TestEnv.await(() -> list.getAdapter().getCount() == 1);
		assertEquals("[关于端午节放假的通知 未读]", rows(list).toString());
		home.getTabHost().setCurrentTabByTag("1");
		assertEquals("[办公室卫生检查结果 已读, 系统升级公告 已读]", rows(list).toString());
	}
}
