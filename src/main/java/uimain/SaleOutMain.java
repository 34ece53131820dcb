/*
 * Lists locally stored sale-out documents and opens one in OutGoodsListMain, either straight from
 * the local record or after fetching its linked sale order from the server. The launch intent's
 * "action" extra picks the path: "1" loads the local list, "2" queries the sale number of a passed
 * OutSalelistInfo, and "3" forwards at once to OutGoodsListMain. Server replies arrive on
 * saleDetailHandler, which stores the order head in the static orderHead, turns the detail array
 * into ShowGoodsInfo items in submit, and launches the goods list. progressHandler shows or hides
 * the spinner, and onRestart clears orderHead and reloads the list when the user comes back.
 */
package uimain;

import adapter.KaidanAdapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import apputil.AppNet;

import database.DatabaseDao;

import evnevik.com.fastsales.BaseApp;
import evnevik.com.fastsales.BaseApplication;
import evnevik.com.fastsales.BaseHandler;
import evnevik.com.fastsales.BaseInterface;
import evnevik.com.fastsales.LoginActiity;
import evnevik.com.fastsales.R;

import java.util.ArrayList;

import model.GoodsListView;
import model.Kaidan;
import model.OutSalelistInfo;
import model.ShowGoodsInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import saleout.OutGoodsListMain;
import saleout.SaleOutInput;

//销售管理,单据查询中的出库单
public class SaleOutMain extends Activity {
    KaidanAdapter adapter;
    LinearLayout out_ll;
    TextView fanhui, title, sure;
    GoodsListView listView;
    DatabaseDao databaseDao;
    ArrayList<Kaidan> list;
    /**
     * Goods rows built by submit; cleared at the start of each submit so rows from an earlier
     * query are not sent again.
     */
    ArrayList<ShowGoodsInfo> checkList;
    /**
     * Row last tapped in the list; submit reads it to choose the action it passes on, where null
     * means the query came from path "2".
     */
    Kaidan kaidan;
    BaseApplication baseApplication;
    BaseHandler handler;

