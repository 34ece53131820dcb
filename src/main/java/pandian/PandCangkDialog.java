/*
 * Shows a list of depots belonging to the current department and saves the chosen one as the
 * stock-take depot. The constructor loads the depot list from the "jsonDepots" entry in
 * "cksettings", or asks the server with "GetDepotList" when that entry is empty. The handler
 * caches the server's array and feeds it back through initData, which keeps only depots whose
 * cDepNo matches BaseApp.DEPNO. Tapping a row records the choice; submit writes its cNo and cName
 * to "pandsettings", calls changeUi.change() and closes.
 */
package pandian;

import adapter.PandDepListAdapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import apputil.AppNet;

import evnevik.com.fastsales.BaseApp;
import evnevik.com.fastsales.LoginActiity;
import evnevik.com.fastsales.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uimain.Pandian;

public class PandCangkDialog extends Dialog{
	Context context;
	
	private Pandian.ChangeUi changeUi;

	private ListView listview;
	
	private TextView title,fanhui,sure;
	private ArrayList<JSONObject> list;
	private PandDepListAdapter adapter;
	/**
	 * Static, so the last tapped depot number is visible outside this dialog; the constructor
	 * clears it each time a dialog is built.
	 */
	public static String depno = "";
	
	private SharedPreferences sp;
	private SharedPreferences pandsetting;
	private BaseApp baseApp;
	
	/**
	 * -1 means nothing tapped yet, which submit rejects with a toast.
	 */
	private int selectNum = -1;

	public PandCangkDialog(Context context,int theme,Pandian.ChangeUi changeUi) {
		super(context, theme);
		// The layout is set in the constructor, so the findViewById calls below work before the
		// dialog is shown.
		this.setContentView(R.layout.clerklistdialog);
		this.context = context;
		this.changeUi = changeUi;
		baseApp = new BaseApp();
		
		fanhui = (TextView) this.findViewById(R.id.fanhui);
		title = (TextView) this.findViewById(R.id.title);
		sure = (TextView) this.findViewById(R.id.sure);
		listview = (ListView) this.findViewById(R.id.listview);
		
		depno = "";
		title.setText("盘点仓库");
		fanhui.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		
		sp = context.getSharedPreferences("cksettings", Context.MODE_PRIVATE);
		pandsetting = context.getSharedPreferences("pandsettings", Context.MODE_PRIVATE);
		
		list = new ArrayList<JSONObject>();
		adapter = new PandDepListAdapter(context, list);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				try {
					// A row missing "cNo" throws and leaves both depno and selectNum unchanged.
					depno = list.get(position).getString("cNo");
					selectNum = position;
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// An empty cache triggers the network request; otherwise the list is filled at once from
		// the cache.
		initData(sp.getString("jsonDepots", ""));
	}

	public void initData(String jsonData) {
		if (jsonData.equals("")) {
			try {
				AppNet appNet = new AppNet(handler);
				JSONObject upload = new JSONObject();
				upload.put("strCompToken", BaseApp.UserSession);
				upload.put("strDepNo", BaseApp.DEPNO);
				upload.put("iLoadType", 2);
				upload.put("strToken", "");
				appNet.requestNet(upload, "GetDepotList");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			try {
				// Rows are appended to list without clearing it, so each call adds matching depots
				// to what is already there.
				JSONArray jsonArray = new JSONArray(jsonData);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object = jsonArray.getJSONObject(i);
					if (object.getString("cDepNo").equals(BaseApp.DEPNO)) {
						list.add(object);
					}
				}
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	

	/**
	 * Handles the "GetDepotList" reply; "0000" is shown as a failed load.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == AppNet.strWhat) {
				try {
					String str = (String) msg.obj;
					Log.e("str", "str  "+str);
					if (str.equals("0000")) {
						Toast.makeText(context, "获取信息失败", Toast.LENGTH_SHORT).show();
					} else {
						boolean result = baseApp.readJsonResult(str);
						JSONObject json = baseApp.getJson();
						if (result == true) {
							JSONArray jsonArray = json
									.getJSONArray("jsonDepots");
							// The list is filled from the reply first, then the whole unfiltered
							// array is cached so later dialogs skip the request.
							initData(jsonArray.toString());

							SharedPreferences.Editor editor = sp.edit();
							editor.putString("jsonDepots",
									jsonArray.toString());
							editor.commit();
						} else {
							Log.i(BaseApp.INFOTAG + "获得分店信息",
									json.getString("strMsg"));
							// An expired login opens LoginActiity; any other failure only shows a
							// toast.
							if (json.getString("strMsg").equals("登录超时")) {
								Toast.makeText(context, "登录超时，请重新登录", Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(context,
										LoginActiity.class);
								context.startActivity(intent);
							} else {
								Toast.makeText(context, "获得失败，请稍后再试！", Toast.LENGTH_SHORT).show();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	};
	
	/**
	 * 提交
	 */
	public void submit(){
		try {
			if(selectNum==-1){
				Toast.makeText(context, "没有选择仓库", Toast.LENGTH_SHORT).show();
			}else{
				SharedPreferences.Editor e = pandsetting.edit();
				Log.e("depot", "no: "+list.get(selectNum).getString("cNo"));
				// Both the number and the display name are stored so the caller can read them
				// after changeUi.change().
				e.putString("cDepotNo", list.get(selectNum).getString("cNo"));
				e.putString("cDepotName", list.get(selectNum).getString("cName"));
				e.commit();
				changeUi.change();
				dismiss();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
