/*
 * Feeds a list of Bill records to an Android list view, one row per bill, showing its number,
 * table, creation time, updating employee and status. The caller owns the list and can swap it
 * with setBills or append to it with addBill. Neither method notifies the view, so the caller has
 * to do that afterwards. getView reuses rows through a ViewHolder kept in each row's tag, and
 * colours the status text by which group of status strings it belongs to. The current page number
 * is only stored here for callers to read back.
 */
package com.velvoza.order.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvoza.core.vo.Bill;
import com.velvoza.order.R;

import java.util.List;

public class BillAdapter extends BaseAdapter {

	private Context context;
	List<Bill> bills;
	/**
	 * Starts at 1; nothing in this class reads or changes it except its getter and setter.
	 */
	private int currentPage = 1;

	public BillAdapter(Context context, List<Bill> bills) {
		this.context = context;
		this.bills = bills;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	@Override
	public int getCount() {
		return bills != null ? bills.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// A null or empty list, or any position outside 0..size-1, yields null instead of
		// throwing.
		return bills != null && bills.size() > 0 && position >= 0
				&& position < bills.size() ? bills.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.v("MyListViewBase", "getView " + position + " " + convertView);
		ViewHolder holder = null;
		// A new row is inflated only when the list has none to recycle; the holder caches the five
		// views so later binds skip findViewById.
		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(
					R.layout.bill_item, null);

			holder = new ViewHolder();

			holder.billNo = (TextView) convertView
					.findViewById(R.id.billNo_textView);

			holder.tabNo = (TextView) convertView
					.findViewById(R.id.tabNo_textView);

			holder.createTime = (TextView) convertView
					.findViewById(R.id.createTime_textView);

			holder.updateEmployee = (TextView) convertView
					.findViewById(R.id.updateEmployee_textView);

			holder.billStatus = (TextView) convertView
					.findViewById(R.id.billStatus_textView);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.billNo.setText(this.bills.get(position).getBillNo());
		holder.tabNo.setText(this.bills.get(position).getTabNo());
		holder.createTime.setText(this.bills.get(position).getCreateTime());
		holder.updateEmployee.setText(this.bills.get(position)
				.getUpdateEmployee());
		holder.billStatus.setText(this.bills.get(position).getBillStatus());
		
		String status = this.bills.get(position).getBillStatus();
		// Three disjoint groups of status strings map to the bill_over, bill_ordered and
		// bill_notordered colours, so at most one of these branches runs per row.
		if (status.equals("已结账") || status.equals("撤单") || status.equals("已并台")) {
			holder.billStatus.setTextColor(context.getResources().getColor(R.color.bill_over));
		}
		if (status.equals("已下单") || status.equals("反结账") || status.equals("部分下单")) {
			holder.billStatus.setTextColor(context.getResources().getColor(R.color.bill_ordered));
		}
		if (status.equals("未下单")) {
			holder.billStatus.setTextColor(context.getResources().getColor(R.color.bill_notordered));
		}
		return convertView;
	}

	public final class ViewHolder {

		public TextView billNo;
		public TextView tabNo;
		public TextView createTime;
		public TextView updateEmployee;
		public TextView billStatus;

	}

	public List<Bill> getBills() {
		return bills;
	}

	public void setBills(List<Bill> bills) {
		this.bills = bills;
	}
	
	public void addBill(Bill bill){
		// Appends straight to the caller's list, so that list must be non-null and modifiable.
		this.bills.add(bill);
	}
}
