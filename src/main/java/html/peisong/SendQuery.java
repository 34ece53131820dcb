package html.peisong;

import android.app.Activity;

/**
 * 配送单查询界面; SendQueryPopup only dims its window. Nothing starts it yet.
 */
public class SendQuery extends Activity {
}
