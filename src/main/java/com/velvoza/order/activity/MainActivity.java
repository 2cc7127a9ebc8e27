/*
 * Hosts the app's four tabs (table, bill, message center, more) behind a radio-button bar and runs
 * the background work that keeps the app current. onCreate resets the dish update timestamp if the
 * server address changed, starts a dish sync thread whose result handler shows as a toast, takes a
 * wake lock, starts polling MessageNativeService and binds to it, then builds the tabs and the
 * unread badge. onResume rebinds, refreshes the badge and acts on billFlag. onDestroy unbinds and
 * stops the service, stops polling and releases the wake lock. The running activity is exposed
 * through the public static instance field.
 */
package com.velvoza.order.activity;

import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.velvoza.core.common.Constants;
import com.velvoza.core.common.KernalApplication;
import com.velvoza.core.repository.MessageDAO;
import com.velvoza.core.service.DishService;
import com.velvoza.core.utils.PullUtil;
import com.velvoza.core.utils.SharedPreferencesUtils;
import com.velvoza.order.R;
import com.velvoza.order.activity.bill.BillActivity;
import com.velvoza.order.activity.more.MoreActivity;
import com.velvoza.order.activity.table.TableActivity;
import com.velvoza.order.message.MessageNativeService;
import com.velvoza.order.util.UpdateVersionHelper;
import com.umeng.analytics.MobclickAgent;

public class MainActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener{

	private static final String TAB_TAG_TABLE = "tab_table";
	private static final String TAB_TAG_BILL = "tab_bill";
	private static final String TAB_TAG_MESSAGE_CENTER = "tab_message_center";
	private static final String TAB_TAG_MORE = "tab_more";
	private RadioGroup mainTab;
	private RadioButton table_btn;
	private RadioButton message_btn;
	private TabHost tabHost;
	private Intent tableIntent;
	private Intent billIntent;
	private Intent messageCenterIntent;
	private Intent moreIntent;
	private Intent  messageServiceIntent;
	public static MainActivity instance = null;
	int curTabId = R.id.radio_button0; 
	private MessageNativeService messageNativeService;
	/**
	 * Once bound, the service is stored in KernalApplication so other code can reach it through
	 * the application. A disconnect only shows a toast and leaves the stored reference in place.
	 */
	private ServiceConnection con = new ServiceConnection() {

		public void onServiceDisconnected(ComponentName name) {
			Toast.makeText(getApplicationContext(), "Service disconnect",
					Toast.LENGTH_SHORT).show();

		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			messageNativeService = ((MessageNativeService.MyBinder) service)
					.getService();
			KernalApplication app = (KernalApplication) getApplicationContext();
			app.setMessageNativeService(messageNativeService);
		}

	};



	protected static final String TAG = "MainActivity";
	Intent intent;
    PowerManager.WakeLock wakeLock; 
    MessageDAO messageDAO;
	public static int dishCount = 0;
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	intent=getIntent();    
        super.onCreate(savedInstanceState);  
     		final KernalApplication kernalApp = (KernalApplication) getApplicationContext();
		// The default is Constants.SERVER_IP, so until a sync has stored an address, the stored
		// and current values match and the timestamp is kept.
		String ip = (String)SharedPreferencesUtils.getParam(this, "dishInfoServerIp", Constants.SERVER_IP);
		
		/**
		 * 如果服务器IP地址有变，则把clientLastUpdateTimeStr重置为默认的时间
		 */
		if (!Constants.SERVER_IP.equals(ip)) {
			// Sets clientLastUpdateTimeStr to the millisecond value that DishService.toDate gives
			// for its epoch string, whenever the address stored by the last successful sync
			// differs from the current one.
			SharedPreferencesUtils.setParam(this,"clientLastUpdateTimeStr",
					String.valueOf(DishService.toDate("1970-01-01 00:00:00").getTime()));
		}
		// Runs on its own thread while the window is still being set up; its result reaches the
		// user only through handler.
		synchronizeDish();
        // Must come before setContentView, which follows further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //消息服务中唤醒，采用拉的方式所需
        //get wake lock first
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen may turn off; it is held
        // until release() runs from onDestroy.
        wakeLock = pm
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.velvoza.order.message.MessageNativeService");
        wakeLock.acquire();

