/*
 * Lets the user enter a new customer's details and sends them to the server as an "AddCust"
 * request. onCreate binds the views, wires the editor listeners, fills the province, city and
 * district spinners from a local region database, then registers listeners and sets the defaults.
 * Choosing a province refills the cities, and choosing a city refills the districts; the chosen
 * ids and names are kept in fields for submit. Shipping carriers are fetched page by page into the
 * shared BaseSale.map: handler calls initWuliu again for each next page. submitHandler closes the
 * dialog only when the server reports success.
 */
package dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import apputil.AppNet;

import database.RegionManager;

import evnevik.com.fastsales.BaseApp;
import evnevik.com.fastsales.R;

import interface_model.ChangeText;

import java.util.ArrayList;

import model.InputEditText;
import model.RegionInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import salelist.BaseSale;

import sortlistview.SortListViewMain;

public class AddUserDialog extends Dialog implements View.OnClickListener {
    /**
     * Values 0 to 4, set by the five radio buttons; initView checks rbthree, so the default sent
     * as cPriceLevel is 2.
     */
    private int price_level = 0;//客户价格级别
	/**控件**/
    private TextView fanhui;//返回
    private TextView sure;//提交
    private EditText comname;//单位名称
    private EditText comphone;//单位电话
    private EditText wechat;//微信号
    private EditText linkname;//联系人
    private EditText linkphone;//联系人电话
    private EditText quhao;//区号
    private EditText street;//街道地址
    private TextView update_tv;//更新物流信息
    private Spinner wuliu;//选择物流
    private TextView wuliu_tv;//物流名称
    private RadioGroup rg;
    private RadioButton rbone;//一级价格
    private RadioButton rbtwo;//二级价格
    private RadioButton rbthree;//三级价格
    private RadioButton rbfour;//四级价格
    private RadioButton rbfive;//五级价格
    private Spinner add_sheng;
    private Spinner add_shi;
    private Spinner add_qu;

    private InputEditText debtEdit;//期初欠款

    private ArrayAdapter<String> quAdapter;
    private ArrayAdapter<String> adapter;
	private ArrayAdapter<String> shengAdapter;
	private ArrayAdapter<String> shiAdapter;

	/**地区**/
	private ArrayList<RegionInfo> cityList;
	private ArrayList<RegionInfo> areaList;
	private ArrayList<RegionInfo> proviceList;
	private ArrayList<String> quList;
	private ArrayList<String> shengList;
	private ArrayList<String> shiList;
	/**
	 * The region codes and names below are written only by the spinner listeners, which the
	 * setSelection calls at the end of initView trigger.
	 */
	private  int shengCode;//省级代码
	private  int shiCode;//市级代码
	private  int quCode;//区级代码
	private  String shengName;//省名称
	private  String shiName;//市名称
	private  String quName;//区名称


	/**
	 * Holds the cSNo key of the carrier picked in the SortListViewMain dialog; an empty string is
	 * sent as cShipingNo when none was picked.
	 */
	private String selectWuliu = "";
	/**
	 * Set from the selected city's getRegionCode in the city listener.
	 */
	private String shiQuhao = "";
    /**上下文引用**/
    private Context context;
    private AppNet appNet;
    private BaseApp app;
    private RegionManager regionManager;

    /**
     * Paging state for the carrier list: iPageCount 0 means the totals are not known yet, and
     * iPageNum is the next page to request.
     */
    private int iPageCount;
    private int iRowCount;
    private int iPageNum = 1;


