/*
 * Lists DishCp items in the set-replacement row layout, showing name, unit count and unit name.
 * The row at currentPosition is painted green and all other rows white. setCurrentPosition updates
 * that index and triggers a redraw through notifyDataSetChanged.
 */
package com.velvoza.order.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvoza.core.vo.DishCp;
import com.velvoza.order.R;

import java.util.ArrayList;

public class DishCpAdapter extends BaseAdapter {

	
	ArrayList<DishCp> datas;
	Context context;
	public DishCpAdapter(ArrayList<DishCp> datas,Context context){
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
		class ViewHolder{
			TextView dishName;
			TextView dishUnitName;
			TextView dishUnitNum;
		}
		ViewHolder viewHolder;
		if(conView==null){
			conView = View.inflate(context, R.layout.replacedssetitem, null);
			viewHolder = new ViewHolder();
			viewHolder.dishName = (TextView) conView.findViewById(R.id.Replace_dsSet_Item);
			viewHolder.dishUnitNum = (TextView) conView.findViewById(R.id.Replace_dsSet_fenshu);
			viewHolder.dishUnitName = (TextView) conView.findViewById(R.id.Replace_dsSet_danwei);
			conView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) conView.getTag();	
		}
		viewHolder.dishName.setText(datas.get(position).getDishesName());
		viewHolder.dishUnitNum.setText(datas.get(position).getUnitNum());
		viewHolder.dishUnitName.setText(datas.get(position).getUnitName());
		// Set on every bind so a recycled view drops any stale highlight.
		if(currentPosition==position){
			conView.setBackgroundColor(context.getResources().getColor(R.color.dishset_replace_green));
		}else{
			conView.setBackgroundColor(context.getResources().getColor(R.color.white));
		}
		return conView;
	}
	/**
	 * An int field defaults to 0, so the first row shows as highlighted until setCurrentPosition
	 * is called.
	 */
	int currentPosition;

	public int getCurrentPosition() {
		return currentPosition;
	}
	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
		notifyDataSetChanged();
	}

	

}
