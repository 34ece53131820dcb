/*
 * Shows a Toast's view as an overlay added straight to the WindowManager, then removes it after
 * five seconds. show adds the view once and starts a Timer. The timer thread messages showHandler,
 * which removes the view and clears mIsShow so show can work again.
 */
package model;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import evnevik.com.fastsales.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 提示框
 */
public class ShowToast {
	Toast mToastView;
	Timer mTimer;
	WindowManager mWdm;
	WindowManager.LayoutParams mParams;
	boolean mIsShow = false;

	public ShowToast(Context context, String prompt) {
		mWdm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		mToastView = Toast.makeText(context, prompt, Toast.LENGTH_SHORT);

		mTimer = new Timer();
		setParams();
	}

	public void setParams() {
		mParams = new WindowManager.LayoutParams();
		mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		mParams.format = PixelFormat.TRANSLUCENT;
		mParams.windowAnimations = R.style.MyToast;
		// Not touchable and not focusable, so input reaches the windows underneath while the
		// overlay is up.
		mParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		mParams.gravity = Gravity.CENTER_HORIZONTAL;// 悬浮框挪动
		mParams.y = 250;//悬浮框上下位置
	}

	public void show() {
		// Guards against adding the same view twice.
		if (!mIsShow) {
			mIsShow = true;
			mWdm.addView(mToastView.getView(), mParams);
			mTimer.cancel();
			mTimer = new Timer();
			// remove the view again after 5 seconds
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					showHandler.sendMessage(message);
					// Cancelling inside the task ends the timer thread after its single run.
					mTimer.cancel();
				}
			}, 5000);
		}
	}

	/**
	 * Removal goes through a Handler because the TimerTask runs on a background thread; this
	 * Handler uses the looper of the thread that built the ShowToast.
	 */
	Handler showHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				mWdm.removeView(mToastView.getView());
				mIsShow = false;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
	};

}
