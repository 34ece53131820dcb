/*
 * Button subclass carrying a boolean flag that starts true; both constructors simply delegate to
 * Button.
 */
package model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class NoDoubleButton extends Button {

	private boolean noDoubleClick=true;

	public NoDoubleButton(Context context) {
		super(context);
	}

	public NoDoubleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
