/*
 * Runs a quick-order screen for one bill, whose id arrives in the "id" extra: an on-screen digit
 * keypad builds a dish code, each change looks up and sorts matching dishes and shows them in the
 * list, and jiacai adds a chosen dish or set to the bill. A single dish is sent on a worker thread
 * whose result comes back through localHandler to orderDish on the main thread. A set is submitted
 * by orderDishSet on a worker thread too, whose result localHandler handles on the main thread.
 * Both paths show a confirm dialog on CHECK_ERROR that resubmits with flag "3", and on success they
 * refresh the count and cost on go_order and clear the code. Bill totals are fetched again on every onResume through activityThread and
 * activityHandler. A one-time hint dialog is controlled by two flags kept in shared preferences.
 */
package com.velvoza.order.activity.bill;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvoza.core.enums.StatusCodeEnum;
import com.velvoza.core.service.BillService;
import com.velvoza.core.service.DishService;
import com.velvoza.core.utils.DishComparator;
import com.velvoza.core.utils.SharedPreferencesUtils;
import com.velvoza.core.vo.Dish;
import com.velvoza.core.vo.MobileRspResult;
import com.velvoza.order.R;
import com.velvoza.order.activity.DishSetDetailDialog;
import com.velvoza.order.activity.MainActivity;
import com.velvoza.order.activity.MenuActivity;
import com.velvoza.order.adapter.OrderDishAdapter;
import com.velvoza.order.common.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps billId and actionFrom from the launching intent, the typed code in dishescode and the last
 * lookup result in dishes. Three Handler fields created with the no-argument constructor are bound
 * to the main thread, because field initializers run while the activity is constructed there.
 */
@SuppressLint("HandlerLeak")
public class BillQuickOrderActivity extends BaseActivity {

	// 父页面传入的id-账单id
	private String billId;
	//返回动作判断
	private String actionFrom;

	// 菜品编码
	private EditText dishescode;
	/**
	 * Result of the latest updateDishData call; it is null or empty when nothing matched, and the
	 * text watcher reads it to decide whether the hint stays hidden.
	 */
	private List<Dish> dishes;
	/**
	 * Reused for every sort; updateDishData hands it the current code right before sorting.
	 */
	private DishComparator dishComparator;

	/**
	 * Backspace key for the code, handled by grid_clearcode_listener.
	 */
	private ImageView clearcode_img;
	/**
	 * The ten keypad keys; grid_view_listener appends the first character of the tapped key's
	 * label, so each label must begin with its digit.
	 */
	private TextView textview_0, textview_1, textview_2, textview_3, textview_4,
			textview_5, textview_6, textview_7, textview_8, textview_9;

	// 加菜按钮
	private TextView go_order;
	/**
	 * Its height is set at runtime by adaptHeight rather than by the layout.
	 */
	private ListView listView;
	// 适配器
	private OrderDishAdapter listAdapter;
	// 返回
	private ImageView goBackView;
	/**
	 * Tab pair: onResume re-checks this one each time, since tapping btn_cpdc leaves for
	 * MenuActivity instead of switching content in place.
	 */
	private RadioButton btn_ksdc;
	private RadioButton btn_cpdc;
	/**
	 * Shown only while the code is empty and dishes holds no results.
	 */
	private TextView order_tip;
	/**
	 * Read once in initCurrentView to decide whether the hint dialog appears, and written in
	 * onPause as the inverse of dontShowAgain.
	 */
	private boolean alert_on_off;
	/**
	 * Exists only when the hint dialog was shown; otherwise it stays null.
	 */
	private CheckBox xsCheck;
	/**
	 * Mirrors xsCheck. On a first run both flags default to false, so no dialog appears; onPause
	 * then stores alert_on_off true, so the next creation shows the dialog; ticking the box sets
	 * dontShowAgain true, which stores alert_on_off false again.
	 */
	private boolean dontShowAgain;

	/**
	 * Created once at the end of initCurrentView and started on every key tap; an
	 * IllegalStateException from start is caught and printed.
	 */
	private MediaPlayer keyDownMusicPlayer;

	/**
	 * Same lifecycle as keyDownMusicPlayer, started by play whenever jiacai runs.
	 */
	private MediaPlayer addDishMusicPlayer;

	private Map<String, Object> params = new WeakHashMap<String, Object>();

