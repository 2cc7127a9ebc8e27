/*
 * List of the bill screen (bill_main @id/list); a plain ListView.
 */
package com.velvoza.order.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class CustomizedListView extends ListView {

	public CustomizedListView(Context context) {
		super(context);
	}

	public CustomizedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
