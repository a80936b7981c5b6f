/*
 * Turns a list of DocEntity records into rows of a document list, one row per entry. getView
 * builds each row with the title, then a line of department, time and a state label derived from
 * dbType. The leading icon depends on the tab tag passed in at construction. Attachments add a
 * trailing icon, and nbmd entries get a tinted title followed by a red asterisk.
 */
package com.zenvilix.byoa.document;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvilix.byoa.R;

import java.util.List;

public class DocAdapter extends BaseAdapter {
	private static final String TAG = "DocAdapter";
	private Context context;// 运行上下文
	private List<DocEntity> list;// 信息集合
	private ListView mListView;
	/**
	 * Tag of the hosting tab. "0" and "2" select the unread icon and "1" selects the read icon.
	 */
	private String currentTabTag;
	
	LayoutInflater inflater;

	public DocAdapter(Context context, List<DocEntity> list, ListView mListView, String currentTabTag) {
		this.context = context;
		this.list = list;
		// 用于将一个.xml文件实例化为一个View或其他ViewGroup资源
		inflater = LayoutInflater.from(context);
		this.mListView = mListView;
		this.currentTabTag = currentTabTag;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its ID.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DocEntity docEntity = (DocEntity) getItem(position);
		// A null entry yields a null view instead of an empty row.
		if (docEntity == null) {
			return null;
		}

		// 从XML布局文件创建View对象
		LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.doc_item,
				null);
		TextView tv1 = (TextView) ll.findViewById(R.id.main_document_text1);
		tv1.setText(docEntity.getTitle());
		// Keeps only the first 16 characters of pubTime, so the value must be at least that long
		// or substring throws.
		String cdate = docEntity.getPubTime().substring(0, 16);
		String type = "";
		// Codes "1" to "4" map to state labels, and any other code leaves the label empty.
		if(docEntity.getDbType().equals("1"))//待收公文
			type = "待收公文";
		if(docEntity.getDbType().equals("2"))//待流转公文
			type = "待流转公文";
		if(docEntity.getDbType().equals("3"))//待阅公文
			type = "待阅公文";
		if(docEntity.getDbType().equals("4"))//已阅公文
			type = "已阅公文";
		
		String text = docEntity.getPubDept() + "  " + cdate + "  " + type ;
		TextView tv2 = (TextView) ll.findViewById(R.id.main_document_text2);
		tv2.setText(text);
		Drawable drawable = null;
		//待收和已收标签显示未读文件图标
		if(currentTabTag.equals("0") || currentTabTag.equals("2"))
			drawable = context.getResources().getDrawable(R.drawable.doc_list_unread);
		//已办标签显示已阅文件图标
		if(currentTabTag.equals("1"))
			drawable = context.getResources().getDrawable(R.drawable.doc_list_readed);
		
		// Sets a 12-pixel gap between the title text and its icons.
		tv1.setCompoundDrawablePadding(12);
		// drawable stays null for any other tab tag, so no leading icon is drawn.
		if(docEntity.isHasAttach()){//设置含有附件
			Drawable attachmentDrawable = context.getResources().getDrawable(R.drawable.doc_list_attachment);
			tv1.setCompoundDrawablesWithIntrinsicBounds(drawable, null, attachmentDrawable, null);
		}else{
			tv1.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		}
		//nbmd 文件以颜色和 * 标记
		if(docEntity.isNbmd()){
			// 设置文字颜色
			SpannableStringBuilder style = new SpannableStringBuilder(tv1.getText().toString());
			// For example, a 3-character title gets the teal span over 0 to 3. Appending " *"
			// makes s 5, and the red span covers 3 to 5, so only the asterisk and its space are
			// red.
			int s = tv1.getText().toString().length();
			style.setSpan(new ForegroundColorSpan(Color.parseColor("#75a0aa")), 0, s,  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			String str = " *";
			s = s + str.length();
			style.append(str);
			//改变* 的颜色
			style.setSpan(new ForegroundColorSpan(Color.RED), tv1.getText().toString().length(),  s,  Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		    //将修改内容设置到原对象中
			tv1.setText(style);
		}

		return ll;
	}
}
