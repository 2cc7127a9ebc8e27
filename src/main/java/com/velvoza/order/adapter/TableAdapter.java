/*
 * Binds a list of Table records to the rows of a ListView hosted by TableActivity. Each row is
 * filled from a ViewHolder cached in the row's tag and styled by order status through
 * chooseTableIcon. Every getView call also installs the list's item-click listener. That listener
 * sends a tapped table, by its status string, to a TableActivity dialog, to a table-opening call,
 * or to BillDetailActivity with the bill id. The context must be a TableActivity and the parent a
 * ListView, or the casts fail.
 */
package com.velvoza.order.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvoza.core.vo.Table;
import com.velvoza.order.R;
import com.velvoza.order.activity.bill.BillDetailActivity;
import com.velvoza.order.activity.table.TableActivity;

import java.util.List;

public class TableAdapter extends BaseAdapter {

	private Context context;

	/**
	 * Backing list, held by reference and replaced through setTables; while it is null, getCount
	 * reports zero rows.
	 */
	List<Table> tables;

	public TableAdapter(Context context, List<Table> tables) {
		this.context = context;
		this.tables = tables;
	}

	public int getCount() {
		if (tables != null) {
			return tables.size();
		} else {
			return 0;
		}
	}

	public Object getItem(int position) {
		return tables.get(position);
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The cast assumes a ListView parent; the listener below is set again on every getView
		// call, each time replacing the previous one, and it always reads the current tables
		// field.
		ListView listView = (ListView) parent;
		// 给lsitView绑定一个item被点击的事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {

				// position1 is the tapped row's index supplied by the ListView, not the position
				// captured by this getView call, so one listener serves every row.
				Table table = tables.get(position1);
				// "已预定" only shows an alert, "已结账" offers the clean-table dialog, "空闲" opens the
				// table with the "opentable" action, and "已下单" or "未下单" open the bill screen; any
				// other status, including null, does nothing.
				if ("已预定".equals(table.getOrderStatus())) {
					((TableActivity) context).showAlertDialog("餐台已经预定，无法开台", "提示");
				} else if ("已结账".equals(table.getOrderStatus())) {
					((TableActivity) context).showCleanTableDialog(table);
				} else if ("空闲".equals(table.getOrderStatus())) {
					((TableActivity) context).openTable(table, "opentable");
				} else if ("已下单".equals(table.getOrderStatus()) || "未下单".equals(table.getOrderStatus())) {
					// 跳转至账单界面
					Intent i = new Intent(context, BillDetailActivity.class);
					// The bill id is passed under the extra key "id".
					i.putExtra("id", table.getBillId());
					context.startActivity(i);
				}
			}
		});
		// A recycled view is reused only if it carries a holder tag; otherwise a fresh table_list
		// row is inflated, and its child views are looked up once and cached in the tag.
		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			// With a null root, the parent's layout params are not applied to the inflated row.
			convertView = LayoutInflater.from(context).inflate(R.layout.table_list, null);
			holder.no = (TextView) convertView.findViewById(R.id.table_no);
			holder.name = (TextView) convertView.findViewById(R.id.table_name);
			holder.people_count = (TextView) convertView.findViewById(R.id.table_people_count);
			holder.bill_no = (TextView) convertView.findViewById(R.id.table_bill_no);
			holder.table_time = (TextView) convertView.findViewById(R.id.table_time);
			holder.table_status = (TextView) convertView.findViewById(R.id.table_status);
			holder.table_click = (ImageView) convertView.findViewById(R.id.table_status_icon);

			convertView.setTag(holder);

		}

		Table table = tables.get(position);
		holder.no.setText(table.getTabNo());
		holder.name.setText(table.getTabName());
		// Occupancy over capacity, e.g. 3 people at an 8-seat table shows "3/8".
		holder.people_count.setText(table.getPeopleCount() + "/" + table.getSeat());

		// The "单号:" prefix is added only when an order number exists; a null number sets empty
		// text, so a recycled row keeps no stale number.
		holder.bill_no.setText(table.getTableOrderNo() != null ? "单号:" + table.getTableOrderNo() : "");
		holder.table_time.setText(table.getOpenTableTime());
		holder.table_status.setText(table.getOrderStatus());
		// Runs for every row and always sets both the status text colour and the icon, so a
		// recycled row never keeps another table's styling.
		chooseTableIcon(holder, table.getOrderStatus());

		// Tapping the icon toasts the table name, found by searching the icon's direct parent for
		// table_name.
		holder.table_click.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				TextView no = (TextView) ((View) v.getParent()).findViewById(R.id.table_name);
				Toast.makeText(context, no.getText(), Toast.LENGTH_SHORT).show();
			}
		});
		return convertView;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * Holds a row's child views so that a recycled row skips findViewById.
	 */
	public final class ViewHolder {
		public TextView name;
		public TextView no;
		public TextView people_count;
		public TextView bill_no;
		public TextView table_time;
		public TextView table_status;
		public ImageView table_click;
	}

	/**
	 * 
	 * @Description: 根据订餐状态选择不同餐台显示样式
	 * @param holder
	 * @param orderStatus
	 * @return int
	 */
	private int chooseTableIcon(ViewHolder holder, String orderStatus) {
		// Starts from the free style. "未下单", "已下单" and "已结账" get their own icon and colour, while
		// "反结账", "撤单", "已并台", null and any other status stay free. E.g. "已下单" yields the
		// table_ordered drawable with the table_ordered colour.
		int icon = R.drawable.table_free;
		int color = R.color.table_free;
		if ("未下单".equals(orderStatus)) {
			icon = R.drawable.table_unorder;
			color = R.color.table_unorder;
		} else if ("已下单".equals(orderStatus)) {
			icon = R.drawable.table_ordered;
			color = R.color.table_ordered;
		} else if ("已结账".equals(orderStatus)) {
			icon = R.drawable.table_checkouted;
			color = R.color.table_checkouted;
		} else if ("反结账".equals(orderStatus)) {
			// keeps the free style
		} else if ("撤单".equals(orderStatus)) {
			// keeps the free style
		} else if ("已并台".equals(orderStatus)) {
			// keeps the free style
		} else {
			icon = R.drawable.table_free;
			color = R.color.table_free;
		}
		holder.table_status.setTextColor(context.getResources().getColor(color));
		holder.table_click.setImageResource(icon);
		// The icon id is returned, but getView ignores it.
		return icon;
	}

	public long getItemId(int position) {
		// The row position doubles as the item id.
		return position;
	}

	/**
	 * Swaps only the reference; notifyDataSetChanged is needed for the list to redraw.
	 */
	public void setTables(List<Table> tables) {
		this.tables = tables;
	}

	public List<Table> getTables() {
		return this.tables;
	}
}
