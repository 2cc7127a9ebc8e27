/*
 * Lists the dishes of one bill whose status code is "5" and lets the user submit them with one
 * tap. onCreate puts the intent's bill id into params, loadData fetches the bill through
 * BillService, and describeView reads that bill to fill the table number, the totals line and the
 * dish list, so bill must be loaded before describeView runs. The submit button checks a
 * permission, blocks a second tap and calls BillService.xiadan, then opens MainActivity; a bill
 * with no dishes opens BillDetailActivity for that bill instead.
 */
package com.velvoza.order.activity.bill;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvoza.core.enums.SoftTypeEnum;
import com.velvoza.core.enums.StatusCodeEnum;
import com.velvoza.core.service.BillService;
import com.velvoza.core.service.UserService;
import com.velvoza.core.vo.Bill;
import com.velvoza.core.vo.Dish;
import com.velvoza.core.vo.MobileRspResult;
import com.velvoza.order.R;
import com.velvoza.order.activity.MainActivity;
import com.velvoza.order.adapter.BillXiaDanDishesAdapter;
import com.velvoza.order.common.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class BillDetailOrderActivity extends BaseActivity {
	
	private Bill bill;
	private TextView tabNo_txt;
	private TextView total_outline;
	private ListView listView;
	private View mFooter;
	private BillXiaDanDishesAdapter listAdapter;
	private TextView xiadan_txt;
	/**
	 * Request arguments for getBillDetail; only "id" is put here, taken from the launching intent.
	 */
	private Map<String,Object> params = new WeakHashMap<String,Object>();
	private ImageView goback_img;
	private String from = "";
	/**
	 * Starts true and is never changed here, so the footer is always added.
	 */
	private boolean isNew = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bill_xiadan);
		Intent intent = getIntent();
		params.put("id", intent.getStringExtra("id"));
		from = intent.getStringExtra("from");
		initCurrentView();
	}

	protected void initCurrentView() {
		super.initCurrentView();
	}

	protected void loadData() {
		// Fills bill from the id stored in params; without a bill describeView shows a toast and
		// sets up only the back button.
		bill = BillService.getBillDetail(params,true);
	}

	protected void reDescribeView() {
	}

	protected void reLoadData() {
	}

	protected void describeView() {
		goback_img = (ImageView) findViewById(R.id.go_back);
		goback_img.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if (bill == null) {
			Toast.makeText(this, "无账单数据", Toast.LENGTH_SHORT).show();
			return;
		}
		
		xiadan_txt = (TextView) findViewById(R.id.bill_xiadan_commit_text);
		xiadan_txt.setOnClickListener(new OnClickListener() {
			//限制不能点击两次
			private boolean panduan;
			@Override
			public void onClick(View v) {
				// The permission check comes first; without it nothing else runs and only a
				// message is shown.
				if(UserService.getCurrentUserHasPermission("frontdesk_index_xiadan:create")){
					if(!panduan){
						Intent intent = null;
						// Tests the bill's full dish list, not the status-"5" list shown; null or
						// empty leads to BillDetailActivity for this bill.
						if(bill.getDishes() != null && bill.getDishes().size() > 0) {
							MobileRspResult result = BillService.xiadan(bill.getBillId(), SoftTypeEnum.ORDER.getCode());
							// Set after xiadan returns, whatever its status, so a failed submit
							// also cannot be repeated from this instance.
							panduan = true;
							// Any status other than SUCCESS shows the returned message; both
							// outcomes then go on to MainActivity.
							if(!StatusCodeEnum.SUCCESS.getCode().equals(result.getStatusCode())) {
								Toast toast = Toast.makeText(getApplicationContext(), result.getMessage(),Toast.LENGTH_SHORT);  
								toast.setGravity(Gravity.CENTER,0,0);
								toast.show();  
							} else {
								Toast toast = Toast.makeText(getApplicationContext(),"下单成功",Toast.LENGTH_SHORT);  
								toast.setGravity(Gravity.CENTER,0,0);
								toast.show();  
							}
							intent = new Intent(BillDetailOrderActivity.this,MainActivity.class);
							startActivity(intent);
						} else {
							Toast toast = Toast.makeText(getApplicationContext(),"您还没有点餐",Toast.LENGTH_SHORT);  
							toast.setGravity(Gravity.CENTER,0,0);
							toast.show();  
							intent = new Intent(BillDetailOrderActivity.this,BillDetailActivity.class);
							intent.putExtra("id",bill.getBillId());
							startActivity(intent);
						}
					}else{
						Toast.makeText(BillDetailOrderActivity.this, "不能重复点击", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast toast = Toast.makeText(getApplicationContext(), "您没有下单权限,请联系管理员!",Toast.LENGTH_SHORT);  
					toast.setGravity(Gravity.CENTER,0,0);
					toast.show();
				}
			}
		});
		xiadan_txt.setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Swaps the background on press and release; returning false leaves the
						// event unconsumed so the click listener still fires.
						if (event.getAction()==MotionEvent.ACTION_UP){
							xiadan_txt.setBackgroundDrawable(getResources().getDrawable(R.color.bill_detail_billNoBoder_Top));
							}
						if (event.getAction()==MotionEvent.ACTION_DOWN){
							xiadan_txt.setBackgroundDrawable(getResources().getDrawable(R.color.green_bg));
						}
						return false;
					}
				});
		
		
		tabNo_txt = (TextView) findViewById(R.id.bill_xiadan_tableNo_text);
		// The table number can arrive as the literal text "null"; that case and a real null both
		// show the label with no number.
		if(bill.getTabNo() != null && !bill.getTabNo().equals("null")) {
			tabNo_txt.setText("餐台号:" + bill.getTabNo());
		} else {
			tabNo_txt.setText("餐台号:");
		}
		String total = "";
		if(bill != null ) {
			total = "总价：" + bill.getOriCost() + " 总数量：" + bill.getTotalDishesCount();
		} else {
			total = "总价：0" + " 总数量：0";
		}
		
		total_outline = (TextView) findViewById(R.id.bill_xiadan_total_outline_text);
		total_outline.setText(total);
		listView = (ListView) findViewById(R.id.bill_xiadan_list);
		// Inflated with no parent and added before setAdapter, the order ListView requires on
		// older Android versions.
		mFooter = getLayoutInflater().inflate(R.layout.bill_deatail_footer, null);
		if(isNew) {
			listView.addFooterView(mFooter);
		}
		listView.setDividerHeight(0);
		List<Dish> list=getunOrderDishes(bill.getDishes());
		listAdapter = new BillXiaDanDishesAdapter(this, list, bill);
		listView.setAdapter(listAdapter);
		
	}
	//得到未下单菜品
	public List<Dish> getunOrderDishes(List<Dish> list){
		List<Dish> dishes=new ArrayList<Dish>();
		if (list!=null){
			for (Dish dish:list) {
				if(dish.getDishesStatus().equals("5")){
					dishes.add(dish);
				}
			}
		}
		return dishes;
	}
	/**
	 * Takes a View so it fits a layout click handler; starts MainActivity without finishing this
	 * screen.
	 */
	public void goHome(View view) {
		startActivity(new Intent(this,MainActivity.class));		
	}
	
}