    /**
     * Receives GetShipingList replies and keeps requesting pages until all of them are in.
     * Example: with iPageCount 3, page 1 raises iPageNum to 2 and asks for page 2, page 2 asks for
     * page 3, and after page 3 iPageNum is 4, so no further request is made.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == AppNet.strWhat){
                try{
                    String str = (String) msg.obj;
                    Log.e("str",""+str);
                    // A reply holding network-state text is shown as-is, "0000" counts as a
                    // connection failure, and only other replies are parsed as JSON through app.
                    if (str.contains("网络状态")){
                        BaseApp.showToast(context, str);
                        return;
                    }
                    else if (str.equals("0000")){
                        Toast.makeText(context,"请检查网络连接",Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        boolean success = app.readJsonResult(str);
                        JSONObject json = app.getJson();
                        if (success) {
                            // Totals are read from the first successful page only, because
                            // iPageCount stays non-zero until update_tv resets it.
                            if (iPageCount == 0) {
                                iPageCount = json.getInt("iPageCount");
                                iRowCount = json.getInt("iRowCount");
                                Log.i(BaseApp.INFOTAG + "物流总行数", iRowCount + "  总页数" + iPageCount);
                            }


                            JSONArray jsonShips = json.getJSONArray("jsonShips");
                            for (int i = 0; i < jsonShips.length(); i++) {
                                JSONObject jsonObject = jsonShips.getJSONObject(i);
                                // Each carrier is stored with cSNo as the key and cSName as the
                                // display text the picker receives.
                                BaseSale.map.put(jsonObject.getString("cSNo"), jsonObject.getString("cSName"));
                            }


                            // Moving to the next page only after a success means a failed or
                            // malformed reply ends the paging at that page.
                            ++ iPageNum;
                            if (iPageNum <= iPageCount)
                               initWuliu();

                        } else {
                            // The server message "登录超时" gets its own prompt to log in again; any
                            // other failure shows a generic message.
                            Log.i(BaseApp.INFOTAG + "获得物流信息", "strMsg" + json.getString("strMsg"));
                            if(json.getString("strMsg").equals("登录超时"))
                                Toast.makeText(context, "登录超时，请重新登录", Toast.LENGTH_SHORT).show();
                            else
                                Toast.makeText(context, "获得物流信息失败", Toast.LENGTH_SHORT).show();

                        }


                    }
                }catch(JSONException e){
                    e.printStackTrace();
                }

            }
        }
    };

    /**
     * Receives the AddCust reply, using the same network-text and "0000" checks as handler.
     */
    Handler submitHandler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == AppNet.strWhat){
                try{
                    String str = (String) msg.obj;
                    Log.i("wuliu", "str:"+str);
                    if (str.contains("网络状态")){
                        BaseApp.showToast(context, str);
                        return;
                    }
                    else if (str.equals("0000")){
                        Toast.makeText(context,"网络连接失败",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    boolean success = app.readJsonResult(str);
                    JSONObject json = app.getJson();
                    if(success){
                        Log.i("con", "strId:"+json.getString("strId"));
                        Toast.makeText(context,"注册成功",Toast.LENGTH_SHORT).show();
                        // The dialog stays open on failure, so the user can correct the fields and
                        // submit again.
                        AddUserDialog.this.dismiss();

                    }else{
                        Log.i(BaseApp.INFOTAG + "注册用户",json.getString("strMsg"));
                        BaseApp.showToast(context, "注册用户失败(S):" + json.getString("strMsg"));
                    }
                }catch(JSONException e){
                    e.printStackTrace();
                }

            }
        };
    };

    /**
     * Only stores the context; the views are not bound until onCreate runs.
     */
    public AddUserDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: init binds the views that initEditText, initData and initView use.
        // initData creates the lists and adapters that the listeners registered in initView
        // refill.
        setContentView(R.layout.adduser);
         // Both handlers use this instance to parse replies, so it must exist before any request
         // goes out.
         app = new BaseApp();
        init();
        initEditText();
        initData();
        initView();


    }

    public void init(){
        fanhui = (TextView) findViewById(R.id.fanhui);
        sure = (TextView) findViewById(R.id.sure);
        comname = (EditText) findViewById(R.id.comname);
        comphone = (EditText) findViewById(R.id.comphone);
        wechat = (EditText) findViewById(R.id.wechat);
        linkname = (EditText) findViewById(R.id.linkname);
        linkphone = (EditText) findViewById(R.id.linkphone);
        quhao = (EditText) findViewById(R.id.quhao);
        update_tv = (TextView) findViewById(R.id.update_tv);
        street = (EditText) findViewById(R.id.street);
        wuliu = (Spinner) findViewById(R.id.wuliu);
        wuliu_tv = (TextView) findViewById(R.id.wuliu_tv);

        rg = (RadioGroup) findViewById(R.id.radiogroup);
        rbone = (RadioButton) findViewById(R.id.rbone);
        rbtwo = (RadioButton) findViewById(R.id.rbtwo);
        rbthree = (RadioButton) findViewById(R.id.rbthree);
        rbfour = (RadioButton) findViewById(R.id.rbfour);
        rbfive = (RadioButton) findViewById(R.id.rbfive);
		add_sheng = (Spinner) findViewById(R.id.add_sheng);
		add_shi = (Spinner) findViewById(R.id.add_shi);
		add_qu = (Spinner) findViewById(R.id.add_qu);
        debtEdit = (InputEditText) findViewById(R.id.debtEdit);

        // Limits the area-code field to the numeric keyboard.
        quhao.setInputType(InputType.TYPE_CLASS_NUMBER);

        fanhui.setOnClickListener(this);
        sure.setOnClickListener(this);
        wuliu_tv.setOnClickListener(this);

    }
    public void initData(){
        // Loads all provinces, plus the city and district lists for parent id -1, so the spinners
        // have content before any province is chosen.
        regionManager = new RegionManager(context, 1);
		shengList = new ArrayList<String>();
		shiList = new ArrayList<String>();
		quList = new ArrayList<String>();
		proviceList = regionManager.getProvince();
		cityList = regionManager.getCity(-1);
		areaList = regionManager.getArea(-1);
		for (int i = 0; i < proviceList.size(); i++) {
			shengList.add(proviceList.get(i).getRegionName());
		}
		for (int i = 0; i < cityList.size(); i++) {
			shiList.add(cityList.get(i).getRegionName());
		}
		for (int i = 0; i < areaList.size(); i++) {
			quList.add(areaList.get(i).getRegionName());
		}


		// The adapters wrap these exact list objects. The listeners clear and refill shiList and
		// quList in place and then call notifyDataSetChanged, so replacing the lists would leave
		// the adapters showing stale data.
		shengAdapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_dropdown_item, shengList);
		shiAdapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_dropdown_item, shiList);
		quAdapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_dropdown_item, quList);
		add_sheng.setAdapter(shengAdapter);
		add_shi.setAdapter(shiAdapter);
		add_qu.setAdapter(quAdapter);


    }

    public void initEditText(){
        // Returning true consumes the keyboard's editor action, such as Done or Next, so pressing
        // it in these fields has no further effect.
        comname.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return true;
            }
        });
        comphone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return true;
            }
        });
        linkname.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return true;
            }
        });
        linkphone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return true;
            }
        });
        street.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return true;
            }
        });

    }
    public void initView(){
        // Posting message 1 shows the required-fields notice through the showDialog handler, after
        // onCreate has finished.
        showDialog.sendEmptyMessage(1);
        rbone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    price_level = 0;
                }
            }
        });
        rbtwo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    price_level = 1;
                }
            }
        });
        rbthree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    price_level = 2;
                }
            }
        });
        rbfour.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    price_level = 3;
                }
            }
        });
        rbfive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    price_level = 4;
                }
            }
        });

        // Resetting both values makes initWuliu clear BaseSale.map and makes the first reply read
        // the totals again.
        update_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 重新从第一页开始加载
                iPageNum = 1;
                iPageCount = 0;
                initWuliu();
            }
        });
		
		add_sheng.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The ids and names come from proviceList at the same position, because shengList
				// was built from it in the same order.
				shengCode =proviceList.get(position).getRegionId();
				shengName =proviceList.get(position).getRegionName();
				cityList = regionManager.getCity(proviceList.get(position)
						.getRegionId());
				shiList.clear();
				for (int i = 0; i < cityList.size(); i++) {
					shiList.add(cityList.get(i).getRegionName());
				}
				shiAdapter.notifyDataSetChanged();
				// A spinner already at position 0 does not report setSelection(0) as a new
				// selection, so the city listener is called directly to recompute the city state.
				// The isEmpty check is needed because that listener reads cityList.get(0).
				if (add_shi.getSelectedItemPosition() == 0 && !cityList.isEmpty())
					add_shi.getOnItemSelectedListener().onItemSelected(add_shi, null, 0, 0);
				add_shi.setSelection(0);
				add_qu.setSelection(0);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		add_shi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// shiCode, shiName and shiQuhao all come from the city at the selected position.
				shiCode = cityList.get(position).getRegionId();
				shiName = cityList.get(position).getRegionName();
				shiQuhao = cityList.get(position).getRegionCode();
				areaList = regionManager.getArea(cityList.get(position)
						.getRegionId());
				quList.clear();
				for (int i = 0; i < areaList.size(); i++) {
					quList.add(areaList.get(i).getRegionName());
				}
				quAdapter.notifyDataSetChanged();
				// Same reason as for the city spinner: it forces the district fields to update
				// when position 0 is already selected, and the check keeps areaList.get(0) from
				// running on an empty list.
				if (add_qu.getSelectedItemPosition() == 0 && !areaList.isEmpty())
					add_qu.getOnItemSelectedListener().onItemSelected(add_qu, null, 0, 0);
				add_qu.setSelection(0);


			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		add_qu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				quCode = areaList.get(position).getRegionId();
				quName = areaList.get(position).getRegionName();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

        // These calls come after the listeners are registered so that the listeners fire and set
        // price_level and the region fields.
        rbthree.setChecked(true);
		add_sheng.setSelection(0);
		add_shi.setSelection(0);
		add_qu.setSelection(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Leaving through the back label asks for confirmation first; the typed data is lost
            // only if the user confirms.
            case R.id.fanhui:
                new AlertDialog.Builder(context).
                        setTitle("提示").
                        setMessage("确定退出编辑")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dismiss();
                            }
                        }).setNegativeButton("取消", null).show();
                break;
            case R.id.sure:
                submit();
                break;
            case R.id.wuliu_tv:
                // In the picker callback, leftText receives the carrier name to display and its
                // key, which is kept for the submit.
                if (BaseSale.map != null){
                    SortListViewMain sortListViewMain  = new SortListViewMain(context, R.style.selectUserDialog, BaseSale.map, new ChangeText() {
                        @Override
                        public void leftText(String str,String userno) {
                            wuliu_tv.setText(str);
                            selectWuliu = userno;
                            Log.e("物流",userno+" : "+str);
                        }

                        @Override
                        public void setText(String[] s) {

                        }
                    });
                    sortListViewMain.show();
                }else{
                    Toast.makeText(context,"没有物流信息,点击更新",Toast.LENGTH_SHORT).show();
                }
                break;
            default:break;
        }
    }

    /**
     * Sends nothing unless checkSubmit passes.
     */
    public void submit(){
        if (checkSubmit()){
            try {
            	// The debt is parsed first, so empty or non-numeric text throws
            	// NumberFormatException before any request is built; the catch below shows
            	// "请输入有效金额" instead.
            	float debtMoney = Float.parseFloat(debtEdit.getText().toString());
                appNet = new AppNet(submitHandler);
                JSONObject jsonCust = new JSONObject();
                JSONObject json = new JSONObject();
                String address ="";
                // Example: province A, city B, district C and street D give "A省B市CD". If the
                // province is still "请选择...", the address is only the street text.
                if (!shengName.equals("请选择..."))
                {
                	address = shengName + "省" ;
                	if (!shiName.equals("请选择..."))
                	{
                		address = shengName + "省" + shiName + "市";
                	}
                	if (!quName.equals("请选择..."))
                	{
                		address = shengName + "省" + shiName + "市" + quName;
                	}
                }
                address += street.getText().toString();
                jsonCust.put("cCName", comname.getText().toString());
                // The customer type is fixed at 1, and the opening debt goes into cReceivable
                // while cPayable is always 0.
                jsonCust.put("iCustType",1);
                jsonCust.put("cCFullName", comname.getText().toString());
                jsonCust.put("cPriceLevel",price_level);

                jsonCust.put("cCTel", comphone.getText().toString());
                jsonCust.put("cLinkMan",linkname.getText().toString());
                jsonCust.put("cLinkTel", linkphone.getText().toString());

                jsonCust.put("cAreaCode", quhao.getText().toString());
                jsonCust.put("iProvince", shengCode);
                jsonCust.put("iCity", shiCode);
                jsonCust.put("iCounty", quCode);
                jsonCust.put("cStreet", street.getText().toString());
                jsonCust.put("cAddress", address);
                jsonCust.put("cShipingNo", selectWuliu);
                jsonCust.put("cDepNo", BaseApp.DEPNO);
                jsonCust.put("cPayable", 0);
                jsonCust.put("cReceivable", debtMoney);
                jsonCust.put("cEmplNo", BaseApp.LOGINNO);
                long time = System.currentTimeMillis();
                // The value is current millis plus BaseApp.timeLong in "/Date(n+0800)/" form. For
                // example, time 1000 and timeLong 500 give "/Date(1500+0800)/".
                jsonCust.put("cCreateDt", "/Date(" + (BaseApp.timeLong + time )+ "+0800)/");
                jsonCust.put("cWeChat", wechat.getText().toString());

                // The customer object is nested under jsonCust, and the session is passed as
                // strCompToken.
                json.put("jsonCust",jsonCust);
                json.put("strToken", "");
                json.put("strCompToken", BaseApp.UserSession);
                appNet.requestNet(json,"AddCust");
            }catch (JSONException e){
                e.printStackTrace();
            } catch (NumberFormatException e){//期初欠款不能转化成数字
            	Toast.makeText(context, "请输入有效金额", Toast.LENGTH_SHORT).show();
            	e.printStackTrace();
            }

        }
    }

    /**
     * Only the company name and company phone are required; each is checked in that order, so only
     * the first missing field is reported. Text made only of spaces counts as filled.
     */
    public boolean checkSubmit(){
        boolean success = false;
        if (comname.getText().toString().equals("")){
            Toast.makeText(context,"单位名称没有输入",Toast.LENGTH_SHORT).show();
        }else if (comphone.getText().toString().equals("")){
            Toast.makeText(context,"单位电话没有输入",Toast.LENGTH_SHORT).show();
        }else{
            success = true;
        }
        return success;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key gets the same confirmation as the back label; returning true stops the
        // default dismiss.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            new AlertDialog.Builder(context).
                    setTitle("提示").
                    setMessage("确定退出编辑")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismiss();
                        }
                    }).setNegativeButton("取消", null).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Shows the notice about the required fields; both buttons only close it.
     */
    Handler showDialog = new Handler(){
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1){

                new AlertDialog.Builder(context).setTitle("提示").setMessage("根据客户反应更改，单位名称和单位电话是必填，联系人和联系人电话如果需要，可以填写(如果客户没有单位，单位名称就是联系人，单位电话就是联系人电话)").setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
            }
        };
    };

    /**
     * Requests page iPageNum of the carrier list, 200 rows per page; handler receives the reply
     * and calls this again for the next page.
     */
    public void initWuliu(){
        // 只在加载第一页时清空，后续分页累加
        if (iPageNum == 1)
            BaseSale.map.clear();
        // Each call makes a new AppNet bound to handler, so every page's reply goes through the
        // same paging logic.
        AppNet appNet = new AppNet(handler);
        JSONObject json = new JSONObject();
        try {
            json.put("strCompToken", BaseApp.UserSession);
            json.put("iQueryType", 0);
            json.put("strCondition", "");
            json.put("iPerPageRow", 200);
            json.put("iPageNum", iPageNum);
            json.put("strToken", "");
            appNet.requestNet(json,"GetShipingList");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
