/*
 * Lists the dishes of a bill that can still be ordered, each row with the name, a remark line, the
 * quantity and a price. The remark joins the dish's taste names and avoid-food names with no
 * separator, skipping either one when it is null or empty. The list price is shown when the bill
 * has no special price, or when the real unit price matches the list price. Otherwise the remark
 * line is overwritten with the struck-through list price, and the price view shows the real unit
 * price.
 */
package com.velvoza.order.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvoza.core.vo.Bill;
import com.velvoza.core.vo.Dish;
import com.velvoza.order.R;

import java.util.List;

/**
 * 可下单菜品适配器
 *
 */
public class BillXiaDanDishesAdapter extends BaseAdapter {

	private List<Dish> dishes;
	private Context context;
	private Bill bill;

	public List<Dish> getDishes() {
		return dishes;
	}

	public void setDishes(List<Dish> dishes) {
		this.dishes = dishes;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
	
	public BillXiaDanDishesAdapter(Context context, List<Dish> dishes, Bill bill) {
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
		Log.v("MyListViewBase", "getView " + position + " " + convertView);
		ViewHolder holder = null;
		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(
					R.layout.bill_xiadan_list_item, null);

			holder = new ViewHolder();

			holder.dishName = (TextView) convertView
					.findViewById(R.id.bill_xiadan_list_item_dishName);
			holder.dishBeiZhu = (TextView) convertView
					.findViewById(R.id.bill_xiadan_list_item_dishBeiZhu);
			holder.dishNum = (TextView) convertView
					.findViewById(R.id.bill_xiadan_list_item_dishNum);

			holder.dishPrice = (TextView) convertView
					.findViewById(R.id.bill_xiadan_list_item_dish_price);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// There is no bounds check here, unlike getItem, so the position must be valid.
		Dish dish = dishes.get(position);
		holder.dishName.setText(dish.getDishesName());
		
		String beizhu = "";
		if (dish.getTasteNameArray() != null && !dish.getTasteNameArray().equals("")) {
			beizhu += dish.getTasteNameArray();
		}
		
		if (dish.getAvoidfoodNameArray() != null && !dish.getAvoidfoodNameArray().equals("")) {
			beizhu += dish.getAvoidfoodNameArray();
		}
		
		holder.dishBeiZhu.setText(beizhu);//菜品口味信息
		
		// A quantity of 3 is rendered as "X 3".
		holder.dishNum.setText("X " + String.valueOf(dish.getUnitNum()));
		
		
		if (dish.getRealUnitPrice().compareTo(dish.getPrice()) == 0
				|| bill.getIsSpecialPrice().equals("1") == false) {// 没有特价信息哦
			// A price whose text has no decimal point gets ".0" appended, so 12 shows as "12.0"
			// while 12.5 stays "12.5".
			holder.dishPrice.setText(""
					+ (("" + dish.getPrice()).contains(".") ? dish.getPrice()
							: dish.getPrice() + ".0"));// 设置菜品价格
			// A recycled row may still strike through the remark of a special-price dish.
			holder.dishBeiZhu.setPaintFlags(holder.dishBeiZhu.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

		} else {// 有特价信息哦

			// Only the no-decimal-point case gets the trailing slash: a list price of 12 gives
			// "12.0/", while 12.5 gives "12.5".
			holder.dishBeiZhu.setText(""
					+ (("" + dish.getPrice()).contains(".") ? dish.getPrice()
							: dish.getPrice() + ".0" + "/"));// 原价
			holder.dishBeiZhu.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

			holder.dishPrice.setText(""
					+ (("" + dish.getRealUnitPrice()).contains(".") ? dish
							.getRealUnitPrice()
							: dish.getRealUnitPrice() + ".0"));// 特价
		}

		return convertView;
	}

	public final class ViewHolder {

		public TextView dishName;
		//菜品特殊做法
		public TextView dishBeiZhu;
		

		public TextView dishNum;

		public TextView dishPrice;

	}
}
