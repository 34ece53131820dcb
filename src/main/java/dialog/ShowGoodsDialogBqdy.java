/*
 * A dialog that shows one goods record and takes a single quantity from a hardware keypad, then
 * saves it through DatabaseDao and reports to the caller's Handler. editMode 1 writes the record
 * as a new row; editMode 2 updates the existing row, using the record's old time string to find
 * it. While the quantity field has focus, a TextWatcher rewrites the keypad's star and hash keys
 * as they are typed. The Enter key, the sure button and the back button drive the flow, and
 * stopping the dialog always sends finishWhat.
 */
package dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import database.DatabaseDao;

import evnevik.com.fastsales.BaseApp;
import evnevik.com.fastsales.R;

import model.Kaidan;
import model.ShowGoodsInfo;

public class ShowGoodsDialogBqdy extends Dialog implements View.OnClickListener {
	/**
	 * Message code sent from onStop, so the caller hears of every close, whether by back, submit
	 * or otherwise.
	 */
	public static int finishWhat = 33;
	/**
	 * Message code for a new row written in editMode 1; editMode 2 uses EditGoodsDialog.handleWhat
	 * instead.
	 */
	public static int handleWhat = 3;
	RelativeLayout rl;
	TextChange three_watcher;
	TextChange four_watcher;
	EditText four_edit;
	/**
	 * True until the first Enter, which then only focuses the field; it starts out false in effect
	 * when the record's two_count is zero.
	 */
	boolean is_key = true;
	Context context;
	Handler handler;
	TextView fanhui;
	TextView sure;
	TextView salename;
	TextView salenum;
	TextView one_price;
	TextView goodsColor;
	TextView goodsSize;
	TextView two_count;
	TextView goods_size1;
	TextView one_danwei1;
	TextView two_danwei;
	TextView two_price;
	TextView one_danwei2;
	TextView one_danwei4;
	ShowGoodsInfo showGoodsInfo;
	/**
	 * 1 writes a new row and 2 updates an existing one; any other value saves nothing but still
	 * sends an empty Message and closes.
	 */
	int editMode;
	/**
	 * Quantity held before this edit; submit sends the change from it, not the new total.
	 */
	float num_yuanlai;
	String from;
	String to;
	InputMethodManager imm;
	ProgressDialog progressDialog;
	BaseApp baseApp;

	TextView jisuan;
	SharedPreferences sp;

	public ShowGoodsDialogBqdy(final Context context, final Handler handler,
			int theme, ShowGoodsInfo showGoodsInfo, Kaidan kaidan, String from,
			String to, int editMode) {
		super(context, theme);
		this.context = context;
		this.showGoodsInfo = showGoodsInfo;
		this.handler = handler;
		this.editMode = editMode;
		progressDialog = new ProgressDialog(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showgoodinfo_bqdy);
		baseApp = new BaseApp();
		init();
	}

	@Override
	protected void onStop() {
		super.onStop();
		handler.sendEmptyMessage(finishWhat);
	}

	public void init() {
		// Read before any input so it keeps the pre-edit value even after submit overwrites
		// editPrice.
		num_yuanlai = showGoodsInfo.getEditPrice();
		fanhui = (TextView) findViewById(R.id.tv_dbsqdback);
		sure = (TextView) findViewById(R.id.tv_dbsqdsure);
		salename = (TextView) findViewById(R.id.tv_dbsqdhm);
		salenum = (TextView) findViewById(R.id.tv_dbsqdhh);
		two_price = (TextView) findViewById(R.id.two_pricedbsq);
		one_price = (TextView) findViewById(R.id.one_pricedbsq);
		goodsColor = (TextView) findViewById(R.id.goods_color);
		goodsSize = (TextView) findViewById(R.id.goods_size);
		two_count = (TextView) findViewById(R.id.two_countdbsq);
		two_danwei = (TextView) findViewById(R.id.two_danweidbsq);
		goods_size1 = (TextView) findViewById(R.id.goods_size1dbsq);
		one_danwei1 = (TextView) findViewById(R.id.one_danwei1dbsq);
		one_danwei2 = (TextView) findViewById(R.id.one_danwei2dbsq);
		one_danwei4 = (TextView) findViewById(R.id.one_danwei4dbsq);
		rl=(RelativeLayout) findViewById(R.id.two_rl);
		four_edit = (EditText) findViewById(R.id.four_editdbsq);
		three_watcher = new TextChange(3);
		four_watcher = new TextChange(4);
		// No input type means no soft keyboard opens for the field, so text arrives only from key
		// events.
		four_edit.setInputType(InputType.TYPE_NULL);
		fanhui.setOnClickListener(this);
		sure.setOnClickListener(this);
		sp = context.getSharedPreferences("cksettings",
				Context.MODE_PRIVATE);
		// The focus listener must be set before initData calls requestFocus, or that first focus
		// would not attach the text watcher.
		initEditText();
		initData();
	}

