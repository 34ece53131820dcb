/*
 * Runs the update check as a chain of messages on one Handler. downUpdateFile sends a
 * GetAppVersion request through AppNet, whose reply comes back as AppNet.strWhat. A higher
 * iVersionCode than BaseApp.versionId stores fileUrl and shows UpdateDialog with this handler; an
 * UPDATE message then closes the dialog and starts download. download streams the package on a
 * worker thread, posting PROGRESS and then DONE or FAIL, and DONE hands the file to install.
 * fileUrl, updateDialog and progressDialog are filled by earlier steps and read by later ones, so
 * the messages must arrive in that order.
 */
package apputil;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import evnevik.com.fastsales.BaseApp;
import evnevik.com.fastsales.MainActivity;
import evnevik.com.fastsales.R;

/**
 * 版本更新：向服务器查询最新版本，有新版本时提示，确认后下载安装包并打开安装界面。没有新版本时只在主界面手动检查时提示
 */
public class UpdateManager {
    /**
     * These codes share the handler with AppNet.strWhat, and strWhat is tested first below, so a
     * code equal to it would be treated as a server reply.
     */
    private static final int UPDATE = 3, PROGRESS = 4, DONE = 5, FAIL = 6;
    private Context context;
    private BaseApp baseApp = new BaseApp();
    private String fileUrl;
    private UpdateDialog updateDialog;
    private ProgressDialog progressDialog;

    public UpdateManager(Context context) {
        this.context = context;
    }

    /** 查询最新版本（GetAppVersion），结果由 handler 处理 */
    public void downUpdateFile() {
        try {
            JSONObject json = new JSONObject();
            // A null session becomes an empty string so put never stores null.
            json.put("strCompToken", BaseApp.UserSession == null ? "" : BaseApp.UserSession);
            json.put("strToken", "");
            new AppNet(handler).requestNet(json, "GetAppVersion");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == AppNet.strWhat) {
                String str = (String) msg.obj;
                Log.i(BaseApp.INFOTAG + "版本检查", "" + str);
                // Network errors ("0000", "0001", "网络状态…") are not JSON and stay silent.
                if (!str.startsWith("{")) return;
                try {
                    // A false result shows nothing, not even on a manual check.
                    if (baseApp.readJsonResult(str)) {
                        JSONObject json = baseApp.getJson();
                        // A missing or non-numeric iVersionCode throws JSONException, which is
                        // caught below, so nothing is shown. A server code of 12 against an
                        // installed 11 opens the dialog; 11 against 11 does not.
                        if (json.getInt("iVersionCode") > BaseApp.versionId) {
                            fileUrl = json.getString("strFileUrl");
                            updateDialog = new UpdateDialog(context, R.style.transportDialog, "发现新版本 "
                                    + json.optString("strVersionName") + "\n" + json.optString("strNote"), handler);
                            updateDialog.show();
                        } else if (context instanceof MainActivity) {
                            Toast.makeText(context, "已是最新版本", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == UPDATE) {
                updateDialog.dismiss();
                download();
            } else if (msg.what == PROGRESS) {
                // arg1 carries the percent computed in the download loop.
                progressDialog.setProgress(msg.arg1);
            } else if (msg.what == DONE) {
                progressDialog.dismiss();
                install((File) msg.obj);
            } else if (msg.what == FAIL) {
                progressDialog.dismiss();
                Toast.makeText(context, "下载失败，请检查网络", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /** 在子线程下载安装包到 fastsales.apk */
    private void download() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("正在下载新版本...");
        progressDialog.setMax(100);
        // The dialog cannot be cancelled, so it stays until DONE or FAIL dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        new Thread() {
            @Override
            public void run() {
                HttpURLConnection con = null;
                FileOutputStream out = null;
                try {
                    File dir = context.getExternalFilesDir(null);
                    // getExternalFilesDir returns null when shared storage is unavailable, and the
                    // cache dir is then used; the same file name is overwritten on each download.
                    File file = new File(dir != null ? dir : context.getCacheDir(), "fastsales.apk");
                    con = (HttpURLConnection) new URL(fileUrl).openConnection();
                    con.setConnectTimeout(10000);
                    con.setReadTimeout(10000);
                    // Any non-200 status is thrown so that the catch below posts FAIL.
                    if (con.getResponseCode() != 200) throw new Exception("网络状态：" + con.getResponseCode());
                    // getContentLength is -1 when the server sends no length; then no PROGRESS
                    // messages are posted and the bar stays at 0.
                    int total = con.getContentLength(), count = 0, len;
                    InputStream in = con.getInputStream();
                    out = new FileOutputStream(file);
                    byte[] buf = new byte[8192];
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                        count += len;
                        // The long multiply avoids int overflow on large files: 5,000,000 of
                        // 20,000,000 bytes gives 25, and min caps the value at 100 if more bytes
                        // arrive than announced.
                        if (total > 0) handler.obtainMessage(PROGRESS, (int) Math.min(100, count * 100L / total), 0).sendToTarget();
                    }
                    out.close();
                    in.close();
                    con.disconnect();
                    handler.obtainMessage(DONE, file).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(FAIL);
                } finally {
                    try {
                        if (out != null) out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (con != null) con.disconnect();
                }
            }
        }.start();
    }

    /** 打开系统安装界面 */
    private void install(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Build.VERSION.SDK_INT >= 24
                ? FileProvider.getUriForFile(context, "evnevik.com.fastsales.fileprovider", file) : Uri.fromFile(file);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI; NEW_TASK allows starting it from
        // a non-Activity context.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
