/*
 * Row view cache used by TuicaiAdapter; the table adapters use their own nested holders.
 */
package com.velvoza.order.adapter;

import android.widget.RadioButton;
import android.widget.TextView;

class ViewHolder {

	TextView reasonName;

	RadioButton radioButton;

}
