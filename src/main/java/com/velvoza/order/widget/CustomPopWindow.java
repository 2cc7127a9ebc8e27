/*
 * Popup window type of the settle screen; it adds nothing to PopupWindow.
 */
package com.velvoza.order.widget;

import android.widget.PopupWindow;

public class CustomPopWindow extends PopupWindow {
}
