/*
 * Shows one incoming table message, passed as the serializable Intent extra "messageVO", and lets
 * staff dismiss, cancel or handle it. onCreate reads the message, puts its sender table under
 * "tabNO" in params, gets the MessageDAO and calls initCurrentView. For types 1 and 3, loadData
 * fetches a SelfOrder through TableService.getOrderDish(params) and describeView lists its dishes.
 * describeView therefore needs loadData to have run first. Other types show only the message text.
 * Handling deletes the stored message only when the server call succeeds.
 */
package com.velvoza.order.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velvoza.core.enums.SelfServiceMarkEnum;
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

public class SelfBillDialog extends BaseActivity{
	
	private Map<String,Object> params = new WeakHashMap<String,Object>();
	private SelfOrder selfOrder;
	
	@Override
	protected void initCurrentView() {
		super.initCurrentView();
		Button b = (Button) findViewById(R.id.cancel_warn);
		// The cancel-warning button is offered only for type 1 messages.
		if(messageVO.getType()==1){
			b.setVisibility(View.VISIBLE);
		}else{
			b.setVisibility(View.GONE);
		}
		layout = (LinearLayout) findViewById(R.id.self_layout);
		// The empty listener makes the layout clickable, so taps inside it are consumed and never
		// reach onTouchEvent, which would close the dialog.
		layout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {

			}
		});
		TextView time = (TextView) layout.findViewById(R.id.time);
		TextView tabNo = (TextView) layout.findViewById(R.id.tabNo);
		TextView call_type = (TextView) layout.findViewById(R.id.call_type);
		TextView call_message = (TextView) layout.findViewById(R.id.call_message);
		
		time.setText(""+messageVO.getTime());
		tabNo.setText(messageVO.getFrom()+" 号餐台");
		call_type.setText(this.chooseMessageType(messageVO.getType(),messageVO.getCallType()));
		call_message.setText(""+messageVO.getContent());
		listView = (ListView) findViewById(R.id.dishList);
		// Messages of any type except 1 and 3 hide the dish title, dish content and list, and show
		// the message content block instead.
		if(messageVO.getType()!=1 && messageVO.getType()!=3){
			findViewById(R.id.self_dishe_content).setVisibility(View.GONE);
			findViewById(R.id.self_dishe_title).setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			findViewById(R.id.self_message_content).setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 根据呼叫类型选择不同消息标题
	 * @param messageType 消息类型
	 * @param callType 呼叫类型
	 * @return
	 */
	private String chooseMessageType(int messageType,String callType){
		// Returns an empty string when nothing matches. Type 1 maps callType to a
		// SelfServiceMarkEnum description: a callType equal to URGEDISH's code yields URGEDISH's
		// description. An unknown code still gives "". Types 2 and 3 get fixed labels; any other
		// type gets "".
		String message = "";
		if(messageType==1){
			if(SelfServiceMarkEnum.CALLORDER.getCode().equals(callType)){
				message = SelfServiceMarkEnum.CALLORDER.getDesc();
			}
			if(SelfServiceMarkEnum.URGEDISH.getCode().equals(callType)){
				message = SelfServiceMarkEnum.URGEDISH.getDesc();
			}
			if(SelfServiceMarkEnum.ADDTABLEWARE.getCode().equals(callType)){
				message = SelfServiceMarkEnum.ADDTABLEWARE.getDesc();
			}
		}else if(messageType==2){
			message = "群发消息";
		}
		if(messageType == 3){
			message = "私信";
		}
		return message;
	}
	@Override
	protected void describeView() { 
		if(messageVO.getType()==1 || messageVO.getType() == 3){
			// selfOrder is filled only by loadData for the same types, so loadData must run before
			// this.
			selfDishAdapter = new SelfDishAdapter(this,selfOrder.getDishes());
			listView.setAdapter(selfDishAdapter);
		}
	}
	/**
	 * 初始化数据
	 */
	protected void loadData() {
		if(messageVO.getType()==1 || messageVO.getType() == 3){
			selfOrder = TableService.getOrderDish(params);
		}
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
		setContentView(R.layout.self_bill_dialog);
		// The extra must be present; the message is used with no null check from here on.
		messageVO = (MessageVO)this.getIntent().getSerializableExtra("messageVO");
		params.put("tabNO", messageVO.getFrom());
		messageDAO = MessageDAO.getInstance(this);
		initCurrentView();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Reached only by touches no view consumed, such as those outside self_layout, so they
		// close the dialog.
		this.finish();
		return true;
	}

	public void ignore(View view){
		this.finish();
	}
	/**
	 * 取消警告
	 * @param view
	 */
	public void cancelWarn(View view){
		messageDAO.deleteMessageBySerialNo(messageVO);
		this.finish();
	}
	/**
	 * 处理自助点餐信息
	 */
	private void handleCallOrder(){
		 
		// A first element of "200" means success, and result[1] is the bill id handed to
		// BillDetailActivity as "id". On failure a second element, if present, is appended to the
		// toast.
		String[] result = TableService.openSelfTable(messageVO.getFrom(), messageVO.getSerialNo());
		if(StatusCodeEnum.SUCCESS.getCode().equals(result[0])){
			messageDAO.deleteMessageBySerialNo(messageVO);
			showToast("处理自助点餐"+" 成功!");
			Intent intent = new Intent(SelfBillDialog.this,BillDetailActivity.class);
			intent.putExtra("id", result[1]);
			startActivity(intent);
		}else{
			showToast("处理自助点餐"+" 失败 !"+(result.length==2?result[1]:""));
		}
	
	}
	/**
	 * 处理催餐 请求服务
	 */
	private void handleCall(){
		// The stored message is deleted only when handleSelfCall returns true.
		if(TableService.handleSelfCall(messageVO.getFrom(),messageVO.getCallType(),messageVO.getSerialNo())){
			messageDAO.deleteMessageBySerialNo(messageVO);
			showToast("处理 "+SelfServiceMarkEnum.getDesc(messageVO.getCallType())+" 成功！");
		}else{
			showToast("处理 "+SelfServiceMarkEnum.getDesc(messageVO.getCallType())+" 失败！");
		}
	}
	/**
	 * 处理自助点餐信息或者催餐信息
	 * @param view
	 */
	public void toHandle(View view){
		// finish() does not stop this method; handling and its toasts still run. Any exception
		// they throw produces a failure toast naming the message content. Every type other than 1
		// goes through handleCall.
		this.finish();
		try {
			if(messageVO.getType()==1){
				handleCallOrder();
			}else{
				handleCall();
			}
		} catch (Exception e) {
			showToast("处理 "+messageVO.getContent()+" 失败！");
			e.printStackTrace();
		}
	}

}
