/*
 * Backs a single-choice list of cancel-dish reasons, with one row per CancelDishReason showing its
 * name and a radio button, and uses the package-level ViewHolder. The selection lives in states,
 * keyed by row position as a string, not in the recycled radio buttons. A radio click clears every
 * entry, records the clicked row and redraws all rows.
 */
package com.velvoza.order.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velvoza.core.vo.CancelDishReason;
import com.velvoza.order.R;
import com.velvoza.order.activity.bill.BillDetailActivity;

import java.util.HashMap;
import java.util.List;

public class TuicaiAdapter extends BaseAdapter {

	private List<CancelDishReason> reasons;
	private Context context;
	/**
	 * Maps a position string to its checked flag; entries are created lazily as rows are bound.
	 */
	HashMap<String, Boolean> states = new HashMap<String, Boolean>();

	public TuicaiAdapter(Context context, List<CancelDishReason> reasons) {

		this.reasons = reasons;
		this.context = context;
	}

	public List<CancelDishReason> getReasons() {
		return reasons;
	}

	public void setReasons(List<CancelDishReason> reasons) {
		this.reasons = reasons;
	}

	public int getCount() {
		if (reasons != null) {
			return reasons.size();
		} else {
			return 0;
		}
	}

	public Object getItem(int position) {

		// Returns null instead of throwing for an empty list or an out-of-range position.
		if ((reasons != null) && (reasons.size() > 0) && (position >= 0) && (position < reasons.size())) {

			return reasons.get(position);
		}
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.dialogview_item, null);
			holder = new ViewHolder();
			holder.reasonName = (TextView) convertView.findViewById(R.id.dialogview_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Looked up on every bind rather than taken from the holder, then stored into it.
		final RadioButton radioBut = (RadioButton) convertView.findViewById(R.id.dialogview_radio_btn);
		holder.radioButton = radioBut;
		final CancelDishReason item = reasons.get(position);

		holder.reasonName.setText(item.getName());

		holder.radioButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				for (String key : states.keySet()) {
					states.put(key, false);
				}
				// Stores the button's state after the click, hands the reason to the bill screen
				// that sends it, then rebinds every row so that only this position can show as
				// checked.
				states.put(String.valueOf(position), radioBut.isChecked());
				((BillDetailActivity) context).setReasonsId(item.getReaId());
				TuicaiAdapter.this.notifyDataSetChanged();
			}
		});

		boolean res = false;
		// A row bound for the first time starts unchecked, except row 0, which starts checked; a
		// reason picked before is left as it is.
		if (states.get(String.valueOf(position)) == null) {
			// first item is selected by default
			res = position == 0;
			states.put(String.valueOf(position), res);
		} else if (states.get(String.valueOf(position)) == false) {
			states.put(String.valueOf(position), false);
		} else {
			res = true;
		}
		// The checked state is always reapplied from states, so a recycled button never shows
		// another row's selection.
		holder.radioButton.setChecked(res);
		return convertView;
	}

}
