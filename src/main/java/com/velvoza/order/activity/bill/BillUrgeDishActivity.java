/*
 * Sends an urge request for one dish or a whole bill, chosen by the "type" extra, and then locks
 * the commit button for a countdown. After a tap, a ButtonThread posts message 3 to the handler
 * once per second, and changeButton runs each tick on the main thread. changeButton counts seconds
 * down, updates the button label, and at zero re-enables the button, resets the counter and stops
 * the thread. It also keeps BillDetailActivity.cuicaiFlag false while counting and sets it true
 * when done.
 */
package com.velvoza.order.activity.bill;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvoza.core.common.Constants;
import com.velvoza.core.service.BillService;
import com.velvoza.order.R;
import com.velvoza.order.common.BaseActivity;

public class BillUrgeDishActivity extends BaseActivity {

    private String id;
    private String type;
    private String isSet;
    private TextView commit_button;
    private ImageView backView;
    /**
     * Countdown counter; 60 means no countdown is in progress, and changeButton only acts while it
     * is between 1 and 60.
     */
    private int seconds = 60;
    ButtonThread buttonThread;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bill_urgedish);
        Intent intent = getIntent();
        // Extras are read once; the same "id" value is sent as a dish id or a bill id depending on
        // type.
        id = intent.getStringExtra("id");
        type = intent.getStringExtra("type");
        isSet = intent.getStringExtra("isSet");
        initCurrentView();
    }

    @Override
    protected void initCurrentView() {
        super.initCurrentView();

        backView = (ImageView) findViewById(R.id.go_back);
        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                BillUrgeDishActivity.this.finish();
            }
        });

        commit_button = (TextView) findViewById(R.id.bill_urgedish_commit);
        commit_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // With a type other than "dish" or "bill", no request is sent, but the toast and
                // countdown still run.
                if (type.equals("dish")) {
                    BillService.urgedish(id, isSet);
                } else if (type.equals("bill")) {
                    BillService.urgebill(id);
                }
                Toast toast = Toast.makeText(
                        getApplicationContext(),
                        "催菜成功", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                // Clicks are turned off before the thread starts so repeated taps cannot send more
                // requests during the countdown.
                commit_button.setClickable(false);
                commit_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_green_bg_single));
                // counts down once per second until the button is enabled again
                buttonThread = new ButtonThread();
                buttonThread.start();
            }

        });
    }

    /**
     * Built while the activity is constructed, so it handles messages on the main thread, where
     * changeButton may touch views; DESCRIBE and RE_DESCRIBE go to the empty view hooks.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constants.DESCRIBE:
                    describeView();
                    break;
                case Constants.RE_DESCRIBE:
                    reDescribeView();
                    break;
                case 3:
                    changeButton();
                    break;
                default:
                    break;
            }

        }
    };

    class ButtonThread extends Thread {
        /**
         * Volatile so that stopTask, called from the main thread, is seen by the loop in run.
         */
        private volatile boolean running = true;

        public void stopTask() {
            running = false;
        }

        @Override
        public void run() {
            while (running) {
                handler.sendEmptyMessage(3);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        public void destroy() {
            super.destroy();
        }
    }

    /**
     * Trace: the first tick sees 60, disables the button and moves to 59 without changing the
     * text. Ticks 2 to 59 show 58 down to 1 in the label. Tick 60 reaches 0, restores the button,
     * resets to 60 and stops the thread.
     */
    protected void changeButton() {
        if (seconds >= 1 && seconds <= 60) {
            if (seconds == 60) {
                commit_button.setEnabled(false);
                seconds--;
            } else {
                seconds--;
                if (seconds == 0) {
                    commit_button.setEnabled(true);
                    commit_button.setClickable(true);
                    commit_button.setText("确定催菜");
                    commit_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.bill_urgedish_commit));
                    seconds = 60;
                    buttonThread.stopTask();
                    BillDetailActivity.cuicaiFlag = true;
                } else {
                    commit_button.setText("确定催菜(" + String.valueOf(seconds) + ")");
                    BillDetailActivity.cuicaiFlag = false;
                }
            }
        }
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    /**
     * Empty implementations of the BaseActivity hooks; this screen loads no data.
     */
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
