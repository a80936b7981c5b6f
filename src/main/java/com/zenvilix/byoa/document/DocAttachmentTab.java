package com.zenvilix.byoa.document;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvilix.byoa.BaseGustureActivity;
import com.zenvilix.byoa.R;
import com.zenvilix.byoa.entity.DocAttachmentDao;
import com.zenvilix.common.ExitApplication;
import com.zenvilix.common.OpenCustom;
import com.zenvilix.common.SoapParam;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 公文附件: the tab of DocView that lists the attachments handed over in the extra "ret". Tapping
 * one asks, downloads it from SoapParam.attachDown into bymoa/docattach (the app's files when no
 * storage is mounted) and opens it with the app for its type.
 */
public class DocAttachmentTab extends BaseGustureActivity {
	private static final String DOWN_DIR = "bymoa/docattach";
	private List<DocAttachmentDao> attachList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.doc_attachment_list);
		attachList = getIntent().getExtras().getParcelableArrayList("ret");
		ListView listView = (ListView) findViewById(R.id.lv_attachment);
		listView.setAdapter(new BaseAdapter() {
			public int getCount() {
				return attachList.size();
			}

			public Object getItem(int position) {
				return attachList.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				final DocAttachmentDao dao = attachList.get(position);
				View row = getLayoutInflater().inflate(R.layout.doc_attachment_item, parent, false);
				TextView title = (TextView) row.findViewById(R.id.tv_attach_title);
				title.setText(dao.getAttachtitle());
				((TextView) row.findViewById(R.id.tv_attach_name)).setText(dao.getAttachname());
				View.OnClickListener ask = new View.OnClickListener() {
					public void onClick(View v) {
						confirm(dao);
					}
				};
				title.setOnClickListener(ask);
				row.findViewById(R.id.iv_attachment).setOnClickListener(ask);
				return row;
			}
		});
	}

	private void confirm(final DocAttachmentDao dao) {
		new AlertDialog.Builder(this).setIcon(R.drawable.ic_launcher).setTitle(R.string.prompt)
				.setMessage("点击确认，下载附件“" + dao.getAttachtitle() + "”，是否继续？")
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						download(dao);
					}
				}).show();
	}

	private void download(DocAttachmentDao dao) {
		final File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? new File(Environment.getExternalStorageDirectory(), DOWN_DIR) : getFilesDir();
		String name = dao.getAttachname();
		final File file = new File(dir, name.substring(name.lastIndexOf('/') + 1));
		final String url = SoapParam.attachDown + "?attachid=" + Uri.encode(dao.getAttachid());
		final ProgressDialog progress = ProgressDialog.show(this, "请稍等...", "附件下载中...", true, false);
		new Thread() {
			public void run() {
				boolean saved = false;
				try {
					dir.mkdirs();
					save(url, file);
					saved = true;
				} catch (IOException e) {
					Log.e(DocAttachmentTab.this.toString(), e.toString());
				}
				final boolean ok = saved;
				runOnUiThread(new Runnable() {
					public void run() {
						progress.dismiss();
						try {
							if (!ok) {
								throw new IOException();
							}
							OpenCustom.openFile(DocAttachmentTab.this, file);
						} catch (Exception e) {
							new AlertDialog.Builder(DocAttachmentTab.this).setTitle("提示")
									.setMessage(ok ? "打开失败，请确保手机已安装打开该类文件的软件" : "请检查网络连接，附件下载失败。")
									.setPositiveButton("确定", null).show();
						}
					}
				});
			}
		}.start();
	}

	private static void save(String url, File file) throws IOException {
		HttpURLConnection hc = (HttpURLConnection) new URL(url).openConnection();
		hc.setConnectTimeout(10000);
		hc.setReadTimeout(20000);
		try {
			if (hc.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + hc.getResponseCode());
			}
			InputStream in = hc.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
		} finally {
			hc.disconnect();
		}
	}
}
