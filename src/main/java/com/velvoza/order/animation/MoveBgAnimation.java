/*
 * Slides a view (the tab highlight) from one offset to another. The view stays where the
 * animation ends, so the next call can start from the previous end position.
 */
package com.velvoza.order.animation;

import android.view.View;
import android.view.animation.TranslateAnimation;

public class MoveBgAnimation {

	/**
	 * 移动背景
	 * @param v 要移动的View
	 * @param startX 起始X
	 * @param toX 结束X
	 * @param startY 起始Y
	 * @param toY 结束Y
	 */
	public static void moveFrontBg(View v, int startX, int toX, int startY, int toY) {
		TranslateAnimation anim = new TranslateAnimation(startX, toX, startY, toY);
		anim.setDuration(200);
		anim.setFillAfter(true);
		v.startAnimation(anim);
	}
}
