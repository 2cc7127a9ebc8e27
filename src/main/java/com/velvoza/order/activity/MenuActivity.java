/*
 * Implements the menu ordering screen for one bill, whose id arrives as the "id" intent extra. A
 * left ExpandableListView of dish categories drives the right ListView of dishes: a group or
 * sub-category click queries DishDao with the shared params4Category map and rebuilds the dish
 * adapter. Adding a dish goes through jiacai. Single dishes are ordered on a worker thread and
 * handed back to the main thread through localHandler. Dish sets are ordered directly on the
 * calling thread. Both paths end in the same status handling, which can show an
 * insufficient-ingredients dialog and refreshes the count-and-cost label.
 */
package com.velvoza.order.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.velvoza.core.enums.StatusCodeEnum;
import com.velvoza.core.repository.DishCategoryDAO;
import com.velvoza.core.repository.DishDao;
import com.velvoza.core.service.BillService;
import com.velvoza.core.service.DishService;
import com.velvoza.core.vo.Bill;
import com.velvoza.core.vo.Dish;
import com.velvoza.core.vo.DishesCategory;
import com.velvoza.core.vo.MobileRspResult;
import com.velvoza.order.R;
import com.velvoza.order.activity.bill.BillDetailActivity;
import com.velvoza.order.activity.bill.BillQuickOrderActivity;
import com.velvoza.order.adapter.DishCategoryAdapter;
import com.velvoza.order.adapter.DishListAdapter;
import com.velvoza.order.common.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class MenuActivity extends BaseActivity {

	private RadioButton btn_ksdc;
	private RadioButton btn_cpdc;
	private TextView go_order;
	private ImageView goBackView;
	private String billId;
	private Bill bill;

	List<DishesCategory> categoryList;
	List<Dish> dishList;
	DishCategoryDAO dishCategoryDAO;
	DishDao dishDao;
	/**
	 * Reused for every category query; each put replaces the single "categoryId" key, so only the
	 * last selected category is ever sent to getDishesByParams.
	 */
	private Map<String, String> params4Category = new WeakHashMap<String, String>();

	DishListAdapter dishListAdapter;
	DishCategoryAdapter dishCategoryAdapter;
	/**
	 * Passed to DishCategoryAdapter in init_first_item as its initial value.
	 */
	private int last_item = -1;
	ExpandableListView left_list_view;
	public ListView dish_list_view;
	/**
	 * Index of the category group last clicked, reset to 0 by init_first_item.
	 */
	public int foodpoition;
	
	Map<String,String> params = new WeakHashMap<String, String>();
	//查询菜品统计信息
	public Thread activityThread;
	protected Thread localThread;
	/**
	 * Created on the main thread, so messages posted here from getBillCostAndDishesCount's worker
	 * run their view update on the UI thread; what == 1 carries the totals map.
	 */
	public Handler activityHandler = new Handler(){
		public void handleMessage (Message msg){
			try{
				if(msg.what ==1){
					Map<String,String> result = (Map<String,String> )msg.obj;
					// Reads the "totalDishesCount" and "oriCost" entries; setCountAndCost ignores
					// the update unless both are present.
					setCountAndCost(result.get("totalDishesCount"), result.get("oriCost"));
					
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu);
		// Every service call and every page opened from here reuses this bill id.
		billId =this.getIntent().getStringExtra("id");
		dishCategoryDAO = DishCategoryDAO.getInstance(this);
		dishDao = DishDao.getInstance(this);
		initCurrentView();
	}

	/**
	 * Fetches the bill totals off the main thread and hands the result to activityHandler; each
	 * call replaces the activityThread reference with a new thread.
	 */
	private void getBillCostAndDishesCount(final String billId){
		activityThread= new Thread(
   			 new Runnable() {
		        	@Override
		        	public void run() {
		        		Map<String,String> result= BillService.getBillCostAndDishesCount(billId);
		        		Message msg = new Message();
		        		msg.what =1;
		        		msg.obj =result;
		        		activityHandler.sendMessage(msg);
		        	
		        	}
		        }); 
		activityThread.start();
	}
	private void setCountAndCost(String totalCount,String realCost){
		// Both values must be non-null, so a failed or partial lookup leaves the previous label
		// text in place.
		if(totalCount!=null && realCost !=null){
			
			// For example, totalCount "3" and realCost "45.00" produce "3份", a line break, then a
			// space, the currency sign and "45.00".
			String displayStr=totalCount+"份"+"\n \uffe5"+realCost;
			go_order.setText(displayStr);
		}
	}
	// 刷新页面 更新购物车中的份数 和总金额
		@Override
		protected void onResume() {
			super.onResume();
			// Always shows the menu tab as selected on return, since the quick-order button opens
			// another activity while it is checked.
			btn_cpdc.setChecked(true);
			btn_ksdc.setChecked(false);
			// Re-queries totals every time the screen resumes, so dishes added on other pages are
			// counted.
			getBillCostAndDishesCount(billId);
		}
	/**
	 * Plays the add sound, then branches on isDishSet, which must be non-null because equals is
	 * called on it; printKitchen is not used on either path.
	 */
	public void jiacai(final String dishId, final String saleNum, 
			final String printKitchen, final String isDishSet,final String dishesDesc, 
			final String isJudgeRm) {
		play();
		// Only the exact string "true" selects the dish-set path, and that path calls the service
		// synchronously on the calling thread.
		if (isDishSet.equals("true")) {
			orderDishSet(dishId,saleNum,dishesDesc,isJudgeRm);
		} else {
			// The worker bundles the service result with dishId and saleNum so that localHandler
			// can retry the same dish if the user confirms despite low stock.
			localThread = new Thread(
	   			 new Runnable() {
			        	@Override
			        	public void run() {
			        		Message msg = new Message();
			        		MobileRspResult jiacaiResult = DishService.orderDish(billId, dishId, saleNum, isJudgeRm);
			        		Map<String, Object> map =new HashMap<String, Object>();
			            	map.put("jiacaiResult", jiacaiResult);
			            	map.put("dishId", dishId);
			            	map.put("saleNum", saleNum);
			        		msg.what =1;
			        		msg.obj =map;
			        		localHandler.sendMessage(msg);
			        	}
			        }); 
			localThread.start();
		}
	}
	@SuppressLint("HandlerLeak")
	public Handler localHandler = new Handler(){
		public void handleMessage (Message msg){
			try{
				if(msg.what ==1){
					Map<String, Object> map = (Map<String, Object>) msg.obj;
					MobileRspResult jiacaiResult = (MobileRspResult) map.get("jiacaiResult");
					String dishId=(String) map.get("dishId");
					String saleNum=(String) map.get("saleNum");
					// The trailing "0" fills orderDish's isDishSet parameter, which orderDish does
					// not read.
					orderDish(jiacaiResult, dishId, saleNum,"0");
					
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	/**
	 * Orders a dish set and handles the status the same way orderDish does. The "confirm anyway"
	 * button calls this method again with isJudgeRm "3", so a repeated CHECK_ERROR opens a new
	 * dialog.
	 */
	private void orderDishSet(final String dishId, final String saleNum,
			final String dsDishesDesc, final String isJudgeRm) {
		
		MobileRspResult jiacaiResult = DishService.orderDishSet(billId, dishId, saleNum, dsDishesDesc, isJudgeRm);
		// CHECK_ERROR only builds the dialog; the chain below compares against the other status
		// codes, so no toast appears for it.
		if (StatusCodeEnum.CHECK_ERROR.getCode().equals(
				jiacaiResult.getStatusCode())) {
			View view = getLayoutInflater().inflate(R.layout.settlexj,
					null);
			final AlertDialog alertDialog = new AlertDialog.Builder(
					MenuActivity.this).create();
			alertDialog.setView(view, 0, 0, 0, 0);
			alertDialog.show();
			EditText SettleXjEdi = (EditText) view
					.findViewById(R.id.SettleXjEdi);
			SettleXjEdi.setVisibility(View.GONE);
			TextView TitleWay = (TextView) view.findViewById(R.id.TitleWay);
			TitleWay.setText("原料不足！！！");
			TextView SettleJine = (TextView) view
					.findViewById(R.id.SettleJine);
			SettleJine.setText(jiacaiResult.getMessage());
			Button XjSettleOK = (Button) view.findViewById(R.id.SettleXjOK);
			Button XjSettleCancel = (Button) view
					.findViewById(R.id.SettleXjCancel);
			XjSettleOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 如果选择了仍加菜,就以"3"重新执行套餐加菜动作
					orderDishSet(dishId, saleNum, dsDishesDesc, "3");
					alertDialog.dismiss();
				}
			});
			XjSettleCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});
		}
		// 逻辑错误，比如提交的数据错误
		if (StatusCodeEnum.LOGIC_ERROR.getCode().equals(
				jiacaiResult.getStatusCode())) {
			Toast.makeText(this, jiacaiResult.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (StatusCodeEnum.SUCCESS.getCode().equals(
				jiacaiResult.getStatusCode())) {
			// The stock message is appended only when the result map has stockResult "1";
			// otherwise the toast shows the service message followed by an empty line.
			String stockMsg = "";
			if ("1".equals(jiacaiResult.getMap().get("stockResult"))) {
				stockMsg = (String) jiacaiResult.getMap().get("stockMessage");
			}
			// Updates the label from the order response itself rather than by re-querying the
			// bill.
			setCountAndCost((String)jiacaiResult.getMap().get("totalCount"),(String)jiacaiResult.getMap().get("realCost"));
			Toast.makeText(this, jiacaiResult.getMessage()+"\n"+stockMsg, Toast.LENGTH_SHORT).show();
			}
		// 系统错误
		else if (StatusCodeEnum.ERROR.getCode().equals(jiacaiResult.getStatusCode())) {
			Toast.makeText(this, jiacaiResult.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

		/**
		 * Status handling for single-dish orders. On CHECK_ERROR, confirming re-enters jiacai with
		 * isDishSet "false" and isJudgeRm "3", so the retry always takes the single-dish path
		 * again.
		 */
		private void orderDish(MobileRspResult jiacaiResult, final String dishId, final String saleNum, final String isDishSet) {
			// 提示原材料不足但是还可以加菜
			if (StatusCodeEnum.CHECK_ERROR.getCode().equals(
					jiacaiResult.getStatusCode())) {
				View view = getLayoutInflater().inflate(R.layout.settlexj,
						null);
				final AlertDialog alertDialog = new AlertDialog.Builder(
						MenuActivity.this).create();
				alertDialog.setView(view, 0, 0, 0, 0);
				alertDialog.show();
				EditText SettleXjEdi = (EditText) view
						.findViewById(R.id.SettleXjEdi);
				SettleXjEdi.setVisibility(View.GONE);
				TextView TitleWay = (TextView) view.findViewById(R.id.TitleWay);
				TitleWay.setText("原料不足！！！");
				TextView SettleJine = (TextView) view
						.findViewById(R.id.SettleJine);
				SettleJine.setText(jiacaiResult.getMessage());
				Button XjSettleOK = (Button) view.findViewById(R.id.SettleXjOK);
				Button XjSettleCancel = (Button) view
						.findViewById(R.id.SettleXjCancel);
				XjSettleOK.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 如果选择了仍加菜,就以"3"重新执行加菜动作
						jiacai(dishId, String.valueOf(saleNum), "", "false",
								null, "3");
						alertDialog.dismiss();
					}
				});
				XjSettleCancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});
			}
			// 逻辑错误，比如提交的数据错误
			if (StatusCodeEnum.LOGIC_ERROR.getCode().equals(
					jiacaiResult.getStatusCode())) {
				Toast.makeText(this, jiacaiResult.getMessage(), Toast.LENGTH_SHORT).show();
			} else if (StatusCodeEnum.SUCCESS.getCode().equals(
					jiacaiResult.getStatusCode())) {
				String stockMsg = "";
				if ("1".equals(jiacaiResult.getMap().get("stockResult"))) {
					stockMsg = (String) jiacaiResult.getMap().get("stockMessage");
				}
				setCountAndCost((String)jiacaiResult.getMap().get("totalCount"),(String)jiacaiResult.getMap().get("realCost"));
				Toast.makeText(this, jiacaiResult.getMessage()+"\n"+stockMsg, Toast.LENGTH_SHORT).show();
			}
			// 系统错误
			else if (StatusCodeEnum.ERROR.getCode().equals(jiacaiResult.getStatusCode())) {
				Toast.makeText(this, jiacaiResult.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
		private MediaPlayer addDishMusicPlayer;
		/**
		 * Replays the add sound; an IllegalStateException from the player is printed and the order
		 * continues.
		 */
		public void play() {
			try {
				addDishMusicPlayer.start();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
		
	@Override
	protected void initCurrentView() {
		super.initCurrentView();
		// The player is created here, so play() relies on initCurrentView having run first.
		addDishMusicPlayer = MediaPlayer.create(this, R.raw.change);
		btn_cpdc = (RadioButton) findViewById(R.id.btn_cpdc);
		btn_ksdc = (RadioButton) findViewById(R.id.btn_ksdc);
		// Opens the quick-order screen for the same bill; "from" is set to "menuOrder" for the
		// target activity.
		btn_ksdc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent toBillQuickOrder = new Intent(MenuActivity.this,
						BillQuickOrderActivity.class);
				toBillQuickOrder.putExtra("id", billId);
				toBillQuickOrder.putExtra("from", "menuOrder");
				MenuActivity.this.startActivity(toBillQuickOrder);
			}
		});
		//设置预览页的按钮的监听，展示已点菜品信息
		go_order = (TextView) findViewById(R.id.go_order);			
		// The cost label and the back arrow both open the bill detail screen with the same extras.
		go_order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent toBillDetail = new Intent(MenuActivity.this,BillDetailActivity.class);
				toBillDetail.putExtra("id", billId);
				toBillDetail.putExtra("from", "menuOrder");
				MenuActivity.this.startActivity(toBillDetail);
			}
		});
		goBackView =(ImageView) findViewById(R.id.go_back);
		goBackView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent toBillDetail = new Intent(MenuActivity.this,BillDetailActivity.class);
				toBillDetail.putExtra("id", billId);
				toBillDetail.putExtra("from", "menuOrder");
				MenuActivity.this.startActivity(toBillDetail);
			}
		});
		
		left_list_view = (ExpandableListView) findViewById(R.id.left_list_view);
		left_list_view.setCacheColorHint(Color.TRANSPARENT);
		left_list_view.setGroupIndicator(null);

		// 点击类别时加载该类别的子类别和菜品
		left_list_view
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// Recorded before loading, so it holds the group even when the lookup
						// below fails.
						foodpoition = groupPosition;

						// The category id "quanbucaiyao" gets null filters for both the dish and
						// the sub-category lookups; any other id filters by that category.
						if (categoryList.get(groupPosition).getCategoryId()
								.equals("quanbucaiyao")) {
							dishList = dishDao.getDishesByParams(null);
							List<DishesCategory> subCategoryList = dishCategoryDAO
									.getsubDishesCategory(null);
							categoryList.get(groupPosition).setSubDishCategory(
									subCategoryList);
						} else {
							params4Category.put("categoryId",
									categoryList.get(groupPosition)
											.getCategoryId());
							dishList = dishDao
									.getDishesByParams(params4Category);
							List<DishesCategory> subCategoryList = dishCategoryDAO
									.getsubDishesCategory(categoryList.get(
											groupPosition).getCategoryId());
							categoryList.get(groupPosition).setSubDishCategory(
									subCategoryList);
						}
						// Highlights the clicked group and clears any sub-category highlight
						// before redrawing the list.
						dishCategoryAdapter.setSelectedPosition(groupPosition);
						dishCategoryAdapter.setChildSelectedPosition(null, null);
						dishCategoryAdapter.notifyDataSetInvalidated();

						dishListAdapter = new DishListAdapter(MenuActivity.this,
								dishList);
						dish_list_view = (ListView) findViewById(R.id.dish_list_view);
						dish_list_view.setAdapter(dishListAdapter);

						// Returning false lets ExpandableListView perform its default expand or
						// collapse, which then triggers onGroupExpand.
						return false;
					}
				});
		// 只展开一个
		left_list_view
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
					public void onGroupExpand(int groupPosition) {
						// Collapses every other group, so at most one category stays expanded.
						for (int i = 0; i < dishCategoryAdapter.getGroupCount(); i++) {
							if (groupPosition != i) {
								left_list_view.collapseGroup(i);
							}
						}
					}
				});
		left_list_view
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						// Filters by the sub-category id from the clicked group's sub-category
						// list, which the group click filled in.
						params4Category.put("categoryId",
								categoryList.get(groupPosition)
										.getSubDishCategory()
										.get(childPosition).getCategoryId());
						dishList = dishDao.getDishesByParams(params4Category);
						dishListAdapter = new DishListAdapter(MenuActivity.this,
								dishList);
						dish_list_view = (ListView) findViewById(R.id.dish_list_view);
						dishCategoryAdapter.setChildSelectedPosition(
								groupPosition, childPosition);
						dishCategoryAdapter.notifyDataSetInvalidated();

						dish_list_view.setAdapter(dishListAdapter);
						return false;
					}
				});
		// Scrolls the category list to its top.
		left_list_view.setSelection(0);
	}
	
	/**
	 * Loads the categories, and the dishes of the first category as the initial right-hand list;
	 * with no categories, dishList keeps its previous value.
	 */
	@Override
	protected void loadData() {
		// 对左侧类别查询结果的处理
		categoryList = dishCategoryDAO.getDishesCategory();
		// 查询第一个菜品类别下的所有菜品
		if (categoryList != null && !categoryList.isEmpty()) {
			params4Category.put("categoryId", categoryList.get(0).getCategoryId());
			dishList = dishDao.getDishesByParams(params4Category);
		}

	}

	/**
	 * Waits one second before simulating a tap on the first category row, which then loads that
	 * category's dishes and sub-categories.
	 */
	@Override
	protected void describeView() {
		init_first_item();
		if (null != categoryList && categoryList.size() > 0) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					left_list_view.performItemClick(left_list_view.getChildAt(0), 0, left_list_view.getItemIdAtPosition(0));
				}
			}, 1000);
		}
	}

	
	
	
	// 初始化显示
	public void init_first_item() {
		// Builds the adapters only when categories exist, selecting group 0 and showing the dishes
		// loaded in loadData.
		foodpoition = 0;
		if (null != categoryList && categoryList.size() != 0) {
			dishCategoryAdapter = new DishCategoryAdapter(this, categoryList,
					last_item);

			dishCategoryAdapter.setSelectedPosition(0);
			left_list_view.setAdapter(dishCategoryAdapter);
			dishCategoryAdapter.notifyDataSetInvalidated();

			dishListAdapter = new DishListAdapter(this, dishList);
			dish_list_view = (ListView) findViewById(R.id.dish_list_view);
			dish_list_view.setAdapter(dishListAdapter);
		}
	}

	/**
	 * State for blinking the cost label; changeTransparent tells the next tick which colour to
	 * apply.
	 */
	boolean changeTransparent = true;
	int loopCount = 0;
	Handler loopHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// With loopCount starting at 0, ticks at 500 ms intervals make the label transparent
			// and then restore it, after which the third tick only resets changeTransparent.
			if (msg.what == 100) {
				if (loopCount < 2) {
					// 切换
					if (changeTransparent) {
						changeTransparent = false;
						go_order.setTextColor(Color.TRANSPARENT);
					} else {
						changeTransparent = true;
						go_order.setTextColor(MenuActivity.this.getResources()
								.getColor(R.color.quick_order_text));
					}
					loopCount++;
					loopHandler.sendEmptyMessageDelayed(100, 500);
				} else {
					changeTransparent = true;
				}
			}
		}
	};


	// 获取套餐
	public void getDishsetDishes(String dishsetId) {
		// Fetches the set's dishes synchronously and passes them in the intent, together with the
		// set id, to DishSetDetailDialog.
		ArrayList<Dish> datas = BillService
				.findByRestIdAndDishesSet(dishsetId);
		Intent toDishSetDetailDialog = new Intent(this,
				DishSetDetailDialog.class);
		toDishSetDetailDialog.putExtra("dishsetId", dishsetId);
		toDishSetDetailDialog.putExtra("datas", datas);
		this.startActivity(toDishSetDetailDialog);
	}

	/**
	 * Left empty, so this screen performs no reload work of its own.
	 */
	@Override
	protected void reLoadData() {
		
	}

	@Override
	protected void reDescribeView() {
		
	}
}
