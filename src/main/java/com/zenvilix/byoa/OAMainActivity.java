package com.zenvilix.byoa;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvilix.byoa.adapter.SlideImageAdapter;
import com.zenvilix.byoa.document.DocActivity;
import com.zenvilix.byoa.entity.UnReadDao;
import com.zenvilix.byoa.entity.WebMainNewsEntity;
import com.zenvilix.byoa.file.FileMainActivity;
import com.zenvilix.byoa.mail.MailActivity;
import com.zenvilix.byoa.msg.MsgActivity;
import com.zenvilix.byoa.newlog.HttpComm;
import com.zenvilix.byoa.newlog.LogStaticParam;
import com.zenvilix.byoa.notice.NoticeActivity;
import com.zenvilix.byoa.person.PersonnelManagementAct;
import com.zenvilix.byoa.view.SlideImageLayout;
import com.zenvilix.byoa.web.WebMainActivity;
import com.zenvilix.byoa.web.WebNewsInfoActivity;
import com.zenvilix.byoa.web.view.ChildViewPager;
import com.zenvilix.common.DensityUtil;
import com.zenvilix.common.StaticParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页: the logged-in person, the news slideshow and the module tiles with their unread counts
 * (kept by BackgroundService).
 */
public class OAMainActivity extends Activity implements View.OnClickListener, ChildViewPager.OnSingleTouchListener {
	private ChildViewPager mViewPager;
	private TextView mSlideTitle;
	private ViewGroup mCircleGroup;
	private ImageView[] mCircleViews;
	private SlideImageLayout mSlideLayout;
	private ArrayList<View> mPageViews = new ArrayList<View>();
	private List<WebMainNewsEntity> mFocusList = new ArrayList<WebMainNewsEntity>();
	private SlideImageAdapter mSlideAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_newmain);
		((TextView) findViewById(R.id.main_userName)).setText(LogStaticParam.LOGIN_NAME);
		((TextView) findViewById(R.id.main_userDept)).setText(LogStaticParam.lOGIN_DEPT);
		((TextView) findViewById(R.id.main_userRole)).setText(StaticParam.PORT_NAME);
		int[] tiles = { R.id.ll_1, R.id.ll_2, R.id.ll_3, R.id.ll_4, R.id.ll_5, R.id.ll_6, R.id.layout_title_text };
		for (int id : tiles) {
			findViewById(id).setOnClickListener(this);
		}
		mViewPager = (ChildViewPager) findViewById(R.id.image_slide_page);
		mSlideTitle = (TextView) findViewById(R.id.tvSlideTitle);
		mCircleGroup = (ViewGroup) findViewById(R.id.layout_circle_images);
		mSlideAdapter = new SlideImageAdapter(mPageViews);
		mViewPager.setAdapter(mSlideAdapter);
		mViewPager.setOnSingleTouchListener(this);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				mSlideLayout.setPageIndex(index);
				mSlideTitle.setText(mFocusList.get(index).getTitle());
				for (int i = 0; i < mCircleViews.length; i++) {
					mCircleViews[i].setBackgroundResource(i == index ? R.drawable.web_indicator_dot_selected
							: R.drawable.web_indicator_dot_normal);
				}
			}
		});
		loadSlides();
	}

	/** The slideshow items of the news section, as the news portal asks for them. */
	private void loadSlides() {
		final int focusW = getResources().getDisplayMetrics().widthPixels;
		final int focusH = DensityUtil.dip2px(this, 160);
		new Thread() {
			@Override
			public void run() {
				try {
					JSONObject param = new JSONObject();
					param.put("sectionCode", StaticParam.NEWS_XWPD);
					param.put("sRow", 1);
					param.put("eRow", 4);
					param.put("hasFocus", true);
					param.put("focusW", focusW);
					param.put("focusH", focusH);
					JSONObject result = HttpComm.getData("wGetNewsSection", param);
					if (result != null && result.getInt("errorCode") == 0) {
						slideHandler.obtainMessage(1, result.getJSONObject("result").optJSONArray("focus")).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private Handler slideHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONArray focus = (JSONArray) msg.obj;
			for (int i = 0; focus != null && i < focus.length(); i++) {
				JSONObject row = focus.optJSONObject(i);
				WebMainNewsEntity e = new WebMainNewsEntity();
				e.setNewsID(row.optString("newsID"));
				e.setTitle(row.optString("title"));
				e.setImage(row.optString("image"));
				mFocusList.add(e);
			}
			if (mFocusList.isEmpty()) {
				return;
			}
			mSlideLayout = new SlideImageLayout(OAMainActivity.this, mFocusList);
			mSlideLayout.setCircleImageLayout(mFocusList.size());
			mCircleViews = new ImageView[mFocusList.size()];
			for (int i = 0; i < mFocusList.size(); i++) {
				mPageViews.add(mSlideLayout.getSlideImageLayout(mFocusList.get(i).getImage()));
				mCircleViews[i] = mSlideLayout.getCircleImageView(i);
				mCircleGroup.addView(mSlideLayout.getLinearLayout(mCircleViews[i], 10, 10));
			}
			mSlideTitle.setText(mFocusList.get(0).getTitle());
			mSlideAdapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onSingleTouch() {
		if (!mFocusList.isEmpty()) {
			Intent intent = new Intent(this, WebNewsInfoActivity.class);
			intent.putExtra("id", mFocusList.get(mViewPager.getCurrentItem()).getNewsID());
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		Class<?> screen = null;
		switch (v.getId()) {
		case R.id.ll_1:
			screen = DocActivity.class;
			break;
		case R.id.ll_2:
			screen = NoticeActivity.class;
			break;
		case R.id.ll_3:
			screen = FileMainActivity.class;
			break;
		case R.id.ll_4:
			screen = PersonnelManagementAct.class;
			break;
		case R.id.ll_5:
			screen = MailActivity.class;
			break;
		case R.id.ll_6:
			screen = MsgActivity.class;
			break;
		case R.id.layout_title_text:
			screen = WebMainActivity.class;
			break;
		}
		startActivity(new Intent(this, screen));
	}

	/** The service's latest counts, whenever it has polled. */
	private BroadcastReceiver unReadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showUnRead();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(unReadReceiver, new IntentFilter(BackgroundService.ACTION_UNREAD));
		showUnRead();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(unReadReceiver);
	}

	private void showUnRead() {
		UnReadDao dao = BackgroundService.unRead;
		badge(R.id.tv_doc_num, dao.getDocument());
		badge(R.id.tv_notice_num, dao.getNotice());
		badge(R.id.tv_mail_num, dao.getMail());
		badge(R.id.tv_msg_num, dao.getMsg());
	}

	/** A count shows on its tile when there is something unread. */
	private void badge(int id, String count) {
		TextView tv = (TextView) findViewById(id);
		boolean show = count != null && !"0".equals(count);
		tv.setText(show ? count : "");
		tv.setVisibility(show ? View.VISIBLE : View.GONE);
	}
}
