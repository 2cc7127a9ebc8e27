/*
 * Preference screen for the server address. It builds its items from R.xml.system_settings and
 * seeds the IP and port fields from shared preferences, falling back to the values in Constants.
 * Each edit is validated: an accepted change is written to Constants at once and then saved under
 * the same key LoginActivity reads, while a rejected one returns false, which keeps the old value.
 * The online_exp checkbox swaps in the public demo server, and clearing it restores the IP and
 * port read in onCreate.
 */
package com.velvoza.order.activity.more;

import android.content.Context;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.velvoza.core.common.Constants;
import com.velvoza.core.utils.SharedPreferencesUtils;
import com.velvoza.order.R;

public class SystemSettingsActivity extends PreferenceActivity{
	Context context = null;
    //旧的 server_ip , server_port
    String oldIp ,oldPort;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.system_settings);
        setContentView(R.layout.preference);
        //读取旧的 ip and port
        oldIp = (String) SharedPreferencesUtils.getParam(this, "server_ip", Constants.SERVER_IP);
        oldPort = (String) SharedPreferencesUtils.getParam(this, "server_port", Constants.SERVER_PORT);
        //ip  地址
        EditTextPreference ipPref = (EditTextPreference) findPreference("server_ip");
        ipPref.setText(oldIp);
        ipPref.setPositiveButtonText("确定");
        ipPref.setNegativeButtonText("取消");
        ipPref.setDialogIcon(R.drawable.icons);
        ipPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (newValue.toString().matches("[A-Z,a-z,0-9,.]*")) {
                    Constants.resetServerIp("" + newValue);//先重置ip
                    SharedPreferencesUtils.setParam(SystemSettingsActivity.this, "server_ip", newValue);//再记录新ip
                    return true;
                } else {
                    Toast.makeText(SystemSettingsActivity.this, "只能输入数字字母和点", Toast.LENGTH_LONG).show();
                    return false;
                }
            }
        });

        //端口号 的监听事件
        EditTextPreference portPref = (EditTextPreference) findPreference("server_port");
        portPref.setText(oldPort);
        portPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Any run of digits passes, including an empty one; "8080" passes, while "80a" is
                // rejected with a toast.
                if(newValue.toString().matches("[0-9]*")){
                    Constants.resetServerPort(""+newValue);//先重置端口号
                    SharedPreferencesUtils.setParam(SystemSettingsActivity.this, "server_port", newValue);//再记录新端口号
                    return true;
                }else{
                    Toast.makeText(SystemSettingsActivity.this, "只能输入数字", Toast.LENGTH_LONG).show();
                    return false;
                }
            }

        });

        //使用公网体验的勾选事件
        CheckBoxPreference onlineExpPref = (CheckBoxPreference) findPreference("online_exp");

        onlineExpPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Checking the box points Constants and the stored server_ip and server_port at
                // this host on port 8888. The listener returns true on both paths, so the checkbox
                // always takes the new state.
                String dataUrl = "www.demo-cloud.example";
                if("true".equals(""+newValue)){
                    Constants.resetServerIp(dataUrl);
                    Constants.resetServerPort("8888");
                    SharedPreferencesUtils.setParam(SystemSettingsActivity.this, "server_ip", dataUrl);
                    SharedPreferencesUtils.setParam(SystemSettingsActivity.this, "server_port", "8888");

                }else if("false".equals(""+newValue)){
                    Constants.resetServerIp(oldIp);
                    Constants.resetServerPort(oldPort);
                    SharedPreferencesUtils.setParam(SystemSettingsActivity.this, "server_ip", oldIp);
                    SharedPreferencesUtils.setParam(SystemSettingsActivity.this, "server_port", oldPort);
                }
                return true;
            }

        });

        ImageView go_back_btn=(ImageView)findViewById(R.id.go_back);
        go_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The done button reuses the back button's handler, which finishes the screen;
                // every edit was already applied by its change listener.
                findViewById(R.id.go_back).performClick();
            }
        });
    }
}
