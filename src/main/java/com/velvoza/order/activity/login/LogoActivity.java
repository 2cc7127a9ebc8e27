/*
 * Splash screen: initCurrentView fades in the logo and posts a task to the main thread. About 2000
 * ms later that task opens LoginActivity if the guide was completed, or GuideTransition if not. It
 * then finishes this screen so Back cannot return to it.
 */
package com.velvoza.order.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.velvoza.core.utils.SharedPreferencesUtils;
import com.velvoza.order.R;
import com.velvoza.order.activity.GuideTransition;
import com.velvoza.order.common.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class LogoActivity extends BaseActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.logo);
    initCurrentView();
  }

  @Override
  protected void describeView() {
  }

  @Override
  protected void loadData() {
  }

  @Override
  protected void reDescribeView() {
  }

  @Override
  protected void reLoadData() {
  }


  /**
   * 初始化控件
   */
  @Override
  protected void initCurrentView(){
    super.initCurrentView();
    // 启动Logo移动动画
    Animation alphaActionM = AnimationUtils.loadAnimation(this, R.anim.logo_alpha);
    findViewById(R.id.logoLayout).startAnimation(alphaActionM);

    new Handler().postDelayed(new Runnable() {
       public void run() {
           Intent intent = new Intent(LogoActivity.this, isSkipGuide() ? LoginActivity.class : GuideTransition.class);
           startActivity(intent);
           LogoActivity.this.finish();
       }
      }, 2000);

    // Turns off the analytics library's automatic per-activity duration tracking.
    MobclickAgent.openActivityDurationTrack(false);
  }

  /**
   * 是否已完成启动向导
   */
  protected boolean isSkipGuide(){
    // True only when the GUIDED preference is exactly "true"; on a first launch the default ""
    // makes it false, so the guide is shown.
    return ((String) SharedPreferencesUtils.getParam(LogoActivity.this, "GUIDED", "")).equals("true");
  }
}
