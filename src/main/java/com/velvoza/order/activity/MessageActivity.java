/*
 * Shows the table_combine layout and runs only the base view setup; every data and view hook is an
 * empty override, so the screen loads nothing of its own.
 */
package com.velvoza.order.activity;

import android.os.Bundle;

import com.velvoza.order.R;
import com.velvoza.order.common.BaseActivity;

public class MessageActivity extends BaseActivity {
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.table_combine);
        initCurrentView();
    }
	
	@Override
	protected void initCurrentView() {
		super.initCurrentView();
	}
	
	@Override
	protected void loadData() {
		
	}

	@Override
	protected void describeView() {
		
	}

	@Override
	protected void reLoadData() {
		
	}

	@Override
	protected void reDescribeView() {
		
	}
}
