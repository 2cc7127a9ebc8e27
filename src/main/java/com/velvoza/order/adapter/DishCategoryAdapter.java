/*
 * Feeds a two-level dish category menu to an ExpandableListView, in which each DishesCategory is a
 * group and its sub-categories are that group's children. Selection is tracked by position, not by
 * object. setSelectedPosition marks one group, drawn with the green_bg background, and
 * setChildSelectedPosition marks one child by its group and child indices, drawn with green_bg
 * text. Neither setter refreshes the view, so callers must notify the list afterwards. Group and
 * child rows share one layout and one ViewHolder type, and their text comes from each category's
 * toString.
 */
package com.velvoza.order.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.velvoza.core.vo.DishesCategory;
import com.velvoza.order.R;

import java.util.List;

public class DishCategoryAdapter extends BaseExpandableListAdapter {
	Context context;
	int last_item;
	List<DishesCategory> categoryList;
	LayoutInflater inflater;
	/**
	 * Defaults to 0, so the first group shows as selected until told otherwise.
	 */
	private int selectedPosition = 0;// 选中的位置
	/**
	 * Nullable: passing null for either index turns off the child highlight, because getChildView
	 * checks both for null before comparing.
	 */
	private Integer groupSelectedPosition = 0;// 若为子类别，标记父类别的位置
	private Integer childSelectedPosition = 0;

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	public void setChildSelectedPosition(Integer groupSelectedPosition,
			Integer childSelectedPosition) {
		this.groupSelectedPosition = groupSelectedPosition;
		this.childSelectedPosition = childSelectedPosition;
	}

	public List<DishesCategory> getCategoryList() {
		return categoryList;
	}

	public void setCategoryList(List<DishesCategory> categoryList) {
		// Replaces the reference only; getGroupCount and the row views read the new list on the
		// next redraw.
		this.categoryList = categoryList;
	}

	public DishCategoryAdapter(Context context,
			List<DishesCategory> categoryList, int last_item) {
		this.context = context;
		this.categoryList = categoryList;
		this.last_item = last_item;
		// The inflater is taken once from the context's system service and reused for every row.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getGroupCount() {
		return categoryList != null ? categoryList.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group whose sub-category list is null reports zero children.
		return categoryList.get(groupPosition).getSubDishCategory() != null ? categoryList
				.get(groupPosition).getSubDishCategory().size()
				: 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return categoryList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return categoryList.get(groupPosition).getSubDishCategory()
				.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Uses only the child index, so children in different groups share ids, and hasStableIds
		// reports false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		 ViewHolder holder = null;
	        if (convertView == null) {
	            convertView = inflater.inflate(R.layout.dish_categary_list_item, null);
	            holder = new ViewHolder();
	            holder.textView = (TextView) convertView
						.findViewById(R.id.textview);
				holder.view = convertView.findViewById(R.id.colorlayout);
				SpannableString ss = new SpannableString(
						holder.textView.getText());
				ss.setSpan(new BackgroundColorSpan(Color.RED), 0,
						holder.textView.getText().length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }
	        // Both branches set a background because a recycled row may still hold the green of a
	        // group selected earlier.
	        if (selectedPosition == groupPosition) {
				holder.textView.setBackgroundColor(context.getResources()
						.getColor(R.color.green_bg));
	        } else if (selectedPosition != groupPosition) {
				holder.textView.setBackgroundColor(Color.TRANSPARENT);
			}
	        holder.textView.setText(categoryList.get(groupPosition).toString());
	        holder.textView.setGravity(Gravity.CENTER_HORIZONTAL);
	        return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		 ViewHolder holder = null;
	        if (convertView == null) {
	            convertView = inflater.inflate(R.layout.dish_categary_list_item, null);
	            holder = new ViewHolder();
	            holder.textView = (TextView) convertView
						.findViewById(R.id.textview);
				holder.view = convertView.findViewById(R.id.colorlayout);
				SpannableString ss = new SpannableString(
						holder.textView.getText());
				ss.setSpan(new BackgroundColorSpan(Color.RED), 0,
						holder.textView.getText().length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }
	        // The Integer fields unbox against the int positions here; with group 2 and child 1
	        // selected, only the second child of the third group turns green.
	        if(groupSelectedPosition != null && groupPosition == groupSelectedPosition && childSelectedPosition != null && childSelectedPosition == childPosition){
	        	holder.textView.setTextColor(context.getResources()
						.getColor(R.color.green_bg));
	        }else{
	        	holder.textView.setTextColor(Color.BLACK);
	        }
	        holder.textView.setText(categoryList.get(groupPosition).getSubDishCategory().get(childPosition).toString());
	        // Children use a smaller text size of 10 than groups do, and it is set on every bind.
	        holder.textView.setTextSize(10f);
	        holder.textView.setGravity(Gravity.CENTER_HORIZONTAL);
	        return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	public static class ViewHolder {  
		public TextView textView;
        public View view;  
    }  
}
