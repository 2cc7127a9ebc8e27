/*
 * Root container of the bill detail layout (bill_detail @id/CustomBillDetail). It reports every
 * size change to its listener, so the screen can tell when the soft keyboard shows (height
 * shrinks) or hides.
 */
package com.velvoza.order.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CustomBillDetail extends LinearLayout {

	private BilDetailListener listener;

	public CustomBillDetail(Context context) {
		super(context);
	}

	public CustomBillDetail(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBillDetailListner(BilDetailListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (listener != null) {
			listener.onChangeSize(w, h, oldw, oldh);
		}
	}

	/**
	 * 尺寸变化监听
	 */
	public interface BilDetailListener {
		void onChangeSize(int w, int h, int oldw, int oldh);
	}
}
