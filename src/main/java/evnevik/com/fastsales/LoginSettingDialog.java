/*
 * Shows a dialog for editing the server address, port and company number, prefilled from the
 * "logininfo" preferences with defaults for any missing key. Confirming, by the sure button or by
 * the keyboard action on the number field, rejects any empty field. Otherwise it saves all three
 * values back to "logininfo" and passes the number as strCompNo to AppNet.requestNetAddress,
 * through a new AppNet built on the caller's Handler, then closes. Keyboard actions on the address
 * and port fields move focus forward. Function keys and a held menu key fill the address with one
 * of two server hosts, and BACK closes.
 */
package evnevik.com.fastsales;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import apputil.AppNet;

import org.json.JSONException;
import org.json.JSONObject;

import sortlistview.ClearEditText;

public class LoginSettingDialog extends Dialog {
    TextView fanhui, sure;
    ClearEditText address,port,number;
    Context context;
    SharedPreferences sp;
    Handler handler;

    /**
     * The layout is set here, before onCreate runs init, so every findViewById in init finds its
     * view; the handler is kept only to be handed to each AppNet that init creates.
     */
    public LoginSettingDialog(Context context, int theme,Handler handler) {
        super(context, theme);
        setContentView(R.layout.login_settings);
        this.context = context;
        this.handler=handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    public void init() {
        fanhui = findViewById(R.id.fanhui);
        sure=findViewById(R.id.sure);
        address=findViewById(R.id.address);
        port=findViewById(R.id.port);
        number=findViewById(R.id.number);
        // Mode 0 is Context.MODE_PRIVATE; MainActivity also reads "logininfo" (its "depno" key),
        // so these keys share one file with that data.
        sp = context.getSharedPreferences("logininfo", 0);
        // Each default applies only while its key has never been stored; after the first
        // successful confirm the saved values are shown instead.
        address.setText(sp.getString("address","server-a.example"));
        port.setText(sp.getString("port","2810"));
        number.setText(sp.getString("number","demo"));
        fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String a=address.getText().toString();
                String p=port.getText().toString();
                String n=number.getText().toString();
                // Only exactly empty text is refused, so a blank-looking value of spaces, or a
                // non-numeric port, passes and is saved.
                if(a.equals("")||p.equals("")||n.equals("")){
                    Toast.makeText(context,"输入不正确",Toast.LENGTH_SHORT).show();
                }else{
                    SharedPreferences.Editor editor=sp.edit();
                    editor.putString("address",a);
                    editor.putString("port",p);
                    editor.putString("number",n);
                    // commit() writes synchronously, so the new values are stored before the
                    // request below is sent.
                    editor.commit();
                    AppNet appNet=new AppNet(handler);
                    JSONObject jsonObject=new JSONObject();
                    try{
                        jsonObject.put("strCompNo",n);
                        appNet.requestNetAddress(a,p,jsonObject);
                        // Dismiss is reached only if put and requestNetAddress finish without
                        // JSONException; if one is thrown, the catch just prints it and the dialog
                        // stays open.
                        dismiss();
                    }catch (JSONException e){
                        e.printStackTrace();
                    }

                }
            }
        });
        address.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any action ID, including Enter, moves to the next field, and returning true
                // consumes the action so the keyboard does not handle it further.
                port.requestFocus();
                return true;
            }
        });
        port.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                number.requestFocus();
                return true;
            }
        });
        number.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Same check, save and request as the sure button, so finishing the last field
                // confirms the dialog.
                String a=address.getText().toString();
                String p=port.getText().toString();
                String n=number.getText().toString();
                if(a.equals("")||p.equals("")||n.equals("")){
                    Toast.makeText(context,"输入不正确",Toast.LENGTH_SHORT).show();
                }else{
                    SharedPreferences.Editor editor=sp.edit();
                    editor.putString("address",a);
                    editor.putString("port",p);
                    editor.putString("number",n);
                    editor.commit();
                    AppNet appNet=new AppNet(handler);
                    JSONObject jsonObject=new JSONObject();
                    try{
                        jsonObject.put("strCompNo",n);
                        appNet.requestNetAddress(a,p,jsonObject);
                        dismiss();
                    }catch (JSONException e){
                        e.printStackTrace();
                    }

                }
                // True is returned even when validation fails, so the action is consumed and the
                // dialog stays open showing the toast.
                return true;
            }
        });

    }

    /**
     * Returns true for the keys listed here; other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.e("code","code:"+keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_F7:
            case KeyEvent.KEYCODE_F1:
                // F1 and F7 share this branch and F2 and F8 the next, so either key of a pair sets
                // the same host.
                address.setText("server-b.example");
                break;
            case KeyEvent.KEYCODE_F8:
            case KeyEvent.KEYCODE_F2:
               address.setText("server-a.example");
                break;
            case KeyEvent.KEYCODE_MENU:
            case 291:
                // a held key toggles between the two server addresses
                if (event.getRepeatCount() == 2) {
                    // Only repeat count 2 acts, so one long hold changes the field once. An empty
                    // field or server-b gets server-a and any other text becomes server-b.
                    String current=address.getText().toString();
                    if(current.equals("")||current.equals("server-b.example")){
                        address.setText("server-a.example");
                    }else{
                        address.setText("server-b.example");
                    }
                }
                break;
            case KeyEvent.KEYCODE_BACK:
                dismiss();
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        // Every listed key lands here after its break, so the key event is consumed.
        return true;
    }

}
