/*
 * Shows stored messages filtered by three tab buttons, with two popups over the title. One popup
 * only relabels the title; the other switches the list to service or call history. Clicking a tab
 * slides a highlight under it, records the tab id in current_chanel and re-runs the base view
 * setup. loadData turns current_chanel into query parameters for MessageDAO, and describeView puts
 * the result into MessageAdapter; reLoadData instead picks a history list by type, and
 * reDescribeView reuses describeView. A receiver registered between onStart and onStop toasts
 * incoming messages and adjusts the application-wide unread counter.
 */
package com.velvoza.order.activity;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvoza.core.common.KernalApplication;
import com.velvoza.core.enums.SelfServiceMarkEnum;
import com.velvoza.core.repository.MessageDAO;
import com.velvoza.core.service.TableService;
import com.velvoza.core.vo.MessageVO;
import com.velvoza.order.R;
import com.velvoza.order.adapter.MessageAdapter;
import com.velvoza.order.animation.MoveBgAnimation;
import com.velvoza.order.common.BaseActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 消息中心
 */
public class MessageCenterActivity extends BaseActivity {

	/**
	 * Current result set; null until a query or history load succeeds, and again after a long
	 * press clears the data. describeView only passes it to the adapter when it is non-null.
	 */
	List<MessageVO> messages;
	MessageDAO messageDAO;
	MessageAdapter listAdapter;
	ListView listView;
	RelativeLayout layout;

	TextView tv_bar_message_all;
	TextView tv_bar_message_callservice;
	TextView tv_bar_message_group;
	TextView tv_bar_message_personal;
	TextView tv_front;
	TextView go_back_button;
	
	/**
	 * History mode chosen in the history popup: it is the clicked list position, so 0 loads
	 * service history, 1 loads call history and any other value loads nothing.
	 */
	int type;

	/**
	 * Slide step for the highlight, read again on every tab click from the width of R.id.layout,
	 * so it follows layout changes.
	 */
	int avg_width = 0;
	/**
	 * Selected tab id; it starts on the all tab, so the first query has no type filter.
	 */
	int current_chanel = R.id.tv_bar_message_all;

