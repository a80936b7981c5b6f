package com.zenvilix.byoa;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zenvilix.byoa.entity.SynDataObj;
import com.zenvilix.byoa.xml.SynchronousData;
import com.zenvilix.common.ExitApplication;
import com.zenvilix.common.SoapParam;
import com.zenvilix.common.StaticParam;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Splash screen: shows the ad image while data sync runs on a background thread, then moves on to
 * NewMainActivity once that thread finishes, unless the image was tapped and the ad page opened.
 */
public class ADActivity extends Activity {
	
	private ImageView iv_bg;
	private TextView tv_go;
	private boolean isOver = false;
	private MyCountDownTimer mc;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_ad);
		// Sync starts before the views are bound. Leaving this screen depends only on the thread's
		// message and a tap on the image, not on the countdown or the skip label.
		new Thread(runnable).start();
		iv_bg=(ImageView) findViewById(R.id.iv_bg);
		Glide.with(this)
		.load(StaticParam.AD_IMG_URL)
		.diskCacheStrategy(DiskCacheStrategy.NONE)
		.into(iv_bg);
		iv_bg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty AD_WEB_URL makes the image inert, so tapping it neither opens the
				// detail page nor cancels the countdown.
				if(!"".equals(StaticParam.AD_WEB_URL)){
					isOver=true;
					Intent intent=new Intent();
					intent.setClass(ADActivity.this, ADInfoActivity.class);
					intent.putExtra("url", StaticParam.AD_WEB_URL);
					startActivity(intent);
					// the ad page leads on to the main screen itself
					finish();
					if(mc!=null){
						mc.cancel();
					}
				}
			}
		});
		tv_go=(TextView) findViewById(R.id.tv_go);
		tv_go.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isOver=true;
			}
		});
		// Counts 2500 ms in 1000 ms ticks.
		mc=new MyCountDownTimer(2500, 1000);
		mc.start();
	}
	
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// RPC调用，向服务器返回所有更新同步数据
			String getSynData = GetSyncData();
			// Null and the codes -1, -17, -18 and -19 skip the database refresh, so the existing
			// local data stays.
			if (null != getSynData
					&& !getSynData.equals("-1")
					&& !getSynData.equals("-17")
					&& !getSynData.equals("-18")
					&& !getSynData.equals("-19")
					) {
				try {
					// 解析xml
					SynDataObj obj = SynchronousData.PullParseXML(getSynData);
					// 刷新(删除)原有数据库
					getApplicationContext().deleteDatabase("bymoa");
					// 创建数据库
					DatabaseHelper helper = new DatabaseHelper(ADActivity.this);
					SQLiteDatabase db = helper.getWritableDatabase();
					try {
						helper.WriteSynData(db, obj);
					} finally {
						db.close();
					}
				} catch (Exception e) {
					Log.e("StartupActivity",
							"解析、插入数据失败..."
									+ e.getLocalizedMessage());
					e.printStackTrace();
				}
			}
			// Sent on every path, success or failure, so the splash always advances.
			Message msg = new Message();
			handler.sendMessage(msg);
		}
	};

	/**
	 * Runs on the thread that created it, here the UI thread. Finishing removes the splash from
	 * the back stack; a splash already left for the ad page stays left.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isFinishing()) {
				return;
			}
			Intent intent = new Intent(ADActivity.this,
					NewMainActivity.class);
			startActivity(intent);
			finish();
		}
	};
	
	/**
	 * Returns the raw SOAP response string, or null when there is no response or any exception
	 * occurs.
	 */
	public String GetSyncData() {
		String result = null;
		SoapObject rpc = new SoapObject(SoapParam.targetNS, "mSyncData");
		rpc.addProperty("meid", StaticParam.MEID);
		rpc.addProperty("imsi", StaticParam.IMSI);
		rpc.addProperty("cert", StaticParam.CERT_DATA);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapParam.VER);
		envelope.dotNet = SoapParam.dotNet;
		envelope.setOutputSoapObject(rpc);

		HttpTransportSE ht = new HttpTransportSE(SoapParam.url);
		try {
			ht.call(SoapParam.targetNS + "mSyncData", envelope);

			if (envelope.getResponse() != null) {
				result = (String) envelope.getResponse();
			}
		} catch (Exception ex) {
			Log.e(this.toString(), ex.toString());
		}

		return result;
	}
	
	class MyCountDownTimer extends CountDownTimer{
		
		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		
		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, e.g. 2500 ms remaining shows "跳过(2)" and 1999 ms shows
			// "跳过(1)".
			tv_go.setText("跳过("+millisUntilFinished/1000+")");
		}
		@Override
		public void onFinish() {
		}
		
	}
	
}
