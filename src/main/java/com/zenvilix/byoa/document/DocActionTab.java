package com.zenvilix.byoa.document;

import android.os.Bundle;
import android.widget.TextView;

import com.zenvilix.byoa.BaseGustureActivity;
import com.zenvilix.byoa.R;
import com.zenvilix.common.CommFunc;
import com.zenvilix.common.ExitApplication;

/**
 * 阅办记录: the tab of DocView that shows who read the document, their opinions and to whom they
 * sent it on. Its only input is the record in the extra "ybyj", as HTML.
 */
public class DocActionTab extends BaseGustureActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.doc_action_1);
		TextView record = (TextView) findViewById(R.id.doc_action);
		record.setText(CommFunc.parseHtml(getIntent().getStringExtra("ybyj")));
	}
}
