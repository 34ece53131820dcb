/*
 * Shows a filter popup for delivery documents with start and end date fields and two warehouse
 * spinners, then hands the chosen filter back to the caller. Spinner contents come from a JSON
 * depot list stored under "jsonDepots" in the "peisong" preferences. The list is split into depots
 * whose cDepNo equals BaseApp.DEPNO and all others, and each list gets a leading "all warehouses"
 * entry with an empty code. queryType decides which list feeds the out and in spinners. Selection
 * listeners keep outNoStr and inNoStr current, and the confirm button posts dates and codes as a
 * JSON string to the caller's Handler.
 */
package html.peisong;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import evnevik.com.fastsales.BaseApp;
import evnevik.com.fastsales.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单配送单据查询
 * 
 */
public class SendQueryPopup extends PopupWindow implements View.OnClickListener {
	private Context context;
	private BaseApp baseApp;
	private SendQuery sendQuery;
	private Handler handler;
	private SharedPreferences sp;
	private LayoutInflater inflater;
	private View view;
	private TextView startdate, enddate;
	private Spinner songout, songin;
	private String outNoStr, inNoStr;
	/**
	 * Parallel arrays: index 0 is the "all" entry with empty codes, and index k+1 holds the k-th
	 * depot of its group, so a spinner position indexes all three arrays directly.
	 */
	private String[] localDepNo, localName, localNo;
	private String[] otherDepNo, otherName, otherNo;
	/**
	 * Types 0 and 2 show other depots as the source and local depots as the destination, while
	 * type 1 swaps them; any other value leaves the spinners without adapters.
	 */
	private int queryType = 2;
	public static final int TAG = 1;
	private TextView sure;
	private ArrayAdapter<String> outAdapter, inAdapter;

	public SendQueryPopup(Context context, SendQuery sendQuery, Handler handler, int queryType, String outNoStr,
			String inNoStr) {
		super(context);
		this.context = context;
		this.sendQuery = sendQuery;
		this.handler = handler;
		this.queryType = queryType;
		this.outNoStr = outNoStr;
		this.inNoStr = inNoStr;
		// In the shown code this instance is used only to turn split date text into ints via
		// timeInt.
		baseApp = new BaseApp();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.sendquerypopup, null);
		

