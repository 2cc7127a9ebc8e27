/*
 * Lists the dishes of one bill, each row with the dish name, unit price, quantity and a line
 * subtotal. The bill decides the pricing mode. When its isSpecialPrice flag is "1" and the dish's
 * real unit price differs from its list price, the list price is struck through and the real
 * price is shown after a slash. In that case the subtotal uses the real price. Otherwise only the
 * list price shows, and the subtotal uses it.
 */
package com.velvoza.order.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvoza.core.vo.Bill;
import com.velvoza.core.vo.Dish;
import com.velvoza.order.R;

import java.math.BigDecimal;
import java.util.List;

public class BillShowAdapter extends BaseAdapter {

	private List<Dish> dishes;
	private Context context;
	private Bill bill;

	public BillShowAdapter(Context context, List<Dish> dishes, Bill bill) {
		this.context = context;
		this.dishes = dishes;	
		this.bill = bill;
	}

	@Override
	public int getCount() {
		return dishes != null ? dishes.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return dishes != null && dishes.size() > 0 && position >= 0
				&& position < dishes.size() ? dishes.get(position) : null;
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
					R.layout.bill_show_item, null);

			holder = new ViewHolder();

			holder.dishName = (TextView) convertView
					.findViewById(R.id.dishname);

			holder.dishPrice = (TextView) convertView
					.findViewById(R.id.danjia);

			holder.dishNum = (TextView) convertView
					.findViewById(R.id.shuliang);
			
			holder.xiaoji = (TextView) convertView
					.findViewById(R.id.xiaoji);

			holder.realjia = (TextView) convertView
					.findViewById(R.id.realjia);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Guards the bind, so a position past the end of the list leaves the recycled row as it
		// was instead of throwing.
		if(dishes != null && dishes.size() > position){
			Dish dish = dishes.get(position);
			
			holder.dishName.setText(dish.getDishesName());
			if (dish.getRealUnitPrice().compareTo(dish.getPrice()) != 0
					&&  "1".equals(bill.getIsSpecialPrice())) {//有特价信息哦
				holder.dishPrice.setText(String.valueOf(dish.getPrice()));// 原价
				holder.dishPrice.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG);// 加删除线
				holder.realjia.setVisibility(View.VISIBLE);// 显示特价信息
				holder.realjia.setText("/"+dish.getRealUnitPrice());// 特价

				// Rounded half-up to two places: a real unit price of 10 with quantity 3 gives
				// "30.00".
				holder.xiaoji.setText(String.valueOf((dish.getRealUnitPrice())
						.multiply(BigDecimal.valueOf(dish.getUnitNum())).setScale(2,
								BigDecimal.ROUND_HALF_UP)));//特价
			} else {
				holder.dishPrice.setText(String.valueOf(dish.getPrice()));// 设置菜品价格

				// A recycled row may still carry the strike-through and the visible special price
				// from an earlier dish, so the strike-through flag is cleared and that view is hidden.
				holder.dishPrice.setPaintFlags(holder.dishPrice.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);// 去除删除线
				holder.realjia.setVisibility(View.GONE);// 隐藏特价
				// Same rounding on the list price: 12.5 times a quantity of 3 gives "37.50".
				holder.xiaoji.setText(String.valueOf(dish.getPrice().multiply(
						BigDecimal.valueOf(dish.getUnitNum())).setScale(2,
						BigDecimal.ROUND_HALF_UP)));
			}
			
			holder.dishNum.setText(String.valueOf(dish.getUnitNum()));
			
		}
		return convertView;
	}

	public final class ViewHolder {

		public TextView dishName;
		public TextView dishPrice;
		public TextView dishNum;
		public TextView xiaoji;
		public TextView realjia;
	}
}