	/**
	 * Refreshes the list when a message with what == 100 arrives on the thread that created the
	 * handler; listAdapter must already exist.
	 */
	Handler loopHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				listAdapter.notifyDataSetChanged();
			}
		};
	};

	/**
	 * Shared by all three tabs. Each case animates tv_front from its previous x to the tab's slot
	 * and relabels it. Tab i sits at i * avg_width, e.g. with avg_width 240 the third tab is
	 * reached at x 480.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		// Last x the highlight was moved to, kept inside the listener so each animation starts
		// where the previous one ended; it starts at 0, which matches the all tab.
		int startX;

		@Override
		public void onClick(View v) {
			TextView tv_choice = (TextView) v;
			tv_front.setTextColor(getResources().getColor(R.color.nav_move_text));
			avg_width = findViewById(R.id.layout).getWidth();

			switch (v.getId()) {
			case R.id.tv_bar_message_all:
				MoveBgAnimation.moveFrontBg(tv_front, startX, 0, 0, 0);
				startX = 0;
				tv_front.setText(R.string.top_bar_message_all);
				break;
			case R.id.tv_bar_message_callservice:
				MoveBgAnimation.moveFrontBg(tv_front, startX, avg_width, 0, 0);
				startX = avg_width;
				tv_front.setText(R.string.top_bar_message_order);
				break;
			case R.id.tv_bar_message_group:
				MoveBgAnimation.moveFrontBg(tv_front, startX, avg_width * 2, 0, 0);
				startX = avg_width * 2;
				tv_front.setText(R.string.top_bar_message_service);
				break;
			default:
				break;
			}

			// Stored before re-initialising the view. loadData reads it to choose the type filter,
			// and listViewSlideToLeft/Right step from it.
			current_chanel = v.getId();
			MessageCenterActivity.super.initCurrentView();
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_center_main);
		super.setTitleText(getString(R.string.message_center));
		// Must be set before initCurrentView, since loadData and the long-press handler both call
		// it.
		messageDAO = MessageDAO.getInstance(MessageCenterActivity.this);
		
		initCurrentView();
	}

	/**
	 * Shared by both popup methods; their item handlers dismiss it and set it to null, so only the
	 * most recently shown popup is tracked.
	 */
	private PopupWindow popupWindow;

	/**
	 * 标题栏下的筛选弹出框
	 * 
	 * @param x
	 *            离屏幕左边界的距离
	 * @param y
	 *            离屏幕上边界的距离
	 */
	public void showPopupWindow(int x, int y) {
		// Choosing an entry here only changes the title text; the list contents are not reloaded.
		final String[] titles = { "局域网短消息", "云端发的消息", "同事提醒", "客人呼叫", "语音呼叫", "对讲机",
				"客人语音留言 " };

		LinearLayout popup_dialog_layout = (LinearLayout) LayoutInflater.from(
				this).inflate(R.layout.popup_dialog, null);

		ListView popup_list_view = (ListView) popup_dialog_layout
				.findViewById(R.id.lv_dialog);

		// 子Item的布局
		ArrayAdapter adapter = new ArrayAdapter<String>(this,
				R.layout.popup_item, R.id.tv_text, titles);

		popup_list_view.setAdapter(adapter);
		popupWindow = new PopupWindow(this);
		popupWindow.setBackgroundDrawable(new BitmapDrawable()); // 增加了此句就可以点击
																	// 空白区域
																	// 使窗口消失
		popupWindow.setWidth(getWindowManager().getDefaultDisplay().getWidth() / 2);
		// Width is half the screen, e.g. 540 px on a 1080 px display, with a fixed height of 500
		// px.
		popupWindow.setHeight(500);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setContentView(popup_dialog_layout);

		View parent = findViewById(R.id.message_center_main);
		// x and y are offsets from the top-left of the window that holds the message_center_main
		// view.
		popupWindow.showAtLocation(parent, Gravity.LEFT | Gravity.TOP, x, y);
		popup_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				setTitleText(titles[position]); // 显示点击的类别
				popupWindow.dismiss();
				popupWindow = null;
			}
		});
	}
	
	/**
	 * 消息历史和呼叫交替按钮
	 * @param x 弹出框的横向偏移
	 * @param y 弹出框的纵向偏移
	 */
	public void showMessageHistoryPopupWindow(int x, int y) {
		// The list position of a choice becomes type, so 订单记录 (0) loads service history and 呼叫记录
		// (1) loads call history.
		final String[] titles = { "订单记录", "呼叫记录"};

		LinearLayout popup_dialog_layout = (LinearLayout) LayoutInflater.from(
				this).inflate(R.layout.popup_dialog, null);

		ListView popup_list_view = (ListView) popup_dialog_layout
				.findViewById(R.id.lv_dialog);

		// 子Item的布局
		ArrayAdapter adapter = new ArrayAdapter<String>(this,
				R.layout.popup_item, R.id.tv_text, titles);

		popup_list_view.setAdapter(adapter);
		popupWindow = new PopupWindow(this);
		popupWindow.setBackgroundDrawable(new BitmapDrawable()); // 增加了此句就可以点击
																	// 空白区域
																	// 使窗口消失
		popupWindow.setWidth(getWindowManager().getDefaultDisplay().getWidth() / 3 + 80);
		// Width is a third of the screen plus 80, e.g. 1080 / 3 + 80 = 440 px.
		popupWindow.setHeight(200);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setContentView(popup_dialog_layout);

		View parent = findViewById(R.id.message_center_main);
		// With RIGHT gravity the x offset counts from the right edge. The x of 270 passed in by
		// the history button therefore places the popup 70 px in from the right.
		popupWindow.showAtLocation(parent, Gravity.RIGHT | Gravity.TOP, x -200, y);
		popup_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int type,
					long arg3) {
				try{
					setTitleText(titles[type]); // 显示点击的类别
					popupWindow.dismiss();
					popupWindow = null;
					
					//隐藏导航栏，显示返回按钮
					layout.setVisibility(View.GONE);
					go_back_button.setVisibility(View.VISIBLE);
					// type is set before reInitCurrentView so that reLoadData sees the new choice;
					// any failure in this handler is only printed.
					MessageCenterActivity.this.type = type;
					reInitCurrentView();
				}catch(Exception  e){
					e.printStackTrace();
				}
				
			}
		});
	}

	/**
	 * Wires the tab bar, the title, the back and history buttons and the list each time it runs;
	 * initNavBarViews adds a new highlight view on every call.
	 */
	@Override
	protected void initCurrentView() {
		super.initCurrentView();

		initNavBarViews();

		final TextView title_text = (TextView) findViewById(R.id.title_text);
		// 左边标题的点击事件
		title_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 用于显示PopupWindow的坐标
				int y = title_text.getTop();
				// Only the bottom of the title is used. y is one and a half times that bottom,
				// e.g. bottom 100 gives y 150, and x is a quarter of the screen width, e.g. 270 on
				// 1080 px.
				y = title_text.getBottom() * 3 / 2;
				int x = getWindowManager().getDefaultDisplay().getWidth() / 4;

				showPopupWindow(x, y);
			}
		});
		
		//清理数据
		title_text.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Deletes every stored message, drops the in-memory list and re-runs the base view
				// setup before the confirmation toast. Returning true consumes the press, so no
				// click follows.
				messageDAO.deleteAllMessage();
				messages = null;
				listAdapter.notifyDataSetChanged();
				MessageCenterActivity.super.initCurrentView();
				MessageCenterActivity.this.showShortToast("数据清理成功");
				return true;
			}
		});
		
		//返回按钮
		go_back_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Restores the title and tab bar, then starts MainActivity with from=message. The
				// action built from the current time makes each intent distinct.
				setTitleText(getString(R.string.message_center));
				layout.setVisibility(View.VISIBLE);
				go_back_button.setVisibility(View.GONE);
				Intent intent = new Intent(MessageCenterActivity.this, MainActivity.class);
				intent.putExtra("from", "message");
				intent.setAction(String.valueOf(System.currentTimeMillis()));
				startActivity(intent);
			}
		});

		//消息历史点击事件
		TextView message_history_button = (TextView)findViewById(R.id.message_history_button);
		// Uses the same coordinates as the title popup; the history popup then shifts x by 200
		// from the right edge.
		message_history_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 用于显示PopupWindow的坐标
				int y = title_text.getTop();
				y = title_text.getBottom() * 3 / 2;
				int x = getWindowManager().getDefaultDisplay().getWidth() / 4;

				showMessageHistoryPopupWindow(x, y);
			}
		});
		// 内容
		listView = (ListView) findViewById(R.id.list);
		// Item clicks on the list only toast the row id with a fixed suffix.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				showToast(arg3 + "1111");

			}
		});
	}

	/**
	 * 加载数据
	 */
	protected void loadData() {
		//条件查询
		Map<String, String> params = new WeakHashMap<String, String>();
		// The selected tab adds a type condition: the callservice tab adds "1", the group tab adds
		// "2" and the all tab adds none.
		
		switch (current_chanel) {
		case R.id.tv_bar_message_all:
			break;
		case R.id.tv_bar_message_callservice:
			params.put("type", "1");
			break;
		case R.id.tv_bar_message_group:
			params.put("type", "2");
			break;
		}

		try {
			// A failing query is only printed, and messages keeps its previous value.
			messages = messageDAO.getMessagesByParams(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates the adapter on the first call. Later calls replace its data only when a non-null
	 * list that is a different object arrives, so a null result keeps the old rows on screen.
	 */
	protected void describeView() {
		if (listAdapter == null) {
			listAdapter = new MessageAdapter(this, messages);
			listView.setAdapter(listAdapter);
		} else {
			if (messages != null && messages != listAdapter.getMessages()) {
				// 如果查询出的数据不同，则刷新视图
				listAdapter.setMessages(messages);
				listAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Loads a history list in place of the DAO query; type is 0 after construction, so service
	 * history is the default.
	 */
	@Override
	protected void reLoadData() {
		if(type == 0){
			messages = TableService.getServiceHistory();
		}else if(type == 1){
			messages = TableService.getCallHistory();
		}
	}

	@Override
	protected void reDescribeView() {
		describeView();
	}
	
	/**
	 * The tabs in the order they are shown; a swipe moves to the neighbouring one.
	 */
	private final List<Integer> tabs = Arrays.asList(R.id.tv_bar_message_all, R.id.tv_bar_message_callservice,
			R.id.tv_bar_message_group);

	@Override
	public void listViewSlideToLeft() {
		// A click is performed on the tab before the current one, as long as it is not the first.
		if (tabs.indexOf(current_chanel) > 0) {
			findViewById(tabs.get(tabs.indexOf(current_chanel) - 1)).performClick();
		}
	}

	@Override
	public void listViewSlideToRight() {
		// Mirror of the left slide: a click is performed on the next tab while the current one is
		// not the last.
		if (tabs.indexOf(current_chanel) < tabs.size() - 1) {
			findViewById(tabs.get(tabs.indexOf(current_chanel) + 1)).performClick();
		}
	}

	/**
	 * 初始化导航条的各个按钮
	 */
	private void initNavBarViews() {
		layout = (RelativeLayout) findViewById(R.id.layout_title_bar);
		
		// The user_online_button view serves as the back button and starts hidden.
		go_back_button = (TextView)findViewById(R.id.user_online_button);
		go_back_button.setVisibility(View.GONE);
		tv_bar_message_all = (TextView) findViewById(R.id.tv_bar_message_all);
		tv_bar_message_callservice = (TextView) findViewById(R.id.tv_bar_message_callservice);
		tv_bar_message_group = (TextView) findViewById(R.id.tv_bar_message_group);
		tv_bar_message_all.setOnClickListener(onClickListener);
		tv_bar_message_callservice.setOnClickListener(onClickListener);
		tv_bar_message_group.setOnClickListener(onClickListener);

		// 创建在前移动的textView
		tv_front = new TextView(this);
		tv_front.setBackgroundResource(R.drawable.move_bg);
		// The highlight is a third of the window wide, one slot per tab, and is vertically centred
		// in the bar it is added to.
		tv_front.setWidth(getWindowWidth() / 3);
		tv_front.setTextColor(getResources().getColor(R.color.nav_move_text));
		tv_front.setText(R.string.top_bar_message_all);
		tv_front.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		// Added last, so it is drawn above the bar's earlier children.
		layout.addView(tv_front, lp);
	}
	
	/**
	 * 注册广播
	 */
	public static String broadcastReceiverAction = "com.velvoza.order.activity.MessageCenterActivity";

	/**
	 * Created anew in every onStart and unregistered in onStop, so those two calls must stay
	 * paired.
	 */
	MessageBroadcastReceiver broadcastReceiver;

	@Override
	protected void onStart() {
		broadcastReceiver = new MessageBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(broadcastReceiverAction);
		// From API 33 a runtime receiver must state whether it is exported. It is registered as
		// not exported, so broadcasts on broadcastReceiverAction from other apps do not reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else{
			registerReceiver(broadcastReceiver, filter);
		}
		
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		unregisterReceiver(broadcastReceiver);

		super.onStop();
	}
	
	class MessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Expects a serializable MessageVO under the extra "mes"; intents without it are
			// ignored.
			MessageVO messageVO = (MessageVO)intent.getSerializableExtra("mes");
			if(messageVO !=null){
				Toast.makeText(MessageCenterActivity.this, messageVO.getContent(), Toast.LENGTH_LONG).show();
				// After the toast and view refresh, types 3 and 4 lower the unread count by one
				// and every other type raises it.
				MessageCenterActivity.super.initCurrentView();
				//更新未读消息计数
				if(messageVO.getType() == 3 || messageVO.getType() == 4){
					MessageCenterActivity.this.markUpMessageCount("-", 1);
				}else{
					MessageCenterActivity.this.markUpMessageCount("+", 1);
				}
			}
		}
	}
	
	/**
	 * Adjusts the application-wide unread badge. It parses the current text, applies op ("+" or
	 * "-"; any other op leaves the number unchanged), hides the badge at zero or below and writes
	 * the number back. For example, "1" with "-" and 1 gives 0, so the badge is hidden and shows
	 * "0". The badge text must be an integer, or parseInt throws.
	 */
	public void markUpMessageCount(String op,int count) {
		TextView messageCount = ((KernalApplication) getApplicationContext()).getMessageCount();
		int number = Integer.parseInt(messageCount.getText().toString());
		if(op.equals("+")){
			number += count;
		}else if(op.equals("-")){
			number -= count;
		}
		if (number <= 0) {
			messageCount.setVisibility(View.GONE);
		} else {
			messageCount.setVisibility(View.VISIBLE);
		}
		
		messageCount.setText("" + number);
	}

	//电账消息对话框
	public void selfBillDialog(MessageVO vo){
		// Opens SelfBillDialog with the message under the extra "messageVO".
		Intent intent = new Intent();
		intent.putExtra("messageVO", vo);
		intent.setClass(MessageCenterActivity.this, SelfBillDialog.class);
		startActivity(intent);
	}
	
	
	//消息按钮点击事件
	public void handleMessageItemClick(MessageVO vo){
		try{
			// Cancels the system notification tied to the message and marks the message read
			// before any type-specific handling.
			NotificationManager nm = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);    
			nm.cancel(vo.getNotificationId());   //清除对应的通知
			
			messageDAO.updateMessageStatus(vo);     //更新消息为已读状态
			
			//电账信息
			if(vo.getType() == 1 || vo.getType() == 2){
				// Types 1 and 2 open the bill dialog; the call-type checks below run regardless of
				// this.
				selfBillDialog(vo);
			}
			
			//呼叫未结账
			if(SelfServiceMarkEnum.CALLORDER.getCode().equals(vo.getCallType())){


			}//补充餐具
			else if(SelfServiceMarkEnum.ADDTABLEWARE.getCode().equals(vo.getCallType())){
				showToast(vo.getContent());
			}//催菜呼叫
			else if(SelfServiceMarkEnum.URGEDISH.getCode().equals(vo.getCallType())){
				showToast(vo.getContent());
			}
			// The content toast is shown for every message, after any type-specific toast.
			showToast(vo.getContent());
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The base view setup runs again on every resume.
		super.initCurrentView();
	}
}
