/*
 * Password-change form with old, new and confirmation fields. The done button only shows a toast
 * telling the user to change the password on the cloud backend, so nothing typed here is checked
 * or sent. loadData copies the saved USER_NAME and PASSWORD from shared preferences into the
 * fields of the same name. onEditorAction moves focus down the three inputs when Enter is pressed.
 */
package com.velvoza.order.activity.more;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvoza.core.utils.SharedPreferencesUtils;
import com.velvoza.order.R;
import com.velvoza.order.common.BaseActivity;

public class ChangePasswordActivity extends BaseActivity implements TextView.OnEditorActionListener {
  String userName;
  String password;
  EditText old_password;
  EditText new_password;
  EditText confirm_new_password;
  Context context = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.change_password);
    this.initCurrentView();
  }

 @Override
 protected void initCurrentView(){
    super.initCurrentView();
    old_password = (EditText) findViewById(R.id.old_password);
    new_password = (EditText) findViewById(R.id.new_password);
    confirm_new_password = (EditText) findViewById(R.id.confirm_new_password);
    old_password.setOnEditorActionListener(this);
    new_password.setOnEditorActionListener(this);
    confirm_new_password.setOnEditorActionListener(this);

    Button editBTN=(Button)findViewById(R.id.done);
    editBTN.setOnClickListener(new ChangePasswordClickListener());

    ImageView go_back_btn=(ImageView)findViewById(R.id.go_back);
    go_back_btn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

 }

  @Override
  protected void describeView() {
  }

  @Override
  protected void loadData() {
    // Both default to an empty string when nothing is stored.
    String userName = (String) SharedPreferencesUtils.getParam(this, "USER_NAME", "");
    String password = (String) SharedPreferencesUtils.getParam(this, "PASSWORD", "");
    this.userName = userName;
    this.password = password;
  }

  @Override
  protected void reLoadData() {
  }

  @Override
  protected void reDescribeView() {
  }

  class ChangePasswordClickListener implements View.OnClickListener{
      public void onClick(View v) {
          // No request is made; the text in the three inputs is left untouched.
          showToast("请从示例云后台修改密码");
      }
  };
  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    // Only a hardware Enter, which comes with a non-null event, is handled. Soft-keyboard actions
    // arrive with a null event and return false, so they keep their default behaviour. Enter in
    // the confirmation field is consumed without moving focus or submitting anything.
    if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
      if (this.getCurrentFocus().getId() == old_password.getId()) {
        new_password.setFocusable(true);
        new_password.setFocusableInTouchMode(true);
        new_password.requestFocus();
        new_password.requestFocusFromTouch();
      } else if (this.getCurrentFocus().getId() == new_password.getId()) {
        confirm_new_password.setFocusable(true);
        confirm_new_password.setFocusableInTouchMode(true);
        confirm_new_password.requestFocus();
        confirm_new_password.requestFocusFromTouch();
      }
      return true;
    } else
      return false;

  }
}
