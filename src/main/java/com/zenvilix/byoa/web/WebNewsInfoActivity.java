/*
 * Shows one news item in a WebView and lets the user share it. onCreate reads the "id" extra,
 * initializes MobSDK, configures the WebView and starts a background fetch of "wGetNewsDetail"
 * with that ID. The worker stores the JSON reply in jsonResult and posts message 1 to handler on
 * the main thread. The handler renders the "detail" HTML and keeps "title" in titleStr for
 * sharing. Links tapped in the page open in another app rather than inside the WebView.
 */
package com.zenvilix.byoa.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.zenvilix.byoa.R;
import com.zenvilix.byoa.newlog.HttpComm;
import com.zenvilix.common.StaticParam;
import com.mob.MobSDK;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 新闻信息类
 * 
 */
public class WebNewsInfoActivity extends Activity {
	private WebView mWebView;
	private WebViewClient mWebViewClient;
	private WebChromeClient mWebChromeClient;
	private ImageButton ib_share;
	private WebSettings mWebSettings;
	private Context mContext;
	private Thread mThread;
	private String id, errorStr, htmlStr, titleStr;
	private JSONObject jsonResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_newsinfo);
		mContext = this;
		// 获取news的id
		id = this.getIntent().getExtras().getString("id");

		// 分享界面
		MobSDK.init(mContext, StaticParam.AppId, StaticParam.AppSecret);
		// 返回键
		ImageButton back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				WebNewsInfoActivity.this.finish();
			}
		});
		// 分享按钮
		ib_share = (ImageButton) findViewById(R.id.ib_share);
		ib_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showShare();
			}
		});

		initWebView();

		loadingData();
	}

	/**
	 * The share text, comment and site name all come from titleStr, which stays null until the
	 * detail reply has been handled.
	 */
	private void showShare() {
		OnekeyShare oks = new OnekeyShare();

		oks.disableSSOWhenAuthorize();
		// 标题
		oks.setTitle("示例移动办公App");
		// 标题链接
		oks.setTitleUrl("http://portal.example:8020/V4/wxdownload/");
		// 分享文本
		oks.setText(titleStr);
		// 图片地址
		oks.setImageUrl("http://mmbiz.qpic.cn/mmbiz_png/cBG3hb8frdcOdBZT3qABDzUKKIqOula0dL2TASFdVwk9QRw9YuS4kDxjclwcwhex36EOQafiaRA04smgNIQhY1Q/0?wx_fmt=png");
		// 链接地址
		oks.setUrl("http://portal.example:8020/V4/wxdownload/");
		// 评论
		oks.setComment(titleStr);
		// 站点名称
		oks.setSite(titleStr);
		// 站点地址
		oks.setSiteUrl("http://portal.example:8020/V4/wxdownload/");
		
		// 监听回调
		oks.setCallback(new MyPlatformActionListener());

		oks.show(this);
	}

	/**
	 * Created during activity construction on the main thread, so handleMessage runs there and may
	 * touch the WebView.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					// Only an errorCode of 0 renders anything. A null reply, another code or a
					// missing key leaves the page blank, and parse errors are logged.
					if (jsonResult != null
							&& jsonResult.getInt("errorCode") == 0) {
						htmlStr = jsonResult.getJSONObject("result").getString(
								"detail");
						titleStr = jsonResult.getJSONObject("result").getString(
								"title");
						mWebView.loadDataWithBaseURL(null, htmlStr,
								"text/html", "UTF-8", null);
					}
				} catch (Exception e) {
					// 解析失败时记录日志
					Log.e("WebNewsInfoActivity", "解析新闻详情失败", e);
				}
			default:
				break;
			}
		}
	};
	private Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			}
		}
	};

	/**
	 * Passed to OnekeyShare as its callback; on error it copies the throwable's message into
	 * errorStr on a new thread and posts to handler2.
	 */
	private class MyPlatformActionListener implements PlatformActionListener {

		@Override
		public void onError(Platform arg0, int arg1, final Throwable arg2) {
			new Thread() {
				@Override
				public void run() {
					try {
						errorStr = arg2.getMessage();
						Message msg = new Message();
						msg.what = 1;
						handler2.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.what = 2;
						handler2.sendMessage(msg);
					}
				}
			}.start();
		}

		@Override
		public void onCancel(Platform arg0, int arg1) {

		}

		@Override
		public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {

		}

	}

	private void initWebView() {
		mWebView = (WebView) super.findViewById(R.id.web_news_webView);
		// 创建 WebViewClient 对象
		mWebViewClient = new WebViewClient() {
			// 处理网页加载失败时
			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl) {
				Log.e(":onReceivedError()", "网页出现错误，errorCode=" + errorCode
						+ ",description=" + description + ", failingUrl=" + failingUrl);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			// 点击链接时交给外部应用打开
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 这里的 url 应该是 href 所在对应的地址
				Uri uri = Uri.parse(url);
				// BROWSABLE plus a cleared component and selector means the intent is resolved
				// only by action, category and URI; for example, an http link goes to a browser.
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setComponent(null);
				intent.setSelector(null);
				try {
					WebNewsInfoActivity.this.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Log.e("WebNewsInfoActivity", "无法打开链接: " + url, e);
				}
				// Returning true keeps the WebView on the news page, even when no app could take
				// the link.
				return true;
			}
		};
		// 创建 WebChromeClient
		mWebChromeClient = new WebChromeClient() {
			// 加载进度回调
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress values of 90 and above are not passed on to the base class.
				if (newProgress < 90)
					super.onProgressChanged(view, newProgress);
			}
		};
		mWebView.setWebViewClient(mWebViewClient);
		mWebView.setWebChromeClient(mWebChromeClient);

		mWebSettings = mWebView.getSettings();
		// 设置 Javascript 可用
		mWebSettings.setJavaScriptEnabled(true);
		// 设置在打开网页的时候自动适应屏幕
		mWebSettings.setLoadWithOverviewMode(true);
		mWebSettings.setSupportZoom(true);
		mWebSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		mWebSettings.setBuiltInZoomControls(true);
		mWebSettings.setAllowFileAccess(false);
		// If either setter is missing on the running platform, the NoSuchMethodError is swallowed
		// and the settings above still apply.
		try {
			mWebSettings.setPluginState(WebSettings.PluginState.ON);
			mWebSettings.setDisplayZoomControls(true);
		} catch (NoSuchMethodError e) {
		}
	}

	private void loadingData() {
		// 从网络获取新闻
		// Hanlder -- Message -- mThread
		Log.d(toString(), "开线程去下载网络数据");
		// Starts a fetch only when none is running, so repeated calls while one is in flight do
		// nothing.
		if (mThread == null || !mThread.isAlive()) {
			mThread = new Thread() {
				@Override
				public void run() {
					try {
						JSONObject param = new JSONObject();
						param.put("newsID", id);
						// jsonResult is written here and read by handler after message 1 arrives.
						// On an exception no message is sent and the page stays empty.
						jsonResult = HttpComm.getData("wGetNewsDetail", param);
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			mThread.start();
		}
	}
	@Override
	protected void onPause() {
		mWebView.reload();
		super.onPause();
	}

}
