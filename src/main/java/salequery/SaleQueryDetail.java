/*
 * Shows one sale order's goods lines and prints the order. onCreate reads the SaleListQuery passed
 * in the intent, wires the back and print buttons, and requests GetCustSale. The handler fills
 * orderHead, jsonPay, timeSet and the shared goods list, which the adapter displays and both
 * receipt builders read. The print button uses the "print_one" setting to choose between posting
 * an AddPrintTask to the server and driving MainActivity.printService over Bluetooth. For
 * Bluetooth, "print_type" picks sendReceipt3, built with EscCommand, or printEsc, built from raw
 * Command byte arrays; both close the dialog and finish the activity when they end.
 */
package salequery;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import apputil.AppNet;
import apputil.NetHandler;
import apputil.NetInterface;

import com.gprinter.command.EscCommand;

import evnevik.com.fastsales.BaseApp;
import evnevik.com.fastsales.LoginActiity;
import evnevik.com.fastsales.MainActivity;
import evnevik.com.fastsales.R;

import java.io.UnsupportedEncodingException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Vector;

import model.SaleListQuery;
import model.ShowGoodsInfo;

import org.apache.commons.lang.ArrayUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import printer.Command;
import printer.PrinterCommand;

public class SaleQueryDetail extends Activity {

	ListView listView;
	TextView tv_back, tv_dy;
	myadapter myadapter;
	/**
	 * Goods lines parsed from the GetCustSale reply and shared by the adapter and both Bluetooth
	 * printers; each successful reply appends to it rather than replacing it.
	 */
	ArrayList<ShowGoodsInfo> list;
	AppNet appNet;
	/**
	 * Stays null until the GetCustSale reply is parsed; the print button checks it before either
	 * print path runs.
	 */
	JSONObject orderHead;
	BaseApp baseApp;
	/**
	 * Raw cOrderDt text from the order head; sendReceipt3 parses characters 6 to 18 of it as a
	 * millisecond count.
	 */
	String timeSet;
	Intent intent;
	SaleListQuery saleListQuery;
	/**
	 * Payment breakdown from the reply, read only by Print_Ex when the "dj_eleven" setting is on.
	 */
	JSONObject jsonPay;
	SharedPreferences sp;
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sellquerythree);
		// init must run first, because initdata reads saleListQuery and the reply handler fills
		// the list and views that init sets up.
		init();
		initdata();
	}

	public void init() {
		intent = getIntent();
		saleListQuery = (SaleListQuery) intent
				.getSerializableExtra("saleListQuery");
		baseApp = new BaseApp();

		sp = getSharedPreferences("cksettings", Context.MODE_PRIVATE);

		// A true "print_one" selects Bluetooth printing; a missing or false value selects server
		// printing.
		if (sp.getBoolean("print_one", false)) {
			printType = "蓝牙打印";
		} else {
			printType = "服务器打印";
		}

		list = new ArrayList<ShowGoodsInfo>();

		listView = (ListView) findViewById(R.id.xscx_listview_3);
		tv_back = (TextView) findViewById(R.id.xscx_back_3);
		tv_dy = (TextView) findViewById(R.id.tv_dy_3);

		tv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.translate_in_left,
						R.anim.translate_out_right);
			}
		});
		tv_dy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is shown before any check, so every early exit below has to dismiss
				// it again.
				progressDialog.setMessage("正在打印");
				progressDialog.show();
				// Both paths need orderHead from the GetCustSale reply; a click before that reply
				// arrives only shows a failure message.
				if (orderHead == null) {
					Toast.makeText(SaleQueryDetail.this, "获取信息失败",
							Toast.LENGTH_SHORT).show();
					progressDialog.dismiss();
					return;
				}
				if (printType.equals("蓝牙打印")) {
					// Bluetooth printing goes ahead only when printService exists and checkOs()
					// returns false; otherwise the user is asked to reconnect the printer.
					if (MainActivity.printService != null
							&& !MainActivity.printService.checkOs()) {
						// A missing "print_type" counts as 58mm and uses the EscCommand layout;
						// any other value uses the raw-command layout in printEsc.
						if (sp.getString("print_type", "58mm").equals("58mm")) {
							sendReceipt3();
						} else {
							printEsc();
						}
					} else {
						Toast.makeText(SaleQueryDetail.this, "请重新连接打印机...",
								Toast.LENGTH_SHORT).show();
						progressDialog.dismiss();
					}

				} else if (printType.equals("服务器打印")) {
					// The server gets a single task in jsonTaskDetail, keyed by function number
					// 2001, this order's number and the depot from the order head.
					JSONArray printArray = new JSONArray();
					JSONObject json = new JSONObject();
					JSONObject jObject;
					try {
						jObject = new JSONObject();
						jObject.put("cFunId", "2001");// 功能号
						jObject.put("cBillId", saleListQuery.getcNo());// 单据号
						jObject.put("cDepNo", BaseApp.DEPNO);// 部门号
						jObject.put("cDepotNo", orderHead.getString("cDepotNo"));// 仓库号
						jObject.put("cEmplNo", BaseApp.LOGINNO);// 职员号
						printArray.put(jObject);
						json.put("strCompToken", BaseApp.UserSession);
						json.put("jsonTaskDetail", printArray);
						json.put("strToken", "");
						// The NetHandler callbacks show the returned task ids and close the
						// dialog; this path neither finishes the activity nor uses the local
						// printer.
						new AppNet(new NetHandler(SaleQueryDetail.this,
								"销售查询服务器打印", new NetInterface() {

									@Override
									public void setParam(JSONObject json) {
										try {
											JSONArray arr = json
													.getJSONArray("jsonTaskIds");
											Toast.makeText(
													SaleQueryDetail.this,
													"打印完成", 0).show();
											Log.i("打印任务id信息", "array:"
													+ arr);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}

									@Override
									public void removeProgress() {
										if (progressDialog.isShowing()) {
											progressDialog.dismiss();
										}
									}
								})).requestNet(json, "AddPrintTask");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});

		// Created last, but the click listeners above can only run after init returns, so they
		// always find it set.
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(progressDialog.STYLE_SPINNER);
	}

	public void initdata() {
		// The reply is not returned here; it arrives later as a message to handler.
		appNet = new AppNet(handler);
		JSONObject json = new JSONObject();
		try {
			json.put("strSaleId", saleListQuery.getcNo());
			json.put("strCompToken", BaseApp.UserSession);
			json.put("strToken", "");
			appNet.requestNet(json, "GetCustSale");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles the GetCustSale reply: "0000" shows a failure toast, "0001" opens the login screen,
	 * and any other text is parsed as the order.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String str = msg.obj.toString();
			Log.i("销售订单查询商品信息", "str:" + str);
			if (str.equals("0000")) {
				Toast.makeText(SaleQueryDetail.this, "获取信息失败", Toast.LENGTH_SHORT)
						.show();
			} else if (str.equals("0001")) {
				startActivity(new Intent(SaleQueryDetail.this,
						LoginActiity.class));
			} else {
				// getJson is read only after readJsonResult has been given the reply on the same
				// BaseApp instance, so these two calls must keep this order.
				baseApp.readJsonResult(str);
				JSONObject object = baseApp.getJson();
				try {
					orderHead = object.getJSONObject("jsonOrderHead");
					jsonPay = object.getJSONObject("jsonPay");
					timeSet = orderHead.getString("cOrderDt");
					JSONArray array = object.getJSONArray("jsonOrderDetail");
					for (int i = 0; i < array.length(); i++) {
						ShowGoodsInfo info = new ShowGoodsInfo();
						JSONObject jsonObject2 = array.getJSONObject(i);
						info.setGoodsNo(jsonObject2.getString("cGNo"));
						info.setSalename(jsonObject2.getString("cGName"));
						// Quantities and prices are rounded to two decimals: 1.256 becomes 125.6,
						// Math.round gives 126, and 126 / 100 gives 1.26.
						info.setEditCountSingle(Math
								.round(jsonObject2.getDouble("cReqNum") * 100.0) / 100.0f);
						info.setEditPrice(Math
								.round(jsonObject2.getDouble("cPrice") * 100.0) / 100.0f);
						info.setOne_danwei(jsonObject2.getString("cBasicUnit"));
						info.setGoods_type(jsonObject2.getInt("cType"));
						info.setGoodsSize(jsonObject2.getString("cModel"));
						info.setBarcode(jsonObject2.getString("cBarcode"));
						list.add(info);
					}
					// A new adapter over the whole list is set on each reply, so the list view
					// shows every line parsed so far.
					myadapter = new myadapter(SaleQueryDetail.this, list);
					listView.setAdapter(myadapter);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen with the same slide animation as the back button and
		// returns true so the default handling is skipped.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.translate_in_left,
					R.anim.translate_out_right);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Binds each ShowGoodsInfo to a row and keeps the row's TextViews in a ViewHolder stored as
	 * the view tag, so recycled rows skip the findViewById lookups.
	 */
	class myadapter extends BaseAdapter {
		Context context;
		ArrayList<ShowGoodsInfo> list;
		LayoutInflater inflater;

		public myadapter(Context context, ArrayList<ShowGoodsInfo> list) {
			this.context = context;
			this.list = list;
			inflater = LayoutInflater.from(context);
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
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_xsddxq_list, null);
				holder.mc = (TextView) convertView.findViewById(R.id.mc);
				holder.dj = (TextView) convertView.findViewById(R.id.dj);
				holder.sl = (TextView) convertView.findViewById(R.id.sl);
				holder.zje = (TextView) convertView.findViewById(R.id.zje);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ShowGoodsInfo showGoodsInfo = list.get(position);
			holder.mc.setText(showGoodsInfo.getSalename());
			holder.dj.setText("￥"
					+ BaseApp.FloatToInt(showGoodsInfo.getEditPrice()) + "元/"
					+ showGoodsInfo.getOne_danwei());
			holder.sl.setText(BaseApp.FloatToInt(showGoodsInfo
					.getEditCountSingle())
					+ showGoodsInfo.getOne_danwei());
			// The row total is worked out at bind time as count times price, e.g. 2.5 and 4.0 give
			// 10.0 before FloatToInt formats it.
			holder.zje.setText("￥"
					+ BaseApp.FloatToInt(showGoodsInfo.getEditCountSingle()
							* showGoodsInfo.getEditPrice()));
			return convertView;
		}

		private class ViewHolder {
			TextView mc, dj, sl, zje;
		}

	}

	/**
	 * Takes the timestamp in seconds: 0 returns an empty string, and 1500 becomes 1500000 ms
	 * before it is formatted with the given pattern.
	 */
	public static String formatData(String dataformat, long timestamp) {
		String result = "";
		if (timestamp == 0) {
			return result;
		}
		SimpleDateFormat sdf = new SimpleDateFormat(dataformat);
		result = sdf.format(new Date(timestamp * 1000));
		return result;
	}

	// 打印
	public void sendReceipt3() {
		int printCount = 1;
		try {
			// The copy count comes from "printCount" (default 1) unless "yj_seven" is set, which
			// forces a single copy; each copy is a fresh EscCommand sent as one byte array.
			if (!sp.getBoolean("yj_seven", false)) {
				printCount = sp.getInt("printCount", 1);
			}
			for (int i = 0; i < printCount; i++) {
				EscCommand esc = new EscCommand();
				esc.addSelectKanjiMode();
				esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
				esc.addSelectPrintModes(EscCommand.FONT.FONTA,
						EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON,
						EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
				if (!sp.getString("printHead", "").equals("")) {
					esc.addText(sp.getString("printHead", "") + "\n\n");
				}
				esc.addText("销售单" + "\n");
				esc.addPrintAndLineFeed();

				esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF,
						EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
				esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
				esc.addText("单号：" + saleListQuery.getcNo() + "\n");
				esc.addText("机号：" + BaseApp.LogicCode);
				esc.addHorTab();
				esc.addText("销售员：" + BaseApp.LOGINNAME
						+ "\n", "utf-8");
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// cOrderDt must hold a 13-digit millisecond count at characters 6 to 18; the
				// formatted result is split at its space into date and time, which print on one
				// line separated by a tab.
				String substring = timeSet.substring(6, 19);
				long lcc_time = Long.parseLong(substring);
				String data = sdf.format(new java.util.Date(lcc_time));
				String[] split = data.split(" ");
				esc.addText(split[0],"utf-8");
				esc.addHorTab();
				esc.addText(split[1]+"\n","utf-8");
				esc.addText("客户：" + saleListQuery.getcCustName());
				esc.addText("\n");
				esc.addText("电话：");
				esc.addText("\n");

				for (int i2 = 0; i2 < list.size(); i2++) {
					esc.addText("--------------------------------"+"\n");
					// A goods type of -1 adds the "(赠)" prefix to the line's name.
					if (list.get(i2).getGoods_type() == -1) {
						esc.addText(
								"(赠)" + list.get(i2).getSalename() + "\n");
					} else {
						esc.addText(list.get(i2).getSalename() + "\n");
					}

					// Without a barcode, the colour and size line prints only if one of the two is
					// non-empty; with a barcode, both follow it on the same line.
					if (list.get(i2).getBarcode().equals("")) {
						if (!list.get(i2).getGoodsColor().equals("")
								|| !list.get(i2).getGoodsChima().equals("")) {
							esc.addText("颜色尺码: " + list.get(i2).getGoodsColor()
									+ " " + list.get(i2).getGoodsChima() + "\n");
						}
					} else {
						esc.addText("条码:" + list.get(i2).getBarcode() + "  "
								+ list.get(i2).getGoodsColor() + " "
								+ list.get(i2).getGoodsChima() + "\n");
					}
					esc.addText("数量:"
							+ BaseApp.FloatToInt(list.get(i2)
									.getEditCountSingle()) + " ");
					esc.addText("单价:"
							+ BaseApp.FloatToInt(list
									.get(i2).getEditPrice()) + " ");
					final float editCountSingle = list.get(i2).getEditCountSingle();
					esc.addText("小计:"
							+ BaseApp.FloatToInt(list.get(i2)
									.getEditPrice() * editCountSingle));
					esc.addText("\n");
				}

				esc.addText("--------------------------------"+"\n");
				esc.addSetRightSideCharacterSpacing((byte)2);
				esc.addSelectJustification(EscCommand.JUSTIFICATION.RIGHT);
				esc.addText("总计:");
				// Both the printed total and the 应收 line below use getcTotalMoney() plus
				// getcRTotalMoney().
				esc.addText(BaseApp.FloatToInt(saleListQuery.getcTotalMoney()
						+ saleListQuery.getcRTotalMoney())+"\n");// 总计
				esc.addSetRightSideCharacterSpacing((byte)0);
				esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
				esc.addText("--------------------------------"+"\n");
				Log.e("rtotal", "rtotal:" + saleListQuery.getcRTotalMoney());
				esc.addText("购货："+saleListQuery.getcTotalMoney()+"     退货："+saleListQuery.getcRTotalMoney()+"\n");
				// Rounds the sum to two decimals, e.g. 12.5 and -2.125 sum to 10.375, times 100 is
				// 1037.5, Math.round gives 1038, and it prints as 10.38.
				esc.addText("应收："+Math.round((saleListQuery.getcTotalMoney()
						+ saleListQuery.getcRTotalMoney()) * 100.0f)
						/ 100.0f+ "\n");
				if (!sp.getString("phone", "").equals("")) {
					esc.addText(sp.getString("phone", "") + "\n");
				}

				if (!sp.getString("name", "").equals("")) {
					esc.addText(sp.getString("name", "") + "\n");
				}
				if (!sp.getString("address", "").equals("")) {
					esc.addText(sp.getString("address", "") + "\n");
				}

				esc.addPrintAndFeedLines((byte) 3);
				// EscCommand collects boxed Bytes in a Vector; ArrayUtils.toPrimitive unboxes them
				// into the byte[] that printText accepts.
				Vector<Byte> datas = esc.getCommand();
				Byte[] Bytes = datas.toArray(new Byte[datas.size()]);
				byte[] bytes = ArrayUtils.toPrimitive(Bytes);
				MainActivity.printService.printText(bytes);
				progressDialog.dismiss();
				BaseApp.showToast(this, "打印完成\n如果没打印重新设置打印机");

			}
		} catch (NullPointerException e) {
			e.printStackTrace();
			BaseApp.showToast(this, "打印失败\n请重启打印机");
		} finally {
			progressDialog.dismiss();
			finish();
		}
	}

	/**
	 * Field initializers run at construction, and init then overwrites this value from
	 * "print_one", so it only holds before onCreate.
	 */
	String printType = "服务器打印";

	/**
	 * Sends ESC_Init and a line feed once, in that order, before Print_Ex sends every copy of the
	 * receipt.
	 */
	public void printEsc() {
		SendDataByte(Command.ESC_Init);
		SendDataByte(Command.LF);
		Print_Ex();
	}



	/**
	 * Uses MainActivity.printService without a null check; the print button confirms it exists
	 * before either Bluetooth path runs.
	 */
	private void SendDataByte(byte[] data) {
		MainActivity.printService.printText(data);
	}

	private void Print_Ex() {
		int printCount = 1;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {

			// Same copy rule as sendReceipt3; the order date is parsed once before the loop, so a
			// malformed cOrderDt stops printing before any copy starts.
			if (!sp.getBoolean("yj_seven", false)) {
				printCount = sp.getInt("printCount", 1);
			}

			String substring = orderHead.getString("cOrderDt").substring(6, 19);
			long lcc_time = Long.parseLong(substring);
			String data = sdf.format(new java.util.Date(lcc_time));

			for (int i = 0; i < printCount; i++) {
				SendDataByte(new byte[] { 0x1b, 0x40 });
				// ESC_Align and GS_ExclamationMark are static arrays shared through Command; byte
				// 2 of each is set for the title and reset to 0x00 after it, so the body and later
				// prints use the zero values.
				Command.ESC_Align[2] = 0x01;
				SendDataByte(Command.ESC_Align);
				Command.GS_ExclamationMark[2] = 0x11;
				SendDataByte(Command.GS_ExclamationMark);


				if (!sp.getString("printHead", "").equals("")) {
					SendDataByte((sp.getString("printHead", "") + "\n")
							.getBytes("GBK"));
				}
				SendDataByte("\n销售单\n".getBytes("GBK"));
				Command.ESC_Align[2] = 0x00;
				SendDataByte(Command.ESC_Align);
				Command.GS_ExclamationMark[2] = 0x00;
				SendDataByte(Command.GS_ExclamationMark);

				SendDataByte(("客户: "
						+ addSpace(saleListQuery.getcCustName(), 17) + "销售:    " +
						saleListQuery.getcMkUserName()+ "\n").getBytes("GBK"));
				SendDataByte(("单号:" + orderHead.getString("cId") + "    日期:"
						+ data + "\n").getBytes("GBK"));
				// A 48-dash rule with no trailing newline, built once and reused between goods
				// lines and sections.
				StringBuffer sb = new StringBuffer();
				for (int i2 = 0; i2 < 48; i2++) {
					sb.append("-");
				}
				SendDataByte(sb.toString().getBytes("GBK"));
				for (int i2 = 0; i2 < list.size(); i2++) {
					SendDataByte(("品名:" + list.get(i2).getSalename() + "\n")
							.getBytes("GBK"));
					SendDataByte(("规格: "
							+ addSpace(list.get(i2).getGoodsSize(), 10) + "条码: "
							+ list.get(i2).getBarcode() + "\n").getBytes("GBK"));
					// addSpace pads each field to a fixed width so the columns line up; it never
					// shortens text, so a longer value pushes the later columns right.
					SendDataByte(("数量: "
							+ addSpace(list.get(i2).getEditCountSingle()
									+ "", 10)
							+ "单价: "
							+ addSpace(list.get(i2).getEditPrice() + "", 10)
							+ "小计: "
							+ addSpace((list.get(i2).getEditPrice() * list.get(
									i2).getEditCountSingle())
									+ "", 10) + "\n").getBytes("GBK"));
					SendDataByte(sb.toString().getBytes("GBK"));
					Log.e("单价", "单价:" + list.get(i2).getEditPrice());

				}

				// Subtracting the negated return total is the same as adding it, e.g. 100.0 and
				// -20.0 give 80.0; a negative result selects the refund labels below.
				float yjMoney = saleListQuery.getcTotalMoney() - (-saleListQuery.getcRTotalMoney());
				float num = saleListQuery.getcTotalNum() + saleListQuery.getcRTotalNum();

				// The count printed here is list.size(), the number of goods lines, not a sum of
				// quantities.
				SendDataByte(("总计数量:  " + addSpace(list.size() + "", 13)
						+ "总计金额: " + yjMoney + "\n").getBytes("GBK"));
				if (sp.getBoolean("dj_eleven", false)) {

					// When "dj_eleven" is set, the balance shows -cOverdraft1 when that value is
					// negative and 0 otherwise, and the return total is printed negated.
					SendDataByte(("账户余额:  "
							+ addSpace(
							(orderHead.getDouble("cOverdraft1") < 0 ? -baseApp.floatDecimal(orderHead.getDouble("cOverdraft1")) : 0.0f) +"",
							13) + "本次购货: "
							+ saleListQuery.getcTotalMoney() + "\n").getBytes(
							"GBK"));
					SendDataByte(("本次退货:  " + addSpace(
							(-saleListQuery.getcRTotalMoney()) + "", 13) + "本次优惠:  "
							+ orderHead.getString("cReduce") + "\n")
							.getBytes("GBK"));
					// isTui switches each label to its refund wording and prints cPay negated.
					boolean isTui = yjMoney < 0 ? true : false;
					SendDataByte((((isTui ? "应退金额:  " : "应结金额:  ")
							+ addSpace(yjMoney + "", 13) + (isTui ? "实退金额:  "
							: "实收金额:  "))
							+ (isTui ? -orderHead.getDouble("cPay")
									: orderHead.getDouble("cPay")) + "\n")
							.getBytes("GBK"));
					// Only payment methods with a non-zero amount are listed, each indented by the
					// 24 spaces that addSpace("", 24) produces.
					if (jsonPay.getDouble("cCredit") != 0) {
						SendDataByte((addSpace("", 24)
								+ (isTui ? "储值退款:  " : "储值收款:  ")
								+ jsonPay.getString("cCredit")  + "\n")
								.getBytes("GBK"));
					}
					if (jsonPay.getDouble("cCash") != 0) {
						SendDataByte((addSpace("", 24)
								+ (isTui ? "现金退款:  " : "现金收款:  ")
								+ jsonPay.getString("cCash") + "\n"
								).getBytes("GBK"));
					}
					if (jsonPay.getDouble("cPos") != 0) {
						SendDataByte((addSpace("", 24)
								+ (isTui ? "银联退款:  " : "银联收款:  ")
								+ jsonPay.getString("cPos") + "\n")
								.getBytes("GBK"));
					}
					if (jsonPay.getDouble("cTransfer") != 0) {
						SendDataByte((addSpace("", 24)
								+ (isTui ? "转账退款:  " : "转账收款:  ")
								+ jsonPay.getString("cTransfer") + "\n")
								.getBytes("GBK"));
					}
					if (jsonPay.getDouble("cAlipay") != 0) {
						SendDataByte((addSpace("", 24)
								+ (isTui ? "支付宝退:  " : "支付宝收:  ")
								+ jsonPay.getString("cAlipay") + "\n" ).getBytes(
								"GBK"));
					}
					if (jsonPay.getDouble("cWeiXin") != 0) {
						SendDataByte((addSpace("", 24)
								+ (isTui ? "微信退款:  " : "微信支付:  ")
								+ jsonPay.getString("cWeiXin") + "\n" )
								.getBytes("GBK"));
					}

				} else {

					// Without "dj_eleven", prints cOverdraft, the sale and return totals, cReduce,
					// the amount due, cPay and cOverdraft1 as sent by the server.
					SendDataByte(("上欠金额:  "
							+ addSpace(orderHead.getString("cOverdraft"), 13)
							+ "本次购货:  " + saleListQuery.getcTotalMoney() + "\n")
							.getBytes("GBK"));
					SendDataByte(("本次退货:  "
							+ addSpace(saleListQuery.getcRTotalMoney() + "", 13)
							+ "本次优惠:  " + orderHead.getString("cReduce") + "\n")
							.getBytes("GBK"));
					SendDataByte((
							"应结金额:  "+addSpace(yjMoney + "", 13) + "实收金额:  "
							+ orderHead.getString("cPay") + "\n")
							.getBytes("GBK"));
					SendDataByte((
							"                        "
							+ "下欠金额:  "
									+ orderHead.getString("cOverdraft1") + "\n")
							.getBytes("GBK"));
				}
				SendDataByte(sb.toString().getBytes("GBK"));
				// Up to four footer notes from settings follow, each printed only when non-empty.
				if (!sp.getString("printNote1", "").equals("")) {
					SendDataByte((sp.getString("printNote1", "") + "\n")
							.getBytes("GBK"));
				}
				if (!sp.getString("printNote2", "").equals("")) {
					SendDataByte((sp.getString("printNote2", "") + "\n")
							.getBytes("GBK"));
				}
				if (!sp.getString("printNote3", "").equals("")) {
					SendDataByte((sp.getString("printNote3", "") + "\n")
							.getBytes("GBK"));
				}
				if (!sp.getString("printNote4", "").equals("")) {
					SendDataByte((sp.getString("printNote4", "") + "\n")
							.getBytes("GBK"));
				}
				SendDataByte("\n".getBytes("GBK"));
				SendDataByte(("*******快销开单器  用心服务"
						+ "  00000000000********\n")
						.getBytes("GBK"));
				// After each copy the paper is fed and GS_V_m_n is sent.
				SendDataByte(PrinterCommand.POS_Set_PrtAndFeedPaper(10));
				SendDataByte(Command.GS_V_m_n);

			}

			// After all copies, ESC_B_m_n is sent with both parameter bytes set to 3, then
			// ESC_Init; the shared arrays keep these values for later callers.
			Command.ESC_B_m_n[2] = 3;
			Command.ESC_B_m_n[3] = 3;
			SendDataByte(Command.ESC_B_m_n);
			SendDataByte(Command.ESC_Init);
			Toast.makeText(this, "打印完成", Toast.LENGTH_SHORT).show();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			progressDialog.dismiss();
			finish();
		}
	}

	/**
	 * Pads temp with spaces to a display width of offset, counting a Chinese character as 2 and
	 * any other as 1, from array index 1 on. Longer text is kept whole, and an empty string gets
	 * offset spaces. For example, a counted width of 3 with an offset of 10 appends 7 spaces.
	 */
	public String addSpace(String temp, int offset) {
		String returnStr = "";
		int byteNum = 0;
		returnStr = temp;
		String[] array = temp.split("");
		int i;
		for (i = 1; i < array.length; i++) {
			byteNum += baseApp.isChineseChar(array[i]) ? 2 : 1;
			// Counting stops once the width reaches offset, so the padding loop below adds nothing
			// for text that is already that wide.
			if (byteNum >= offset) {
				break;
			}
		}
		for (int j = 0; j < offset - byteNum; j++) {
			returnStr += " ";
		}
		return returnStr;
	}
}
