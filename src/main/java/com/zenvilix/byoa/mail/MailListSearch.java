/*
 * Lets the user search mail by a typed key and shows the matches in a list; tapping a match opens
 * MailView. The search button starts a LoadDataTask, whose background step calls getMailList to
 * send an mGetMail SOAP request with the key and the tab status taken from the starting intent,
 * then parses the XML reply into MailEntity objects. onPostExecute wraps the result in a
 * MailListSearchAdapter and posts message 1 or 2 to mHandler, which switches between the list and
 * the empty-result text. tabStatus must be a numeric string before a search runs, because
 * getMailList parses it with Integer.valueOf.
 */
package com.zenvilix.byoa.mail;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvilix.byoa.BaseGustureActivity;
import com.zenvilix.byoa.R;
import com.zenvilix.byoa.xml.GetMailXml;
import com.zenvilix.byoa.util.DialogUtil;
import com.zenvilix.common.ExitApplication;
import com.zenvilix.common.SoapParam;
import com.zenvilix.common.StaticParam;

import java.net.SocketTimeoutException;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class MailListSearch extends BaseGustureActivity {
	private EditText searchEdit;
	private ListView personnelList;
	
	String searchKey,tabStatus;
	private ProgressDialog progressDialog = null;//数据加载框
	private LoadDataTask loadDataTask;
	
	private TextView resultText;
	private Button searchIB;
	
	List<MailEntity> mailEntityList;
	MailListSearchAdapter mlsa;
	
    /**
     * Created on the main thread, so it runs there: what 1 refreshes the adapter and shows the
     * list, and what 2 hides the list and shows the empty-result text.
     */
    private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
	        switch (msg.what)
	        {
	               case 1:
	                     // mlsa is non-null here because message 1 is only sent from
	                     // onPostExecute, after the adapter has been created.
	                     mlsa.notifyDataSetChanged();
	                     
	                     personnelList.setVisibility(View.VISIBLE);
	                     resultText.setVisibility(View.GONE);
	                     break;
	               case 2:
	                     personnelList.setVisibility(View.GONE);
	                     resultText.setVisibility(View.VISIBLE);
	                     break;
	          }
		}
	};
	    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//将已经创建的activity添加到exitapplication类队列中
        ExitApplication.getInstance().addActivity(this);
		
		setContentView(R.layout.p_search);
		
		searchEdit=(EditText)findViewById(R.id.searchpersonnel_searchedit);
		personnelList=(ListView)findViewById(R.id.searchpersonnel_list);
		resultText=(TextView)findViewById(R.id.searchpersonnel_nulltext);
		
		searchIB=(Button)findViewById(R.id.listview_search_ib);
		searchIB.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Empty input shows the empty-result text without any request; whitespace-only
				// input is not empty here, so it searches with the trimmed key "".
				if(TextUtils.isEmpty(searchEdit.getText()))
					mHandler.sendEmptyMessage(2);
				else{
					searchKey=searchEdit.getText().toString().trim();
					// Each click creates a new task because an AsyncTask instance can be executed
					// only once; the field keeps the latest one for onDestroy.
					loadDataTask=new LoadDataTask();
					loadDataTask.execute();
				}
			}
        });
		
		//设置顶部标题文字
		TextView toptext=(TextView)findViewById(R.id.top_title);
		toptext.setText("政务邮件搜索");
		
		//返回按钮事件
		ImageButton back=(ImageButton)findViewById(R.id.back_btn);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//隐藏刷新按钮
		ImageButton refresh=(ImageButton)findViewById(R.id.top_nav_ib_refresh);
		refresh.setVisibility(View.INVISIBLE);
		
		Bundle exBundle=this.getIntent().getExtras();
    	// tabStatus is only assigned when the extra is not the empty string; it is later parsed as
    	// the request status and forwarded to MailView as the "status" extra.
    	if(!exBundle.getString("currentTabTag").equals(""))
    		tabStatus=exBundle.getString("currentTabTag");
		
		personnelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Intent intent=new Intent();
				intent.setClass(MailListSearch.this, MailView.class);
				//放入mailID参数变量
				StaticParam.PUSH_MAIL_ID=mailEntityList.get(position).getMailID();
				
				intent.putExtra("title", mailEntityList.get(position).getTitle());
				intent.putExtra("fjrName", mailEntityList.get(position).getFjrName());
				intent.putExtra("pubTime", mailEntityList.get(position).getPubTime());
				intent.putExtra("content", mailEntityList.get(position).getContent());
				intent.putExtra("mailID", mailEntityList.get(position).getMailID());
				intent.putExtra("status", tabStatus);
				intent.putExtra("hasAttach", mailEntityList.get(position).getHasAttach());
				
				startActivity(intent);
			}
		});
	}
	
	//按下返回键时关闭当前界面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the screen and is still passed on to the superclass.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		// Hands the latest task and dialog to DialogUtil.release; both are still null if no search
		// was started.
		DialogUtil.release(loadDataTask, progressDialog);
		super.onDestroy();
	}
	
	/**
	 * 从网络获取政务邮件列表
	 */
	private String getMailList(){
	      //创建SoapObject对象
	      SoapObject soapreq = new SoapObject(SoapParam.targetNS, "mGetMail");
	      //放入参数变量
	      soapreq.addProperty("meid", StaticParam.MEID);
	      soapreq.addProperty("imsi", StaticParam.IMSI);
	      soapreq.addProperty("cert", StaticParam.CERT_DATA);
	      // Both row bounds are sent as -1, unlike the paged tab list, which sends a computed
	      // range.
	      soapreq.addProperty("sRow", -1);
	      soapreq.addProperty("eRow", -1);
	      // This runs before the try block, so a null or non-numeric tabStatus throws out of
	      // getMailList; doInBackground catches that, returns null, and the failure dialog is
	      // shown.
	      soapreq.addProperty("status", Integer.valueOf(tabStatus));
	      soapreq.addProperty("key", searchKey);
	      
	      //创建SOAP信封
	      SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapParam.VER);
	      envelope.dotNet=SoapParam.dotNet;
	      envelope.setOutputSoapObject(soapreq);
	      //HttpTransportSE对象
	      HttpTransportSE ht=new HttpTransportSE(SoapParam.url);
	      try{
		      ht.debug=true;
		      ht.call(SoapParam.targetNS+"mGetMail", envelope);
		      String result=null;
		      
			  // A reply that is not a String fails the cast, lands in the generic catch and yields
			  // null.
			  Object re=envelope.getResponse();
			  if(re!=null){
				  result=(String)envelope.getResponse();
			  }
		      
		      if(result!=null){
		    	  return result.toString();
		      }
	      }catch (SocketTimeoutException se){
	    	  Log.e(toString(), se.toString());
	      }catch (Exception e) {
	    	  Log.e(toString(), e.toString());
	      }
		// Every failure, and every null reply, ends here with null, which is passed on to
		// PullParseXML.
		return null;
	}
	
	/**
	 * 继承AsyncTask类，后台加载邮件搜索结果
	 *
	 */
	private class LoadDataTask extends AsyncTask<Void, Integer, List<MailEntity>>{
		/**
		 * 开始执行
		 */
		@Override
		protected void onPreExecute(){
			// An indeterminate, non-cancelable dialog that onPostExecute dismisses on both the
			// success path and the failure path.
			progressDialog = ProgressDialog.show(MailListSearch.this, "请稍等...", "邮件搜索结果加载中...", true, false);
		}
		
		/**
		 * 后台工作，不可修改主界面数据
		 */
		@Override
		protected List<MailEntity> doInBackground(Void... params) {
			List<MailEntity> result=null;
			try{
				// Any exception from the request or from parsing is logged, and null is returned,
				// which onPostExecute treats as a load failure.
				result=GetMailXml.PullParseXML(getMailList()) ;
			}catch(Exception e){
				Log.e(toString(), e.toString());
			}
			
			return result;
		}

		/**
		 * 执行完成
		 */
		@Override
		protected void onPostExecute(List<MailEntity> result) {
			//判断数据是否为空
			 if(result!=null){
				  // A fresh adapter is built for each search; mailEntityList points at the same
				  // list so that click positions match the rows.
				  mlsa=new MailListSearchAdapter(MailListSearch.this, result);
				  personnelList.setAdapter(mlsa);
				  mailEntityList=result;
				  
				  if(mailEntityList.size()>0){
					  mHandler.sendEmptyMessage(1);
				  }else{
					  mHandler.sendEmptyMessage(2);
				  }
			 }else{
				 // On failure only the dialog appears; the previous list and its visibility stay
				 // as they were.
				 new AlertDialog.Builder(MailListSearch.this).setMessage("数据加载失败，请确保网络、服务正常！").show();
				 Log.e(this.toString()+":onCreate()", "数据加载失败，请确保网络、服务正常！");
			}
			progressDialog.dismiss(); //结束进度条
		}

		/**
		 * 后台执行中，提示当前进度
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {
			// The Integer unboxes to the int overload of makeText, so the value is used as a
			// string resource id.
			Toast.makeText(MailListSearch.this, values[0], Toast.LENGTH_SHORT).show();
		}

		/**
		 * 取消任务
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
	
	/**
	 * Adapts a MailEntity list to rows showing the title plus sender and time; the item id is just
	 * the position.
	 */
	class MailListSearchAdapter extends BaseAdapter{
	     //上下文环境
	     private Context context;
	     private List<MailEntity> _meDaoList;
	
	     public MailListSearchAdapter(Context context,List<MailEntity> _meDaoList){
	           this.context=context;
	           this._meDaoList=_meDaoList;
	     }
	
	     @Override
	     public int getCount() {
	           return _meDaoList.size();
	     }
	
	     @Override
	     public Object getItem(int position) {
	           return _meDaoList.get(position);
	     }
	
	     @Override
	     public long getItemId(int position) {
	           return position;
	     }
	
	     @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	           LayoutInflater ll=LayoutInflater.from(context);
	           // A new row is inflated on every call, and convertView is not reused.
	           View v=ll.inflate(R.layout.mail_item, null);
	           
	
	           MailEntity me=(MailEntity)this.getItem(position);
	           // A null entry makes this method return a null view instead of a filled row.
	           if(me==null){
	                v=null;
	           }else{
	                TextView mailTitle=(TextView)v.findViewById(R.id.main_document_text1);
	                mailTitle.setText(me.getTitle());
	                TextView pubTime=(TextView)v.findViewById(R.id.main_document_text2);
	                pubTime.setText("发件人："+me.getFjrName()+"；发件时间："+me.getPubTime());
	          }
	         
	        return v;
		}
	}
}
