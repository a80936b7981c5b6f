/*
 * Shows a paged list of documents fetched from a SOAP service, whose method name is picked from
 * the parent tab's tag, and opens LogView for a tapped row. Each onResume clears the list, resets
 * paging to row 1, increments mLoadGen and rebuilds the "loading" footer row. Scrolling until the
 * last row is visible calls loadingData, which runs at most one worker thread at a time. The
 * worker fetches rows sRow to sRow+perRow-1 through getDocList, parses them into perResult,
 * advances sRow and posts to handler tagged with its generation. The handler, on the main thread,
 * appends the new entries, drops the footer after a short page and toggles the empty-list text.
 */
package com.zenvilix.byoa.log;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvilix.byoa.BaseGustureActivity;
import com.zenvilix.byoa.R;
import com.zenvilix.byoa.document.DocAdapter;
import com.zenvilix.byoa.document.DocEntity;
import com.zenvilix.byoa.xml.GetDocumentXml;
import com.zenvilix.common.DensityUtil;
import com.zenvilix.common.ExitApplication;
import com.zenvilix.common.SoapParam;
import com.zenvilix.common.StaticParam;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class LogPersonalInfo extends BaseGustureActivity {
	ListView listView;
	TextView listViewNullText;

	private Context mContext;

	private DocAdapter mListViewAdapter;

	private LinearLayout mLoadLayout;

	private Thread mThread;

	// 保存下载的连网数据信息
	List<DocEntity> perResult;
	/**
	 * Backing list for the adapter; in this code it is changed only on the main thread, in handler
	 * and onResume.
	 */
	List<DocEntity> docEntityList = new ArrayList<DocEntity>();

	// 获取网络的方法名称变量
	String soapMethod;

	/**
	 * In dp; converted to pixels and subtracted from the list height once.
	 */
	private int mTabHostBottomHeight = 42;

	/**
	 * The list height is shrunk only when the first page is delivered, when the view has been laid
	 * out.
	 */
	private boolean firstFlag = true;

	// Incremented on each onResume; pages requested before the latest onResume are dropped.
	private int mLoadGen = 0;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 != mLoadGen) {
				// A page requested before the last onResume is dropped and the first page is requested again.
				sRow = 1;
				// Clearing mThread lets loadingData start a worker at once; it still loads only if
				// the last row is in view.
				mThread = null;
				loadingData(listView, listView.getFirstVisiblePosition(), listView.getChildCount(), listView.getCount());
				return;
			}
			switch (msg.what) {
			case 1:
				if (perResult != null) {
					// A page shorter than perRow means no rows remain; for example, 7 rows against
					// 10 removes the footer so no further loads show.
					if (perResult.size() < perRow) {
						listView.removeFooterView(mLoadLayout);
					}
					for (int i = 0; i < perResult.size(); i++) {
						// Entries already present, as judged by DocEntity.equals, are skipped so a
						// re-fetched page does not repeat rows.
						if (!docEntityList.contains(perResult.get(i))) {
							docEntityList.add(perResult.get(i));
						}
					}
					Log.e(this.toString() + ":", "重新加载，并更新列表的数据！DocTabWidget.this.perResult.size()" + perResult.size());
					mListViewAdapter.notifyDataSetChanged();
					// Puts the list back at the first visible row recorded when this load started.
					listView.setSelection(mLastItem);
					if (docEntityList.size() < 1) {
						listViewNullText.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					} else {
						listViewNullText.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					}

					if (firstFlag) {
						setListViewHeight(listView);
						firstFlag = false;
					}
				}
				break;
			// Reached with what = -1, posted when the worker catches an exception.
			default:
				Toast.makeText(getApplicationContext(), "数据加载失败，请确保网络、服务正常！", Toast.LENGTH_LONG).show();
				Log.e(this.toString() + ":onCreate()", "数据加载失败，请确保网络、服务正常！");
				break;
			}
		}
	};

	/**
	 * First visible position when the last load started; onScroll skips while it is unchanged, and
	 * -1 means no load has started yet.
	 */
	private int mLastItem = -1;

	/**
	 * Stays -1 until onResume sets it to 1, which keeps onScroll from loading before the first
	 * resume.
	 */
	int sRow = -1;
	int perRow = 10;
	private final LinearLayout.LayoutParams mProgressBarLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	private final LinearLayout.LayoutParams mTipContentLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	String perXmlStr = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this;
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.log_listpersonal);
		listView = (ListView) findViewById(R.id.lv_notice);// ListView控件
		listViewNullText = (TextView) findViewById(R.id.listview_nulltext);

		// 判断类型,选择soap方法名称
		String dbType = ((LogActivity) this.getParent()).getTabHost().getCurrentTabTag();
		// Tag "0" and tag "1" pick their own methods; any other tag uses the third.
		if (dbType.equals("0")) {
			soapMethod = "mGetDocument";
		} else if (dbType.equals("1")) {
			soapMethod = "mGetDocumentYb";
		} else {
			soapMethod = "mGetDocumentLz";
		}
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (mLastItem != firstVisibleItem && sRow != -1) {
					loadingData(view, firstVisibleItem, visibleItemCount,
							totalItemCount);
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
									int pos, long arg3) {
				// The footer row sits at position docEntityList.size(), so a tap on it is ignored.
				if (pos >= docEntityList.size()) {
					return;
				}
				Intent intent = new Intent();
				intent.setClass(LogPersonalInfo.this, LogView.class);
				intent.putExtra("docuID",
						docEntityList.get(pos).getDocuID());
				intent.putExtra("dbType",
						docEntityList.get(pos).getDbType());
				intent.putExtra("hasAttach",
						docEntityList.get(pos).isHasAttach());
				startActivity(intent);
			}
		});
		Log.d(toString(), "----------onCreate()-----------end.");
	}


	
	/**
	 * Example: a 600 px list on a screen where 42 dp is 63 px becomes 537 px tall.
	 */
	public void setListViewHeight(ListView listView) {
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = listView.getHeight() - DensityUtil.dip2px(mContext, mTabHostBottomHeight);
		listView.setLayoutParams(params);
	}

	/**
	 * Requests the rows sRow to eRow, inclusive. With sRow=1 and perRow=10, eRow is 10 and the
	 * next sRow is 11. sRow advances only after a reply arrives, so a failed request fetches the
	 * same rows again. Returns null on any error or null response.
	 */
	private String getDocList() {
		String nameSpace = SoapParam.targetNS;

		// 调用参数Object
		SoapObject obj = new SoapObject(nameSpace, soapMethod);
		obj.addProperty("meid", StaticParam.MEID);
		obj.addProperty("imsi", StaticParam.IMSI);
		obj.addProperty("cert", StaticParam.CERT_DATA);
		obj.addProperty("sRow", sRow);
		// With sRow 11 and perRow 10, eRow is 20.
		obj.addProperty("eRow", sRow + perRow - 1);
		obj.addProperty("key", "");// 搜索关键词

		Log.e(this.toString() + ":", "sRow=" + sRow + ",eRow" + (sRow + perRow - 1));
		SoapSerializationEnvelope envlop = new SoapSerializationEnvelope(SoapParam.VER);

		/** .Net服务需要设置 **/
		envlop.dotNet = SoapParam.dotNet;
		envlop.setOutputSoapObject(obj);
		HttpTransportSE transportSE = new HttpTransportSE(SoapParam.url);

		try {
			transportSE.call(nameSpace + soapMethod, envlop);
			String xml = null;
			// The response is cast to String, so a response of another type throws and is logged
			// below, giving null.
			if (envlop.getResponse() != null) {
				xml = (String) envlop.getResponse();
			}

			if (xml != null) {
				return xml.toString();
			}
		} catch (SocketTimeoutException ste) {
			Log.e(toString(), ste.toString());
		} catch (Exception e) {
			Log.e(toString(), e.toString());
		} // 访问Service的WEB服务

		return null;
	}

	private void initListView() {
		mListViewAdapter = new DocAdapter(this, docEntityList, listView,
				((LogActivity) this.getParent()).getTabHost().getCurrentTabTag());
		listView.setAdapter(mListViewAdapter);
	}

	private void initLoadingLayout() {
		mLoadLayout = new LinearLayout(this);
		mLoadLayout.setMinimumHeight(72);
		mLoadLayout.setGravity(Gravity.CENTER);
		mLoadLayout.setOrientation(LinearLayout.HORIZONTAL);
		mLoadLayout.setBackgroundColor(Color.BLACK);

		ProgressBar progressBar = new ProgressBar(this);
		progressBar.setPadding(0, 0, 15, 0);
		mLoadLayout.addView(progressBar, mProgressBarLayoutParams);

		TextView msgText = new TextView(this);
		msgText.setText("加载中...");
		msgText.setTextColor(Color.WHITE);
		mLoadLayout.addView(msgText, mTipContentLayoutParams);

		// On the first resume this runs before initListView, since older Android versions require
		// footers to be added before setAdapter.
		listView.addFooterView(mLoadLayout);

	}

	private void loadingData(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Load the next page once the last item is visible
		if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
			mLastItem = firstVisibleItem;
			// A running worker blocks new ones, so scroll events cannot start parallel requests
			// for the same rows.
			if (mThread == null || !mThread.isAlive()) {
				// Captured before the thread starts, so a reply is compared with the generation in
				// force when it was requested.
				final int gen = mLoadGen;
				mThread = new Thread() {
					@Override
					public void run() {
						Log.d(toString(), "开线程去下载网络数据");
						Message msg = new Message();
						msg.arg1 = gen;
						try {
							perXmlStr = getDocList();
							perResult = GetDocumentXml.PullParseXML(perXmlStr);
							// sRow moves only when a reply string arrived; for example, 1 becomes
							// 11 after a successful first page.
							if (perXmlStr != null) sRow = sRow + perRow;
							msg.what = 1;

						} catch (Exception e) {
							e.printStackTrace();
							msg.what = -1;
						}
						// A message is posted on both success and failure, so the handler always
						// runs once per worker.
						handler.sendMessage(msg);
					}
				};
				mThread.start();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resetting mLastItem to -1 lets the next scroll event trigger a load even at the same
		// position.
		mLastItem = -1;
		sRow = 1;
		perRow = 10;
		// Any reply still in flight now carries an older generation, and handler drops it and
		// requests the first page again.
		mLoadGen++;
		Log.e(this.toString(), "protected void onResume()");
		if (mListViewAdapter == null) {
			initLoadingLayout();
			initListView();
		} else {
			// The old footer is removed before a new one is built, so the list carries only one
			// footer.
			listView.removeFooterView(mLoadLayout);
			initLoadingLayout();
		}
		// The list is emptied on every resume, so the rows shown always come from a fresh fetch
		// starting at row 1.
		docEntityList.clear();
		mListViewAdapter.notifyDataSetChanged();
		listView.setSelection(1);
	}
}