	public void initData() {
		// The new-row mode leaves the field as the layout sets it; only edit mode prefills the
		// stored value.
		if (editMode == 2) {
			if (showGoodsInfo.getTwo_count() != 0.0f) {
			// Shows the whole stored value, since submit stores the field as the full quantity.
			four_edit.setText(""+showGoodsInfo.getEditPrice());
			}else {
				four_edit.setText(""+showGoodsInfo.getEditPrice());
				four_edit.setFocusable(true);
				four_edit.setFocusableInTouchMode(true);
				four_edit.requestFocus();
				four_edit.setCursorVisible(true);
				four_edit.setSelected(true);
				four_edit.selectAll();
			}
		}
		
		salename.setText(showGoodsInfo.getSalename());
		salenum.setText(showGoodsInfo.getSaleNum());
		goods_size1.setText(showGoodsInfo.getGoodsSize());
		one_danwei1.setText(showGoodsInfo.getOne_danwei());
		one_danwei2.setText(showGoodsInfo.getOne_danwei());
		goodsColor.setText(showGoodsInfo.getGoodsColor());
		goodsSize.setText(showGoodsInfo.getGoodsChima());
		two_danwei.setText(showGoodsInfo.getTwo_danwei());
		one_danwei4.setText("份");
		
		one_price.setText(""+showGoodsInfo.getOne_price());
		two_price.setText(""+showGoodsInfo.getTwo_price());
		two_count.setText(""+showGoodsInfo.getTwo_count());
		// With no second count there is nothing for the two_rl row to show, so it is hidden and
		// the field takes focus at once.
		if (showGoodsInfo.getTwo_count()==0.0f) {
			four_edit.setSelected(true);
			four_edit.selectAll();
			four_edit.setFocusable(true);
			four_edit.setFocusableInTouchMode(true);
			four_edit.requestFocus();
			four_edit.setCursorVisible(true);
			rl.setVisibility(View.INVISIBLE);
		}
	}

