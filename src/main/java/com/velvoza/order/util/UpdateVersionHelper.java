/*
 * Checks a server for a newer build of the app and, with the user's consent, downloads the APK and
 * hands it to the system installer. startProcess and startProcessOnStart fetch the server's
 * versionCode, versionName and apkName into fields and compare versionCode with the installed
 * package's. If the server's is higher they show an update dialog, and the manual path also says
 * when nothing is newer. Confirming with external storage mounted creates the progress dialog and
 * starts DownloadFileTask. The task streams the file to a fixed name under
 * Constants.FILE_BASE_PATH while reporting byte counts, then opens the installer on that same
 * file.
 */
package com.velvoza.order.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.velvoza.core.common.Constants;
import com.velvoza.core.utils.ActivityUtil;
import com.velvoza.core.utils.CommunicationUtil;
import com.velvoza.order.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class UpdateVersionHelper {

    private static final String TAG = "UpdateVersionHelper";

    /**
     * Created in startUpdateTask before the task runs. The handler and every task callback
     * dereference it, so it must exist first.
     */
    public ProgressDialog progressDialog;

    /**
     * The download URL is this base plus UPDATE_APKNAME, which a successful server query
     * overwrites.
     */
    public String UPDATE_SERVER = Constants.BASE_SERVIER_URL + "static/apk/";
    /**
     * Static, so it is shared by all instances and overwritten by getServerSideVersionCode. This
     * literal remains only if no response has set it.
     */
    public static String UPDATE_APKNAME = "*.apk";
    public static final String UPDATE_SAVENAME = "canyin-order-newest.apk";
    /**
     * Written by the download thread from the response's content length and read on the handler's
     * thread to size the progress bar. HttpEntity reports a negative value when the length is
     * unknown.
     */
    private long fileLength;
    /**
     * Bound to the looper of the thread that constructs this helper. The background download sends
     * an empty message here, so setMax runs on that thread instead of the worker.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            progressDialog.setMax((int)fileLength);
        }
    };

    /**
     * Stays 0 until a server query fills it, and is reset to -1 when parsing the response fails.
     */
    private int newVersionCode = 0;
    private String newVersionName = "";

    Activity activity;

    public UpdateVersionHelper(Activity activity) {
        this.activity = activity;
    }

    public static int getVersionCode(Context ctx) {
        int versionCode = -1;
        try {
            PackageManager packageManager = ctx.getPackageManager();
            // Looks up a fixed package name rather than the context's own. If that package is not
            // found, the result stays -1, so any server versionCode of 0 or more counts as newer.
            PackageInfo packageInfo = packageManager.getPackageInfo("com.velvoza.order", 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
        return versionCode;
    }

    public static String getVersionName(Context ctx) {
        String versionName = "";
        try {
            PackageManager pm = ctx.getPackageManager();
            // Same fixed-package lookup; an empty string comes back when it is missing.
            PackageInfo pi = pm.getPackageInfo("com.velvoza.order", 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
        return versionName;
    }

    public static String getAppName(Context ctx) {
        String appName = ctx.getResources().getText(R.string.app_name).toString();
        return appName;
    }

    public void startProcessOnStart() {
        boolean flag = getServerSideVersionCode();
        if(flag) {
            int localVersionCode = getVersionCode(this.activity);
            // For example, server 12 against local 11 shows the update dialog. Equal or older
            // codes do nothing on this start-up path, and a failed query skips the comparison
            // entirely.
            if(newVersionCode > localVersionCode) {
                doUpdateVersion();
            }
        }
    }

    public void startProcess() {
        boolean flag = getServerSideVersionCode();
        if(flag) {
            int localVersionCode = getVersionCode(this.activity);
            if(newVersionCode > localVersionCode) {
                doUpdateVersion();
            } else {
                // Only the manual path tells the user that the installed build is already current.
                doNotUpdateVersion();
            }
        }
    }

    public boolean getServerSideVersionCode() {
        boolean flag = false;
        try {
            // Called synchronously on the caller's thread. Any exception from the request, or from
            // parsing the body as a JSON object, leaves flag false.
            String responseText = CommunicationUtil.get(Constants.BASE_SERVIER_URL + "mobile/index/" + "updateVersion");
            JSONObject jObject = new JSONObject(responseText);
            try {
                // versionCode is read as a string and parsed, so a non-numeric value falls into
                // the inner catch, which resets the version fields. UPDATE_APKNAME is assigned
                // last and keeps its previous value when an earlier field is missing.
                newVersionCode = Integer.parseInt(jObject.getString("versionCode"));
                newVersionName = jObject.getString("versionName");
                UPDATE_APKNAME = jObject.getString("apkName");
                flag = true;
            } catch (Exception e) {
                newVersionCode = -1;
                newVersionName = "";
                flag = false;
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
            flag = false;
        }
        return flag;
    }

    public void doNotUpdateVersion() {
        String curVersionName = getVersionName(this.activity);

        StringBuffer sb = new StringBuffer();
        sb.append("当前版本:");
        sb.append(curVersionName);
        sb.append(",");
        sb.append("\n");
        sb.append("已是最新版,无需更新!");
        Dialog dialog = new AlertDialog.Builder(this.activity)
                .setTitle("软件版本更新")
                .setMessage(sb.toString())
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
        dialog.show();
    }

    public void doUpdateVersion() {
        String curVersionName = getVersionName(this.activity);

        StringBuffer sb = new StringBuffer();
        sb.append("当前版本:");
        sb.append(curVersionName);
        sb.append(", ");
        sb.append("发现新版本:");
        sb.append(newVersionName);
        sb.append(", ");
        sb.append("是否更新?");
        Dialog dialog = new AlertDialog.Builder(this.activity)
                .setTitle("软件更新")
                .setMessage(sb.toString())
                .setPositiveButton("更新",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                String sdStatus = Environment
                                        .getExternalStorageState();
                                // The APK is written to external storage, so the download only
                                // starts when the state is exactly MEDIA_MOUNTED; a read-only
                                // mount fails this check.
                                if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
                                    ActivityUtil.Toast(activity, "请确保SD卡可用", false, false);
                                    dialog.dismiss();
                                    return;
                                }

                                // Moves on to the download; AlertDialog closes itself after a
                                // button click.
                                startUpdateTask();
                            }
                        })
                .setNegativeButton("以后再说",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        }).create();//创建Dialog并设置
        dialog.show();//显示Dialog
    }

    protected void startUpdateTask() {
        // Must be set before execute, because onPreExecute shows this dialog and the later
        // callbacks update it.
        progressDialog = new ProgressDialog(this.activity);
        progressDialog.setTitle("正在下载新版本");
        progressDialog.setMessage("下载需要一段时间，请您耐心等待...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        DownloadFileTask task = new DownloadFileTask();
        // The file name comes from the last successful server query.
        task.execute(UPDATE_SERVER + UPDATE_APKNAME);
    }

    private class DownloadFileTask extends AsyncTask<String, Integer, Boolean> {
        protected Boolean doInBackground(String... urls){
            // Publishes 1 before connecting, so the bar leaves zero while the request is in
            // flight. Later values are cumulative byte counts.
            publishProgress(1);
            HttpClient Client = new DefaultHttpClient();
            HttpGet get = new HttpGet(urls[0]);
            try{
                HttpResponse response = Client.execute(get);
                HttpEntity entity = response.getEntity();
                fileLength = entity.getContentLength();
                // The bar's maximum is set through the handler rather than directly, because this
                // method runs on a worker thread.
                handler.sendEmptyMessage(0);
                InputStream is = entity.getContent();
                FileOutputStream fileOutputStream = null;
                if(is != null){
                    // Always writes the same file name, which installNewVersion later opens, so an
                    // earlier download is replaced.
                    File file = new File(Constants.FILE_BASE_PATH, UPDATE_SAVENAME);/*
                            * 下面开始写文件
                            */
                    fileOutputStream = new FileOutputStream(file);
                    byte[] buf = new byte[1024];
                    int ch = -1;
                    int count = 0;
                    // Reads up to 1024 bytes per pass. A 2500-byte file reports progress 1024,
                    // 2048 and 2500, which reaches the maximum when fileLength is known.
                    while((ch = is.read(buf)) != -1){
                        fileOutputStream.write(buf, 0, ch);
                        count += ch;
                        publishProgress(count);
                        if(fileLength > 0){

                        }
                    }
                }
                if(fileOutputStream != null){
                    fileOutputStream.flush();
                    fileOutputStream.close();
                }
                // An IOException, including one from opening the output file, or a
                // ClientProtocolException skips this return and yields false, which onPostExecute
                // turns into a failure toast.
                return true;
            }catch(ClientProtocolException e){
                e.printStackTrace();
            }catch(IOException e){
                Log.i("Exception", e.toString());
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            progressDialog.show();
        }

        protected void onPostExecute(Boolean downloaded){
            super.onPostExecute(downloaded);
            // The progress dialog is closed on both outcomes before the result is checked.
            progressDialog.cancel();
            if (!downloaded) {
                ActivityUtil.Toast(activity, "新版本下载失败", false, false);
                return;
            }
            // 跳转到系统安装窗口
            installNewVersion();
        }

        protected void onProgressUpdate(Integer... values){
            progressDialog.setProgress(values[0]);
            Log.i("URL", UPDATE_SERVER + UPDATE_APKNAME);
        }
    }

    void installNewVersion() {
        // 跳转到系统安装窗口
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.fromFile(new File(Constants.FILE_BASE_PATH, UPDATE_SAVENAME)), "application/vnd.android.package-archive");
        this.activity.startActivity(i);
    }
}
