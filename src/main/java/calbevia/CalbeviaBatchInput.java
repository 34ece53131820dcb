/*
 * Lets the user enter two quantities for each color/size style of one good and store them locally,
 * grouped by color or by size. onCreate binds the views, builds the adapter with a callback that
 * recomputes totals, loads staged rows when editing, then getMultiStyleGoods requests the style
 * list. handler turns the reply into originalList, reusing staged objects, and sortGoods regroups
 * it into three parallel lists handed to the adapter. submit splits rows into insert, update and
 * delete sets, writes them through DatabaseDao, posts a message to updateHandler and closes, while
 * progressHandler shows and hides the spinner around the request.
 */
package calbevia;

import adapter.BatchExpandAdapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import apputil.AppNet;

import database.DatabaseDao;

import dialog.ShowGoodsDialog;

import evnevik.com.fastsales.BaseApp;
import evnevik.com.fastsales.LoginActiity;
import evnevik.com.fastsales.R;

import interface_model.BatchInput;

import java.util.ArrayList;

import model.GoodCount;
import model.InputEditText;
import model.ShowGoodsInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalbeviaBatchInput extends Dialog implements View.OnClickListener{

	private TextView fanhui,goodname,gnum,barcode,sortColor,sortSize,count_tv,countSingle_tv,one_danwei,two_danwei;
	private TextView save,outputDep,inputDep;
	private ExpandableListView goodsList;
	
	private BatchExpandAdapter adapter;
	private Context context;//上下文对象
	private BaseApp baseApp;//Application子类
	private SharedPreferences sp;//存放公共变量的sharepreference
	private ProgressDialog progressDialog;//数据加载提示框
	private DatabaseDao dataBaseDao;//数据库查询更新类
	
	private ShowGoodsInfo showGoodsInfo;
	private ArrayList<ShowGoodsInfo> originalList;//所有的型号
	/**
	 * itemList, countList and itemItemList are kept index-aligned: entry i of each holds the name,
	 * the totals and the rows of group i, and sortGoods rebuilds all three together.
	 */
	private ArrayList<String> itemList;//组名
	private ArrayList<GoodCount> countList;//组数量
	private ArrayList<ArrayList<ShowGoodsInfo>> itemItemList;//子对象
	//更新列表 
	private ArrayList<ShowGoodsInfo> finalUpdateList;
	//插入列表
	private ArrayList<ShowGoodsInfo> finalInsertList;
	//删除列表
	private ArrayList<ShowGoodsInfo> finalDeleteList;
	//暂存的数据
	private boolean isEdit;
	/**
	 * stagingList and stagingStrList are parallel: the key at index i is goodsNo followed by
	 * styleNo of the staged row at index i, so indexOf on a key finds the matching staged object.
	 */
	private ArrayList<ShowGoodsInfo> stagingList;
	private ArrayList<String> stagingStrList;
	//排序方式 默认颜色：0  尺码：1
	private int sortType = 0;
	private String progressMsg;//进度条信息
	private String outDep,inDep;//调入调出仓库编号
	
	private InputEditText focus_edit;
	/**
	 * updateHander receives the result message after a save; isEdit makes onCreate load the staged
	 * rows of this good so they can be changed instead of starting every style from zero.
	 */
	public CalbeviaBatchInput(Context context, int themeResId,ShowGoodsInfo showGoodsInfo,String outDep,String inDep,
			Handler updateHander,boolean isEdit) {
		super(context, themeResId);
		this.context = context;
		this.showGoodsInfo = showGoodsInfo;
		
		updateHandler = updateHander;
		this.isEdit = isEdit;
		this.outDep = outDep;
		this.inDep = inDep;
		
		baseApp = new BaseApp();
		sp = context.getSharedPreferences("cksettings", 0);
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // 设置风格为圆形进度条
		progressDialog.setCanceledOnTouchOutside(false);//禁止点击外围取消
		dataBaseDao = new DatabaseDao(context);
		
	}
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diaobobatch);
        
        fanhui = (TextView)findViewById(R.id.fanhui);
        save = (TextView)findViewById(R.id.save);
        
        goodname = (TextView)findViewById(R.id.goodname);
        gnum = (TextView)findViewById(R.id.gnum);
        barcode = (TextView)findViewById(R.id.barcode);
        sortColor = (TextView)findViewById(R.id.sort_color);
        sortSize = (TextView)findViewById(R.id.sort_size);
        goodsList = (ExpandableListView)findViewById(R.id.goodsList);
        count_tv = (TextView)findViewById(R.id.count);
        countSingle_tv = (TextView)findViewById(R.id.countSingle);
        one_danwei = (TextView)findViewById(R.id.one_danwei);
        two_danwei = (TextView)findViewById(R.id.two_danwei);
        outputDep = (TextView)findViewById(R.id.outdep);
        inputDep = (TextView)findViewById(R.id.indep);
        focus_edit = (InputEditText)findViewById(R.id.focus_edit);
        
        outputDep.setText(DbckSecond.from);
        inputDep.setText(DbckSecond.to);
        
        goodname.setText(showGoodsInfo.getSalename());
        // An empty goods number or barcode hides that line instead of showing a bare label.
        if(!showGoodsInfo.getSaleNum().equals(""))
        	gnum.setText("货号："+showGoodsInfo.getSaleNum());
        else 
        	gnum.setVisibility(View.GONE);
        if(!showGoodsInfo.getBarcode().equals(""))
        	barcode.setText("条码："+showGoodsInfo.getBarcode());
        else 
        	barcode.setVisibility(View.GONE);
        one_danwei.setText(showGoodsInfo.getOne_danwei());
        // Without a second unit count, the second unit label and the editCount total are hidden
        // with INVISIBLE, which keeps their space in the layout, unlike GONE above.
        if(showGoodsInfo.getTwo_count() > 0){
        	two_danwei.setText(showGoodsInfo.getTwo_danwei());
        }else{
        	two_danwei.setVisibility(View.INVISIBLE);
            count_tv.setVisibility(View.INVISIBLE);
        }
	        //切换方式 默认颜色 尺码
	        sortColor.setOnClickListener(this);
	        sortSize.setOnClickListener(this);
	        
	        fanhui.setOnClickListener(this);
	        save.setOnClickListener(this);
        
        itemList = new ArrayList<String>();
		countList = new ArrayList<GoodCount>();
		itemItemList = new ArrayList<ArrayList<ShowGoodsInfo>>();
		
		finalUpdateList = new ArrayList<ShowGoodsInfo>();
		finalInsertList = new ArrayList<ShowGoodsInfo>();
		finalDeleteList = new ArrayList<ShowGoodsInfo>();
		
		// The callback runs when a row's input changes: inputType 0 writes editCount, any other
		// value writes editCountSingle, then the group total is summed from its rows and the grand
		// total from all group totals. Example: rows holding 2 and 3 give a group total of 5, and
		// with another group at 4 the header shows 9.
		adapter = new BatchExpandAdapter(context, itemList, countList, itemItemList,1, 
				new BatchInput() {
					
					@Override
					public void updateCount(int inputType,int groupPosition, int childPosition, int editCount,
							float editCountSingle) {
						Log.e("更新界面", "更新界面");
						//子父对象
						ShowGoodsInfo goodInfo = itemItemList.get(groupPosition).get(childPosition);
						
						if(inputType == 0){
							//更新子对象信息
							goodInfo.setEditCount(editCount);
						}else{
							goodInfo.setEditCountSingle(editCountSingle);
						}
						//修改父对象信息（更新adapter 重新统计）
						GoodCount goodCount = countList.get(groupPosition);
						int count = 0;
						float countSingle = 0;
						for (ShowGoodsInfo goodInfoCount : itemItemList.get(groupPosition)) {
							count += goodInfoCount.getEditCount();
							countSingle += goodInfoCount.getEditCountSingle();
						}
						goodCount.setCount(count);
						goodCount.setCountSingle(countSingle);
						//重新统计
						count = 0;
						countSingle = 0;
						for (GoodCount goodCountItem : countList) {
							count += goodCountItem.getCount();
							countSingle += goodCountItem.getCountSingle();
						}
						count_tv.setText(""+count);
						countSingle_tv.setText(""+countSingle);
					}
				});
		
		// In edit mode the staged rows of this good are read and marked with isStaging 1, which
		// later makes submit update or delete them rather than insert them.
		if(isEdit){
			stagingStrList = new ArrayList<String>();
			stagingList = dataBaseDao.readGoodsDatasqd(showGoodsInfo.getGoodsNo(),0);
			//查询暂存的单据
			for (ShowGoodsInfo goodsInfo : stagingList) {
				goodsInfo.setIsStaging(1);
				stagingStrList.add(goodsInfo.getGoodsNo()+goodsInfo.getStyleNo());
			}
			Log.e("stagingList", "str: "+stagingList.size());
			// With no staged rows the dialog is dismissed and no request is sent. dismiss() is
			// ignored while show() is still creating the dialog, so it is posted.
			if(stagingList.size() <= 0){
				Toast.makeText(context, "暂存数据丢失", Toast.LENGTH_SHORT).show();
				progressHandler.post(new Runnable() {
					@Override
					public void run() {
						dismiss();
					}
				});
				return;
			}else{
				// The first staged row's sortType restores the grouping the rows were saved with.
				sortType = stagingList.get(0).getSortType();
				
			}
		}
		// The adapter is attached before the request; its lists stay empty until the reply reaches
		// handler and sortGoods fills them.
		goodsList.setAdapter(adapter);
		getMultiStyleGoods();
    }
	
	//保存
	public void submit() {
		//更新列表
		finalUpdateList.clear();
		//插入列表
		finalInsertList.clear();
		//删除列表
		finalDeleteList.clear();
		// Each row lands in at most one set: with both quantities zero it is skipped, and deleted
		// if it was staged; otherwise price, goods type and promotion are set to 0, a staged row
		// is updated and any other row inserted. Example: a staged row cleared to 0/0 is deleted,
		// a new row with 2/0 is inserted.
		try {
			//所有的子数据
			for (int i = 0; i < itemList.size(); i++) {
				//所有的需要写入或更新的数据
				for (ShowGoodsInfo goodInfo : itemItemList.get(i)) {
					//如果两个输入框都为0的不保存，暂存中的商品删除
					
					if(goodInfo.getEditCountSingle() == 0 && goodInfo.getEditCount() == 0){
						if(goodInfo.getIsStaging() == 1){
							finalDeleteList.add(goodInfo);
						}
						continue;
					}else {
						//价格设置为0
						goodInfo.setEditPrice(0);
						goodInfo.setGoods_type(0);
						//促销
						goodInfo.setIsPromotion(0);
						//暂存中的商品按更新处理，其余按插入处理
						if(goodInfo.getIsStaging() == 1){
							finalUpdateList.add(goodInfo);
						}else{
							finalInsertList.add(goodInfo);
						}
						
					}
				}
				
			}
			//当前修改的如果为空则不能保存
			if(finalUpdateList.size() == 0 && finalInsertList.size() == 0 && !isEdit){
				// Outside edit mode a save with no quantities only shows a toast and keeps the
				// dialog open; in edit mode it goes on, so deletions of cleared staged rows still
				// run.
				Toast.makeText(context, "没有商品输入数量", Toast.LENGTH_SHORT).show();
			}else{
				for (ShowGoodsInfo goodInfo : finalInsertList) {
					Log.i("插入", "颜色："+goodInfo.getGoodsColor()+" 尺码："+goodInfo.getGoodsChima()+
							" 大包装数量:"+goodInfo.getEditCount()+" 小包装数量:"+goodInfo.getEditCountSingle());
				}
				for (ShowGoodsInfo goodInfo : finalUpdateList) {
					Log.i("更新", "颜色："+goodInfo.getGoodsColor()+" 尺码："+goodInfo.getGoodsChima()+
							" 大包装数量:"+goodInfo.getEditCount()+" 小包装数量:"+goodInfo.getEditCountSingle());
				}
				
				if(isEdit){
					for (ShowGoodsInfo goodInfo : finalDeleteList) {
						Log.i("删除", "颜色："+goodInfo.getGoodsColor()+" 尺码："+goodInfo.getGoodsChima()+
								" 大包装数量:"+goodInfo.getEditCount()+" 小包装数量:"+goodInfo.getEditCountSingle());
						// Staged rows are deleted by their strTime value.
						dataBaseDao.deleteGoodsDatasqd(goodInfo.getStrTime(), 0);
					}
				}
				
				// In edit mode new rows are written and staged rows updated; otherwise only the
				// insert set is written, since only rows with isStaging 1 enter the update set.
				if(isEdit){
					//暂存单据，保存插入数据，更新暂存数据
					dataBaseDao.writeDatasqd(finalInsertList);
					dataBaseDao.updateGoodsDatadb(finalUpdateList);
				}else{
					//批量保存
					dataBaseDao.writeDatasqd(finalInsertList);
				}
				// The message carries ShowGoodsDialog.handleWhat with obj 0, and the dialog closes
				// right after sending it.
				Message msg = new Message();
				msg.what = ShowGoodsDialog.handleWhat;
				//0 正常添加
				msg.obj = 0;
				updateHandler.sendMessage(msg);
				dismiss();
			}
			
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}
	
	private Handler updateHandler;

	/**
	 * Resets originalList and sends GetGdsStyleList with the good number, both depot numbers and
	 * the session token; the reply arrives later in handler, which AppNet was given. progressMsg
	 * is set before message 1 because progressHandler reads it when showing the spinner.
	 */
	public void getMultiStyleGoods() {
		try {
			originalList = new ArrayList<ShowGoodsInfo>();
			AppNet appNet = new AppNet(handler);
			progressMsg = "正在获取信息";
			progressHandler.sendEmptyMessage(1);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("strGNo", showGoodsInfo.getGoodsNo());
			jsonObject.put("strDepotNo1", outDep);
			jsonObject.put("strDepotNo2", inDep);
			jsonObject.put("strCompToken", BaseApp.UserSession);
			jsonObject.put("strToken", "");
			
			appNet.requestNet(jsonObject, "GetGdsStyleList");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhui:
			dismiss();
			break;
		case R.id.save:
			//获取焦点
			focus_edit.requestFocus();
			new AlertDialog.Builder(context)
			.setTitle("提示")
			.setMessage("确认保存?")
			.setPositiveButton("取消", null)
			.setNegativeButton("确认", new android.content.DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
						submit();
				}
			}).show();
			break;
		case R.id.sort_color:
		case R.id.sort_size:
			
			// The size button maps to 1 and the color button to 0; choosing the grouping already
			// active does nothing and asks nothing.
			final int targetType = v.getId() == R.id.sort_size ? 1 : 0;
			if(targetType == sortType)
				break;
			new AlertDialog.Builder(context)
			.setTitle("提示")
			.setMessage("切换方式，会导致已输入的数量清0，是否切换")
			.setPositiveButton("否", null)
			.setNegativeButton("是", new android.content.DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//在颜色(0)和尺码(1)之间切换
					sortType = targetType;
					sortGoods();
				}
			}).show();
			break;
		default:
			break;
		}
	}
	//颜色尺码切换
		public void sortGoods() {
			//清空数据
			itemList.clear();
			// The group lists are cleared and refilled rather than replaced, so they remain the
			// same objects the adapter was constructed with.
			countList.clear();
			itemItemList.clear();
			// Groups appear in first-occurrence order. Example: styles (red,S), (blue,S), (red,M)
			// grouped by color give red [S, M] and blue [S]; by size they give S [red, blue] and M
			// [red]. The active button gets the orange background.
			if(sortType == 0){
				sortColor.setBackgroundResource(R.color.qamaster_orange);
				sortColor.setTextColor(Color.parseColor("#ffffff"));
				sortSize.setBackgroundResource(R.color.title_color);
				sortSize.setTextColor(Color.parseColor("#ffa02c"));
				
				Log.e("originalList", "size:"+originalList.size());
				//按照颜色进行分组
				for (ShowGoodsInfo goodsInfo : originalList) {
					Log.e("count", "count: "+goodsInfo.getEditCount());
					Log.e("countSingle", "countSingle: "+goodsInfo.getEditCountSingle());
					// Outside edit mode each row is stamped with the new sortType and its
					// quantities reset to 0, which is the loss the switch dialog warns about; in
					// edit mode entered and staged quantities are kept.
					if(!isEdit){
						goodsInfo.setSortType(sortType);	
						goodsInfo.setEditCountSingle(0);
						goodsInfo.setEditCount(0);
					}
					
					if (itemList.contains(goodsInfo.getGoodsColor())) {
						int index = itemList.indexOf(goodsInfo.getGoodsColor());
						itemItemList.get(index).add(goodsInfo);
					} else {
						itemList.add(goodsInfo.getGoodsColor());
						ArrayList<ShowGoodsInfo> list = new ArrayList<ShowGoodsInfo>();
						list.add(goodsInfo);
						itemItemList.add(list);
					}
				}
			}else{
				sortSize.setBackgroundResource(R.color.qamaster_orange);
				sortSize.setTextColor(Color.parseColor("#ffffff"));
				sortColor.setBackgroundResource(R.color.title_color);
				sortColor.setTextColor(Color.parseColor("#ffa02c"));
				//按照尺码进行分组
				for (ShowGoodsInfo goodsInfo : originalList) {
					if(!isEdit){
						goodsInfo.setSortType(sortType);	
						goodsInfo.setEditCountSingle(0);
						goodsInfo.setEditCount(0);
					}
					
					if (itemList.contains(goodsInfo.getGoodsChima())) {
						int index = itemList.indexOf(goodsInfo.getGoodsChima());
						itemItemList.get(index).add(goodsInfo);
					} else {
						itemList.add(goodsInfo.getGoodsChima());
						ArrayList<ShowGoodsInfo> list = new ArrayList<ShowGoodsInfo>();
						list.add(goodsInfo);
						itemItemList.add(list);
					}
				}
			}
			Log.e("itemItemList", "size:"+itemItemList.size());
			int count;
			float countSingle;
			//每组总数量
			for (int i = 0; i < itemList.size(); i++) {
				count = 0;
				countSingle = 0;
				for (ShowGoodsInfo goodsInfo : itemItemList.get(i)) {
					count += goodsInfo.getEditCount();
					countSingle += goodsInfo.getEditCountSingle();
				}
				GoodCount goodCount = new GoodCount();
				goodCount.setCount(count);
				goodCount.setCountSingle(countSingle);
				countList.add(goodCount);
			}
			//总数量
			count = 0;
			countSingle = 0;
			for (GoodCount goodCountItem : countList) {
				count += goodCountItem.getCount();
				countSingle += goodCountItem.getCountSingle();
			}
			count_tv.setText(""+count);
			countSingle_tv.setText(""+countSingle);
			adapter.notifyDataSetChanged();
			
		}
	
	
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Replies with any other what value are ignored; for a reply the spinner is hidden
			// first. Status strings are checked before JSON parsing: text containing 网络状态 or equal
			// to 0000 reports a network problem, 0001 opens the login screen.
			if (msg.what == AppNet.strWhat) {
				progressHandler.sendEmptyMessage(2);
				try {
					String str = (String) msg.obj;
					Log.e("str", "str:" + str);
					if (str.contains("网络状态")) {
						baseApp.playMusic(context, 4);
						BaseApp.showToast(context, str);
					} else if (str.equals("0000")) {
						baseApp.playMusic(context, 4);
						Toast.makeText(context,"网络连接失败，重试",Toast.LENGTH_SHORT).show();
					}else if (str.equals("0001")) {
						Toast.makeText(context,"请重新登录",Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(context,LoginActiity.class);
						context.startActivity(intent);
					}
					else {
						boolean check = baseApp.readJsonResult(str);
						JSONObject json = baseApp.getJson();
						if (check) {
							//获取所有的商品型号
							JSONArray array = json.getJSONArray("jsonGdsStyle");
							for(int i = 0;i<array.length();i++){
								JSONObject jsonObject = array.getJSONObject(i);
								// Each style starts as a clone of the shown good with its own
								// style number, color and size. When editing and a staged row has
								// the same goods and style key, that staged object is used
								// instead, so its quantities, isStaging flag and strTime carry
								// into submit; only its stock values are refreshed.
								ShowGoodsInfo goodsInfo = (ShowGoodsInfo)showGoodsInfo.clone();
								goodsInfo.setStyleNo(jsonObject.getString("cStyleNo"));
								goodsInfo.setGoodsColor(jsonObject.getString("cColor"));
								goodsInfo.setGoodsChima(jsonObject.getString("cSize"));
								//暂存中有该型号的商品时，使用暂存中对应的商品
								if (isEdit && stagingStrList.contains(goodsInfo.getGoodsNo()+goodsInfo.getStyleNo() )) {
									Log.e("存在", "存在");
									ShowGoodsInfo goodsInfo2 = stagingList.get(stagingStrList.indexOf(goodsInfo.getGoodsNo()+goodsInfo.getStyleNo()));
									goodsInfo2.setKucun_one(baseApp.floatDecimal(jsonObject.getDouble("cStock1")));
									goodsInfo2.setKucun_two(baseApp.floatDecimal(jsonObject.getDouble("cStock2")));
									originalList.add(goodsInfo2);
								}else {
									goodsInfo.setKucun_one(baseApp.floatDecimal(jsonObject.getDouble("cStock1")));
									goodsInfo.setKucun_two(baseApp.floatDecimal(jsonObject.getDouble("cStock2")));
									originalList.add(goodsInfo);
								}
							}
							sortGoods();
						} else {
							baseApp.playMusic(context, 4);
							Log.i(BaseApp.INFOTAG + "多颜色尺码查询:",
									json.getString("strMsg"));
							String strMsg = json.getString("strMsg");
							// A failed reply closes the dialog either way; 登录超时 additionally goes
							// through outTimeLogin.
							if (strMsg.equals("登录超时")) {
								Toast.makeText(context,"请重新登录",Toast.LENGTH_SHORT).show();
								baseApp.outTimeLogin(context);
								dismiss();
							} else {
									dismiss();
									BaseApp.showToast(context, "查询失败(S):"+ strMsg);
								
							}

						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
				
			}
		}
	};
	
	// 弹出等待对话框 进度条提示
	Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what 1 shows the spinner with the current progressMsg; any other value hides it,
			// which handler does with 2.
			if (msg.what == 1) {
				progressDialog.setMessage(progressMsg);
				progressDialog.show();
			} else {
				progressDialog.dismiss();
			}
		}
	};
	
}
