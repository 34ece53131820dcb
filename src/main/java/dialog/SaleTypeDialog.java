/*
 * Offers two sale types and reports the choice to the caller's Handler as a message whose what is
 * handlerWhat and whose obj is "0" for pifa or "1" for lingshou, then closes. Back sends the same
 * what with no obj, so receivers must treat a null obj as no choice.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import evnevik.com.fastsales.R;

public class SaleTypeDialog extends Dialog implements View.OnClickListener {

	private TextView pifa, lingshou;
	private Handler handler;
	/**
	 * Public and static so receivers can match on it; changing it affects every instance.
	 */
	public static int handlerWhat = 7;

	public SaleTypeDialog(@NonNull Context context, @StyleRes int themeResId,
			Handler handler) {
		super(context, themeResId);
		this.handler = handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.saletype);
		pifa = (TextView) findViewById(R.id.pifa);
		lingshou = (TextView) findViewById(R.id.lingshou);
		pifa.setOnClickListener(this);
		lingshou.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pifa:
			Message message = new Message();
			message.what = handlerWhat;
			message.obj = "0";
			handler.sendMessage(message);
			break;

		case R.id.lingshou:
			Message message1 = new Message();
			message1.what = handlerWhat;
			message1.obj = "1";
			handler.sendMessage(message1);
			break;
		}
		// Reached after any click on either registered view, so the dialog closes once the message
		// has been sent.
		dismiss();
	}

	@Override
	public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handler.sendEmptyMessage(handlerWhat);
			dismiss();
		}
		// Returning true consumes every key here, so no key press reaches Dialog's default
		// handling, and back acts only through the branch above.
		return true;
	};
}
