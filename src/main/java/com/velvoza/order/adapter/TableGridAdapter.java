/*
 * Grid counterpart of the table list: binds Table records to table_grid_item cells of a GridView
 * in TableActivity and styles each cell by order status. For "未知" tables, it then overrides the
 * status text and icon based on the lock, expire and warn flags. Each getView call installs the
 * grid's item-click listener, which routes a cell by status to TableActivity or
 * BillDetailActivity. A tap on the icon is forwarded to that listener through performItemClick,
 * and a long press toasts the cell's label. The context must be a TableActivity and the parent a
 * GridView for the casts to hold.
 */
package com.velvoza.order.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvoza.core.vo.Table;
import com.velvoza.order.R;
import com.velvoza.order.activity.bill.BillDetailActivity;
import com.velvoza.order.activity.table.TableActivity;

import java.util.List;

public class TableGridAdapter extends BaseAdapter {

	Context context;

	List<Table> tables;

	public TableGridAdapter(Context context, List<Table> tables) {
		this.context = context;
		this.tables = tables;
	}

	public int getCount() {
		if (tables != null) {
			return tables.size();
		}
		return 0;
	}

	public Object getItem(int position) {
		return tables.get(position);
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Assumes a GridView parent; the listener is replaced on every getView call and always
		// reads the current tables field.
		GridView gridView = (GridView) parent;
		// 给GrideView绑定一个item被点击的事件
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
				Table table = tables.get(position1);
				// Beyond the list adapter's cases, "部分下单" and "反结账" also open the bill screen. An
				// "未知" table opens only when both its lock flag and expire flag are "0". Any other
				// status or flag combination does nothing.
				if ("已预定".equals(table.getOrderStatus())) {
					((TableActivity) context).showAlertDialog("餐台已经预定，无法开台", "提示");
				} else if ("已结账".equals(table.getOrderStatus())) {
					((TableActivity) context).showCleanTableDialog(table);
				} else if ("空闲".equals(table.getOrderStatus())) {
					((TableActivity) context).openTable(table, "opentable");
				} else if ("已下单".equals(table.getOrderStatus()) || "未下单".equals(table.getOrderStatus())|| "部分下单".equals(table.getOrderStatus())) {
					// 跳转至账单界面
					Intent i = new Intent(context, BillDetailActivity.class);
					i.putExtra("id", table.getBillId());
					context.startActivity(i);
				} else if ("反结账".equals(table.getOrderStatus())) {
					// 跳转至账单界面
					Intent i = new Intent(context, BillDetailActivity.class);
					i.putExtra("id", table.getBillId());
					context.startActivity(i);
				} else if ("未知".equals(table.getOrderStatus()) && "0".equals(table.getIsAtOrderLockTime()) && "0".equals(table.getIsAtOrderExpireTime())) {
					((TableActivity) context).openTable(table, "opentable");
				}

			}
		});
		// Reuses a recycled cell only if it carries a holder tag; otherwise it inflates a new cell
		// and caches its child views.
		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.table_grid_item, null);
			holder.no = (TextView) convertView.findViewById(R.id.table_no);
			holder.people_count = (TextView) convertView.findViewById(R.id.table_people_count);

			holder.table_time = (TextView) convertView.findViewById(R.id.table_time);
			holder.table_status = (TextView) convertView.findViewById(R.id.table_status);
			holder.table_click = (ImageView) convertView.findViewById(R.id.table_status_icon);
			convertView.setTag(holder);

		}

		Table table = tables.get(position);
		// In this cell the no field shows the table name, not the number; the long-press toast
		// reads it back.
		holder.no.setText(table.getTabName());
		// Occupancy over seats, e.g. 2 people at a 6-seat table shows "2/6".
		holder.people_count.setText(table.getPeopleCount() + "/" + table.getSeat());
		holder.table_time.setText(table.getOpenTableTime());
		holder.table_status.setText(table.getOrderStatus());
		// Must run before the "未知" block, which overwrites the text and icon set here; the free
		// colour chosen here for "未知" is kept.
		chooseTableIcon(holder, table.getOrderStatus());
		// An "未知" table normally shows as "空闲". With lock "0", expire "1" gives "保留中", or else
		// warn "1" gives "预警中". A lock flag other than "0" gives "锁定中". All three use
		// table_preorder. Expire is checked before warn, so a table with both flags at "1" shows
		// "保留中".
		if (table.getOrderStatus().equals("未知")) {
			holder.table_status.setText("空闲");
			holder.table_click.setImageResource(R.drawable.table_free);
			if (table.getIsAtOrderLockTime().equals("0")) {
				if (table.getIsAtOrderExpireTime().equals("1")) {
					holder.table_status.setText("保留中");
					holder.table_click.setImageResource(R.drawable.table_preorder);
				} else if (table.getIsAtOrderWarnTime().equals("1")) {
					holder.table_status.setText("预警中");
					holder.table_click.setImageResource(R.drawable.table_preorder);
				}
			} else {
				holder.table_status.setText("锁定中");
				holder.table_click.setImageResource(R.drawable.table_preorder);
			}
		}

		// Captured as final so the icon's handler can pass the whole cell to performItemClick.
		final View itemView = convertView;
		holder.table_click.setOnClickListener(new View.OnClickListener() {

			// Treats the icon's grandparent as the GridView and fires an item click there, so an
			// icon tap follows the same status routing as a tap on the cell; the icon's view id is
			// passed as the item id.
			public void onClick(View v) {

				((GridView) v.getParent().getParent()).performItemClick(itemView, position, v.getId());

			}
		});
		holder.table_click.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				// Reads table_no from the icon's parent; in this cell that view holds the table
				// name.
				TextView no = (TextView) ((View) v.getParent()).findViewById(R.id.table_no);
				Toast.makeText(context, no.getText(), Toast.LENGTH_SHORT).show();
				// Returning false leaves the long press unhandled, so the icon's click also fires
				// on release and the item routing runs after the toast.
				return false;
			}
		});
		return convertView;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * Holds a grid cell's child views so that a recycled cell skips findViewById.
	 */
	public final class ViewHolder {
		public TextView no;
		public TextView people_count;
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
		// Like the list version, except that "反结账" takes the not-ordered style and "部分下单" the
		// ordered style; "撤单", "已并台", "未知", null and any other status stay free.
		int icon = R.drawable.table_free;
		int color = R.color.table_free;
		if ("未下单".equals(orderStatus) || "反结账".equals(orderStatus)) {
			icon = R.drawable.table_unorder;
			color = R.color.table_unorder;
		} else if ("已下单".equals(orderStatus)) {
			icon = R.drawable.table_ordered;
			color = R.color.table_ordered;
		} else if ("已结账".equals(orderStatus)) {
			icon = R.drawable.table_checkouted;
			color = R.color.table_checkouted;
		} else if ("撤单".equals(orderStatus)) {
			// keeps the free style
		} else if ("已并台".equals(orderStatus)) {
			// keeps the free style
		} else if ("部分下单".equals(orderStatus)) {
			icon = R.drawable.table_ordered;
			color = R.color.table_ordered;
		} else {
			icon = R.drawable.table_free;
			color = R.color.table_free;
		}
		holder.table_status.setTextColor(context.getResources().getColor(color));
		holder.table_click.setImageResource(icon);
		return icon;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Swaps only the reference; notifyDataSetChanged is needed for the grid to redraw.
	 */
	public void setTables(List<Table> tables) {
		this.tables = tables;
	}

	public List<Table> getTables() {
		return this.tables;
	}

}