	public void initEditText() {

		imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(four_edit.getWindowToken(), 0);// 依然隐藏输入法
		four_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The watcher is attached only while focused, so the setText calls in initData run
				// before it is added and are not rewritten.
				if (hasFocus) {
					Log.e("hasFocus", "" + hasFocus);
					four_edit.selectAll();
					four_edit.addTextChangedListener(four_watcher);
				} else {
					four_edit.removeTextChangedListener(four_watcher);
					// An emptied field becomes "0" on losing focus; submit then refuses it as a
					// zero quantity.
					if (four_edit.getText().toString().equals(""))
						four_edit.setText("0");

				}
				imm.hideSoftInputFromWindow(four_edit.getWindowToken(), 0);
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_dbsqdback:
			dismiss();
			break;
		case R.id.tv_dbsqdsure:
			// Only the empty case is caught here; text that does not parse is caught in submit.
			if (four_edit.getText().toString().equals("")) {
				Toast.makeText(context, "请输入有效数字", Toast.LENGTH_SHORT).show();
				return;
			}
			Log.i("0", "1");
			submit();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Log.e("key", "" + keyCode);
		// The first Enter focuses the field and the second submits. is_key is
		// never set back to true.
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			// A zero two_count skips the focus-only first press, so one Enter submits.
			if (showGoodsInfo.getTwo_count()==0.0f) {
				is_key = false;
			}
			if (is_key) {
				four_edit.setSelected(true);
				four_edit.selectAll();
				four_edit.setFocusable(true);
				four_edit.setFocusableInTouchMode(true);
				four_edit.requestFocus();
				four_edit.setCursorVisible(true);
				is_key = false;
			} else {
				if (four_edit.getText().toString().equals("")) {
					Toast.makeText(context, "请输入有效数字", Toast.LENGTH_SHORT).show();
					return super.onKeyUp(keyCode, event);
				}
				Log.i("0", "1");
				submit();
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	public void submit111() {
		DatabaseDao listData = new DatabaseDao(context);
		showGoodsInfo.setEditPrice(1.0f);
		showGoodsInfo.setKdno(0);
		Message msg = new Message();
		listData.writeDatasqd(showGoodsInfo);
		msg.what = handleWhat;
		msg.obj = 0;
		handler.sendMessage(msg);
	}

	/**
	 * Float.parseFloat rejects keypad leftovers such as "12-" (from a trailing hash) with
	 * NumberFormatException, which shows the toast. A leading hash gives "-5", which parses but
	 * fails the negative check.
	 */
	public void submit() {
		float two;
		try {
			two = Float.parseFloat(four_edit.getText().toString());
		} catch (NumberFormatException e) {
			Toast.makeText(context, "请输入有效数字", Toast.LENGTH_SHORT).show();
			return;
		}
		if (two == 0) {
			Toast.makeText(context, "当前没有输入数量", Toast.LENGTH_SHORT).show();
			return;
		}
		if (two < 0) {
			Toast.makeText(context, "数量输入不能为负", Toast.LENGTH_SHORT).show();
			return;
		}
		Log.i("1", "1");
		float three = two;
		DatabaseDao listData = new DatabaseDao(context);
		showGoodsInfo.setEditPrice(three);
		showGoodsInfo.setKdno(0);
		Message msg = new Message();
		if (editMode == 1) {
			listData.writeDatasqd(showGoodsInfo);
			msg.what = handleWhat;
			// The cast drops the fraction: a new 5.5 against an old 2.0 sends 3; a new 1.5 against
			// an old 2.0 sends 0.
			msg.arg1 = (int) (three - num_yuanlai);
			msg.obj = 0;
		} else if (editMode == 2) {
			// The old time is saved before the new timestamp overwrites it, since
			// updateGoodsDatadb is given it to find the row.
			String time = showGoodsInfo.getStrTime();
			showGoodsInfo.setStrTime("" + System.currentTimeMillis());
			listData.updateGoodsDatadb(showGoodsInfo, time);
			msg.arg1 = (int) (three - num_yuanlai);
			msg.what = EditGoodsDialog.handleWhat;
			msg.obj = showGoodsInfo;
		}
		Log.i("4", "1");
		handler.sendMessage(msg);
		// Dismissing stops the dialog, so onStop sends finishWhat after the message above.
		this.dismiss();
	}

	// 数量输入过程检测字符
	public void addAndRemove(EditText editText, TextChange textChange,
			int index, String str) {
		// setText below would fire onTextChanged again, so the watcher is removed first and
		// re-added at the end to avoid calling itself over and over.
		editText.removeTextChangedListener(textChange);
		switch (index) {
		case 1:
			// In mode 1 star becomes a decimal point and hash a minus sign, so "3*5" becomes
			// "3.5".
			if (str.indexOf("*") != -1 || str.indexOf("#") != -1) {
				str = str.replace("*", ".");
				str = str.replace("#", "-");
			}
			// The -1 limit keeps trailing empty parts, so "1.2." splits into three and is cut to
			// "1.2"; "1.2.3" likewise becomes "1.2", keeping at most one point.
			String[] strs = str.split("\\.", -1);
			if (strs.length > 2) {
				str = strs[0] + "." + strs[1];
			}
			break;
		case 2:
			if (str.indexOf("*") != -1 || str.indexOf("#") != -1) {
				// In mode 2 both keys become a decimal point, then the same one-point limit
				// applies.
				str = str.replace("*", ".");
				str = str.replace("#", ".");
			}
			String[] strs2 = str.split("\\.", -1);
			if (strs2.length > 2) {
				str = strs2[0] + "." + strs2[1];
			}
			break;
		case 3:
			if (str.indexOf("*") != -1 || str.indexOf("#") != -1) {
				// Modes 3 and 4 drop star and turn hash into a minus sign, so "12#" becomes "12-";
				// no decimal point can be typed there.
				str = str.replace("*", "");
				str = str.replace("#", "-");
			}
			break;
		case 4:
			if (str.indexOf("*") != -1 || str.indexOf("#") != -1) {
				str = str.replace("*", "");
				str = str.replace("#", "-");
			}
			break;
		default:
			break;
		}
		// The text is always reset, even when nothing changed, and the cursor moves to the end so
		// the next key appends.
		editText.setText(str);
		Spannable spanText = editText.getText();
		editText.setSelection(spanText.length());
		editText.addTextChangedListener(textChange);
	}

	class TextChange implements TextWatcher {
		/**
		 * Selects which rewrite rule applies; only 4 reaches addAndRemove, so the watcher built
		 * with 3 does nothing.
		 */
		int index = 1;

		public TextChange(int i) {
			this.index = i;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String str = s.toString();
			// The EditText and watcher are fixed here, so a watcher with index 4 acts only on the
			// quantity field.
			switch (index) {
			case 4:
				addAndRemove(four_edit, four_watcher, 4, str);
				break;
			default:
				break;
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			Log.e("str_one", "aa" + s);
			four_edit.getText().toString();
		}
	}

}
