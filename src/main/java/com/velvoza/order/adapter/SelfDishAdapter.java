/*
 * Shows a read-only row per dish with name, unit price, quantity and a subtotal of price × unit
 * count rounded to two decimals half-up, so 12.5 × 3 shows 37.50. The whole bind is wrapped so any
 * exception is printed and the row is returned as far as it was bound.
 */
package com.velvoza.order.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvoza.core.vo.Dish;
import com.velvoza.order.R;

import java.math.BigDecimal;
import java.util.List;

public class SelfDishAdapter extends BaseAdapter{
	private Context context;
	private List<Dish> dishes;
	public final class ViewHolder{
		public TextView dishName;
		public TextView dishNum;
		public TextView dishPrice;
		public TextView xiaoji;
		public TextView realjia;
	}

	public SelfDishAdapter(Context context,List<Dish> dishes){
		this.context = context;
		this.dishes = dishes;
	}


	@Override
	public int getCount() {
		return dishes != null?dishes.size():0;
	}

	@Override
	public Object getItem(int position) {
		if(dishes != null && dishes.size() > 0 && position >= 0 && position <= dishes.size() - 1){
			return dishes.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
			ViewHolder holder = null;
			try{
			if(convertView==null){
				convertView = LayoutInflater.from(context).inflate(R.layout.self_dish_item, null);
				holder = new ViewHolder();
				holder.dishName = (TextView) convertView.findViewById(R.id.dishname);
				holder.dishPrice = (TextView) convertView.findViewById(R.id.danjia);
			
				holder.dishNum = (TextView) convertView.findViewById(R.id.shuliang);
				holder.xiaoji = (TextView) convertView.findViewById(R.id.xiaoji);
				holder.realjia = (TextView) convertView.findViewById(R.id.realjia);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			// A position past the list leaves a recycled row's old text in place.
			if (dishes != null && dishes.size() > position) {
				final Dish dish= dishes.get(position);
				holder.dishName.setText(dish.getDishesName());
				holder.dishPrice.setText(String.valueOf(dish.getPrice()));
				// Clears the strike-through flag so the price always draws plainly, whatever a
				// recycled view carried.
				holder.dishPrice.setPaintFlags(holder.dishPrice.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
				//小计设置
				holder.xiaoji.setText(String.valueOf(dish.getPrice().multiply(BigDecimal.valueOf(dish.getUnitNum()))
						.setScale(2, BigDecimal.ROUND_HALF_UP)));
				//设置数目
				holder.dishNum.setText((String.valueOf(dish.getUnitNum())));
			  }
			}catch(Exception e){
				e.printStackTrace();
			}
		return convertView;
	}
}
