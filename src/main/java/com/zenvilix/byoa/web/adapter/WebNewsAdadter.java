/*
 * Renders news entities as list rows and routes taps to the next screen. A row whose newsID starts
 * with a minus sign becomes a section header with a more link. Any other row becomes a headline
 * followed by its date in grey. Tapping more opens WebNewsItemActivity for the sub-list chosen by
 * the adapter's type and the entity's click code. Tapping a headline opens WebNewsInfoActivity
 * with the news id. The list is held by reference, so its owner calls notifyDataSetChanged after
 * changing it.
 */
package com.zenvilix.byoa.web.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvilix.byoa.R;
import com.zenvilix.byoa.entity.WebMainNewsEntity;
import com.zenvilix.byoa.web.WebNewsInfoActivity;
import com.zenvilix.byoa.web.WebNewsItemActivity;
import com.zenvilix.common.StaticParam;

import java.util.List;

public class WebNewsAdadter extends BaseAdapter {
	private Context context;
	private LayoutInflater layoutInflater;
	private List<WebMainNewsEntity> list;
	/**
	 * Compared against the StaticParam NEWS constants to pick which group of sub-lists the more
	 * link uses.
	 */
	private String type;
	
	public WebNewsAdadter(Context context, List<WebMainNewsEntity> list, String type){
		this.layoutInflater = LayoutInflater.from(context);
		this.list = list;
		this.type = type;
		this.context = context;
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
		return position;
	}

	/**
	 * Groups one row's views within a single getView call; a new one is made for each row.
	 */
	public class ListItemView { 
		public TextView tv_top_title;
		public TextView tv_top_more;
		public RelativeLayout rl_top;
		public TextView tv_news_title;
	}
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final WebMainNewsEntity _ld = list.get(position);	// 获取当前行数据对象
		ListItemView listItemView = new ListItemView(); // 单个item相关控件
		// A new row is inflated on every call instead of reusing the passed view, so each row gets
		// its own listeners.
		view = layoutInflater.inflate(R.layout.item_newsmain_list, null);
		
		listItemView.rl_top = (RelativeLayout)view.findViewById(R.id.rl_top);
		listItemView.tv_top_title = (TextView)view.findViewById(R.id.tv_top_title);
		listItemView.tv_top_more = (TextView)view.findViewById(R.id.tv_top_more);
		listItemView.tv_news_title = (TextView)view.findViewById(R.id.tv_news_title);
		
		// newsID must be non-empty, since substring(0, 1) throws on an empty string; a leading
		// minus marks a section header and hides the headline view.
		if (_ld.getNewsID().substring(0, 1).equals("-")) { // 其有可能为出分割层的label
			listItemView.rl_top.setVisibility(View.VISIBLE);
			listItemView.tv_top_title.setText(list.get(position).getTitle());
			listItemView.tv_news_title.setVisibility(View.GONE);
		} else {
			listItemView.rl_top.setVisibility(View.GONE);
			// Title and date are joined as HTML so the date can be shown in grey; markup inside
			// the title is interpreted as well.
			listItemView.tv_news_title.setText(Html.fromHtml(list.get(position).getTitle() + 
					"    <font color='#d0d0d0'>" + list.get(position).getPubDate() + "</font>"));
		}
		
		// The more listener is attached to every row, including headline rows where the header is
		// hidden.
		listItemView.tv_top_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String listId="", title="";
				
				// The click code picks one entry in the type's group. A code with no match, or a
				// type outside the four groups, leaves listId and title as empty strings, which
				// are still sent.
				if(StaticParam.NEWS_XWPD.equals(type)){
					if (_ld.getClick().equals("1")) {
						listId = "1316"; title = "本地要闻";
					} else if (_ld.getClick().equals("2")) {
						listId = "1317"; title = "基层简讯";
					} else if (_ld.getClick().equals("3")) {
						listId = "1318"; title = "社会新闻";
					} else if (_ld.getClick().equals("4")) {
						listId = "1320"; title = "外媒看宝应";
					}
				}else if(StaticParam.NEWS_DJYD.equals(type)){
					if (_ld.getClick().equals("1")) {
						listId = "1577"; title = "组织要闻";
					} else if (_ld.getClick().equals("2")) {
						listId = "1623"; title = "纪检信息";
					} else if (_ld.getClick().equals("3")) {
						listId = "1624"; title = "宣传动态";
					} else if (_ld.getClick().equals("4")) {
						listId = "1625"; title = "统一战线";
					} else if (_ld.getClick().equals("5")) {
						listId = "1626"; title = "农村工作";
					}
				}else if(StaticParam.NEWS_DWGG.equals(type)){
					if (_ld.getClick().equals("1")) {
						listId = "1324"; title = "公告公示";
					} else if (_ld.getClick().equals("2")) {
						listId = "1325"; title = "人事任免";
					} else if (_ld.getClick().equals("3")) {
						listId = "1327"; title = "领导讲话";
					} else if (_ld.getClick().equals("4")) {
						listId = "1336"; title = "最新文件";
					}
				}else if(StaticParam.NEWS_XXJY.equals(type)){
					if (_ld.getClick().equals("1")) {
						listId = "1538"; title = "中心组学习";
					} else if (_ld.getClick().equals("2")) {
						listId = "1585"; title = "理论纵横";
					} else if (_ld.getClick().equals("3")) {
						listId = "1586"; title = "制度汇编";
					} else if (_ld.getClick().equals("4")) {
						listId = "1627"; title = "好书推荐";
					}
				} 

				// Opens WebNewsItemActivity with the two extras its onCreate reads, listID and
				// title.
				Intent intent= new Intent();
				intent.setClass(context, WebNewsItemActivity.class);
				intent.putExtra("listID", listId);
				intent.putExtra("title", title);
				context.startActivity(intent);			
			}
		});
		
		listItemView.tv_news_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent= new Intent(); 
				intent.setClass(context, WebNewsInfoActivity.class); 
				// The news id goes under the key id.
				intent.putExtra("id", _ld.getNewsID()); 
				context.startActivity(intent);
			}
		});

		return view;
	}
}
