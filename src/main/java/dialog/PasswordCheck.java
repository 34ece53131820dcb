/*
 * Asks for a password in a dialog and calls openOrClose.open only when the entered text equals a
 * fixed string, then closes. A mismatch shows a toast and leaves the dialog open, and cancel
 * closes it without calling the callback.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import evnevik.com.fastsales.R;

import interface_model.OpenOrClose;

public class PasswordCheck extends Dialog implements View.OnClickListener {

	private Context context;
	private TextView sure, cancle;
	private OpenOrClose openOrClose;
	private EditText editText;

	public PasswordCheck(Context context, int themeResId,
			OpenOrClose openOrClose) {
		super(context, themeResId);
		this.context = context;
		this.openOrClose = openOrClose;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pwdcheck);
		editText = (EditText) findViewById(R.id.editText);
		sure = (TextView) findViewById(R.id.sure);
		cancle = (TextView) findViewById(R.id.cancle);
		sure.setOnClickListener(this);
		cancle.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The text is read before the switch, so it is read on either button even though only
		// confirm uses it.
		String pwd = editText.getText().toString();
		switch (v.getId()) {

		case R.id.sure:
			// The comparison is exact with no trimming, so leading or trailing spaces make it
			// fail.
			if (pwd.equals("258369")) {
				openOrClose.open();
				this.dismiss();
			} else {
				Toast.makeText(context, "输入密码错误", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.cancle:
			this.dismiss();
			break;
		}
	}
}