        //定时服务中周期获取数据所需
        PullUtil.startPollingService(this, 10, MessageNativeService.class, "com.velvoza.order.message.MessageNativeService");

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
        		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        instance = this;
        setContentView(R.layout.main);
        mainTab = (RadioGroup)findViewById(R.id.main_tab);
        mainTab.setOnCheckedChangeListener(this);
        table_btn = (RadioButton)findViewById(R.id.radio_button0);
        message_btn = (RadioButton)findViewById(R.id.radio_button2);

        prepareIntent();
        setupIntent();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        TextView messageCountTextView = (TextView)findViewById(R.id.message_count);
		kernalApp.setMessageCount(messageCountTextView);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) messageCountTextView.getLayoutParams();
		// Places the unread badge at 13/20 of the screen width from the left edge; on a 720 px
		// wide screen that is 468 px.
		params.leftMargin = 13 * width / 20;
		params.bottomMargin = 0;
		messageCountTextView.setLayoutParams(params);
        bindLocalService();
        messageDAO = MessageDAO.getInstance(this);
        // curTabId starts as radio_button0, so checking the table button alone would return early
        // in onCheckedChanged. Checking the message button first switches to the message-center
        // tab, and the table check then switches back, so both tabs are opened once.
        message_btn.setChecked(true);
        table_btn.setChecked(true);
        UpdateVersionHelper updateVersionHelper = new UpdateVersionHelper(this);
        updateVersionHelper.startProcessOnStart();
    }
    public void synchronizeDish(){
    		Thread thread = new Thread(new Runnable() {		
		
			@Override
			public void run() {
				try {
					// Nothing is posted when isUpdateDish returns false, so no toast appears. The
					// flag and the address are stored only after both sync steps finish without
					// throwing.
					if (DishService.isUpdateDish(MainActivity.this)) {
						
						DishService.synchronizeDishCategary(MainActivity.this);
						DishService.synchronizeDish(MainActivity.this);
						//保存同步状态
						SharedPreferencesUtils.setParam(MainActivity.this,"isInitDishInfo", true);
						SharedPreferencesUtils.setParam(MainActivity.this,"dishInfoServerIp", Constants.SERVER_IP);
						MainActivity.this.handler.sendEmptyMessage(1);
					}				
				} catch (Exception e) {
					e.printStackTrace();
					// An exception from either step posts 2, which handleMessage shows as the
					// failure toast.
					MainActivity.this.handler.sendEmptyMessage(2);
				}
		
			}
		});
    	thread.setPriority(Thread.MAX_PRIORITY);
    	thread.start();
	
    }
	/**
	 * Created with the activity on the main thread, so messages posted from the sync thread are
	 * handled on the UI thread; any what other than 1 counts as failure.
	 */
	protected Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
	
			if (msg.what==1) {
				Toast.makeText(MainActivity.this, "菜谱更新完成", Toast.LENGTH_SHORT).show();				
			} else {
				Toast.makeText(MainActivity.this, "菜谱获取失败,请检查网络设置并重新登录", Toast.LENGTH_SHORT).show();				
			}
		}
	};
    
    private void bindLocalService() {
		messageServiceIntent = new Intent(this, MessageNativeService.class);
		// Binds through the application context with the shared connection con; onResume calls
		// this again each time the screen returns.
		getApplicationContext().bindService(messageServiceIntent, con,	Context.BIND_AUTO_CREATE);
	}

    private void prepareIntent() {
    	tableIntent       = new Intent(this, TableActivity.class);
        billIntent        = new Intent(this , BillActivity.class);
        messageCenterIntent= new Intent(this , MessageCenterActivity.class);
        moreIntent        = new Intent(this , MoreActivity.class);
    }
    
    private void setupIntent() {
        this.tabHost = getTabHost();
        tabHost.addTab(buildTabSpec(TAB_TAG_TABLE,R.string.table, R.drawable.table_main_icon,
              tableIntent));
        tabHost.addTab(buildTabSpec(TAB_TAG_BILL, R.string.bill, R.drawable.bill_icon,
        		billIntent));
        tabHost.addTab(buildTabSpec(TAB_TAG_MESSAGE_CENTER, R.string.message_center, R.drawable.message_icon,
        		messageCenterIntent));
        tabHost.addTab(buildTabSpec(TAB_TAG_MORE, R.string.more, R.drawable.more_icon,
        		moreIntent));
    }

    private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon, final Intent content) {
	      // Each tab holds its activity as an Intent, which TabHost launches when the tab first
	      // becomes current.
	      return this.tabHost.newTabSpec(tag).setIndicator(getString(resLabel),
	          getResources().getDrawable(resIcon)).setContent(content);
	}
    
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Re-selecting the current button does nothing; an unknown id leaves the tab unchanged but
		// still updates curTabId.
		if (curTabId == checkedId) {
			return;
		}
		switch(checkedId){
			case R.id.radio_button0:
				this.tabHost.setCurrentTabByTag(TAB_TAG_TABLE);
				break;
			case R.id.radio_button1:
				this.tabHost.setCurrentTabByTag(TAB_TAG_BILL);			
				break;
			case R.id.radio_button2:
				this.tabHost.setCurrentTabByTag(TAB_TAG_MESSAGE_CENTER);		
				break;
			case R.id.radio_button3:
				this.tabHost.setCurrentTabByTag(TAB_TAG_MORE);
				break;			
			default:
				break;
		}	
		curTabId = checkedId;
	}
	/**
	 * Set outside this class; the next onResume returns to the table tab and clears it.
	 */
	public static boolean billFlag;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinds and stops the message service before release() stops polling and drops the wake
		// lock.
		logoutMessageCenter();
        release();
	}
	
	/**
	 * 退出消息中心
	 */
	private void logoutMessageCenter() {
		// Any exception, for example when no service was stored, is printed and swallowed so that
		// onDestroy still reaches release().
		try {
			KernalApplication app = (KernalApplication) getApplicationContext();
			app.unbindService(con);
			MessageNativeService messageNativeService = (MessageNativeService) app.getMessageNativeService();
			messageNativeService.stopSelf();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    public void release() {
        //stop polling the message service
    	PullUtil.stopPollingService(this, MessageNativeService.class, "com.velvoza.order.message.MessageNativeService");

        //release the wake lock
        if (wakeLock != null) {
            // Clearing the field after release, together with the null check, makes a second call
            // to release() do nothing to the lock.
            wakeLock.release();
            wakeLock = null;
        }
    }

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {		
		super.onStop();		
	}

	@Override
	protected void onRestart() {
		super.onRestart();		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the onPageStart and onResume calls made in onResume.
		MobclickAgent.onPageEnd("MainActivity");
		MobclickAgent.onPause(this);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
			bindLocalService();
			// Rebinds and refreshes the badge on every return to this screen; both rely on
			// messageDAO and the badge view set in onCreate, which always runs first.
			computeMessageCount();


		if (billFlag) {
			tabHost.setCurrentTabByTag(TAB_TAG_TABLE);
			table_btn.setChecked(true);
			billFlag = false;
		}
		MobclickAgent.onPageStart("MainActivity"); //统计页面
		MobclickAgent.onResume(this);
		String deviceInf = getDeviceInfo(this);
		if (deviceInf == null) {
			deviceInf = "unknown";
		}
		Log.i("umeng", deviceInf);


	}


    /**
     * Builds a JSON string with the Wi-Fi MAC and a device id, falling back from the telephony
     * device id to the MAC and then to ANDROID_ID whenever a value is empty. Any exception, such
     * as a missing permission, yields null, which onResume logs as "unknown".
     */
    public static String getDeviceInfo(Context context) {
        try{
            org.json.JSONObject json = new org.json.JSONObject();
            android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            String device_id = tm.getDeviceId();

            android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);

            String mac = wifi.getConnectionInfo().getMacAddress();
            json.put("mac", mac);

            if( TextUtils.isEmpty(device_id) ){
                device_id = mac;
            }

            if( TextUtils.isEmpty(device_id) ){
                device_id = android.provider.Settings.Secure.getString(context.getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
            }

            json.put("device_id", device_id);

            return json.toString();
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

	/**
	 * 计算未处理消息数量
	 */
	private void computeMessageCount() {
    	int unreadCount = messageDAO.countUnProcessMes();
		KernalApplication app = (KernalApplication) getApplicationContext();
		TextView messageCountTextView = app.getMessageCount();
		// A zero or negative count hides the badge; the number is still written so it is current
		// when the badge shows again.
		if (unreadCount<=0) {
			messageCountTextView.setVisibility(View.GONE);
		} else {
			messageCountTextView.setVisibility(View.VISIBLE);
		}
		messageCountTextView.setText(""+unreadCount);
	}
	
}