	/**
	 * Extras are read before initCurrentView because the list adapter is built there with billId,
	 * so the id must already be set.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bill_quickorder);

		// 获取从父页面传过来的value参数
		Intent intent = this.getIntent();
		// Stays null when the extra is missing, and every bill call below receives that null
		// unchanged.
		billId = intent.getStringExtra("id");
		actionFrom = intent.getStringExtra("from");
		initCurrentView();
	}

	// 当前菜品列表Tab标识
	int curTabId = R.id.btn_ksdc;

	@Override
	protected void onResume() {
		// Totals are refetched on each resume so that go_order reflects dishes added while another
		// screen was in front.
		super.onResume();

		// 每次进来都默认当前tab为快速点菜
		btn_ksdc.setChecked(true);
		btn_cpdc.setChecked(false);

		// 显示菜品统计信息
		// 获取当前账单的菜品数，金额
		getBillCostAndDishesCount(billId);
	}

	/**
	 * Stores the hint flags before the activity can be stopped, so the next creation of this
	 * screen reads the latest choice.
	 */
	@Override
	protected void onPause() {
		// A ticked box (dontShowAgain true) means the dialog is off next time; an unticked one means
		// it is on.
		if (dontShowAgain) {
			alert_on_off = false;
		} else {
			alert_on_off = true;
		}
		SharedPreferencesUtils.setParam(this, "alert_on_off", alert_on_off);
		SharedPreferencesUtils.setParam(this, "f", dontShowAgain);
		super.onPause();
	}

	/**
	 * These BaseActivity hooks are left empty; all view setup happens in initCurrentView.
	 */
	@Override
	protected void reDescribeView() {
	}

	@Override
	protected void reLoadData() {
	}

	@Override
	protected void describeView() {
	}

	@Override
	protected void loadData() {
	}