		// 设置弹出窗体的View
		this.setContentView(view);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// 点击弹出框外面时关闭弹出框
		this.setOutsideTouchable(true);
		// init must run first, because initData reads sp and the spinner fields that init assigns.
		this.init();
		this.initData();
	}

	public void init() {
		sp = context.getSharedPreferences("peisong", Context.MODE_PRIVATE);
		startdate = (TextView) view.findViewById(R.id.startdate);
		enddate = (TextView) view.findViewById(R.id.enddate);
		songout = (Spinner) view.findViewById(R.id.songout);
		songin = (Spinner) view.findViewById(R.id.songin);
		sure = (TextView) view.findViewById(R.id.sure);
		startdate.setOnClickListener(this);
		enddate.setOnClickListener(this);
		sure.setOnClickListener(this);
		songout.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

				// The source spinner lists otherName for types 0 and 2 and localName for type 1,
				// so the code comes from the matching code array at the same position; position 0
				// yields the empty "all" code.
				if (queryType == 0 || queryType == 2) {
					outNoStr = otherNo[i];
				} else if (queryType == 1) {
					outNoStr = localNo[i];
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		songin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

				// Mirror of the source listener, because the destination spinner uses the opposite
				// depot group.
				if (queryType == 0 || queryType == 2) {
					inNoStr = localNo[i];
				} else if (queryType == 1) {
					inNoStr = otherNo[i];

				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}

	public void initData() {
		try {
			// An empty stored value means no depot list was saved, so the else branch only shows a
			// toast.
			if (!sp.getString("jsonDepots", "").equals("")) {
				int outSelect = 0, inSelect = 0;
				JSONArray array = new JSONArray(sp.getString("jsonDepots", ""));
				JSONArray localArray = new JSONArray();
				JSONArray otherArray = new JSONArray();
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.getJSONObject(i);
					if (json.getString("cDepNo").equals(BaseApp.DEPNO)) {
						localArray.put(json);
					} else {
						otherArray.put(json);
					}
				}
				// One extra slot for the "all" entry; for example, three other depots give
				// length-4 arrays, with the third depot at index 3.
				otherDepNo = new String[otherArray.length() + 1];
				otherName = new String[otherArray.length() + 1];
				otherNo = new String[otherArray.length() + 1];
				otherDepNo[0] = "";
				otherName[0] = "全部仓库";
				otherNo[0] = "";
				// outSelect already starts at 0, so an empty or unmatched code selects "all".
				// outNoStr must not be null because equals is called on it.
				if (outNoStr.equals("")) {
					outSelect = 0;
				}
				for (int i = 0; i < otherArray.length(); i++) {
					JSONObject json = otherArray.getJSONObject(i);
					otherDepNo[i + 1] = json.getString("cDepNo");
					otherName[i + 1] = json.getString("cName");
					otherNo[i + 1] = json.getString("cNo");
					// If several depots share a cNo, the last match sets the selection.
					if (outNoStr.equals(json.getString("cNo"))) {
						outSelect = i + 1;
					}
				}
				localDepNo = new String[localArray.length() + 1];
				localName = new String[localArray.length() + 1];
				localNo = new String[localArray.length() + 1];
				localDepNo[0] = "";
				localName[0] = "全部仓库";
				localNo[0] = "";
				// Same default as the source side: an empty or unmatched inNoStr leaves position 0
				// selected, and inNoStr must be non-null.
				if (inNoStr.equals("")) {
					inSelect = 0;
				}
				for (int i = 0; i < localArray.length(); i++) {
					JSONObject json = localArray.getJSONObject(i);
					localDepNo[i + 1] = json.getString("cDepNo");
					localName[i + 1] = json.getString("cName");
					localNo[i + 1] = json.getString("cNo");
					if (inNoStr.equals(json.getString("cNo"))) {
						inSelect = i + 1;
					}

				}
				// Adapters are built only while outAdapter is null, so a repeated initData call
				// changes only the selections; types 0 and 2 produce the same layout.
				if (queryType == 0) {
					if (outAdapter == null) {
						outAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item,
								otherName);
						inAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item,
								localName);
						songout.setAdapter(outAdapter);
						songin.setAdapter(inAdapter);
					}
				} else if (queryType == 1) {
					if (outAdapter == null) {
						outAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item,
								localName);
						inAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item,
								otherName);
						songout.setAdapter(outAdapter);
						songin.setAdapter(inAdapter);
					}
				} else if (queryType == 2) {
					if (outAdapter == null) {
						outAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item,
								otherName);
						inAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item,
								localName);
						songout.setAdapter(outAdapter);
						songin.setAdapter(inAdapter);
					}
				}
				// For example, an outNoStr equal to the second other depot's cNo gives outSelect
				// 2, which preselects that row.
				songout.setSelection(outSelect);
				songin.setSelection(inSelect);
			} else {
				// Without stored depot data the spinners get no adapters and both codes keep their
				// constructor values.
				Toast.makeText(context, "请重新进入配送管理功能", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			// A malformed string or a missing key stops parsing here, and fields assigned before
			// the failure keep their values.
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sure:
			this.submit();
			break;
		case R.id.startdate:
			// The date text is expected as year-month-day separated by "-". The month is reduced
			// by one because DatePickerDialog months are zero-based, so month 3 opens the picker
			// at index 2.
			String startstr = startdate.getText().toString();
			String[] strings = startstr.split("-");
			int[] strInt = baseApp.timeInt(strings);
			DatePickerDialog startDateSetListener = new DatePickerDialog(context,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
							// The picker's month is turned back to one-based and written without
							// zero padding, which keeps the text in the same form the split above
							// reads.
							startdate.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
						}
					}, strInt[0], strInt[1] - 1, strInt[2]);
			startDateSetListener.show();
			break;
		case R.id.enddate:
			String endstr = enddate.getText().toString();
			String[] stringsEnd = endstr.split("-");
			// Same parsing as the start date, applied to the end field.
			int[] strIntEnd = baseApp.timeInt(stringsEnd);
			DatePickerDialog endDateSetListener = new DatePickerDialog(context,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
							enddate.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
						}
					}, strIntEnd[0], strIntEnd[1] - 1, strIntEnd[2]);
			endDateSetListener.show();
			break;
		}
	}

	/**
	 * Sends a message with what 1 whose obj is a JSON string with keys startdate, enddate, sendout
	 * and sendin. The dates are the raw field text, and the codes are whatever the spinner
	 * listeners last stored.
	 */
	public void submit() {
		try {
			JSONObject json = new JSONObject();
			json.put("startdate", startdate.getText().toString());
			json.put("enddate", enddate.getText().toString());
			json.put("sendout", outNoStr);
			json.put("sendin", inNoStr);
			Message msg = new Message();
			msg.obj = json.toString();
			msg.what = 1;
			// The popup is not dismissed here; only the message is sent to the handler.
			handler.sendMessage(msg);
		} catch (JSONException e) {

			e.printStackTrace();
		}

	}

	/**
	 * Writes the alpha into the SendQuery window's attributes and adds FLAG_DIM_BEHIND, so
	 * sendQuery must already have a window.
	 */
	private void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = sendQuery.getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		sendQuery.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		sendQuery.getWindow().setAttributes(lp);
	}

}
