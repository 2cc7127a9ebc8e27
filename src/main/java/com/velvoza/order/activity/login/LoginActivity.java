/*
 * Drives the sign-in screen. initCurrentView wires the name and password fields, the clear,
 * settings and login buttons. loadData reads the saved credentials and server address from shared
 * preferences into Constants, and describeView fills the fields and then either logs in
 * automatically or blanks the password. Every login path, whether button, keyboard or auto-login,
 * ends in a new logTask. That task shows a wait dialog, checks the server, calls UserService.login
 * off the main thread, and then opens MainActivity or shows the error. The logDialog field is
 * shared by the task and onDestroy, which dismisses it.
 */
package com.velvoza.order.activity.login;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvoza.core.common.Constants;
import com.velvoza.core.enums.SoftTypeEnum;
import com.velvoza.core.enums.StatusCodeEnum;
import com.velvoza.core.service.UserService;
import com.velvoza.core.utils.ServerIPScanner;
import com.velvoza.core.utils.SharedPreferencesUtils;
import com.velvoza.core.vo.MobileRspResult;
import com.velvoza.order.R;
import com.velvoza.order.activity.MainActivity;
import com.velvoza.order.activity.more.SystemSettingsActivity;
import com.velvoza.order.common.BaseActivity;
import com.velvoza.order.util.SlipButton;
import com.velvoza.order.util.UpdateVersionHelper;

import java.io.File;

/**
 * 用户登录
 *
 */
@SuppressLint("WorldReadableFiles")
public class LoginActivity extends BaseActivity implements TextView.OnEditorActionListener, View.OnKeyListener {

