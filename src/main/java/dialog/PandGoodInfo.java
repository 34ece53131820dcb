/*
 * Shows one stock-count item in a dialog, lets the user edit its large-unit count and basic-unit
 * count, and saves them. onCreate fills the labels from the ShowGoodsInfo, puts a TextChange
 * watcher on each EditText and picks which field starts selected. Each text change goes through
 * addAndRemove, which rewrites keypad characters and trims extra dots while its watcher is
 * detached. Confirming calls submitData, which parses both fields and replaces or adds to the
 * stored counts depending on editType and the "yj_five" preference. It then writes through
 * databaseDao.updatePand and calls updateUI.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import database.DatabaseDao;

import evnevik.com.fastsales.R;

import model.ShowGoodsInfo;

import pandian.PandianTask;

public class PandGoodInfo extends Dialog implements View.OnClickListener, View.OnFocusChangeListener {

	private Context context;
	private ShowGoodsInfo goodsInfo;

	private LinearLayout big_ll;

	private TextView fanhui, sure;

	private TextView gname, gnum, gmodel, gcolor, gsize;

	private TextView submit;

	private EditText count, singleCount;

	private TextView bigunit, basicunit;

	private DatabaseDao databaseDao;

	private TextChange one_watch, two_watch;

	private PandianTask.UpdateUI updateUI;

	private SharedPreferences sp;

	/**
	 * 编辑状态，可以说覆盖，可以选择叠加
	 */
	private int editType = 0;

	public PandGoodInfo(Context context, int theme, ShowGoodsInfo goodsInfo,
			PandianTask.UpdateUI updateUI, DatabaseDao databaseDao, int editType) {
		super(context, theme);
		this.context = context;
		this.goodsInfo = goodsInfo;
		this.updateUI = updateUI;
		this.databaseDao = databaseDao;
		this.editType = editType;
		// Both onCreate and submitData read the yj_five flag from this private "cksettings" store.
		sp = context.getSharedPreferences("cksettings", Context.MODE_PRIVATE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pandgoodinfo);
		big_ll = (LinearLayout) findViewById(R.id.big_ll);

		fanhui = (TextView) findViewById(R.id.fanhui_tv);
		sure = (TextView) findViewById(R.id.sure_tv);

		gname = (TextView) findViewById(R.id.gname);
		gnum = (TextView) findViewById(R.id.gnum);
		gmodel = (TextView) findViewById(R.id.gmodel);
		gcolor = (TextView) findViewById(R.id.gcolor);
		gsize = (TextView) findViewById(R.id.gsize);

		submit = (TextView) findViewById(R.id.submit_tv);

		count = (EditText) findViewById(R.id.count);
		singleCount = (EditText) findViewById(R.id.singlecount);

		bigunit = (TextView) findViewById(R.id.bigunit);
		basicunit = (TextView) findViewById(R.id.basicunit);

		gname.setText(goodsInfo.getSalename());
		gnum.setText(goodsInfo.getSaleNum());
		gmodel.setText(goodsInfo.getGoodsSize());
		gcolor.setText(goodsInfo.getGoodsColor());
		gsize.setText(goodsInfo.getGoodsChima());

		count.setText(goodsInfo.getEditCount() + "");
		singleCount.setText(goodsInfo.getEditCountSingle() + "");

		bigunit.setText(goodsInfo.getTwo_danwei());
		basicunit.setText(goodsInfo.getOne_danwei());

		// 如果开启叠加，非覆盖编辑时从0开始输入
		if (sp.getBoolean("yj_five", false)) {
			// With accumulation on and a non-overwrite edit, both fields start at 0, because for
			// editType 1 submitData adds the entered values to the stored ones instead of
			// replacing them.
			if (editType != 0) {
				count.setText("0");
				singleCount.setText("0");
			}
		}

		one_watch = new TextChange(1);
		two_watch = new TextChange(2);
		count.addTextChangedListener(one_watch);
		singleCount.addTextChangedListener(two_watch);

		// TYPE_NULL keeps the soft keyboard from opening for these fields, so input comes from key
		// events; addAndRemove turns symbols such as * and # into dots or a minus sign.
		count.setInputType(InputType.TYPE_NULL);
		singleCount.setInputType(InputType.TYPE_NULL);
		// 监听输入框获得失去焦点事件
		count.setOnFocusChangeListener(this);
		singleCount.setOnFocusChangeListener(this);
		// 设置EditText选择状态
		// 如果是大单位
		if (goodsInfo.getTwo_count() != 0) {
			count.selectAll();
			big_ll.setVisibility(View.VISIBLE);
		}
		else
		{
			singleCount.selectAll();
			big_ll.setVisibility(View.GONE);
		}

		fanhui.setOnClickListener(this);
		sure.setOnClickListener(this);
		submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhui_tv:
			dismiss();
			break;

		case R.id.submit_tv:
		case R.id.sure_tv:
			submitData();
			break;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Checks the focus of both fields rather than v, so whichever field now has focus gets all
		// its text selected for overwriting.
		if (count.isFocused() == true) {
			count.selectAll();
		} else if (singleCount.isFocused() == true) {
			singleCount.selectAll();
		}
	}

	/**
	 * count must parse as an integer and singleCount as a float. For example, "3" and "2.5" with
	 * editType 1 and yj_five on add 3 and 2.5 to the stored values, while editType 0 stores them
	 * as they are. Any other editType saves the counts unchanged. A parse failure shows a toast
	 * and keeps the dialog open without saving.
	 */
	public void submitData() {
		try {
			int count_i = Integer.parseInt(count.getText().toString());
			float singlecount = Float.parseFloat(singleCount.getText()
					.toString());
			// 如果是单次输入
			if (editType == 1) {
				if (sp.getBoolean("yj_five", false)) {
					goodsInfo.setEditCount(goodsInfo.getEditCount() + count_i);
					goodsInfo.setEditCountSingle(goodsInfo
							.getEditCountSingle() + singlecount);
				} else {
					goodsInfo.setEditCount(count_i);
					goodsInfo.setEditCountSingle(singlecount);
				}
			} else if (editType == 0) {
				goodsInfo.setEditCount(count_i);

				goodsInfo.setEditCountSingle(singlecount);
			}
			// The save, the caller's refresh and the dismiss run only after both parses have
			// succeeded.
			databaseDao.updatePand(goodsInfo, 1);
			updateUI.update();
			dismiss();
		} catch (NumberFormatException e) {
			Toast.makeText(context, "输入的数量有误", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The index tells which field a watcher serves, 1 for count and 2 for singleCount, and each
	 * change is passed to addAndRemove together with that field's own watcher.
	 */
	class TextChange implements TextWatcher {
		int index = 1;

		public TextChange(int i) {
			index = i;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String str = s.toString();
			switch (index) {
			case 1:
				// The outer-class qualifier is needed because the parameter named count hides the
				// count field here.
				addAndRemove(PandGoodInfo.this.count, one_watch, 1, str);
				break;

			case 2:
				addAndRemove(singleCount, two_watch, 2, str);
				break;
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Reads both fields, not only s. It warns only when both are non-empty, neither is a
			// lone minus, and one fails to parse as a float; the text is left as typed.
			Log.e("str_one", "aa" + s);
			String str_one = count.getText().toString();
			String str_two = singleCount.getText().toString();
			if (str_one.equals("") == false && str_two.equals("") == false
					&& str_one.equals("-") == false
					&& str_two.equals("-") == false) {
				try {
					Float.parseFloat(str_one);
					Float.parseFloat(str_two);
				} catch (NumberFormatException e1) {
					Toast.makeText(getContext(), "输入格式错误", Toast.LENGTH_SHORT)
							.show();
					e1.printStackTrace();
				}
			}

		}

	}

	public void addAndRemove(EditText editText, TextChange textChange,
			int index, String str) {
		// Detaching the watcher first stops the setText below from firing onTextChanged again and
		// recursing.
		editText.removeTextChangedListener(textChange);
		switch (index) {
		case 1:
			if (str.indexOf("*") != -1 || str.indexOf("#") != -1
					|| str.indexOf("。") != -1) {
				// In the large-unit field # becomes a minus sign, while * and 。 become dots.
				str = str.replace("*", ".").replace("#", "-").replace("。", ".");
			}
			// A split limit of -1 keeps empty trailing parts, so "1.2." splits into "1", "2" and
			// "" and is cut back to "1.2"; only the first two parts survive.
			String strs[] = str.split("\\.", -1);
			if (strs.length > 2) {
				str = strs[0] + "." + strs[1];
			}
			break;

		case 2:
			if (str.indexOf("*") != -1 || str.indexOf("#") != -1
					|| str.indexOf("。") != -1) {
				// In the basic-unit field # also becomes a dot, so a minus cannot be entered
				// through #.
				str = str.replace("*", ".").replace("#", ".").replace("。", ".");
			}
			String strs2[] = str.split("\\.", -1);
			if (strs2.length > 2) {
				str = strs2[0] + "." + strs2[1];
			}
			break;

		case 3:
			if (str.indexOf("*") != -1 || str.indexOf("#") != -1
					|| str.indexOf(".") != -1 || str.indexOf("。") != -1) {
				str = str.replace("*", ".").replace("#", "-").replace(".", ".")
						.replace("。", ".");
			}
			break;
		}
		// The text is set even when nothing changed, and the cursor moves to the end so further
		// typing appends.
		editText.setText(str);
		Spannable spanText = editText.getText();
		editText.setSelection(spanText.length());
		editText.addTextChangedListener(textChange);
	}
}
