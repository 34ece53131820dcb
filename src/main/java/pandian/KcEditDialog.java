/*
 * Shows a dialog for editing one goods item's stock count, optionally split into a large-unit
 * field and a single-unit field, and submits the new count to the server as a stock adjustment.
 * init fills both fields from ShowGoodsInfo and wires focus, click and text listeners. submit
 * parses the fields, builds the "AddStockAdju" request and shows a progress dialog through
 * progressHandler. stockHandler receives the reply, hides the progress dialog and, on success,
 * passes stockCount to updateUi and closes the dialog. The TextChange watchers rewrite typed keys
 * ('*', '#', '。') into digits-friendly text through addAndRemove.
 */
package pandian;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import apputil.AppNet;

import evnevik.com.fastsales.BaseApp;
import evnevik.com.fastsales.R;

import model.ShowGoodsInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sortlistview.ClearEditText;

public class KcEditDialog extends Dialog {
	Context context;
	ProgressDialog progressDialog;
	/* 修改库存对话框 */
	RelativeLayout big_rl;
	ClearEditText bigStock;
	ClearEditText stock;
	TextView submit_tv;
	/**
	 * Callback that receives the final count only after the server accepts the adjustment.
	 */
	KcAdjust.UpdateUi updateUi;
	ShowGoodsInfo showGoodsInfo;
	BaseApp baseApp;
	SharedPreferences sp;
	/**
	 * Written by submit and read later by stockHandler, so the success callback reports the count
	 * that was actually sent.
	 */
	float stockCount;
	/* 修改库存对话框 */
	public KcEditDialog(Context context, int theme,ShowGoodsInfo showGoodsInfo,KcAdjust.UpdateUi updateUi) {
		// sp ("cksettings") is read in submit for the depot number "bendiNo".
		super(context, theme);
		this.context = context;
		this.updateUi = updateUi;
		this.showGoodsInfo = showGoodsInfo;
		// This instance supplies readJsonResult, getJson and outTimeLogin for the reply handling.
		baseApp = new BaseApp();
		sp = context.getSharedPreferences("cksettings", Context.MODE_PRIVATE);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.kceditdialog);
		init();
	}
	public void init() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setProgressStyle(0);
		/* 修改库存对话框 */
		big_rl = (RelativeLayout) findViewById(R.id.big_rl);
		bigStock = (ClearEditText) findViewById(R.id.bigstock);
		stock = (ClearEditText) findViewById(R.id.stock);
		submit_tv = (TextView) findViewById(R.id.submit);
		// The index tells each watcher which field it guards and which cleanup rule addAndRemove
		// applies.
		one_watcher = new TextChange(1);
		two_watcher = new TextChange(2);
		bigStock.addTextChangedListener(one_watcher);
		stock.addTextChangedListener(two_watcher);
		// Input type 0 is TYPE_NULL, so the fields take raw key events instead of a soft keyboard.
		bigStock.setInputType(0);
		stock.setInputType(0);
		//先判断是否有大数量
		if (showGoodsInfo.getTwo_count() != 0) {
			bigStock.setText(""
					+ (int) (showGoodsInfo.getEditCountSingle() / showGoodsInfo
							.getTwo_count()));
			stock.setText(""
					+ BaseApp.FloatToInt(showGoodsInfo.getEditCountSingle()
							% showGoodsInfo.getTwo_count()));
		} else {
			// Without a large-unit size the large row is hidden and the whole count goes into
			// stock, which submit still multiplies by 0.
			big_rl.setVisibility(View.GONE);
			stock.setText(""
					+ BaseApp.FloatToInt(showGoodsInfo.getEditCountSingle()));
		}
		bigStock.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					bigStock.selectAll();// 获取焦点时select all 全部内容
				}
			}
		});
		stock.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					stock.selectAll();// 获取焦点时 select all 全部内容
				}
			}
		});
		//点击确定按钮
		submit_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		/* 修改库存对话框 */
	}
	/** 键盘监听方法 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Enter only submits from the single-unit field; Enter in the large-unit field does
		// nothing here.
		if ((event.getAction() == KeyEvent.ACTION_UP)
				&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			if (stock.isFocused()) {
				submit();
			}
		}
		// Every key-up is reported as handled, so none reaches the default Dialog handling.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.dismiss();
		}
		// Back is consumed after dismissing; other keys fall through to the Dialog.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/* 修改库存对话框 */
	public void submit() {
		try {
			// An empty or "-" field throws NumberFormatException here, caught below with a toast,
			// before any progress dialog or request.
			float one = Float.parseFloat(bigStock.getText().toString());
			float two = Float.parseFloat(stock.getText().toString());
			long time = System.currentTimeMillis();
			// 保存库存
			progressMsg = "正在提交...";
			// Message 1 tells progressHandler to show progressMsg; stockHandler later sends 2 to
			// hide it.
			progressHandler.sendEmptyMessage(1);
			AppNet appnet = new AppNet(stockHandler);
			JSONObject uploadJson = new JSONObject();
			JSONArray jsonDetail = new JSONArray();
			JSONObject jsonHead = new JSONObject();
			jsonHead.put("cDepNo", BaseApp.DEPNO);
			jsonHead.put("cDepotNo", sp.getString("bendiNo", ""));
			jsonHead.put("cMkUserNo", BaseApp.LOGINNO);
			jsonHead.put("cOrderStatus", 2);
			jsonHead.put("cVerifyNo", BaseApp.LOGINNO);
			// The verify time is sent as "/Date(millis+0800)/", with BaseApp.timeLong added to the
			// device's current millis.
			jsonHead.put("cVerifyDt", "/Date(" + (BaseApp.timeLong + time)
					+ "+0800)/");
			JSONObject jsonDetail1 = new JSONObject();
			jsonDetail1.put("cGNo", showGoodsInfo.getGoodsNo());
			jsonDetail1.put("cStyleNo", showGoodsInfo.getStyleNo());
			jsonDetail1.put("cOStockNum", showGoodsInfo.getEditCountSingle());// 修改之前的数量
			// Total = large × size + single, rounded to two decimals; e.g. 2 × 12 + 2.5 = 26.5,
			// and 0.333 becomes 0.33.
			jsonDetail1.put(
					"cStockNum",
					Math.round((one * showGoodsInfo.getTwo_count() + two) * 100) / 100f);
			stockCount = Math.round((one * showGoodsInfo.getTwo_count() + two) * 100) / 100f;

			jsonDetail.put(jsonDetail1);
			uploadJson.put("jsonHead", jsonHead);
			uploadJson.put("jsonDetail", jsonDetail);
			uploadJson.put("strCompToken", BaseApp.UserSession);
			uploadJson.put("strToken", "");
			// The reply arrives asynchronously in stockHandler with what equal to AppNet.strWhat.
			appnet.requestNet(uploadJson, "AddStockAdju");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			Toast.makeText(context, "请输入有效数字", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	Handler stockHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == AppNet.strWhat) {
				// The progress dialog is hidden before any branch, so every reply, including
				// failures, clears it.
				progressHandler.sendEmptyMessage(2);
				try {
					String str = (String) msg.obj;
					Log.e("保存库存", "" + str);
					// Replies containing "网络状态" are already user-facing text and are shown as is.
					if(str.contains("网络状态")){
						BaseApp.showToast(context, str);
						return;
					}
					// "0001" means the session must be renewed; "0000" is treated as a network
					// failure.
					if (str.equals("0001")) {
						Toast.makeText(context, "请重新登录", Toast.LENGTH_SHORT).show();
						baseApp.outTimeLogin(context);
					} else if (str.equals("0000")) {
						Toast.makeText(context, "网络状态不好", Toast.LENGTH_SHORT)
								.show();
					} else {
						// readJsonResult parses the reply and getJson returns the parsed object
						// used in both branches.
						boolean result = baseApp.readJsonResult(str);
						JSONObject json = baseApp.getJson();
						if (result == true) {
							String strStockAdjuId = json
									.getString("strStockAdjuId");
							Log.e("库存调整单单号", "id:" + strStockAdjuId);
							Toast.makeText(context, "修改成功...",
									Toast.LENGTH_SHORT).show();
							// Only success updates the caller and closes the dialog; failures
							// leave it open for another try.
							updateUi.update(stockCount);
							dismiss();
						} else {
							Log.i(BaseApp.INFOTAG + "保存库存error",
									"strMsg：" + json.getString("strMsg"));
							String strMsg = json.getString("strMsg");
							if (strMsg.equals("登录超时")) {
								Toast.makeText(context, "登录超时，请重新登录",
										Toast.LENGTH_SHORT).show();
								baseApp.outTimeLogin(context);
							} else {
								BaseApp.showToast(context, "保存库存调整单错误(S)：" + strMsg);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
					Toast.makeText(context, "请重新登录", Toast.LENGTH_SHORT).show();
					baseApp.outTimeLogin(context);
				}
			}
		};
	};

	String progressMsg = "";
	/**
	 * Runs on the thread that created the dialog, so submit and the reply handler show or hide
	 * progress the same way.
	 */
	Handler progressHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				progressDialog.setMessage(progressMsg);
				progressDialog.show();
			} else {
				progressDialog.dismiss();
			}
		};
	};
	TextChange one_watcher;
	TextChange two_watcher;

	class TextChange implements TextWatcher {
		/**
		 * 1 selects bigStock, 2 selects stock.
		 */
		int index = 1;

		public TextChange(int index) {
			this.index = index;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Every text change is routed through addAndRemove, which rewrites the field's full
			// text.
			String str = s.toString();
			switch (index) {
				case 1:
					addAndRemove(bigStock, one_watcher, 1, str);
					break;
				case 2:
					addAndRemove(stock, two_watcher, 2, str);
					break;
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			Log.e("str_one", "aa" + s);
			// Both fields are read, whichever one changed, so the check covers the pair together.
			String str_one = bigStock.getText().toString();
			String str_two = stock.getText().toString();
			// Empty or lone "-" is skipped as incomplete input; the toast only warns and leaves
			// the text unchanged.
			if (!str_one.equals("") && !str_one.equals("-") && !str_two.equals("") && !str_two.equals("-")) {
				try {
					Float.parseFloat(str_one);
					Float.parseFloat(str_two);
				} catch (NumberFormatException e) {
					Toast.makeText(context, "输入格式错误", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		}
	}

	public void addAndRemove(EditText addView, TextChange textChange1, int index, String str) {
		// The watcher is detached first because setText below would otherwise fire onTextChanged
		// again and recurse.
		addView.removeTextChangedListener(textChange1);
		switch (index) {
			case 1:
				// In the large-unit field '*', '。' and any '.' are removed and '#' becomes '-',
				// but only when one of '*', '#', '。' is present.
				if (str.indexOf("*") != -1 || str.indexOf("#") != -1 || str.indexOf("。") != -1) {
					str = str.replace("*", "").replace("#", "-").replace("。", "").replace(".", "");
				}
				// The -1 limit keeps empty parts, so "1.2.3" has three parts and is cut to "1.2".
				String[] strs = str.split("\\.", -1);
				if (strs.length > 2) {
					str = strs[0] + "." + strs[1];
				}
				break;
			case 2:
				// In the single-unit field '*' and '。' become '.', so "3*5" becomes "3.5", and '#'
				// becomes '-'.
				if (str.indexOf("*") != -1 || str.indexOf("#") != -1 || str.indexOf("。") != -1) {
					str = str.replace("*", ".").replace("#", "-").replace("。", ".");
				}
				String[] strs2 = str.split("\\.", -1);
				if (strs2.length > 2) {
					str = strs2[0] + "." + strs2[1];
				}
				break;
		}
		// The cursor is moved to the end after the rewrite, and the watcher is reattached last.
		addView.setText(str);
		Spannable spanText = addView.getText();
		addView.setSelection(spanText.length());
		addView.addTextChangedListener(textChange1);
	}
}
