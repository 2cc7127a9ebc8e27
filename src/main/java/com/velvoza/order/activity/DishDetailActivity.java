/*
 * A placeholder screen that shows a single text view with fixed text, built in code rather than
 * from a layout. Every loading and drawing hook of the base activity is left empty, apart from the
 * inherited initCurrentView.
 */
package com.velvoza.order.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.velvoza.order.common.BaseActivity;

public class DishDetailActivity extends BaseActivity{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView dishMenu=new TextView(this);
		dishMenu.setText("dishMenu");
		setContentView(dishMenu);
	}

	@Override
	protected void initCurrentView() {
		super.initCurrentView();
	}

	@Override
	protected void loadData() {
		
	}

	@Override
	protected void reLoadData() {
		
	}

	@Override
	protected void describeView() {
		
	}

	@Override
	protected void reDescribeView() {
		
	}

}
