/*
 * Shows the page at StaticParam.AD_WEB_URL in a full-window WebView under a title bar whose back
 * button opens NewMainActivity. onCreate registers the screen with ExitApplication, labels the
 * bar, hides the refresh button, then calls initWebView, which attaches the clients, applies the
 * settings and starts the load.
 */
package com.zenvilix.byoa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenvilix.common.ExitApplication;
import com.zenvilix.common.StaticParam;

public class ADInfoActivity extends Activity {

	private WebView webView;
	private WebViewClient mWebViewClient;
	private WebSettings mWebSettings; 
	private WebView mWebView;
	private WebChromeClient mWebChromeClient;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_adinfo);
		
		// top bar 扩展功能配置
		TextView tv_top_title = (TextView)findViewById(R.id.top_title);
		tv_top_title.setText("详情");
		ImageButton topBack = (ImageButton)findViewById(R.id.back_btn);
		topBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back opens the main screen explicitly rather than only finishing this screen.
				Intent intent = new Intent(ADInfoActivity.this, NewMainActivity.class);
				startActivity(intent);
				ADInfoActivity.this.finish();
			}
		});
		ImageButton topNavRefresh = (ImageButton)findViewById(R.id.top_nav_ib_refresh);
		topNavRefresh.setVisibility(View.GONE);
		
		initWebView();
	}

	/**
	 * Everything used by the page is set up here before loadUrl, so even the first page gets these
	 * clients and settings.
	 */
	private void initWebView() { 
		mWebView = (WebView)findViewById(R.id.webview);
		mWebViewClient = new WebViewClient() { 
			@Override   
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {   
			    super.onReceivedError(view, errorCode, description, failingUrl);   
			}   
			@Override 
			public boolean shouldOverrideUrlLoading(WebView view, String url) { 
				view.loadUrl(url); 
				return true; 
			}
		}; 
		mWebChromeClient = new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if(newProgress<90){
					super.onProgressChanged(view, newProgress);
				}
			} 
		};
		mWebView.setWebViewClient(mWebViewClient); 
		mWebView.setWebChromeClient(mWebChromeClient); 
		mWebSettings = mWebView.getSettings(); 
		// JavaScript is on for the ad page. Overview mode, pinch zoom with built-in controls, a
		// close default zoom and file access are set before the first load.
		mWebSettings.setJavaScriptEnabled(true); 
		mWebSettings.setLoadWithOverviewMode(true);
		mWebSettings.setSupportZoom(true);
		mWebSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		mWebSettings.setBuiltInZoomControls(true);
		mWebSettings.setAllowFileAccess(true);
		mWebView.loadUrl(StaticParam.AD_WEB_URL); 
	}
}
