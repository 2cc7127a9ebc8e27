/*
 * Shows a stock alert message from the "messageVO" Intent extra in a dialog, with the same table,
 * time and content fields as the self-service dialog. The call-type title is absent, and the data
 * hooks do nothing, so no dish list is ever filled. toHandle always runs handleCallOrder, whatever
 * the message type. On a "200" result it deletes the stored message and opens BillDetailActivity
 * with the returned id. The dialog finishes whether handling succeeds or fails.
 */
package com.velvoza.order.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velvoza.core.enums.StatusCodeEnum;
import com.velvoza.core.repository.MessageDAO;
import com.velvoza.core.service.TableService;
import com.velvoza.core.vo.MessageVO;
import com.velvoza.core.vo.SelfOrder;
import com.velvoza.order.R;
import com.velvoza.order.activity.bill.BillDetailActivity;
import com.velvoza.order.adapter.SelfDishAdapter;
import com.velvoza.order.common.BaseActivity;

import java.util.Map;
import java.util.WeakHashMap;

public class StockAlertActivity extends BaseActivity{
	
	private Map<String,Object> params = new WeakHashMap<String,Object>();
	private SelfOrder selfOrder;
	
	@Override
	protected void initCurrentView() {
		super.initCurrentView();

		Button b;
		// If a lookup here throws, the stack trace is printed and setup continues below.
		// messageDAO is assigned only at the end of this block, and handleCallOrder relies on it.
		try {
			b = (Button) findViewById(R.id.cancel_warn);
			if(messageVO.getType()==1){
				b.setVisibility(View.VISIBLE);
			}else{
				b.setVisibility(View.GONE);
			}
			layout = (LinearLayout) findViewById(R.id.self_layout);
			layout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {

				}
			});
			messageDAO = MessageDAO.getInstance(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		TextView time = (TextView) layout.findViewById(R.id.time);
		TextView tabNo = (TextView) layout.findViewById(R.id.tabNo);
		TextView call_message = (TextView) layout.findViewById(R.id.call_message);
		
		time.setText(""+messageVO.getTime());
		tabNo.setText(messageVO.getFrom()+" 号餐台");
		call_message.setText(""+messageVO.getContent());
		listView = (ListView) findViewById(R.id.dishList);
		// Messages of any type except 1 and 3 hide the dish section and show the message content
		// block.
		if(messageVO.getType()!=1 && messageVO.getType()!=3){
			findViewById(R.id.self_dishe_content).setVisibility(View.GONE);
			findViewById(R.id.self_dishe_title).setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			findViewById(R.id.self_message_content).setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void describeView() { 
		
	}

	protected void loadData() {
		
	}

	protected void reLoadData() {
		
	}

	protected void reDescribeView() {

	}
	
	ListView listView ;
	SelfDishAdapter selfDishAdapter;
	MessageDAO messageDAO;
	MessageVO messageVO;
	LinearLayout layout;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stock_alert_dialog);
		messageVO = (MessageVO)this.getIntent().getSerializableExtra("messageVO");
		params.put("tabNO", messageVO.getFrom());
		initCurrentView();
	}
	

	/**
	 * 处理自助点餐信息
	 */
	private void handleCallOrder() {
		String[] result = TableService.openSelfTable(messageVO.getFrom(), messageVO.getSerialNo());
		if(StatusCodeEnum.SUCCESS.getCode().equals(result[0])){
			// A failed deletion is only logged; the success toast and the bill screen still
			// follow.
			try {
				messageDAO.deleteMessageBySerialNo(messageVO);
			} catch (Exception e) {
				System.err.println("messageDAO.deleteMessageBySerialNo failed");
				e.printStackTrace();
			}
			showToast("处理自助点餐"+" 成功!");
			Intent intent = new Intent(StockAlertActivity.this,BillDetailActivity.class);
			intent.putExtra("id", result[1]);
			startActivity(intent);
		}else{
			showToast("处理自助点餐"+" 失败 !"+(result.length==2?result[1]:""));
		}
	
	}

	public void close(View view){
		finish();
	}

	/**
	 * 处理自助点餐信息
	 * @param v
	 */
	public void toHandle(View v) {
		// Any exception from handling becomes a failure toast naming the message content.
		try {
			handleCallOrder();
		} catch (Exception e) {
			showToast("处理 "+messageVO.getContent()+" 失败！");
			e.printStackTrace();
		}finally {
			// Runs on both success and failure, so the dialog always closes; an already started
			// BillDetailActivity is unaffected.
			finish();
		}
	}
}