    // 判断ip地址是否可用
    public boolean ipIsOK;
    /**
     * Server address found by a scan; afterChooseIp stores it and retries the login against it.
     */
    private String scanedAvailableServerIp="";
    /**
     * Extra from the starting Intent; MoreActivity sends "logout" after signing out, and that
     * value stops describeView from logging in again automatically.
     */
    private String command; // 判断是否登出
    private EditText userName;
    private EditText password;
    private ImageView clear_all;
    String USER_NAME = "";
    String PASSWORD = "";
    // 登录
    private Button btn_login;
    // 是否自动登录
    private SlipButton isAutoLoginSb = null;
    /**
     * Captured from the fields in doInBackground just before they are handed to UserService.login.
     */
    private String userNameValue;
    private String passwordValue;
    TextView versionnameTv;
    AlertDialog logDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        command = getIntent().getStringExtra("command");
        this.initCurrentView();
    }

    @Override
    protected void initCurrentView() {
        super.initCurrentView();
        userName = (EditText) findViewById(R.id.user_name);
        password = (EditText) findViewById(R.id.pwd);
        userName.setOnEditorActionListener(this);
        userName.setOnKeyListener(this);
        password.setOnEditorActionListener(this);
        clear_all = (ImageView) findViewById(R.id.clear_button);
        // 是否自动登录
        isAutoLoginSb = (SlipButton) findViewById(R.id.splitbutton);
        // Restores the auto-login switch from the saved setting; describeView reads this state to
        // decide whether to log in at once.
        isAutoLoginSb.setCheck(UserService.getShareIsAutoLogin(this));

        clear_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String demo_string = userName.getText().toString();
                String demo_string2 = password.getText().toString();
                // A name longer than one character is cut at its own length, which leaves an empty
                // string, so both fields are cleared. A one-character name clears only the name
                // and leaves the password. An empty name changes nothing.
                if (demo_string == null || demo_string == "") {
                    return;
                } else if (demo_string.length() > 1) {
                    demo_string = demo_string.substring(demo_string.length());
                    demo_string2 = demo_string2.substring(demo_string2.length());
                    userName.setText(demo_string);
                    password.setText(demo_string2);
                }
                if (demo_string.length() == 1) {
                    userName.setText("");
                }
            }
        });
        Button applicationSettingsBtn = (Button) findViewById(R.id.system_settings);
        applicationSettingsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(LoginActivity.this, SystemSettingsActivity.class);
                startActivity(i);
            }
        });
        versionnameTv = (TextView)findViewById(R.id.versionname);
        // 登录事件
        btn_login = (Button) findViewById(R.id.btn_login);
        // Each tap starts a fresh logTask with whatever the fields hold at that moment.
        btn_login.setOnClickListener(new LoginListener());
    }

    @Override
    protected void loadData() {
        // Both default to an empty string when nothing is stored, so a first launch shows empty
        // fields.
        USER_NAME = (String) SharedPreferencesUtils.getParam(this, "USER_NAME", "");
        PASSWORD = (String) SharedPreferencesUtils.getParam(this, "PASSWORD", "");
        // The address and port are copied into Constants so the app works against the server last
        // saved in SystemSettingsActivity under the same keys.
        String serverIp = (String) SharedPreferencesUtils.getParam(this, "server_ip", "");
        String serverPort = (String) SharedPreferencesUtils.getParam(this, "server_port", "");
        //嘗試讀取Pref中的服務器ip
        Constants.resetServerIp(serverIp);
        Constants.resetServerPort(serverPort);
    }

    @Override
    protected void reLoadData() {
    }

    @Override
    protected void describeView() {
        // Expects loadData to have filled USER_NAME and PASSWORD already, since the fields are set
        // from them here.
        bootInit();
        userName.setText(USER_NAME);
        password.setText(PASSWORD);
        // Puts the cursor after the restored user name.
        userName.setSelection(userName.length());
        versionnameTv.setText("版本号：" + UpdateVersionHelper.getVersionName(this));
        //执行登陆
        if (isAutoLoginSb.isChecked() && !"logout".equals(command)) {
            new logTask().execute();
        } else {
            // 清空密碼
            password.setText("");
        }
    }

    @Override
    protected void reDescribeView() {
    }

    public void bootInit() {
        // A missing card only warns; the screen and the login still run.
        boolean isSDCardOK = checkSDCardDir();
        if (!isSDCardOK) {
            Toast.makeText(this, "SD卡不可用,应用数据存储时将产生错误 请检查", Toast.LENGTH_LONG).show();
        }
    }

    private boolean checkSDCardDir() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // Returns true whenever storage is mounted, whether or not the aVelvoza folder could
            // be created; unmounted storage returns false.
            String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/aVelvoza";
            File file = new File(filePath);
            if (!file.exists()) {
                file.mkdirs();
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A successful login finishes the activity without dismissing the wait dialog, so it is
        // closed here. The field is null if no login was ever started.
        if (logDialog != null) {
            logDialog.dismiss();
        }
    }

    /**
     * One login attempt per instance; an AsyncTask can execute only once, so every trigger creates
     * a new one.
     */
    public class logTask extends AsyncTask<Void, Void, MobileRspResult> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each attempt builds a new dialog and overwrites the previous reference in logDialog.
            logDialog = new AlertDialog.Builder(LoginActivity.this).create();
            View v = View.inflate(LoginActivity.this, R.layout.wait_layout, null);
            logDialog.setView(v, 0, 0, 0, 0);
            logDialog.show();
        }

        @Override
        protected MobileRspResult doInBackground(Void... params) {
            // Starts as a connection-error result, so when the server check fails the user sees
            // the network-error message and no login request is made.
            MobileRspResult result = new MobileRspResult(StatusCodeEnum.CONNECT_ERROR.getCode(), "网络异常", "");
            // 如果IP地址可用
            if (ServerIPScanner.isMenuServerOk(UserService.getServerIp(LoginActivity.this)) ) {
                userNameValue = userName.getText().toString();
                passwordValue = password.getText().toString();
                // Also sends the auto-login flag, the ORDER soft type code and the installed
                // version name.
                result = UserService.login(LoginActivity.this, userNameValue, passwordValue, isAutoLoginSb.isChecked, SoftTypeEnum.ORDER.getCode(), UpdateVersionHelper.getVersionName(LoginActivity.this));
            }
            return result;
        }

        @Override
        protected void onPostExecute(MobileRspResult resultMsg) {
            super.onPostExecute(resultMsg);
            // On success it opens MainActivity with command "table" and finishes, so Back does not
            // return to login. Any other status shows the server's message and closes the wait
            // dialog so the user can try again.
            if (StatusCodeEnum.SUCCESS.getCode().equals(resultMsg.getStatusCode())) {
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                intent.putExtra("command", "table");
                startActivity(intent);
                LoginActivity.this.finish();
            } else {
                Toast.makeText(LoginActivity.this, resultMsg.getMessage(), Toast.LENGTH_SHORT).show();
                logDialog.dismiss();
            }
            this.cancel(true);
        }
    }

    class LoginListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
                new logTask().execute();
        }
    }

    void afterChooseIp() {
        // Applies the scanned address to Constants and saves it under server_ip, the key loadData
        // and SystemSettingsActivity also use, then retries the login.
        Constants.resetServerIp(scanedAvailableServerIp);
        SharedPreferencesUtils.setParam(LoginActivity.this, "server_ip", scanedAvailableServerIp);
        Toast.makeText(LoginActivity.this, "您使用了：" + scanedAvailableServerIp + "服务器", Toast.LENGTH_LONG).show();
        new logTask().execute();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // A null event means the soft keyboard's action key. On IME_ACTION_DONE, focus moves from
        // the name to the password, and from the password it presses the login button. Other
        // actions return false and keep their default handling.
        if (event == null) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (this.getCurrentFocus().getId() == userName.getId()) {
                    password.setFocusable(true);
                    password.setFocusableInTouchMode(true);
                    password.requestFocus();
                    password.requestFocusFromTouch();
                } else if (this.getCurrentFocus().getId() == password.getId()) {
                    btn_login.performClick();
                }
                return true;
            }
            return false;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            if (this.getCurrentFocus().getId() == userName.getId()) {
                password.setFocusable(true);
                password.setFocusableInTouchMode(true);
                password.requestFocus();
                password.requestFocusFromTouch();
            } else if (this.getCurrentFocus().getId() == password.getId() && event.getAction() == KeyEvent.ACTION_DOWN) {
                // 回车键按下和抬起都会到这里，只在按下时登录一次
                btn_login.performClick();
            }
            return true;
        } else
            return false;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returns false so every key on the name field keeps its default handling.
        return false;
    }

}
