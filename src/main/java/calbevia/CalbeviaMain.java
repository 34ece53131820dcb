/*
 * Shows a menu of three entries and opens the matching screen only when PrivilegeCheck grants the
 * privilege for it. Each click passes PrivilegeCheck a module code and the action New. Its
 * PrivilegeGet callback receives a string, and only an exact "true" starts DbsqMain, DbckMain or
 * DbrkMain. Any other answer calls BaseApp.playMusic with code 2 and shows a short toast instead.
 * The three branches differ only in their module code and target screen.
 */
package calbevia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import apputil.PrivilegeCheck;

import evnevik.com.fastsales.BaseApp;
import evnevik.com.fastsales.R;

import interface_model.PrivilegeGet;

public class CalbeviaMain extends Activity implements View.OnClickListener {

    TextView diaob_req, diaob_input, diaob_output;
    Intent intent;
    BaseApp baseApp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calbevia);
        // privilegeCheck and baseApp are created before init attaches the click listeners, so no
        // click can reach either field while it is still null.
        privilegeCheck = new PrivilegeCheck(this);
        baseApp = new BaseApp();
        init();
    }

    public void init() {
        diaob_req = (TextView)findViewById(R.id.diaob_req);
        diaob_input = (TextView)findViewById(R.id.diaob_input);
        diaob_output = (TextView)findViewById(R.id.diaob_output);
        diaob_req.setOnClickListener(this);
        diaob_output.setOnClickListener(this);
        diaob_input.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.diaob_req:
                // The second and third arguments select the privilege checked: the module code
                // differs per entry and the action is New in all three. The target screen starts
                // only inside the callback, never directly from the click.
                privilegeCheck.getData(new PrivilegeGet() {
                    @Override
                    public void getPriviege(String cAuth) {
                        // equals is an exact, case-sensitive match, so answers such as "TRUE" or
                        // "1" fall into the refusal branch.
                        if (cAuth.equals( "true")) {
                            intent = new Intent(CalbeviaMain.this, DbsqMain.class);
                            startActivity(intent);
                        } else {
                            baseApp.playMusic(CalbeviaMain.this, 2);
                            Toast.makeText(CalbeviaMain.this, "无此权限", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, "DiaoBD", "New");
                break;
            case R.id.diaob_output:
                privilegeCheck.getData(new PrivilegeGet() {
                    @Override
                    public void getPriviege(String cAuth) {
                        if (cAuth.equals("true")) {
                            intent = new Intent(CalbeviaMain.this, DbckMain.class);
                            startActivity(intent);
                        } else {
                            baseApp.playMusic(CalbeviaMain.this, 2);
                            Toast.makeText(CalbeviaMain.this, "无此权限", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, "DiaoBChKD", "New");
                break;
            case R.id.diaob_input:
                privilegeCheck.getData(new PrivilegeGet() {
                    @Override
                    public void getPriviege(String cAuth) {
                        if (cAuth.equals( "true")) {
                            intent = new Intent(CalbeviaMain.this, DbrkMain.class);
                            startActivity(intent);
                        } else {
                            baseApp.playMusic(CalbeviaMain.this, 2);
                            Toast.makeText(CalbeviaMain.this, "无此权限", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, "DiaoBRKD", "New");
                break;
        }
    }
    private PrivilegeCheck privilegeCheck;
}
