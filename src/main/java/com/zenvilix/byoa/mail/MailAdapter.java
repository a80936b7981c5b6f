/*
 * Binds a list of mail entries to rows built from the mail_item layout, one row per entry. Each
 * row shows the title, the sender and send time, and a read-state icon chosen by the tab index
 * given to the constructor. It also shows an attachment icon when the entry has an attachment.
 */
package com.zenvilix.byoa.mail;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvilix.byoa.R;

import java.util.List;

public class MailAdapter extends BaseAdapter {
	private static final String TAG = "MailAdapter";

	private Context context;
	private List<MailEntity> list ;
	/**
	 * Tab index that selects the left icon: 0 shows the unread icon, 1 the read icon, and any
	 * other value shows none.
	 */
	private int currentTab;
	
    LayoutInflater inflater;
    private ListView mListView;
    
	public MailAdapter(Context paramContext,
			List<MailEntity> paramList,ListView listView,int currentTab2) {
		this.context = paramContext;
		this.list = paramList;
		this.inflater =LayoutInflater.from(paramContext);
		this.mListView=listView;
		this.currentTab = currentTab2;
    }
	
	  /**     
     * 有多少个list 就有多少个 View 显示的 Item
     */    
	@Override
	public int getCount() {
		return this.list.size();
	}

	/**
	 * 通过下标来获取当前的对象
	 */
	@Override
	public Object getItem(int paramInt) {
		return this.list.get(paramInt);
	}

	@Override
	public long getItemId(int paramInt) {
		// The position doubles as the id, so an id stays tied to an entry only while the list
		// order is unchanged.
		return paramInt;
	}

	 /**     
     * 返回列表项的View
     */
	@Override
	public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
		// A new row is inflated on every call; paramView is not reused.
		LayoutInflater inflater = LayoutInflater.from(this.context);
		View view = inflater.inflate(R.layout.mail_item, null);
		//获得对应的实体
		MailEntity mail = (MailEntity) this.getItem(paramInt);
		//非空判断
		if(mail == null){
			return null;
		}
		//根据 id 来获取当前列表项中对应的控件
		TextView title = (TextView) view.findViewById(R.id.main_document_text1);
		title.setText(mail.getTitle());
		TextView detail = (TextView) view.findViewById(R.id.main_document_text2);
		detail.setText("发件人："+mail.getFjrName()+"；发件时间："+mail.getPubTime());
		
		Drawable leftDrawble = null;
		if(currentTab ==0){
			leftDrawble = context.getResources().getDrawable(R.drawable.doc_list_unread);
		}
		if(currentTab ==1){
			leftDrawble = context.getResources().getDrawable(R.drawable.doc_list_readed);
		}
        //设置文字图片之间的间距
        title.setCompoundDrawablePadding(8);
        //有附件时在右侧显示附件图标
        if(mail.getHasAttach()){
        	Drawable rightDrawble = context.getResources().getDrawable(R.drawable.doc_list_attachment);
        	// With intrinsic bounds each icon keeps its own size; a null left icon, as for a tab
        	// other than 0 or 1, leaves only the attachment icon.
        	title.setCompoundDrawablesWithIntrinsicBounds(leftDrawble ,null,rightDrawble,null );
        }else{
         	title.setCompoundDrawablesWithIntrinsicBounds(leftDrawble ,null,null,null );
        	
        }
        	
			return view;
	}
}
