/*
 * Stock-taking menu whose three entries each start a different task. The task-sheet and
 * stock-adjustment entries first ask PrivilegeCheck for a permission, given by a module code and
 * the action "New". If the callback receives exactly "true", the next screen opens. Otherwise the
 * menu plays sound 2 and shows a no-permission toast. The task-sheet path goes one step further:
 * it opens PandCangkDialog and passes it a ChangeUi callback, and only that callback's change
 * starts PandianTask. The stock-query entry shows a not-ready toast only.
 */
package uimain;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import apputil.PrivilegeCheck;

import database.DatabaseDao;

import evnevik.com.fastsales.BaseApp;
import evnevik.com.fastsales.R;

import interface_model.PrivilegeGet;

import pandian.KcAdjust;
import pandian.PandCangkDialog;
import pandian.PandianTask;

/**
 * 盘点模块
 */
public class Pandian extends Activity implements View.OnClickListener {
    TextView pand_task, pand_kc_query, pand_kc;
    Intent intent;
    private BaseApp baseApp;
    private PrivilegeCheck privilegeCheck;
    private DatabaseDao databaseDao;
    private SharedPreferences pandsettings;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pandian);
        privilegeCheck = new PrivilegeCheck(this);
        baseApp = new BaseApp();
        databaseDao = new DatabaseDao(this);
        pandsettings = getSharedPreferences("pandsettings", MODE_PRIVATE);
        init();
    }

    public void init() {
        pand_task = (TextView) findViewById(R.id.pand_task);
        pand_kc = (TextView) findViewById(R.id.pand_kc);
        pand_kc_query = (TextView) findViewById(R.id.pand_kc_query);
        pand_task.setOnClickListener(this);
        pand_kc.setOnClickListener(this);
        pand_kc_query.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Checks the "ShiPMX"/"New" permission before the task sheet can be opened.
            case R.id.pand_task:
                //盘点任务单
                privilegeCheck.getData(new PrivilegeGet() {
                    @Override
                    public void getPriviege(String strResult) {
                        // The comparison is against the literal "true", so any other result string
                        // counts as a denial.
                        if (strResult.equals("true")) {
                            // The dialog decides when to move on; PandianTask opens only if the
                            // dialog invokes change on this callback.
                            PandCangkDialog pandCangkDialog = new PandCangkDialog(Pandian.this, R.style.selectUserDialog, new ChangeUi() {
                                @Override
                                public void change() {
                                    Intent intent = new Intent(Pandian.this, PandianTask.class);
                                    startActivity(intent);
                                }
                            });
                            pandCangkDialog.show();
                        } else {
                            baseApp.playMusic(Pandian.this, 2);
                            Toast.makeText(Pandian.this, "无此权限", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, "ShiPMX", "New");
                break;
            // Checks the "KuCTZhD"/"New" permission before the adjustment screen opens.
            case R.id.pand_kc:
                //库存调整
                privilegeCheck.getData(new PrivilegeGet() {
                    @Override
                    public void getPriviege(String strResult) {
                        if (strResult.equals("true")) {
                            // Reuses the intent field instead of a local variable.
                            intent = new Intent(Pandian.this, KcAdjust.class);
                            startActivity(intent);
                        } else {
                            baseApp.playMusic(Pandian.this, 2);
                            Toast.makeText(Pandian.this, "无此权限", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, "KuCTZhD", "New");
                break;
            // No screen is opened here; the toast is the only response.
            case R.id.pand_kc_query:
                //库存查询
                Toast.makeText(this, "等待功能完善", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    /**
     * One-method callback that lets a dialog tell its owning activity to continue to the next
     * screen.
     */
    public interface ChangeUi {
        void change();
    }
}
