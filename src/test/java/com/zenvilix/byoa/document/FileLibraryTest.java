/*
 * Drives the file library screen. Two shortcuts start searches of received and issued documents,
 * and a third opens a search form whose title, start date and issuing department make up a search
 * intent. results starts the result screen that an intent names and waits for its list to fill.
 * Document 301's publish time is moved to today so that the recent-period shortcuts include it.
 */
package com.zenvilix.byoa.document;

import static com.zenvilix.byoa.document.DocHelp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.zenvilix.byoa.R;
import com.zenvilix.byoa.TestEnv;
import com.zenvilix.byoa.file.FileActivity;
import com.zenvilix.byoa.file.FileMainActivity;
import com.zenvilix.byoa.file.FileTabWidget;
import com.zenvilix.common.MyTime;
import com.zenvilix.common.StaticParam;

import java.util.Arrays;
import java.util.List;

import officeserver.OfficeServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FileLibraryTest {
	static List<String> results(Intent search) throws Exception {
		DocSearchResultTabWidget screen = start(search);
		final ListView list = (ListView) screen.findViewById(R.id.lv_notice);
		TestEnv.await(() -> !titles(list).isEmpty());
		return titles(list);
	}

	@Test
	public void searchesByTheShortcutsAndTheForm() throws Exception {
		OfficeServer s = TestEnv.start();
		// Using today's date keeps document 301 inside the recent period whatever day the test
		// runs.
		s.find("documents", "docuID", "301").put("pubTime", MyTime.getCurrentDate() + " 08:00:00");
		loginAsStaff();
		FileMainActivity library = Robolectric.buildActivity(FileMainActivity.class).setup().get();

		// last six months, received and issued
		library.findViewById(R.id.rl_1).performClick();
		Intent received = started();
		assertEquals(Arrays.asList("关于做好2024年防汛工作的通知"), results(received));
		library.findViewById(R.id.rl_2).performClick();
		DocSearchResultTabWidget issued = start(started());
		ListView list = (ListView) issued.findViewById(R.id.lv_notice);
		TestEnv.await(() -> !titles(list).isEmpty());
		click(list, 0);
		assertEquals("301", StaticParam.PUSH_DOC_ID);
		assertEquals(DocView.class.getName(), started().getComponent().getClassName());
		// The top bar's refresh button closes the result screen instead of reloading it.
		issued.findViewById(R.id.top_nav_ib_refresh).performClick();
		assertTrue(issued.isFinishing());

		// the form: title, a start date, the issuing department
		library.findViewById(R.id.rl_3).performClick();
		FileTabWidget form = TestEnv.tab((FileActivity) start(started()), "0", FileTabWidget.class);
		// The form's start date begins with the same value the received shortcut sent as
		// pubDateStart.
		assertEquals(received.getStringExtra("pubDateStart"), text(form, R.id.doc_et_dateStart));
		((EditText) form.findViewById(R.id.doc_et_title)).setText("预算");
		form.findViewById(R.id.doc_et_dateStart).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based, so 0 is January, which is shown as 2024-01-01 below.
		date.updateDate(2024, 0, 1);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the main looper so that any work posted by the dialog's button runs before the
		// field is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2024-01-01", text(form, R.id.doc_et_dateStart));
		form.findViewById(R.id.btn_pubDept).performClick();
		ExpandableListView depts = (ExpandableListView) ShadowDialog.getLatestDialog().findViewById(R.id.elvForDialog);
		// First expands group 0, then clicks its child at index 1; flat position 2 counts the
		// group at 0, its first child at 1 and this child at 2.
		depts.performItemClick(null, 0, 0);
		depts.performItemClick(depts.getExpandableListAdapter().getChildView(0, 1, false, null, depts), 2, 1);
		assertEquals("财政局", text(form, R.id.doc_et_pubDept));
		form.findViewById(R.id.doc_search).performClick();
		Intent search = started();
		// The chosen department is sent by its id, 30, while the form field shows its name.
		assertEquals("30", search.getStringExtra("pubDept"));
		assertEquals(Arrays.asList("关于下达2024年部门预算的通知 *"), results(search));
	}
}
