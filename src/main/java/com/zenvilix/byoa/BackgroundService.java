package com.zenvilix.byoa;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.zenvilix.byoa.entity.UnReadDao;
import com.zenvilix.byoa.msg.MsgRecentEntity;
import com.zenvilix.byoa.notice.NoticeEntity;
import com.zenvilix.byoa.xml.GetChatRecentXml;
import com.zenvilix.byoa.xml.GetDocumentXml;
import com.zenvilix.byoa.xml.GetMailXml;
import com.zenvilix.byoa.xml.GetNoticeXml;
import com.zenvilix.common.SoapParam;
import com.zenvilix.common.StaticParam;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Started after login and at boot. At the periods chosen in the settings (setup_pushPeriod for
 * documents, mail and notices, setup_pushPeriodMsg for messages) it counts what is unread through
 * the lists' own calls, keeps the counts for the home tiles and, when a count grows, posts a
 * notification with the chosen tips (sound / vibration, setup_tips and setup_tipsMsg).
 */
public class BackgroundService extends Service {
	public static final String ACTION_UNREAD = "com.zenvilix.byoa.UNREAD";
	/** The latest counts; a kind not counted yet is null. */
	public static UnReadDao unRead = new UnReadDao();
	private static final String[] NAMES = { "公文", "通知", "邮件", "消息" };

	private Handler handler = new Handler();
	private Poll office = new Poll(false), msg = new Poll(true);

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handler.removeCallbacksAndMessages(null);
		handler.post(office);
		handler.post(msg);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/** One round of counting, then the next one after the period. */
	private class Poll implements Runnable {
		private final boolean isMsg;

		Poll(boolean isMsg) {
			this.isMsg = isMsg;
		}

		@Override
		public void run() {
			new Thread() {
				@Override
				public void run() {
					final String[] counts = new String[4];
					if (isMsg) {
						counts[3] = countMsg();
					} else {
						counts[0] = countDocuments();
						counts[1] = countNotices();
						counts[2] = countMail();
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							update(counts);
						}
					});
				}
			}.start();
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BackgroundService.this);
			String period = prefs.getString(isMsg ? "setup_pushPeriodMsg" : "setup_pushPeriod", isMsg ? "60" : "300");
			handler.postDelayed(this, Integer.parseInt(period) * 1000L);
		}
	}

	/** Keeps the new counts (null: that call failed), tells the home tab, and notifies of growth. */
	private void update(String[] counts) {
		String[] old = { unRead.getDocument(), unRead.getNotice(), unRead.getMail(), unRead.getMsg() };
		if (counts[0] != null) unRead.setDocument(counts[0]);
		if (counts[1] != null) unRead.setNotice(counts[1]);
		if (counts[2] != null) unRead.setMail(counts[2]);
		if (counts[3] != null) unRead.setMsg(counts[3]);
		sendBroadcast(new Intent(ACTION_UNREAD).setPackage(getPackageName()));
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		for (int i = 0; i < counts.length; i++) {
			if (counts[i] != null && Integer.parseInt(counts[i]) > (old[i] == null ? 0 : Integer.parseInt(old[i]))) {
				int tips = Integer.parseInt(prefs.getString(i == 3 ? "setup_tipsMsg" : "setup_tips", "3"));
				notify(i, "您有" + counts[i] + "条未读" + NAMES[i], tips);
			}
		}
	}

	private void notify(int id, String text, int tips) {
		Intent open = getPackageManager().getLaunchIntentForPackage(getPackageName());
		Notification n = new Notification.Builder(this).setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(R.string.app_name)).setContentText(text).setDefaults(tips)
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(this, id, open, PendingIntent.FLAG_UPDATE_CURRENT))
				.build();
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(id + 1, n);
	}

	/** Pending documents (待办). */
	private String countDocuments() {
		try {
			String xml = call("mGetDocument", "sRow", -1, "eRow", -1, "key", "");
			return String.valueOf(GetDocumentXml.PullParseXML(xml).size());
		} catch (Exception e) {
			return null;
		}
	}

	private String countNotices() {
		try {
			String xml = call("mGetNotice", "sRow", -1, "eRow", -1, "key", "");
			int n = 0;
			for (NoticeEntity e : GetNoticeXml.PullParseXML(xml)) {
				if ("0".equals(e.getFlag())) {
					n++;
				}
			}
			return String.valueOf(n);
		} catch (Exception e) {
			return null;
		}
	}

	/** Mail in the unread box (status 0). */
	private String countMail() {
		try {
			String xml = call("mGetMail", "sRow", -1, "eRow", -1, "status", 0, "key", "");
			return String.valueOf(GetMailXml.PullParseXML(xml).size());
		} catch (Exception e) {
			return null;
		}
	}

	/** Conversations whose latest message came to this user unread. */
	private String countMsg() {
		try {
			int n = 0;
			for (MsgRecentEntity e : GetChatRecentXml.PullParseXML(call("mChatRecentMsg"))) {
				if (e.isRec() && !e.isRead()) {
					n++;
				}
			}
			return String.valueOf(n);
		} catch (Exception e) {
			return null;
		}
	}

	/** A SOAP call with the device's ids and the given name / value pairs. */
	private static String call(String method, Object... props) throws Exception {
		SoapObject request = new SoapObject(SoapParam.targetNS, method);
		request.addProperty("meid", StaticParam.MEID);
		request.addProperty("imsi", StaticParam.IMSI);
		request.addProperty("cert", StaticParam.CERT_DATA);
		for (int i = 0; i < props.length; i += 2) {
			request.addProperty((String) props[i], props[i + 1]);
		}
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapParam.VER);
		envelope.dotNet = SoapParam.dotNet;
		envelope.setOutputSoapObject(request);
		new HttpTransportSE(SoapParam.url).call(SoapParam.targetNS + method, envelope);
		return (String) envelope.getResponse();
	}
}
