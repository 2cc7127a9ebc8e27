/*
 * Lists sounds as radio buttons with exactly one checked, the row at currentPosition.
 * setCurrentPosition stores the new index and rebinds the list so the old row unchecks. Since rows
 * are recycled, getView always sets the checked state in both directions. datas must not be null.
 */
package com.velvoza.order.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.velvoza.core.vo.Sound;
import com.velvoza.order.R;

import java.util.List;

public class SoundChangeAdapter extends BaseAdapter {
	private List<Sound> datas;
	private Context context;
	/**
	 * Starts at 0, so the first sound is checked until a choice is made.
	 */
	public int currentPosition = 0;
	public void setCurrentPosition(int position) {  
		   currentPosition = position;  
		   this.notifyDataSetChanged();  
		 }  
	public SoundChangeAdapter(List<Sound> datas,Context context) {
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
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView  == null) {
			holder = new Holder();
			convertView = View.inflate(context, R.layout.sounditem, null);
			holder.radioButton = (RadioButton) convertView.findViewById(R.id.soundRadio);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		holder.radioButton.setText(datas.get(position).getSoundName());
		if (currentPosition != position) {
			holder.radioButton.setChecked(false);
		}else if(currentPosition == position){
			holder.radioButton.setChecked(true);
		}
		return convertView;
	}
	
	class Holder{
		RadioButton radioButton;
	}

}
