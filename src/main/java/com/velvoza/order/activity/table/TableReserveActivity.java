/*
 * Hosts the reservation screens as two tabs: current reservations (NowReserveActivity) and history
 * (HistoryReserveActivity), each an embedded activity run by the local activity manager. After
 * both tabs are added it styles every tab indicator, and it repeats that styling on each tab
 * change so that only the selected tab is highlighted. A back icon closes the screen, and a search
 * label opens TableReserveSearchActivity.
 */
package com.velvoza.order.activity.table;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.velvoza.order.R;
import com.velvoza.order.activity.HistoryReserveActivity;
import com.velvoza.order.activity.NowReserveActivity;

public class TableReserveActivity extends TabActivity {
	// 声明变量
	private TabHost mTabHost;
	/**
	 * Scratch reference reused by both styling loops; it holds only the last indicator visited.
	 */
	private View view;// 选项标题
	private TabWidget mTabWidget;
	private ImageView backView;// 返回按钮
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tablereserve);
		// 从当前活动的上下文获取TabHost
		mTabHost = getTabHost();// 继承TabActivity时通过getTabHost()获取TabHost
		// 设置装载选项卡内容的Activity
		// 一个Activity ID映射到你的TabHost，你可使用它来存储和恢复TabHost的状态，并能够让你访问它的当前的Activity
		// 使用TabHost.setup()初始化TabHost
		mTabHost.setup(getLocalActivityManager());// 继承TabActivity时通过getLocalActivityManager()获取LocalActivity管理器来手动创建TabHost

		// 创建一个新的TabSpec，TabSpec 是创建内容选项卡的辅助类（Helper）并返回一个TAG来识别选项卡，用作TabHost即newTabSpec
		// 设置TextView文本标签或者可绘制到选项卡的资源，setIndicator
		// 设置一个Content来创建选项卡内容
		TabHost.TabSpec spec1 = mTabHost.newTabSpec("tab1").setIndicator("当前预定")
				.setContent(new Intent(this, NowReserveActivity.class));
		mTabHost.addTab(spec1);  // 把TabSpec添加到TabHost
		TabHost.TabSpec spec2 = mTabHost.newTabSpec("tab2").setIndicator("历史预定")
				.setContent(new Intent(this, HistoryReserveActivity.class));
		mTabHost.addTab(spec2);

		mTabWidget = mTabHost.getTabWidget();  // 获取TabWidget
		// Indicator views exist only after addTab, so styling runs here. Every tab is reset to the
		// unfocused background with black 18-size text, then the current tab gets the selected
		// background and white text.
		for (int i = 0; i < mTabWidget.getChildCount(); i++) {
			view = mTabWidget.getChildAt(i);
			view.setBackgroundResource(R.drawable.btn_green_bg_single_focus);
			TextView textView = (TextView) view.findViewById(android.R.id.title);
			textView.setTextSize(18);
			textView.setTextColor(getResources().getColor(R.color.black));
			if (mTabHost.getCurrentTab() == i) {
				view.setBackgroundResource(R.drawable.btn_green_bg_single);
				textView.setTextColor(getResources().getColor(R.color.white));
			}
		}
		// 添加OnTabChangeListener事件
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {

				// Same reset-then-highlight pass as at creation. The listener receives only the
				// new tab's tag, so every indicator is restyled rather than just the old and new
				// ones.
				for (int i = 0; i < mTabWidget.getChildCount(); i++) {
					view = mTabWidget.getChildAt(i);
					view.setBackgroundResource(R.drawable.btn_green_bg_single_focus);
					TextView textView = (TextView) view.findViewById(android.R.id.title);
					textView.setTextSize(18);
					textView.setTextColor(getResources().getColor(R.color.black));
					if (mTabHost.getCurrentTab() == i) {
						view.setBackgroundResource(R.drawable.btn_green_bg_single);
						textView.setTextColor(getResources().getColor(R.color.white));
					}
				}
			}

		});
		backView=(ImageView) findViewById(R.id.go_back);
		backView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		// Search opens as a separate activity stacked over this one, not as a third tab.
		findViewById(R.id.reserve_list_chaxun_text).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TableReserveActivity.this,TableReserveSearchActivity.class);
				startActivity(intent);
			}
			
		});
	}
}
