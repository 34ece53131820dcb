/*
 * Opens the login screen on every broadcast this receiver gets, whatever the action.
 */
package apputil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import evnevik.com.fastsales.LoginActiity;

public class StartUpReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent i = new Intent(context, LoginActiity.class);
		// Needed because a receiver's context is not an activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}
}