    ProgressDialog progressDialog;
    String progressMsg;//进度条
    BaseApp baseApp;
    /**
     * The "action" extra; besides choosing the start path, it decides whether a failed lookup
     * closes this screen, which happens only for "2".
     */
    String indexStr;
    /**
     * Set only on path "2"; on other paths it stays null but is still passed as the "outsale"
     * extra.
     */
    OutSalelistInfo outSaleInfo;
    /**
     * Static, so its value outlives this instance; it is nulled on create and restart and filled
     * from the reply's jsonOrderHead.
     */
    public static JSONObject orderHead;
    public static int handlerWhat=0,GoodsMainfinsh=1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kaidan_main);
        baseApplication = (BaseApplication) this.getApplication();
        baseApplication.addActivity(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        databaseDao = new DatabaseDao(this);
        list = new ArrayList<>();
        checkList=new ArrayList<>();
        baseApp=new BaseApp();
        init();
        // Reset after init and before any path runs, so a head left by an earlier query does not
        // carry over into this one.
        orderHead=null;

        Intent intent = getIntent();
        indexStr=intent.getStringExtra("action");
        if(indexStr.equals("1")){//判断是那个页面跳入的，updateData只是作为初始化单据列表使用
            updateData();
        }else if(indexStr.equals("2")){//是销售单查询直接跳入的
            // Path "2" shows no list; message 1 shows the spinner with progressMsg, and
            // saleDetailHandler later sends 2 to dismiss it.
            out_ll.setVisibility(View.INVISIBLE);
            // Takes the head prepared by SaleOutInput; a successful query below replaces it with
            // the server's head.
            orderHead=SaleOutInput.orderHead;
            progressMsg="查询开单信息中...";
            progressHandler.sendEmptyMessage(1);

            outSaleInfo= (OutSalelistInfo) intent.getSerializableExtra("outsale");
            querySaleNo(outSaleInfo.getcNo());

        }else if(indexStr.equals("3")){
            // Path "3" loads no list here; this screen stays underneath, and onRestart fills the
            // list when the user returns.
            Intent intent1 = new Intent(SaleOutMain.this,OutGoodsListMain.class);
            intent1.putExtra("action","3");
            startActivity(intent1);
        }
    }
    @Override
    protected void onRestart(){
        super.onRestart();
        // orderHead is static, so a head fetched for a document opened earlier would otherwise
        // still be set when the next one is opened.
        orderHead=null;//将Head置为初始状态
        updateData();//重新加载单据列表
    }

    public void init() {
        out_ll = (LinearLayout) findViewById(R.id.out_ll);
        listView = (GoodsListView) findViewById(R.id.listview);
        fanhui = (TextView) findViewById(R.id.fanhui);
        title = (TextView) findViewById(R.id.title);
        sure = (TextView) findViewById(R.id.sure);
        title.setText("出库单");
        adapter = new KaidanAdapter(this, list);
        adapter.setOnRightItemClickListener(new KaidanAdapter.onRightItemClickListener() {
            @Override
            public void onRightItemClick(View v, int position) {
                // Converts the adapter position to a child index of the visible rows, e.g.
                // position 7 with first visible 5 gives child 2.
                listView.deleteItem(listView.getChildAt(position - listView.getFirstVisiblePosition()));
                // The record is read before list.remove, as its kdno is needed to delete the
                // stored row and the index would shift afterwards.
                Kaidan kaidan=list.get(position);
                databaseDao.deleteOutData(kaidan.getKdno());
                list.remove(position);
                adapter.notifyDataSetChanged();
                listView.invalidateViews();
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                kaidan = list.get(position);
                Log.e("saleno", "saleno" + kaidan.getInputSaleNo());
                // An empty input sale number marks a document with no server order, opened
                // directly with action "1"; otherwise the order is fetched and submit opens it.
                if (kaidan.getInputSaleNo().equals("")) {
                    Intent intent = new Intent(SaleOutMain.this, OutGoodsListMain.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("kaidan", kaidan);
                    intent.putExtra("action","1");
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    progressDialog.setMessage("查询开单信息中...");
                    progressDialog.show();
                    querySaleNo(kaidan.getInputSaleNo());
                }
            }
        });
        fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Registered on the application through setHandler, so code holding it can ask this screen
        // to reload its list or to finish.
        handler = new BaseHandler(new BaseInterface() {
            @Override
            public void updateUi() {
                updateData();
            }

            @Override
            public void finishUi() {
                finish();
            }
        });
        baseApplication.setHandler(handler);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is consumed here and simply finishes the screen.
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void updateData() {
        // Refills the same list object that was given to the adapter, then notifies it, so the
        // adapter sees the new rows.
        list.clear();
        ArrayList<Kaidan> listData = databaseDao.readSaleOutListData("all");
        for (int i = 0; i < listData.size(); i++) {
            list.add(listData.get(i));
            Log.e("list", "" + listData.get(i).getKdno());
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Asynchronous: posts strSaleId, the session token and an empty strToken to GetCustSale, and
     * the reply is handled by saleDetailHandler.
     */
    public void querySaleNo(String saleNo) {//开单信息中...进度条显示走起
        AppNet appNet = new AppNet(saleDetailHandler);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("strSaleId", saleNo);
            jsonObject.put("strCompToken", baseApp.UserSession);
            jsonObject.put("strToken", "");
            appNet.requestNet(jsonObject, "GetCustSale");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void submit(JSONArray goodsList) {//编辑的时候,开单明细详细把数据加载进去
        checkList.clear();
        for (int i = 0; i < goodsList.length(); i++) {
            try {
                JSONObject json = goodsList.getJSONObject(i);
                ShowGoodsInfo showGoodsInfo = new ShowGoodsInfo();
                showGoodsInfo.setGoodsNo(json.getString("cGNo"));
                showGoodsInfo.setSalename(json.getString("cGName"));
                showGoodsInfo.setSaleNum(json.getString("cGNum"));
                showGoodsInfo.setStyleNo(json.getString("cStyleNo"));
                showGoodsInfo.setGoodsColor(json.getString("cColor"));
                showGoodsInfo.setGoodsChima(json.getString("cSize"));
                showGoodsInfo.setGoods_type(json.getInt("cType"));
                // Splits the requested quantity into whole big units and leftover base units, e.g.
                // cReqNum 25 with cContent 12 gives count1 2 and count2 25 - 24 = 1; with cContent
                // 0 the division is skipped and count2 is the whole cReqNum.
                int count1 = 0;
                if (json.getDouble("cContent") != 0) {
                    count1 = (int) ((float) json.getDouble("cReqNum") / (float) json.getDouble("cContent"));
                }
                float count2 = (float) json.getDouble("cReqNum") - (float) count1 * (float) json.getDouble("cContent");
                Log.e("checkdata",count1+":"+count2);
                showGoodsInfo.setEditCount(count1);
                showGoodsInfo.setEditCountSingle(count2);
                showGoodsInfo.setOne_danwei(json.getString("cBasicUnit"));
                showGoodsInfo.setTwo_danwei(json.getString("cBigUnit"));
                showGoodsInfo.setTwo_count(Float.parseFloat(json.getString("cContent")));
                Log.e("showgoodsinfo","goonsinfo"+showGoodsInfo.getTwo_count());
                showGoodsInfo.setOne_price(Float.parseFloat(json.getString("cQPrice")));
                showGoodsInfo.setEditPrice(Float.parseFloat(json.getString("cPrice")));
                showGoodsInfo.setRebate(Float.parseFloat(json.getString("cRebate")));
                showGoodsInfo.setSendType(json.getString("cDepotNo"));
                showGoodsInfo.setKcName(json.getString("cDepotName"));
                showGoodsInfo.setGoodsNote(json.getString("cNote"));
                showGoodsInfo.setNewgood(0);
                checkList.add(showGoodsInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        progressDialog.dismiss();
        Log.e("outmain","mian:"+checkList.size());
        Intent intent = new Intent(this, OutGoodsListMain.class);
        intent.putExtra("goodlist", checkList);
        intent.putExtra("outsale", outSaleInfo);
        // A null kaidan means the query came from path "2" and opens with action "2"; a tapped row
        // is passed along as "kaidan" with action "1".
        if (kaidan == null) {
            intent.putExtra("action","2");
        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("kaidan", kaidan);
            intent.putExtra("action","1");
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    Handler saleDetailHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every reply, whatever its what value, dismisses the spinner first.
            progressHandler.sendEmptyMessage(2);
            if (msg.what == AppNet.strWhat) {
                try {
                    String str = (String) msg.obj;
                    Log.e("销售订单搜索", "str:" + str);
                    // On a network-status reply, plays sound 4 and shows the text; on path "2" the
                    // screen also finishes, as that path has no list to return to.
                    if (str.contains("网络状态")) {
                        baseApp.playMusic(SaleOutMain.this,4);
                        if(indexStr.equals("2"))
                            finish();
                        BaseApp.showToast(SaleOutMain.this,str);
                    } else if (str.equals("0000")) {
                        Toast.makeText(SaleOutMain.this, "网络连接失败，重试", Toast.LENGTH_SHORT).show();
                    } else if (str.equals("0001")) {
                        Toast.makeText(SaleOutMain.this, "请重新登录", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(SaleOutMain.this, LoginActiity.class);
                        startActivity(intent);
                    } else {
                        // The success flag and parsed object come from baseApp; on success the
                        // head is stored and the detail array goes to submit.
                        boolean result = baseApp.readJsonResult(str);
                        JSONObject json = baseApp.getJson();
                        if (result) {
                            orderHead=json.getJSONObject("jsonOrderHead");
                            JSONArray orderDetailJson = json.getJSONArray("jsonOrderDetail");
                            submit(orderDetailJson);//结束的结果是进入货品清单Activity界面来
                        } else {
                            baseApp.playMusic(SaleOutMain.this,4);
                            if(indexStr.equals("2"))
                                finish();
                            // On failure the server's strMsg is shown after the same sound and, on
                            // path "2", closing the screen.
                            BaseApp.showToast(SaleOutMain.this,"加载失败(S):" + json.getString("strMsg"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * what 1 shows the spinner with the current progressMsg; any other what dismisses it.
     */
    Handler progressHandler = new Handler() {//该句柄控制者进度条的显示与消失
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == 1) {
                progressDialog.setMessage(progressMsg);
                progressDialog.show();
            } else {
                progressDialog.dismiss();
            }
        }
    };
}
