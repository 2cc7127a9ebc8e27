/*
 * Shows the dishes of a set menu, with each row giving the name, unit count and unit name, and
 * marks one chosen row. setFocusPosition stores the chosen index and redraws the list. getView
 * then paints that row in the replacement green and every other row white. The starting value, -1,
 * highlights nothing.
 */
package com.velvoza.order.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvoza.core.vo.Dish;
import com.velvoza.order.R;

import java.util.ArrayList;

public class DishSetDishesAdapter extends BaseAdapter {

	private int focusPosition = -1;

	ArrayList<Dish> datas;
	Context context;

	public DishSetDishesAdapter(ArrayList<Dish> datas, Context context) {
		this.datas = datas;
		this.context = context;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View conView, ViewGroup parent) {
		class ViewHolder {
			TextView dishName;
			TextView dishUnitNum;
			TextView dishUnitName;
		}
		ViewHolder viewHolder;
		// Recycled views always come from this adapter, so their tag is always this local
		// ViewHolder.
		if (conView == null) {
			conView = View.inflate(context, R.layout.replacedssetitem, null);
			viewHolder = new ViewHolder();
			viewHolder.dishName = (TextView) conView
					.findViewById(R.id.Replace_dsSet_Item);
			viewHolder.dishUnitNum = (TextView) conView
					.findViewById(R.id.Replace_dsSet_fenshu);
			viewHolder.dishUnitName = (TextView) conView
					.findViewById(R.id.Replace_dsSet_danwei);
			conView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) conView.getTag();
		}
		viewHolder.dishName.setText(datas.get(position).getDishesName());
		viewHolder.dishUnitNum.setText(String.valueOf((datas.get(position)
				.getDsUnitNum())));
		viewHolder.dishUnitName.setText(datas.get(position).getDishesUnitName());

		// The background is set on every bind so a recycled view never keeps the previous row's
		// highlight.
		if (focusPosition == position) {
			conView.setBackgroundColor(context.getResources().getColor(
					R.color.dishset_replace_green));
		} else {
			conView.setBackgroundColor(context.getResources().getColor(
					R.color.white));
		}

		return conView;
	}

	public int getFocusPosition() {
		return focusPosition;
	}

	public void setFocusPosition(int focusPosition) {
		this.focusPosition = focusPosition;
		notifyDataSetChanged();
	}

}
