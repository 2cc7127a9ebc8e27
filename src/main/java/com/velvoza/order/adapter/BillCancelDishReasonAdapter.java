/*
 * Shows cancel-dish reasons as tappable rows in which exactly one reason can be marked selected.
 * The selection lives in each CancelDishReason's own selected flag rather than in this adapter, so
 * the caller reads the choice back from the reasons list. Tapping a row sets its flag, clears
 * every other flag, and calls notifyDataSetChanged so that all rows redraw with the selected or
 * unselected background.
 */
package com.velvoza.order.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvoza.core.vo.CancelDishReason;
import com.velvoza.order.R;

import java.util.List;

public class BillCancelDishReasonAdapter extends BaseAdapter {

	private List<CancelDishReason> reasons;
	private Context context;
	
	private int selectedIndex =  -1 ;

	public List<CancelDishReason> getReasons() {
		return reasons;
	}

	public void setReasons(List<CancelDishReason> reasons) {
		this.reasons = reasons;
	}

	public BillCancelDishReasonAdapter(Context context,
			List<CancelDishReason> reasons) {
		super();
		this.reasons = reasons;
		this.context = context;
	}

	@Override
	public int getCount() {
		return reasons != null ? reasons.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return reasons != null && reasons.size() > 0 && position >= 0
				&& position < reasons.size() ? reasons.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(
					R.layout.bill_canceldish_item, null);

			holder = new ViewHolder();

			holder.reasonName = (TextView) convertView
					.findViewById(R.id.bill_canceldish_item_name);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Declared final so the click listener below can capture the reason bound to this row.
		final CancelDishReason cdr = this.reasons.get(position);
		holder.reasonName.setText(cdr.getName());

		if (cdr.isSelected()) {
			holder.reasonName.setBackgroundColor(context.getResources()
					.getColor(R.color.bill_detail_serviceInfo_bg));
		} else {
			holder.reasonName.setBackgroundColor(context.getResources()
					.getColor(R.color.bill_detail_red));
		}

		// The listener is replaced on every bind, so a recycled row always acts on the reason it
		// shows now, not the one it showed before.
		holder.reasonName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cdr.setSelected(true);
				for (CancelDishReason reason : reasons) {
					// Compared by reference, so only the tapped object keeps its flag.
					if (reason != cdr) {
						reason.setSelected(false);
					}
				}
				BillCancelDishReasonAdapter.this.notifyDataSetChanged();
			}
		});
		return convertView;
	}

	public final class ViewHolder {

		public TextView reasonName;

	}
}
