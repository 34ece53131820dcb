/*
 * A returns menu screen with four entries: customer return and vendor return each open their
 * dialog only after a privilege check, and the two query entries only show a toast. The state of
 * an in-progress customer return is kept in the "returnSetting" preferences as customerNo and
 * customerName. Vendor return state is taken from the local database through DatabaseDao. When an
 * unfinished return exists, the user chooses to continue it or delete it, and deleting clears the
 * stored record without opening a new dialog.
 */
package uimain;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import apputil.PrivilegeCheck;

import database.DatabaseDao;

import evnevik.com.fastsales.BaseApp;
import evnevik.com.fastsales.BaseApplication;
import evnevik.com.fastsales.R;

import interface_model.PrivilegeGet;

import returngood.CustomerReturn;
import returngood.VendorReturn;

/**
 * 退货管理
 */
public class ReturnGoods extends Activity implements View.OnClickListener {
    /**
     * getData answers through a PrivilegeGet callback, so every step that depends on the
     * permission runs inside that callback and not after getData returns.
     */
    private PrivilegeCheck privilegeCheck;
    /**
     * An empty customerNo here means no customer return is in progress; customerName is only used
     * to name that customer in the prompt.
     */
    private SharedPreferences returnSetting;//退货单信息的保存
    private DatabaseDao databaseDao;
    TextView userReturn;
    TextView userQuery;
    TextView vendorReturn;
    TextView vendorQuery;
    BaseApp baseApp;
    Intent intent;

    BaseApplication application;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.returngoods);
        application = (BaseApplication) getApplication();
        application.addActivity(this);
        // 创建数据查询对象
        databaseDao = new DatabaseDao(this);
        // 创建权限查看对象
        privilegeCheck=new PrivilegeCheck(this);

        baseApp = new BaseApp();

        returnSetting = getSharedPreferences("returnSetting", Context.MODE_PRIVATE);//公共存储：退货单信息的保存

        // init must run after setContentView, because findViewById looks up its views in the
        // layout set above.
        init();

    }

    /**
     * 初始化各控件
     */
    public void init() {
        userReturn = (TextView) findViewById(R.id.user_return);
        userQuery = (TextView) findViewById(R.id.user_return_query);
        vendorReturn = (TextView) findViewById(R.id.vendor_return);
        vendorQuery = (TextView) findViewById(R.id.vendor_return_query);
        userReturn.setOnClickListener(this);
        userQuery.setOnClickListener(this);
        vendorReturn.setOnClickListener(this);
        vendorQuery.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_return://客户退货
                // The request uses privilege code "TuiHRKD" with action "New". Only a caution
                // string equal to "true" grants access; any other value plays sound 2 and shows
                // "无此权限".
                privilegeCheck.getData(new PrivilegeGet() {

                    @Override
                    public void getPriviege(String caution) {
                        //返回信息,true代表有权限

                        if (caution.equals("true")) {
                            // 公共存储：退货单信息的保存
                            //如果保存的客户信息为空
                            if (returnSetting.getString("customerNo", "").equals("")) {
                                // With no stored customerNo, CustomerReturn opens directly.
                                // Otherwise the alert names the stored customerName and offers
                                // continue, cancel or delete.
                                CustomerReturn dialog = new CustomerReturn(ReturnGoods.this,
                                        R.style.selectUserDialog);
                                dialog.show();
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(ReturnGoods.this);
                                builder.setTitle("提示")
                                        .setMessage("当前正在进行客户 "
                                                + returnSetting.getString("customerName", "") + " 的退货，是否继续")
                                        .setPositiveButton("取消", null)
                                        .setNegativeButton(
                                                "确认",
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                                        int which) {
                                                        // 选择退货客户信息
                                                        CustomerReturn cusDialog = new CustomerReturn(
                                                                ReturnGoods.this,
                                                                R.style.selectUserDialog);
                                                        // Continuing opens CustomerReturn exactly as a fresh
                                                        // start does; no customer data is passed from here,
                                                        // and the stored preferences are left untouched.
                                                        cusDialog.show();
                                                    }
                                                })
                                        .setNeutralButton(
                                                "删除",
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                                        int which) {
                                                        // 当前存储的退货单删除
                                                        databaseDao.updateCustomer(null, -1);
                                                        // 公共存储：退货单信息的保存
                                                        SharedPreferences.Editor editor = returnSetting
                                                                .edit();
                                                        editor.putString("customerNo", "");
                                                        editor.putString("customerName", "");
                                                        // commit writes synchronously, so the blanked keys
                                                        // are in place before the toast appears and before
                                                        // any later read of customerNo.
                                                        editor.commit();
                                                        Toast.makeText(ReturnGoods.this, "删除成功",
                                                                Toast.LENGTH_SHORT).show();
                                                    }
                                                }).show();
                            }
                        } else {// 返回false,无此权限
                            baseApp.playMusic(ReturnGoods.this, 2);
                            Toast.makeText(ReturnGoods.this, "无此权限", Toast.LENGTH_SHORT).show();
                        }

                    }
                }, "TuiHRKD", "New");// 客户退恢权限
                break;
            case R.id.user_return_query:
                Toast.makeText(this, "等待功能完善", Toast.LENGTH_SHORT).show();
                break;
            case R.id.vendor_return:
                // The vendor path checks the "TuiHChKD" privilege. Unlike the customer path, it
                // tests for an in-progress return by the row count from readVendorCount rather
                // than by preferences.
                privilegeCheck.getData(new PrivilegeGet() {

                    @Override
                    public void getPriviege(String caution) {
                        if (caution.equals("true")) {
                            // 判断厂商退货单是否存在，页面中包括删除功能
                            if (databaseDao.readVendorCount() > 0) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(ReturnGoods.this);
                                builder.setTitle("提示").setMessage("已有厂商退货单，是否继续")
                                        .setPositiveButton("取消", null)
                                        .setNegativeButton(
                                                "确认",
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                                        int which) {
                                                        VendorReturn vendorReturn = new VendorReturn(
                                                                ReturnGoods.this,
                                                                R.style.selectUserDialog);
                                                        vendorReturn.show();
                                                    }
                                                })
                                        .setNeutralButton(
                                                "删除",
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                                        int which) {
                                                        // 删除当前存在的厂商退货单
                                                        databaseDao.updateVendor(null, -1);
                                                        Toast.makeText(ReturnGoods.this,
                                                                "删除成功", Toast.LENGTH_SHORT).show();

                                                    }
                                                }).show();
                            } else if (databaseDao.readVendorCount() == 0) {
                                VendorReturn vendorReturn = new VendorReturn(ReturnGoods.this,
                                                                             R.style.selectUserDialog);
                                vendorReturn.show();
                            }
                        } else {// 返回false,无此权限
                            baseApp.playMusic(ReturnGoods.this, 2);
                            Toast.makeText(ReturnGoods.this, "无此权限", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, "TuiHChKD", "New");// 厂商退恢权限

                break;
            case R.id.vendor_return_query:
                Toast.makeText(this, "等待功能完善", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

}
