/*
 * Plays a split-open animation of two images and then hands over to the login screen. onCreate
 * first records in shared preferences that the guide has been seen, then starts both slides, then
 * schedules the switch to LoginActivity on the same 1500 ms timer as the shorter slide.
 */
package com.velvoza.order.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.velvoza.order.R;
import com.velvoza.order.activity.login.LoginActivity;

public class GuideTransition extends Activity {
	
	private ImageView left;
	private ImageView right;
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_transition);
		setIsSkipGuide();
		left = (ImageView) this.findViewById(R.id.imageLeft);
		right = (ImageView) this.findViewById(R.id.imageRight);
		AnimationSet leftSet = new AnimationSet(true);
		// The deltas are relative to the view itself, so the left image moves left by its own full
		// width with no vertical movement; setFillAfter keeps it there instead of snapping back.
		TranslateAnimation leftAS = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0.0f,
				Animation.RELATIVE_TO_SELF,-1.0f,Animation.RELATIVE_TO_SELF,0.0f,
				Animation.RELATIVE_TO_SELF,0.0f);
		leftAS.setDuration(2000);
		leftSet.addAnimation(leftAS);
		leftSet.setFillAfter(true);
		left.startAnimation(leftSet);
		
		AnimationSet rightSet = new AnimationSet(true);
		TranslateAnimation rightAS = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0.0f,
				Animation.RELATIVE_TO_SELF,1.0f,Animation.RELATIVE_TO_SELF,0.0f,
				Animation.RELATIVE_TO_SELF,0.0f);
		rightAS.setDuration(1500);
		rightSet.addAnimation(rightAS);
		rightSet.setFillAfter(true);
		right.startAnimation(rightSet);
		
		// Fires at 1500 ms, when the right slide has ended but the left one has run only three
		// quarters of its 2000 ms; finish() removes this screen so Back does not return to it.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				Intent intent = new Intent(GuideTransition.this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
		}, 1500);
		
	}
	/**
	 * 用来标记用户跳过或已经浏览过引导页面
	 */
	protected void setIsSkipGuide() {
		// commit() writes synchronously, so the flag is stored before onCreate goes on to the
		// animations.
		SharedPreferences.Editor editor = getSharedPreferences("share_date", MODE_PRIVATE).edit();
		editor.putString("GUIDED", "true");
		editor.commit();
	}
}
