/*
 * Left list of the set-dish dialogs (dishsetreplace @id/replace_left_list_view); a plain ListView.
 */
package com.velvoza.order.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MenuListView extends ListView {

	public MenuListView(Context context) {
		super(context);
	}

	public MenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
