/*
 * Binds a menu of dishes to a list in which each row shows a fixed dish image, the dish name, its
 * price followed by "(元)", and an add button. Tapping add bumps the shared static counter
 * MainActivity.dishCount, shows a toast with the new count, and turns the tapped button blue. Rows
 * are recycled through a ViewHolder stored in the row tag.
 */
package com.velvoza.order.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvoza.core.vo.Dish;
import com.velvoza.order.R;
import com.velvoza.order.activity.MainActivity;

import java.util.List;

public class DishAdapter extends BaseAdapter {

	List<Dish> dishs;
	private Context context;

	public DishAdapter(Context context, List<Dish> dishs) {
		super();
		this.context = context;
		this.dishs = dishs;
	}

	@Override

	public int getCount() {

		return dishs != null ? dishs.size() : 0;

	}

	@Override
	public boolean areAllItemsEnabled() {
		// Reported as false, so the list consults isEnabled per row; that method keeps
		// BaseAdapter's inherited behaviour.
		return false;
	}

	@Override
	public Object getItem(int position) {

		// Returns the position itself, not the Dish, so callers must index dishs themselves to get
		// the dish.
		return position;

	}

	@Override
	public long getItemId(int id) {

		return id;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A row with no holder tag is treated like a missing row and is inflated again.
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.dish_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.imageView1);
			holder.name = (TextView) convertView.findViewById(R.id.dishName);
			holder.dishPrice = (TextView) convertView.findViewById(R.id.dishPrice);
			holder.addDish = (ImageView) convertView.findViewById(R.id.add_dish_2_bill_order);
			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(dishs.get(position).getDishesName());
		holder.dishPrice.setText(dishs.get(position).getPrice() + "(元)");
		holder.image.setImageResource(R.drawable.dish);
		// A recycled row may still show the blue of a dish added before.
		holder.addDish.setBackgroundResource(0);
		// The listener does not depend on the position; it is attached again on each bind because
		// the holder is reused.
		holder.addDish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MainActivity.dishCount++;
				Toast.makeText(context, MainActivity.dishCount + "您选择了" + v, Toast.LENGTH_LONG).show();
				v.setBackgroundColor(Color.BLUE);
			}
		});
		return convertView;
	}

	public final class ViewHolder {

		public ImageView image;
		public TextView name;
		public TextView dishPrice;
		public ImageView addDish;

	}

}
