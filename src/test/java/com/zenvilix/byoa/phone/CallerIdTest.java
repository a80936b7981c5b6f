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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
		List<String> cards = cards();
		return cards.isEmpty() ? null : cards.get(0);
	}

	/** The caller cards' texts on the screen's overlays. */
	private List<String> cards() {
		List<String> cards = new ArrayList<String>();
		for (View v : ((ShadowWindowManagerImpl) shadowOf(app.getSystemService(WindowManager.class))).getViews()) {
			TextView tv = (TextView) v.findViewById(R.id.call_show_first_line);
			if (tv != null) {
				cards.add(tv.getText().toString());
			}
		}
		return cards;
	}

	/** The service start that an outgoing call to this number asks for. */
	private Intent dial(String number) {
		app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedService();
	}

	@Test
	public void aSecondStartReplacesTheCardAndTheEndRemovesIt() {
		ServiceController<PhoneService> service = Robolectric.buildService(PhoneService.class, dial("13900000003")).create().startCommand(0, 1);
		service.withIntent(dial("13800000001")).startCommand(0, 2);
		assertEquals(Arrays.asList("张明,办公室,科长"), cards());
		service.destroy();
		assertEquals(Arrays.asList(), cards());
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
		assertEquals("王芳,财政局,局长", dial("13900000003").getStringExtra("displayText"));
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
