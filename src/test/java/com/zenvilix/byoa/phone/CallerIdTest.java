package com.zenvilix.byoa.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenvilix.byoa.R;
import com.zenvilix.byoa.person.AddressBookTest;
import com.zenvilix.common.StaticParam;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class CallerIdTest {
	private Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		AddressBookTest.login();
	}

	/** The phone's broadcast for a call state, as the system sends it to the manifest's receiver. */
	private void callState(int state, String number) {
		shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(state, number);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra("incoming_number", number));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The caller card's text on the screen's overlays, or null when none shows it. */
	private String card() {
		for (View v : ((ShadowWindowManagerImpl) shadowOf(app.getSystemService(WindowManager.class))).getViews()) {
			TextView tv = (TextView) v.findViewById(R.id.call_show_first_line);
			if (tv != null) {
				return tv.getText().toString();
			}
		}
		return null;
	}

	@Test
	public void incomingCallFromTheAddressBookShowsTheCardUntilTheCallEnds() {
		callState(TelephonyManager.CALL_STATE_RINGING, "13800000001");
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(PhoneService.class.getName(), started.getComponent().getClassName());
		ServiceController<PhoneService> service = Robolectric.buildService(PhoneService.class, started).create().startCommand(0, 1);
		// 张明 is filed under a section of 办公室
		assertEquals("张明,办公室,科长", card());

		callState(TelephonyManager.CALL_STATE_IDLE, "13800000001");
		assertEquals(PhoneService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		assertNull(card());
	}

	@Test
	public void outgoingCallShowsTheCard() {
		app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "13900000003"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("王芳,财政局,局长", shadowOf(app).getNextStartedService().getStringExtra("displayText"));
	}

	@Test
	public void unknownNumberOrSettingOffShowsNoCard() {
		callState(TelephonyManager.CALL_STATE_RINGING, "13500000000");
		assertNull(shadowOf(app).getNextStartedService());

		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(StaticParam.KEY_PHONE_PERSONINFO, false).commit();
		callState(TelephonyManager.CALL_STATE_RINGING, "13800000001");
		assertNull(shadowOf(app).getNextStartedService());
	}
}