	/**
	 * Runs from onCreate after setContentView, so findViewById can resolve the layout. It shows
	 * the hint dialog, wires back, tab, keypad, clear and order controls, sizes the list and
	 * creates the sound players.
	 */
	@Override
	protected void initCurrentView() {
		super.initCurrentView();

		dishComparator = new DishComparator();
		// Both flags default to false when the key has never been written.
		alert_on_off = (Boolean) SharedPreferencesUtils.getParam(this,
				"alert_on_off", false);
		dontShowAgain = (Boolean) SharedPreferencesUtils.getParam(this, "f", false);
		if (alert_on_off) {
			AlertDialog alert = new AlertDialog.Builder(this).create();
			Window window = alert.getWindow();
			window.setWindowAnimations(R.style.DialogStyle);
			// The window position and animation are set before show() so they apply when the
			// dialog first appears.
			window.getAttributes().y = -180;
			// setContentView and findViewById run after show(), so they act on the dialog's
			// created window and replace its default content.
			alert.show();
			LayoutInflater inflater = getLayoutInflater();
			View view = inflater.inflate(R.layout.diancan_alert, null);
			view.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, 50));
			alert.setContentView(view);
			xsCheck = (CheckBox) alert.findViewById(R.id.diancan_xianshi);
			// Keeps dontShowAgain in step with the checkbox; the value is persisted only later, in
			// onPause.
			xsCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						dontShowAgain = true;
					} else {
						dontShowAgain = false;
					}
				}
			});
		}

		// The back arrow only finishes this screen; it starts no other activity.
		goBackView = (ImageView) findViewById(R.id.go_back);
		goBackView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BillQuickOrderActivity.this.finish();
			}
		});

		// Button切换Tab
		btn_ksdc = (RadioButton) findViewById(R.id.btn_ksdc);
		btn_cpdc = (RadioButton) findViewById(R.id.btn_cpdc);
		// Opens MenuActivity for the same bill, tagged "menuOrder", instead of switching the list
		// in place.
		btn_cpdc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BillQuickOrderActivity.this,
						MenuActivity.class);
				intent.putExtra("id", billId);
				intent.putExtra("from", "menuOrder");
				startActivity(intent);
			}
		});

		/*
		 * 加菜事件
		 */
		go_order = (TextView) findViewById(R.id.go_order);
		// Recolors the label while pressed and restores it on release. Returning false leaves the
		// event unconsumed, so the click listener set later on go_order still fires.
		go_order.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int actionType = event.getAction();
				TextView view = (TextView)v;
				switch (actionType) {
				case MotionEvent.ACTION_DOWN:
					view.setTextColor(getResources().getColor(R.color.white));
					break;
				case MotionEvent.ACTION_UP:
					view.setTextColor(getResources().getColor(R.color.quick_order_text));
					break;
				}
				return false;
			}
		});

		// 数字点菜
		textview_0 = (TextView) findViewById(R.id.bill_quickorder_button0);
		textview_1 = (TextView) findViewById(R.id.bill_quickorder_button1);
		textview_2 = (TextView) findViewById(R.id.bill_quickorder_button2);
		textview_3 = (TextView) findViewById(R.id.bill_quickorder_button3);
		textview_4 = (TextView) findViewById(R.id.bill_quickorder_button4);
		textview_5 = (TextView) findViewById(R.id.bill_quickorder_button5);
		textview_6 = (TextView) findViewById(R.id.bill_quickorder_button6);
		textview_7 = (TextView) findViewById(R.id.bill_quickorder_button7);
		textview_8 = (TextView) findViewById(R.id.bill_quickorder_button8);
		textview_9 = (TextView) findViewById(R.id.bill_quickorder_button9);

		// 菜品编码
		dishescode = (EditText) findViewById(R.id.bill_quickorder_grid_dishescode);
		// TYPE_NULL keeps the soft keyboard from opening, so only the keypad listeners change the
		// code.
		dishescode.setInputType(InputType.TYPE_NULL);
		clearcode_img = (ImageView) findViewById(R.id.bill_quickorder_clearImg);
		listView = (ListView) findViewById(R.id.bill_quickorder_list);
		// 初始化适配器
		listAdapter = new OrderDishAdapter(BillQuickOrderActivity.this, null, billId);
		listView.setAdapter(listAdapter);
		// 动态调整控件的高度
		adaptHeight();

		// 数字键盘文字处理
		buildGridText();
		// One listener instance serves all ten keys and reads the digit from whichever view was
		// tapped.
		grid_view_listener gvListener = new grid_view_listener();
		textview_0.setOnClickListener(gvListener);
		textview_1.setOnClickListener(gvListener);
		textview_2.setOnClickListener(gvListener);
		textview_3.setOnClickListener(gvListener);
		textview_4.setOnClickListener(gvListener);
		textview_5.setOnClickListener(gvListener);
		textview_6.setOnClickListener(gvListener);
		textview_7.setOnClickListener(gvListener);
		textview_8.setOnClickListener(gvListener);
		textview_9.setOnClickListener(gvListener);

		// 清除菜品编码
		grid_clearcode_listener gccListener = new grid_clearcode_listener();
		// The backspace key removes one character per tap.
		clearcode_img.setOnClickListener(gccListener);
		// 下单事件
		findViewById(R.id.go_order).setOnClickListener(new xiadan_listener());

		// “请输入菜品代码”的提示文字
		order_tip = (TextView) findViewById(R.id.order_tip);
		// The hint is visible only when the code is empty and the last lookup found nothing. For
		// example, after a successful order clears the code, dishes still holds the earlier
		// matches, so the hint stays hidden.
		final TextWatcher textWatcher = new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			public void afterTextChanged(Editable s) {
				if ("".equals(dishescode.getText().toString())) {
					order_tip.setVisibility(View.VISIBLE);
					if (dishes != null && dishes.size() > 0) {
						order_tip.setVisibility(View.GONE);
					}
				} else {
					order_tip.setVisibility(View.GONE);
				}
			}
		};
		dishescode.addTextChangedListener(textWatcher);
		// Both players are created here and reused for the activity's whole life.
		keyDownMusicPlayer = MediaPlayer.create(this, R.raw.key_down);
		addDishMusicPlayer = MediaPlayer.create(this, R.raw.change);
	}

	/**
	 * Holds the latest totals-fetch thread; each onResume replaces it with a new one.
	 */
	public Thread activityThread;
	// 加菜信息展示Handler
	public Handler activityHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			try {
				// Only messages with what == 1 carry the totals map, keyed by totalDishesCount and
				// oriCost. A null map or a wrong type throws, and the catch just prints it,
				// leaving go_order unchanged.
				if (msg.what == 1) {
					Map<String, String> resultMap = (Map<String, String>) msg.obj;
					String totalDishesCount = resultMap.get("totalDishesCount");
					String originalCost = resultMap.get("oriCost");
					setCountAndCost(totalDishesCount, originalCost);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	/**
	 * 获取当前账单的菜品数和金额
	 * 
	 * @方法名：getBillCostAndDishesCount
	 * @输入参数：@param _billId 账单ID
	 * @返回值：void
	 */
	@SuppressWarnings("static-access")
	private void getBillCostAndDishesCount(final String _billId) {
		// The BillService call runs off the main thread, and the result is posted to
		// activityHandler so the view update happens on the main thread.
		this.activityThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// 获取当前账单的菜品数
				Map<String, String> resultMap = BillService
						.getBillCostAndDishesCount(_billId);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = resultMap;
				activityHandler.sendMessage(msg);
			}
		});
		this.activityThread.start();
	}

	/**
	 * 设置菜品统计信息
	 * 
	 * @方法名：setCountAndCost
	 * @输入参数：@param billTotalCount 菜品数
	 * @输入参数：@param billCost 总金额
	 * @返回值：void
	 */
	private void setCountAndCost(String billTotalCount, String billCost) {
		// Updates go_order only when both values are non-null. For example, "3" and "58.00" become
		// "3份\n ￥58.00".
		if (billTotalCount != null && billCost != null) {
			String text = billTotalCount + "份\n ￥" + billCost;
			go_order.setText(text);
		}
	}

	/**
	 * Measures the siblings with UNSPECIFIED specs to get their natural heights before any layout
	 * pass, then gives the list whatever window height remains.
	 */
	private void adaptHeight() {
		// 菜品列表高度
		int windowHigh = getWindowManager().getDefaultDisplay().getHeight();
		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.bill_quickorder_title);
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		titleLayout.measure(w, h);
		int titleHeight = titleLayout.getMeasuredHeight();
		LinearLayout l1Layout = (LinearLayout) findViewById(R.id.bill_quickorder_L1);
		l1Layout.measure(w, h);
		int l1Height = l1Layout.getMeasuredHeight();
		LinearLayout row1Layout = (LinearLayout) findViewById(R.id.bill_quickorder_grid_row1);
		row1Layout.measure(w, h);
		int row1Height = row1Layout.getMeasuredHeight();
		// Counts the grid row three times. For example, a 1280 px window with L1 at 200 and a row
		// at 150 gives 1280 − (200 + 450) − 50 = 580.
		int listHeight = windowHigh - (l1Height + row1Height * 3) - 50;
		// 菜品列表高度计算
		ViewGroup.LayoutParams listLayoutParams = listView.getLayoutParams();
		listLayoutParams.height = listHeight;
		listView.setLayoutParams(listLayoutParams);
		// 菜品编码高度计算
		dishescode.measure(w, h);
	}

	/**
	 * Builds each key label from its string resource and applies the same four spans to all ten.
	 * Only the first character of the label matters to grid_view_listener, so the resources must
	 * keep the digit in front.
	 */
	public void buildGridText() {
		SpannableString value0 = new SpannableString(
				getResources().getText(R.string.bill_detail_ksdc_grid_0));
		value0.setSpan(new StyleSpan(Typeface.BOLD), 0, 0,
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		value0.setSpan(new RelativeSizeSpan(2.0f), 0, 0,
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		value0.setSpan(new RelativeSizeSpan(1.0f), 1, value0.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		value0.setSpan(new ForegroundColorSpan(R.color.black), 0,
				value0.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		textview_0.setText(value0);

		SpannableString value1 = new SpannableString(
				getResources().getText(R.string.bill_detail_ksdc_grid_1));
		value1.setSpan(new StyleSpan(Typeface.BOLD), 0, 0,
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		value1.setSpan(new RelativeSizeSpan(2.0f), 0, 0,
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		value1.setSpan(new RelativeSizeSpan(1.0f), 1, value1.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		value1.setSpan(new ForegroundColorSpan(R.color.black), 0,
				value1.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		textview_1.setText(value1);

		SpannableString value2 = new SpannableString(
				getResources().getText(R.string.bill_detail_ksdc_grid_2));
		value2.setSpan(new StyleSpan(Typeface.BOLD), 0, 0,
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		value2.setSpan(new RelativeSizeSpan(2.0f), 0, 0,
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		value2.setSpan(new RelativeSizeSpan(1.0f), 1, value2.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		value2.setSpan(new ForegroundColorSpan(R.color.black), 0,
				value2.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		textview_2.setText(value2);

		SpannableString value3 = new SpannableString(
				getResources().getText(R.string.bill_detail_ksdc_grid_3));
		value3.setSpan(new StyleSpan(Typeface.BOLD), 0, 0,
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		value3.setSpan(new RelativeSizeSpan(2.0f), 0, 0,
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		value3.setSpan(new RelativeSizeSpan(1.0f), 1, value3.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		value3.setSpan(new ForegroundColorSpan(R.color.black), 0,
				value3.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		textview_3.setText(value3);

		SpannableString value4 = new SpannableString(
				getResources().getText(R.string.bill_detail_ksdc_grid_4));
		value4.setSpan(new StyleSpan(Typeface.BOLD), 0, 0,
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		value4.setSpan(new RelativeSizeSpan(2.0f), 0, 0,
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		value4.setSpan(new RelativeSizeSpan(1.0f), 1, value4.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		value4.setSpan(new ForegroundColorSpan(R.color.black), 0,
				value4.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		textview_4.setText(value4);

		SpannableString value5 = new SpannableString(
				getResources().getText(R.string.bill_detail_ksdc_grid_5));
		value5.setSpan(new StyleSpan(Typeface.BOLD), 0, 0,
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		value5.setSpan(new RelativeSizeSpan(2.0f), 0, 0,
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		value5.setSpan(new RelativeSizeSpan(1.0f), 1, value5.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		value5.setSpan(new ForegroundColorSpan(R.color.black), 0,
				value5.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		textview_5.setText(value5);

		SpannableString value6 = new SpannableString(
				getResources().getText(R.string.bill_detail_ksdc_grid_6));
		value6.setSpan(new StyleSpan(Typeface.BOLD), 0, 0,
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		value6.setSpan(new RelativeSizeSpan(2.0f), 0, 0,
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		value6.setSpan(new RelativeSizeSpan(1.0f), 1, value6.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		value6.setSpan(new ForegroundColorSpan(R.color.black), 0,
				value6.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		textview_6.setText(value6);

		SpannableString value7 = new SpannableString(
				getResources().getText(R.string.bill_detail_ksdc_grid_7));
		value7.setSpan(new StyleSpan(Typeface.BOLD), 0, 0,
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		value7.setSpan(new RelativeSizeSpan(2.0f), 0, 0,
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		value7.setSpan(new RelativeSizeSpan(1.0f), 1, value7.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		value7.setSpan(new ForegroundColorSpan(R.color.black), 0,
				value7.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		textview_7.setText(value7);

		SpannableString value8 = new SpannableString(
				getResources().getText(R.string.bill_detail_ksdc_grid_8));
		value8.setSpan(new StyleSpan(Typeface.BOLD), 0, 0,
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		value8.setSpan(new RelativeSizeSpan(2.0f), 0, 0,
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		value8.setSpan(new RelativeSizeSpan(1.0f), 1, value8.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		value8.setSpan(new ForegroundColorSpan(R.color.black), 0,
				value8.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		textview_8.setText(value8);

		SpannableString value9 = new SpannableString(
				getResources().getText(R.string.bill_detail_ksdc_grid_9));
		value9.setSpan(new StyleSpan(Typeface.BOLD), 0, 0,
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		value9.setSpan(new RelativeSizeSpan(2.0f), 0, 0,
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		value9.setSpan(new RelativeSizeSpan(1.0f), 1, value9.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		value9.setSpan(new ForegroundColorSpan(R.color.black), 0,
				value9.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		textview_9.setText(value9);
	}

	/**
	 * 根据最新输入的菜品代码--获取对应的(菜品或套餐)列表
	 * 
	 * @方法名：updateDishData
	 * @返回值：void
	 */
	public void updateDishData() {
		// Every keypad edit calls this method, so each change in the code triggers a fresh lookup
		// through DishService.
		String code = dishescode.getText().toString();
		// 搜索符合条件的菜品
		dishes = DishService.findDishesByCode(BillQuickOrderActivity.this, code);
		// The comparator receives the new code before sorting. Sorting is skipped for a null or
		// empty result, and the adapter then gets that value as it is.
		dishComparator.setCode(code);
		if (dishes != null && dishes.size() > 0) {
			Collections.sort(dishes, dishComparator);
		}
		listAdapter.setDishes(dishes);
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * 菜品编码-数字键盘监听器
	 */
	class grid_view_listener implements View.OnClickListener {
		/**
		 * Plays the key sound and appends the tapped digit. For example, with code "12", tapping
		 * the key whose label starts with "3" sets "123"; the watcher hides the hint and the list
		 * is looked up again.
		 */
		@Override
		public void onClick(View v) {
			playKeyDownMusic();
			TextView gridText = (TextView) v;
			String dishesCode = gridText.getText().toString().substring(0, 1);
			String tmpcode = dishescode.getText().toString();
			if (tmpcode != null && tmpcode != "") {
				tmpcode += dishesCode;
			}
			Log.e("grid_view_listener", tmpcode);
			dishescode.setText(tmpcode);
			updateDishData();
		}
	}

	/**
	 * 返回键-監聽器
	 */
	class goback_view_listener implements View.OnClickListener {

		/**
		 * Opens MainActivity first only when the screen was entered with from set to "openTable";
		 * in every case this screen then finishes.
		 */
		@Override
		public void onClick(View v) {
			if ("openTable".equals(actionFrom)) {
				Intent intent = new Intent(BillQuickOrderActivity.this,
						MainActivity.class);
				startActivity(intent);
			}
			finish();
		}
	}

	/**
	 * 菜品编码-清除键监听器
	 */
	class grid_clearcode_listener implements View.OnClickListener {
		/**
		 * Drops the last character and reloads the list, so "123" becomes "12" and "1" becomes "".
		 * An empty code changes nothing and triggers no lookup.
		 */
		@Override
		public void onClick(View v) {
			String tmpcode = dishescode.getText().toString();
			if (tmpcode != null && tmpcode != "") {
				if (tmpcode.length() > 1) {
					String codeString = tmpcode.substring(0,
							tmpcode.length() - 1);
					dishescode.setText(codeString);
					updateDishData();
				} else if (tmpcode.length() == 1) {
					dishescode.setText("");
					updateDishData();
				}
			}
		}
	}

	/**
	 * 下单操作
	 */
	class xiadan_listener implements View.OnClickListener {
		/**
		 * Opens BillDetailActivity for the same bill, tagged "quickOrder"; this fires on a tap of
		 * go_order.
		 */
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(BillQuickOrderActivity.this,
					BillDetailActivity.class);
			intent.putExtra("id", billId);
			intent.putExtra("from", "quickOrder");
			startActivity(intent);
		}
	}

	/**
	 * Thread and handler for dish and set orders. The handler runs on the main thread, so orderDish
	 * and orderDishSet can show dialogs and toasts from there.
	 */
	protected Thread localThread;
	@SuppressLint("HandlerLeak")
	public Handler localHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			try {
				// 加菜成功后的操作
				if (msg.what == 1) {
					// Reads back the keys jiacai's worker thread put in the map, so the two sides
					// must use the same key names.
					Map<String, Object> map = (Map<String, Object>) msg.obj;
					// 加菜结果说明
					MobileRspResult jiacaiResult = (MobileRspResult) map.get("jiacaiResult");
					String dishId = (String) map.get("dishId");
					String saleNum = (String) map.get("saleNum");
					// The "0" fills the price parameter, which orderDish never reads.
					orderDish(jiacaiResult, dishId, saleNum, "0");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	/**
	 * 执行加菜操作
	 * 
	 * @方法名：jiacai
	 * @输入参数：@param dishId 菜品id
	 * @输入参数：@param saleNum 数量
	 * @输入参数：@param price 未使用
	 * @输入参数：@param isSet true: 套餐 false:单菜
	 * @输入参数：@param dsDishesDesc 套餐包含的子菜品
	 * @输入参数：@param isJudgeRm 原料判断标识
	 * @返回值：void
	 */
	public void jiacai(final String dishId, final String saleNum, String price,
			String isSet, String dsDishesDesc, final String isJudgeRm) {
		// The sound plays before the branch, so a retry from orderDish's dialog plays it again.
		play();

		// isSet must be non-null, because equals is called on it; any value other than "true"
		// takes the single-dish path.
		if (isSet.equals("true")) {
			orderDishSet(dishId, saleNum, dsDishesDesc, isJudgeRm);
		} else {

			// The single-dish order runs on a new thread, and its result reaches orderDish only
			// through localHandler.
			this.localThread = new Thread(new Runnable() {
				@SuppressWarnings("static-access")
				@Override
				public void run() {
					// 运行网络请求，必须在子线程中进行
					Message msg = new Message();
					// 开始执行加菜操作，并返回结果 MobileRspResult
					MobileRspResult result = DishService.orderDish(billId,
							dishId, saleNum, isJudgeRm);
					// Bundles the result with dishId and saleNum, so the handler can pass them on
					// to a retry without extra state.
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("jiacaiResult", result);
					map.put("dishId", dishId);
					map.put("saleNum", saleNum);
					msg.what = 1;
					msg.obj = map;
					localHandler.sendMessage(msg);
				}
			});
			this.localThread.start();
		}
	}

	/**
	 * 提交套餐到后台
	 * 
	 * @函数名：orderDishSet
	 * @输入参数：@param dishId 套餐id
	 * @输入参数：@param saleNum 套餐数量
	 * @输入参数：@param dsDishesDesc 包含的子菜品
	 * @输入参数：@param isJudgeRm 原料判断标识
	 * @返回值：void
	 */
	@SuppressWarnings("static-access")
	private void orderDishSet(final String dishId, final String saleNum,
			final String dsDishesDesc, final String isJudgeRm) {
		// Like the single-dish path, the request runs on localThread and its result is handled on
		// the main thread through localHandler.
		this.localThread = new Thread(new Runnable() {
			@Override
			public void run() {
				final MobileRspResult result = DishService.orderDishSet(billId, dishId,
						saleNum, dsDishesDesc, isJudgeRm);
				localHandler.post(new Runnable() {
					@Override
					public void run() {
						// CHECK_ERROR opens a confirm dialog showing the server message. Accept
						// resubmits the same set with flag "3", and that response goes through this
						// same method.
						if (StatusCodeEnum.CHECK_ERROR.getCode().equals(result.getStatusCode())) {
							LayoutInflater inflater = getLayoutInflater();
							View view = inflater.inflate(R.layout.settlexj, null);
							final AlertDialog alert = new AlertDialog.Builder(BillQuickOrderActivity.this).create();
							alert.setView(view, 0, 0, 0, 0);
							alert.show();
							EditText amountEdit = (EditText) view.findViewById(R.id.SettleXjEdi);
							// The amount field of the shared settlexj layout is hidden.
							amountEdit.setVisibility(View.GONE);
							TextView titleView = (TextView) view.findViewById(R.id.TitleWay);
							titleView.setText("原料不足！！！");
							TextView messageView = (TextView) view.findViewById(R.id.SettleJine);
							messageView.setText(result.getMessage());
							Button accept = (Button) view.findViewById(R.id.SettleXjOK);
							Button cancel = (Button) view.findViewById(R.id.SettleXjCancel);

							accept.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									orderDishSet(dishId, saleNum, dsDishesDesc, "3");
									alert.dismiss();
								}
							});
							cancel.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									alert.dismiss();
								}
							});
						}
						// LOGIC_ERROR and ERROR only toast the message, while any status code not listed
						// here produces no feedback beyond the dialog above.
						if (StatusCodeEnum.LOGIC_ERROR.getCode()
								.equals(result.getStatusCode())) {
							Toast.makeText(BillQuickOrderActivity.this, result.getMessage(), Toast.LENGTH_SHORT)
									.show();
						} else if (StatusCodeEnum.SUCCESS.getCode().equals(
								result.getStatusCode())) {
							// The stock note is appended only when stockResult equals "1". For example,
							// message "ok" with stockMessage "low" shows "ok\nlow"; otherwise the toast
							// ends with an empty line.
							String stockMsg = "1".equals(result.getMap().get("stockResult")) ? result
									.getMap().get("stockMessage") : "";
							// A successful order returns its totals under totalCount and realCost, which
							// differ from the keys of the onResume fetch.
							setCountAndCost(result.getMap().get("totalCount"),
									result.getMap().get("realCost"));
							// Clearing the code fires the text watcher but not updateDishData, so the list
							// keeps showing the previous matches.
							dishescode.setText("");
							Toast.makeText(BillQuickOrderActivity.this, result.getMessage() + "\n" + stockMsg,
									Toast.LENGTH_SHORT).show();
						} else if (StatusCodeEnum.ERROR.getCode().equals(result.getStatusCode())) {
							Toast.makeText(BillQuickOrderActivity.this, result.getMessage(), Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
			}
		});
		this.localThread.start();
	}

	// 单菜 加菜回调
	private void orderDish(MobileRspResult result, final String dishId,
			final String saleNum, String price) {
		if (StatusCodeEnum.CHECK_ERROR.getCode().equals(result.getStatusCode())) {
			LayoutInflater inflater = getLayoutInflater();
			View view = inflater.inflate(R.layout.settlexj, null);
			final AlertDialog alert = new AlertDialog.Builder(this).create();
			alert.setView(view, 0, 0, 0, 0);
			alert.show();
			EditText amountEdit = (EditText) view.findViewById(R.id.SettleXjEdi);
			amountEdit.setVisibility(View.GONE);
			TextView titleView = (TextView) view.findViewById(R.id.TitleWay);
			titleView.setText("原料不足！！！");
			TextView messageView = (TextView) view.findViewById(R.id.SettleJine);
			messageView.setText(result.getMessage());
			Button accept = (Button) view.findViewById(R.id.SettleXjOK);
			Button cancel = (Button) view.findViewById(R.id.SettleXjCancel);
			accept.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The retry goes back through jiacai with isSet "false" and flag "3", which
					// starts a new worker thread and plays the add sound again.
					jiacai(dishId, saleNum, "", "false", null, "3");
					alert.dismiss();
				}
			});
			cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					alert.dismiss();
				}
			});
		}
		if (StatusCodeEnum.LOGIC_ERROR.getCode()
				.equals(result.getStatusCode())) {
			Toast.makeText(this, result.getMessage(), Toast.LENGTH_SHORT)
					.show();
		} else if (StatusCodeEnum.SUCCESS.getCode().equals(
				result.getStatusCode())) {
			String stockMsg = "1".equals(result.getMap().get("stockResult")) ? result
					.getMap().get("stockMessage") : "";
			setCountAndCost(result.getMap().get("totalCount"),
					result.getMap().get("realCost"));
			dishescode.setText("");
			Toast.makeText(this, result.getMessage() + "\n" + stockMsg,
					Toast.LENGTH_SHORT).show();
		} else if (StatusCodeEnum.ERROR.getCode().equals(result.getStatusCode())) {
			Toast.makeText(this, result.getMessage(), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/** 加菜音效 */
	public void play() {
		// An IllegalStateException from start is caught and printed, so a failed sound never stops
		// the order.
		try {
			addDishMusicPlayer.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**---------------------------数字点菜事件更新Start---------------------------**/

	boolean changeTransparent = true;
	/**
	 * loopCount is not reset in this class, so the blink below runs at most once per activity
	 * instance.
	 */
	int loopCount = 0;
	Handler loopHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A message with what == 100 hides the text, reposts itself after 500 ms and then
			// restores the color; when loopCount reaches 2 the next message only resets
			// changeTransparent and stops the loop.
			if (msg.what == 100) {
				if (loopCount < 2) {
					if (changeTransparent) {
						changeTransparent = false;
						go_order.setTextColor(Color.TRANSPARENT);
					} else {
						changeTransparent = true;
						go_order.setTextColor(getResources().getColor(R.color.quick_order_text));
					}
					loopCount++;
					loopHandler.sendEmptyMessageDelayed(100, 500);
				} else {
					changeTransparent = true;
				}
			}
		}
	};

	/** 键盘按键按下音效 */
	public void playKeyDownMusic() {
		// Same pattern as play: a failed start is printed and the key tap goes on.
		try {
			keyDownMusicPlayer.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化 菜品列表
	 * 
	 * @方法名：initDishList
	 * @输入参数：void
	 * @返回值：void
	 */
	private void initDishList() {
		// Loads the list for whatever code is currently entered; with an empty code the result
		// depends on DishService.
		updateDishData();
	}

	/**
	 * 套餐详情
	 * 
	 * @方法名：getDishsetDishes
	 * @输入参数：@param dishsetId 套餐id
	 * @返回值：void
	 */
	public void getDishsetDishes(String dishsetId) {
		// The lookup runs on the calling thread, and the members are passed to DishSetDetailDialog
		// as the "datas" extra together with dishsetId.
		ArrayList<Dish> data = BillService.findByRestIdAndDishesSet(dishsetId);
		Intent intent = new Intent(BillQuickOrderActivity.this,DishSetDetailDialog.class);
		intent.putExtra("dishsetId", dishsetId);
		intent.putExtra("datas", data);
		startActivity(intent);
	}
}
