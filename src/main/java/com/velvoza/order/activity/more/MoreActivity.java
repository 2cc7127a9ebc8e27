/*
 * The More menu. Each button in initCurrentView shows a toast, opens another screen (system
 * settings, about, table reservation), starts a version update, re-syncs dish data or logs out.
 * synchronizeDish shows the loading view, downloads categories and dishes on a worker thread and
 * reports the outcome through handler, which closes the loading view again. loadData fetches the
 * logged-in user's name, and describeView shows it together with the installed version.
 */
package com.velvoza.order.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.velvoza.core.common.Constants;
import com.velvoza.core.service.DishService;
import com.velvoza.core.service.UserService;
import com.velvoza.core.utils.SharedPreferencesUtils;
import com.velvoza.order.R;
import com.velvoza.order.activity.login.LoginActivity;
import com.velvoza.order.activity.table.TableReserveActivity;
import com.velvoza.order.common.BaseActivity;
import com.velvoza.order.util.UpdateVersionHelper;

/**
 * @des 全局设置
 */
public class MoreActivity extends BaseActivity {

  private int currentPosition;
  Button btn_update_version;
  TextView tv_current_user;
  String userName = "";

  /**
   * Built while the activity is constructed on the main thread, so handleMessage runs on the UI
   * thread and may touch views. A what of 1 means success and any other value means failure; both
   * close the loading view opened by synchronizeDish.
   */
  protected Handler handler = new Handler(){
    public void handleMessage(Message msg) {
      if (msg.what == 1){
        Toast.makeText(MoreActivity.this, "菜谱更新完成", Toast.LENGTH_SHORT).show();
      }else {
        Toast.makeText(MoreActivity.this, "菜谱更新失败,请在更多中重新更新!", Toast.LENGTH_SHORT).show();
      }
      dismissLoadingView();
    };
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.more_main);
    initCurrentView();
  }

  @Override
  protected void initCurrentView() {
    super.initCurrentView();
    Button btn_change_password = (Button) findViewById(R.id.btn_change_password);
    btn_change_password.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // Passwords are not changed in the app; this button only shows the hint.
        showToast("请去云端修改密码");
      }
    });
    Button btn_system_settings = (Button) findViewById(R.id.btn_system_settings);
    btn_system_settings.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        Intent intent = new Intent(MoreActivity.this, SystemSettingsActivity.class);
        startActivity(intent);
      }
    });
    Button btn_about_us = (Button) findViewById(R.id.btn_about_us);
    btn_about_us.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        Intent intent = new Intent(MoreActivity.this, AboutUsActivity.class);
        startActivity(intent);
      }
    });
    Button btn_update_dish = (Button) findViewById(R.id.btn_update_dish);
    btn_update_dish.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
          synchronizeDish();
      }
    });
      btn_update_version = (Button)findViewById(R.id.btn_update_version);
    btn_update_version.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
          new UpdateVersionHelper(MoreActivity.this).startProcess();

      }
    });
    Button btn_logout = (Button) findViewById(R.id.btn_logout);
    btn_logout.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {

          // Logs out first, then passes command "logout", which keeps LoginActivity from logging
          // in again with the saved settings. Finishing removes this menu from the back stack.
          UserService.logout(MoreActivity.this);
          Intent intent = new Intent(MoreActivity.this,
                  LoginActivity.class);
          intent.putExtra("command", "logout");
          startActivity(intent);
          finish();
      }
    });
      tv_current_user = (TextView)findViewById(R.id.tv_current_user);
      Button btn_reserve_table = (Button)findViewById(R.id.btn_reserve_table);
      btn_reserve_table.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              Intent intent = new Intent(MoreActivity.this,
                      TableReserveActivity.class);
              startActivity(intent);
          }
      });

  }

    public void synchronizeDish(){
        showLoadingView();
        // 启动异步任务
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    // Categories are synced before dishes. The first exception skips the rest, is
                    // printed and sends message 2. The finally block then marks dish data as
                    // initialised and records the current server IP whether or not the sync
                    // succeeded.
                    DishService.synchronizeDishCategary(MoreActivity.this);
                    DishService.synchronizeDish(MoreActivity.this);
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(2);
                } finally{
                    // 同步菜谱之后的数据需要根据IP、端口区分
                    SharedPreferencesUtils.setParam(MoreActivity.this, "isInitDishInfo", true);
                    SharedPreferencesUtils.setParam(MoreActivity.this, "dishInfoServerIp", Constants.SERVER_IP);
                }
            }
        });
        // The network work runs on its own thread, at maximum priority, so it stays off the UI
        // thread.
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
    }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  protected void loadData() {
    // Expects UserService to hold an employee for this session; its login name is shown by
    // describeView.
    userName = UserService.getEmployee(this).getLoginUsername();
  }

  @Override
  protected void describeView() {
      tv_current_user.setText("当前登录："+userName);
      // Appends the installed version name to the label the button already has.
      btn_update_version.setText(btn_update_version.getText()+"    (当前版本:"+UpdateVersionHelper.getVersionName(this)+")");
  }

  @Override
  protected void reLoadData() {
  }

  @Override
  protected void reDescribeView() {
  }

}
