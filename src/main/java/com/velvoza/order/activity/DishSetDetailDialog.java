/*
 * Shows the dishes of a set meal in a list for viewing only. When one is tapped, it fetches that
 * dish's replacement options and shows them in a grid beside it. onCreate reads the dish list and
 * the set id from the intent before initCurrentView builds the list adapter from that list, so
 * that order matters. describeView adds the tap handling, and reDescribeView simply runs it again,
 * replacing the earlier listener.
 */
package com.velvoza.order.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvoza.core.service.BillService;
import com.velvoza.core.vo.Dish;
import com.velvoza.order.R;
import com.velvoza.order.adapter.DishSetDishesAdapter;
import com.velvoza.order.common.BaseActivity;
import com.velvoza.order.widget.MenuListView;

import java.util.ArrayList;

public class DishSetDetailDialog extends BaseActivity{
	private MenuListView mDsDishesLv;
	private GridView mDsReplaceLv;
	private LinearLayout mButtnLy;
	private ArrayList<Dish> datas;	
	private ArrayList<Dish> dsReplaceDatas;
	private DishSetDishesAdapter adapter;
	private DishSetDishesAdapter adapterReplace;
	private TextView mTitleWay;	
	private String dishsetId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉对话框的标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dishsetreplace);
        Intent intent = getIntent();
        datas = (ArrayList<Dish>) intent.getSerializableExtra("datas");
        dishsetId = intent.getStringExtra("dishsetId");
        
        
		initCurrentView();
	}
	
	@Override
	protected void initCurrentView(){
		super.initCurrentView();
		mDsDishesLv = (MenuListView) findViewById(R.id.replace_left_list_view);
		mDsReplaceLv = (GridView) findViewById(R.id.replace_dish_list_view);
		mButtnLy = (LinearLayout)findViewById(R.id.replace_buttonLy);
		// The confirm and cancel buttons of the shared layout are hidden, and no listener is put
		// on the grid, so nothing here changes the set.
		mButtnLy.setVisibility(View.GONE);
		mTitleWay = (TextView)findViewById(R.id.TitleWay);
		mTitleWay.setText("套餐详情");
		adapter = new DishSetDishesAdapter(datas, this);
		mDsDishesLv.setAdapter(adapter);
	}
	
	@Override
	protected void describeView(){	
		mDsDishesLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				dsReplaceDatas = BillService.getReplaceDishes(dishsetId,datas.get(position).getDsDishesId());
				adapterReplace = new DishSetDishesAdapter(dsReplaceDatas, DishSetDetailDialog.this);
				// Moving the focus marker to the tapped row shows which dish the grid belongs to.
				// A fresh adapter is built on each tap because the replacement list is fetched
				// anew.
				adapter.setFocusPosition(position);
				mDsReplaceLv.setAdapter(adapterReplace);
			}
		});

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		this.reInitCurrentView();
	}

	@Override
	protected void reLoadData() {
		this.loadData();
	}

	@Override
	protected void reDescribeView() {
		this.describeView();
	}
	
	@Override
	protected void loadData() {
	}
}
