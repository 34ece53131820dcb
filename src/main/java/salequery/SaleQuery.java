/*
 * Shows a paged list of sales orders for a date range and optional search text, fetched from the
 * server through AppNet. init wires the views and requests page one, whose reply goes to handler,
 * which fills the shared list. Later pages are requested from onScrollStateChanged once the footer
 * row is reached and are appended by searchHandler. Both handlers and the scroll callbacks share
 * list, count, iPageNum, iRowCount and loading, which together decide whether another page may be
 * requested. The query button and the search box reset paging before a fresh page-one request, and
 * tapping a row opens SaleQueryDetail for that order.
 */
package salequery;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import apputil.AppNet;

import evnevik.com.fastsales.BaseApp;
import evnevik.com.fastsales.LoginActiity;
import evnevik.com.fastsales.R;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import model.SaleListQuery;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sortlistview.ClearEditText;

public class SaleQuery extends Activity implements AbsListView.OnScrollListener,View.OnClickListener{
	TextView tv_back;
	private TextView startDate;
	private TextView endDate;
	private TextView query;
	private ClearEditText editQuery;
	String strCondition; //条件
	Intent intent;
	BaseApp baseApp;
	String cNo; //销售单流水号
	private Calendar calendar;
	/**
	 * After each reply this holds the number of loaded orders; onScrollStateChanged compares it
	 * with lastItem, because the footer row sits at index list.size().
	 */
	private int count;  //检测listview内容加载变化
	private View moreView;	 //新引入View去更新加载底部显示的
	ArrayList<SaleListQuery> list;
	ListView listView;
	myadapter myadapter;
	private String queryText = "";
	AppNet appNet;
	/**
	 * iPageNum is the last page received and iRowCount is the server's total row count; loading
	 * more stops once count reaches iRowCount, and every new search resets these to 1, 1 and 0.
	 */
	private int lastItem,iPageNum=1,iPageCount=1,iRowCount=0; //最后可见项位置及分页信息
	/**
	 * Set when a later page is requested and cleared first thing in searchHandler, so a failed
	 * reply does not block later scrolls; page-one requests do not touch it.
	 */
	private boolean loading = false; //分页请求进行中
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sellquerysecond);
		init();	
	}
	public void init()
	{
		calendar=Calendar.getInstance();
		 intent= getIntent();
		 tv_back = (TextView) findViewById(R.id.xscx_back);
		startDate = (TextView) findViewById(R.id.startdate);
		query = (TextView) findViewById(R.id.query);
		editQuery=(ClearEditText) findViewById(R.id.editquery);
		endDate = (TextView) findViewById(R.id.enddate);	
		strCondition=intent.getStringExtra("strCondition");
		//实例化
		baseApp=new BaseApp();
		list=new ArrayList<SaleListQuery>();
		listView=(ListView) findViewById(R.id.xscx_listview);
		// The adapter holds this same list object, so clearing or adding to list followed by
		// notifyDataSetChanged is enough to refresh the rows.
		myadapter=new myadapter(SaleQuery.this, list);
		//实例化底部布局
	    moreView = getLayoutInflater().inflate(R.layout.load, null);
		moreView.setVisibility(View.GONE);
		// The footer becomes the row after the last order, so its position always equals
		// list.size().
		listView.addFooterView(moreView);
		listView.setAdapter(myadapter);
		//监听ListView是否滚动到底部
		listView.setOnScrollListener(this);
		//listview的单击事件
		 listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> parent, View view,
	                    int position, long id) {
	                // Taps on the footer row arrive with position list.size() and are ignored.
	                if(position != list.size()){ //点击了非加载更多项
	                	cNo=list.get(position).getcNo();
	                	Intent intent = new Intent(SaleQuery.this, SaleQueryDetail.class);
						// The whole order object is passed, so the detail screen starts from the
						// row's data.
						intent.putExtra("saleListQuery", list.get(position));
						startActivityForResult(intent,1);
						overridePendingTransition(R.anim.translate_in_right, R.anim.translate_out_left);		
	                	
	                }
	                
	            }
	        });
		 // Calendar months start at 0, hence the +1; the text has no zero padding, so month index
		 // 0 shows as "1", and both ends start at today.
		 startDate.setText(calendar.get(Calendar.YEAR) + "-"+(calendar.get(Calendar.MONTH)+1)+"-"+calendar.get(Calendar.DAY_OF_MONTH));//初始化时间
		 endDate.setText(calendar.get(Calendar.YEAR) + "-"+(calendar.get(Calendar.MONTH)+1)+"-"+calendar.get(Calendar.DAY_OF_MONTH));//初始化时间
		 startDate.setOnClickListener(this);
		 endDate.setOnClickListener(this);
		 query.setOnClickListener(this);
		 tv_back.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					SaleQuery.this.finish();				
				}
			});
		 editQuery.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				
				// A null event comes from the keyboard's action button; otherwise only the release
				// of Enter (action 1) searches, so a key press does not fire twice. The text is
				// copied into queryText before the box is cleared, because later page requests
				// still send queryText. Every action is consumed.
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					iPageNum=1;
					iRowCount=0;
					iPageCount=1;
					if(event==null){
						list.clear();
						myadapter.notifyDataSetChanged();
						queryText = editQuery.getText().toString();	
						editQuery.setText("");
						// The times appended to the date text make the range cover whole days,
						// from the start of the first day to the end of the last.
						intData(iPageNum,baseApp.getTime(1, startDate.getText()
								.toString()+" 00:00:00"), baseApp.getTime(1,
										endDate.getText().toString()+" 23:59:59"));
					}else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == 1) {
						list.clear();
						myadapter.notifyDataSetChanged();
						queryText = editQuery.getText().toString();
						editQuery.setText("");
						intData(iPageNum, baseApp.getTime(1,
								startDate.getText().toString()+" 00:00:00"), baseApp.getTime(1,
										endDate.getText().toString()+" 23:59:59"));
					}
					return true;
				}
			});
		// The first request runs with today as both start and end date.
		intData(iPageNum, baseApp.getTime(1, startDate.getText()
				.toString()+" 00:00:00"), baseApp.getTime(1,
						endDate.getText().toString()+" 23:59:59"));
	}
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// Replies are matched by content only: "0000" means the request failed, "0001" sends
			// the user to login, and anything else is parsed as the result JSON.
			String str=msg.obj.toString();
			Log.i("销售订单信息查询str", "str:"+str);
			if (str.equals("0000")) {
				baseApp.playMusic(SaleQuery.this, 3);
				Toast.makeText(SaleQuery.this, "获取信息失败",Toast.LENGTH_SHORT).show();
				
			} else if (str.equals("0001")) {
				Intent intent =new Intent(SaleQuery.this, LoginActiity.class);
				startActivity(intent);
				
			} else {
				boolean flag=baseApp.readJsonResult(str);
				JSONObject jsonObject=baseApp.getJson();
				try {
					if(flag==true){
						
						// These totals feed the scroll check that decides whether more pages
						// exist.
						iPageCount=jsonObject.getInt("iPageCount");
						iRowCount=jsonObject.getInt("iRowCount");
						
						JSONArray jsonArray=jsonObject.getJSONArray("jsonOrders");
						if (jsonArray.length() == 0) {
							baseApp.playMusic(SaleQuery.this, 2);
							Toast.makeText(SaleQuery.this, "没有找到订单信息...", Toast.LENGTH_SHORT).show();				
						} else {
							
							baseApp.playMusic(SaleQuery.this, 3);
							moreView.setVisibility(View.VISIBLE);
							// Page one is only requested after the list is cleared, so this length
							// equals list.size() and lastItem == count identifies the footer.
							count=jsonArray.length();
							for(int i=0;i<jsonArray.length();i++)
							{
								SaleListQuery saleListQuery=new SaleListQuery();
								JSONObject jsonObject1=jsonArray.getJSONObject(i);
								saleListQuery.setcNo(jsonObject1.getString("cNo"));
								String format="yyyy-MM-dd HH:mm:ss";
								// Characters 6 to 15 of the date field are taken as ten digits of
								// seconds; for example "1500000000" parses within int range and
								// formatData multiplies it by 1000.
								String str_int=jsonObject1.getString("cOrderDt").substring(6,16);
								int time=Integer.parseInt(str_int);
								String times=formatData(format,time);
								saleListQuery.setcOrderDt(times);
								saleListQuery.setcCustNo(jsonObject1.getString("cCustNo"));
								saleListQuery.setcCustName(jsonObject1.getString("cCustName"));
								saleListQuery.setcDepNo(jsonObject1.getString("cDepNo"));
								saleListQuery.setcMkUserNo(jsonObject1.getString("cMkUserNo"));
								saleListQuery.setcMkUserName(jsonObject1.getString("cMkUserName"));
								saleListQuery.setcOrderStatus(jsonObject1.getInt("cOrderStatus"));
								saleListQuery.setcTotalNum(baseApp.floatDecimal(jsonObject1.getDouble("cTotalNum")));
								saleListQuery.setcTotalMoney(baseApp.floatDecimal(jsonObject1.getDouble("cTotalMoney")));
								saleListQuery.setcRTotalNum(baseApp.floatDecimal(jsonObject1.getDouble("cRTotalNum")));
								saleListQuery.setcRTotalMoney(baseApp.floatDecimal(jsonObject1.getDouble("cRTotalMoney")));
								list.add(saleListQuery);
							}
							myadapter.notifyDataSetChanged();
							moreView.setVisibility(View.GONE);	
						}
					}else {
						baseApp.playMusic(SaleQuery.this, 4);
						String strMsg=jsonObject.getString("strMsg");
						// An error reply resets paging, so a scroll afterwards asks for nothing
						// until a new search sets iRowCount.
						iPageNum = 1;
						iPageCount = 1;
						iRowCount = 0;
						
						if(strMsg.equals("登录超时"))
						{
							Intent intent = new Intent(SaleQuery.this, LoginActiity.class);
							startActivity(intent);
						}else {
							BaseApp.showToast(SaleQuery.this, "查询失败(S):" +strMsg);
						}
						}
			      } catch (JSONException e) {
					e.printStackTrace();
				}
			}				
		}		
	};
	/**
	 * Page numbers above 1 send the reply to searchHandler, which appends; page 1 goes to handler.
	 * A new AppNet is built for each call with the matching handler.
	 */
	public void intData(int iPageNum1,String startTime,String endTime)	{
		if (iPageNum1 > 1) {
			appNet = new AppNet(searchHandler);
		} else {
			appNet = new AppNet(handler);
		}
		JSONObject jsonObject  = new JSONObject();
		try {
			jsonObject.put("strDepNo", BaseApp.DEPNO);
			jsonObject.put("strStartDt", startTime);
			jsonObject.put("strEndDt", endTime);
			jsonObject.put("iOrderStatus", -1);
			jsonObject.put("iQueryType", 3);
			jsonObject.put("strCondition", queryText);
			// Fifteen rows per page. iPageNum goes up by one when a later page arrives.
			jsonObject.put("iPerPageRow", 15);
			jsonObject.put("iPageNum", iPageNum1);
			jsonObject.put("strCompToken", BaseApp.UserSession);
			jsonObject.put("strToken", "");
			jsonObject.put("iSortType", 1);
			appNet.requestNet(jsonObject, "GetSaleList");
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}
	//搜索输入后显示列表,分页加载
	Handler searchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			loading = false;
			// Only messages whose what equals AppNet.strWhat are handled, but loading has already
			// been cleared for any message.
			if (msg.what == AppNet.strWhat) {
				try {
					String str = (String) msg.obj;
					Log.e("分页加载销售开单的数据", "str:"+str);
					if (str.contains("网络状态")){
						BaseApp.showToast(SaleQuery.this,  str);
					} else if (str.equals("0000")) {
						Toast.makeText(SaleQuery.this, "网络连接失败，重试",
								Toast.LENGTH_SHORT).show();
					} else if (str.equals("0001")) {
						Toast.makeText(SaleQuery.this, "请重新登录",
								Toast.LENGTH_SHORT).show();
						// 会话超时，跳转到登陆界面,关闭主界面
						baseApp.outTimeLogin(SaleQuery.this);
						
					} else {
						boolean flag = baseApp.readJsonResult(str);
						JSONObject jsonObject = baseApp.getJson();
						if (flag) {
							// iPageNum moves forward only on success, so after a failed page the
							// next idle scroll asks for the same page number again.
							iPageNum++;
							JSONArray jsonArray = jsonObject.getJSONArray("jsonOrders");
							// listView.getCount includes the footer, so here count is list.size()
							// + 1; the loop reads JSON entries through j, and i only bounds the
							// loop to jsonArray.length() passes.
							count = listView.getCount();//获取ListView条目
							int j = 0;
							for(int i=count;i<count+jsonArray.length();i++){								
								 SaleListQuery saleListQuery=new SaleListQuery();
								 JSONObject jsonObjectData = jsonArray.getJSONObject(j);
								 saleListQuery.setcNo(jsonObjectData.getString("cNo"));
								String format="yyyy-MM-dd HH:mm:ss";
								String str_int=jsonObjectData.getString("cOrderDt").substring(6,16);
								int time=Integer.parseInt(str_int);
								String times=formatData(format,time);
								saleListQuery.setcOrderDt(times);
								saleListQuery.setcCustNo(jsonObjectData.getString("cCustNo"));
								saleListQuery.setcCustName(jsonObjectData.getString("cCustName"));
								saleListQuery.setcDepNo(jsonObjectData.getString("cDepNo"));
								saleListQuery.setcMkUserNo(jsonObjectData.getString("cMkUserNo"));
								saleListQuery.setcMkUserName(jsonObjectData.getString("cMkUserName"));
								saleListQuery.setcOrderStatus(jsonObjectData.getInt("cOrderStatus"));
								// Each total is rounded to two decimals; for example 3.14159
								// becomes 314.159, rounds to 314, and divided by 100f gives 3.14.
								saleListQuery.setcTotalNum(Math.round(jsonObjectData.getDouble("cTotalNum")*100)/100f);
								saleListQuery.setcTotalMoney(Math.round(jsonObjectData.getDouble("cTotalMoney")*100)/100f);
								saleListQuery.setcRTotalNum(Math.round(jsonObjectData.getDouble("cRTotalNum")*100)/100f);
								saleListQuery.setcRTotalMoney(Math.round(jsonObjectData.getDouble("cRTotalMoney")*100)/100f);
								list.add(saleListQuery);
								j++;
							}
							// Resetting count to list.size() makes lastItem == count point at the
							// footer again for the next scroll check.
							count = list.size(); // 接着上次的data size 作为计数基数
							Log.e("count", "count:"+count);
							myadapter.notifyDataSetChanged();
							Log.i(BaseApp.INFOTAG + "搜索界面", "加载更多数据");
							moreView.setVisibility(View.GONE);
							// Once every row is loaded, iRowCount drops to 0, so count < iRowCount
							// fails and no further page is requested until a new search.
							if (count>=iRowCount) {
								Toast.makeText(SaleQuery.this,"亲，没有更多数据了啊！", Toast.LENGTH_SHORT).show();
								moreView.setVisibility(View.GONE);
								iPageNum = 1;
								iPageCount = 1;
								iRowCount = 0;
							}
						} else {
							String strMsg = jsonObject.getString("strMsg");
							baseApp.playMusic(SaleQuery.this, 4);
							if(strMsg.equals("登录超时")) {
								//会话超时，跳转到登陆界面,关闭主界面
								baseApp.outTimeLogin(SaleQuery.this);

							}else {	
								BaseApp.showToast(SaleQuery.this, "加载失败(S):" + jsonObject.getString("strMsg"));
							}
						}				
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
		
	};

	//Listview滚动时调用
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		Log.e("test",lastItem+"  "+count);
		// All four conditions must hold: the footer is the last visible row, scrolling has
		// stopped, no request is pending, and the server reported more rows than are loaded.
		if (lastItem==count && scrollState == SCROLL_STATE_IDLE && !loading && count<iRowCount) {
		   loading = true;
		   moreView.setVisibility(View.VISIBLE);
		   intData(iPageNum + 1, baseApp.getTime(1, startDate.getText()
					.toString()+" 00:00:00"), baseApp.getTime(1,
							endDate.getText().toString()+" 23:59:59"));  
		   
		}			
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// This is the index of the last visible row, footer included; for example first row 0 with
		// 10 rows visible gives 9.
		lastItem=firstVisibleItem+visibleItemCount-1; 
	
	}
	@Override
	public void onClick(android.view.View v) {
		switch (v.getId()) {
		case R.id.query://查询
			// Paging and the list are reset before the request so the page-one reply starts from
			// an empty list.
			iPageNum=1;
			iPageCount=1;
			iRowCount=0;
			list.clear();  //初始化list
			myadapter.notifyDataSetChanged();
			intData(iPageNum, baseApp.getTime(1, startDate.getText()
					.toString()+" 00:00:00"), baseApp.getTime(1,
							endDate.getText().toString()+" 23:59:59"));
			break;
		case R.id.startdate://开始日期
			// The "year-month-day" text is turned back into numbers, and the month is reduced by 1
			// because the picker takes zero-based months.
			String[] strings=startDate.getText().toString().split("-");
			final int[] strInt=timeInt(strings);
			new DatePickerDialog(SaleQuery.this, new DatePickerDialog.OnDateSetListener() {						
					public void onDateSet(DatePicker view, int year, int monthOfYear,
							int dayOfMonth) {							
							startDate.setText(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);							
						}
					}, strInt[0], strInt[1]-1, strInt[2]).show();
				break;
		case R.id.enddate://结束日期
			String[] strings1=endDate.getText().toString().split("-");
			final int[] strInt1=timeInt(strings1);
			new DatePickerDialog(SaleQuery.this, new DatePickerDialog.OnDateSetListener() {							
						public void onDateSet(DatePicker view, int year, int monthOfYear,
								int dayOfMonth) {						
								endDate.setText(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);							
							}
							
					}, strInt1[0], strInt1[1]-1, strInt1[2]).show();
				break;
			
		}		
	}
	//数组string变int
	public int[] timeInt(String[] strings){
		// Each part is parsed as a decimal int, and non-numeric text throws NumberFormatException.
		// Both callers read indexes 0 to 2, so the text must have three parts.
		int[] ints=new int[strings.length];
		for(int i=0;i<strings.length;i++){
			ints[i]=Integer.parseInt(strings[i]);
			}
		return ints;		
		}
	//订单列表适配器
	class myadapter extends BaseAdapter{
		Context context;
		ArrayList<SaleListQuery> list;
		private LayoutInflater inflater;
		/**
		 * The adapter renders a row for each order in the list it was given.
		 */
		public myadapter(Context context,ArrayList<SaleListQuery> list){
			this.context=context;
			this.list=list;
			inflater=LayoutInflater.from(context);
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
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row inflates the layout and stores its views in a ViewHolder tag, and a
			// recycled row reuses them, so findViewById runs only once per row view.
			if(convertView==null){
				holder=new ViewHolder();
				convertView=inflater.inflate(R.layout.item_xsdd_list, null);
				holder.dh=(TextView) convertView.findViewById(R.id.tv_xs_list_dh);
				holder.username=(TextView) convertView.findViewById(R.id.username);
				holder.sj=(TextView) convertView.findViewById(R.id.tv_xs_list_sj);
				holder.gh=(TextView) convertView.findViewById(R.id.tv_xs_list_gh);
				holder.th=(TextView) convertView.findViewById(R.id.tv_xs_list_th);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			SaleListQuery saleListQuery=list.get(position);
			holder.username.setText(saleListQuery.getcCustName());
			holder.dh.setText(saleListQuery.getcNo());
			holder.sj.setText(saleListQuery.getcOrderDt());
			// Both money values are shown by concatenating the getter result with an empty string.
			holder.gh.setText(saleListQuery.getcTotalMoney() + "");
			holder.th.setText(saleListQuery.getcRTotalMoney() + "");
			return convertView;
		}
		private class ViewHolder{
			TextView dh;
			TextView username;
			TextView sj;
			TextView gh;
			TextView th;
		}
	}
	//秒级时间戳格式化为字符串
	public static String formatData(String dataFormat,long timeStamp) { 
		  String result = ""; 
		  if(timeStamp == 0) {
			     return  result;
		   }
		     SimpleDateFormat format =  new SimpleDateFormat(dataFormat);
		     result = format.format(new Date(timeStamp*1000));
		     return result;
		}
}
