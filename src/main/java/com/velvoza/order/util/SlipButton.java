/*
 * On/off switch used for the auto-login option (login @id/splitbutton). A click toggles it. The
 * public field isChecked and isChecked() always hold the same value. It draws a rounded track,
 * green when on and grey when off, with a white knob on the right or left.
 */
package com.velvoza.order.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class SlipButton extends View {

	// 是否选中
	public boolean isChecked;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public SlipButton(Context context) {
		super(context);
		setClickable(true);
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setCheck(boolean isChecked) {
		this.isChecked = isChecked;
		invalidate();
	}

	@Override
	public boolean performClick() {
		setCheck(!isChecked);
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// wrap_content 时默认 60dp x 30dp
		float density = getResources().getDisplayMetrics().density;
		int w = resolveSize((int) (60 * density), widthMeasureSpec);
		int h = resolveSize((int) (30 * density), heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float w = getWidth();
		float h = getHeight();
		float r = h / 2;

		// 底色
		paint.setColor(isChecked ? Color.rgb(76, 175, 80) : Color.rgb(189, 189, 189));
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, r, r, paint);

		// 滑块
		float pad = h / 10;
		float knob = h - 2 * pad;
		float left = isChecked ? w - pad - knob : pad;
		paint.setColor(Color.WHITE);
		rect.set(left, pad, left + knob, pad + knob);
		canvas.drawRoundRect(rect, knob / 2, knob / 2, paint);
	}
}
