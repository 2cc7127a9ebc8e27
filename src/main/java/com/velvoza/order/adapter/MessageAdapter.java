/*
 * Shows messages from tables as ListView rows built from MessageVO: sender table, an icon chosen
 * by type, a label, the content and the time. The label comes from chooseMessageType, which turns
 * type and callType into a SelfServiceMarkEnum description or a fixed text. Each getView call also
 * installs an item click listener on the parent ListView that passes the tapped MessageVO to
 * MessageCenterActivity. The list can be swapped through setMessages.
 */
package com.velvoza.order.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvoza.core.enums.SelfServiceMarkEnum;
import com.velvoza.core.vo.MessageVO;
import com.velvoza.order.R;
import com.velvoza.order.activity.MessageCenterActivity;

import java.util.List;

/**
 * 消息列表适配器
 */
public class MessageAdapter extends BaseAdapter {

	private Context context;
	List<MessageVO> messages;

	public MessageAdapter(Context context, List<MessageVO> messages) {
		this.context = context;
		this.messages = messages;
	}

	public int getCount() {
		// A null list yields zero rows instead of failing.
		return messages != null ? messages.size() : 0;
	}

	public Object getItem(int arg0) {
		return messages.get(arg0);
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Reports that not every item is enabled, so the ListView asks isEnabled for each
		// position; the BaseAdapter default still answers true for all of them.
		return false;
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor")
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// The parent must be a ListView or this cast fails. The listener is reinstalled on every
		// row bind, replacing the last one, and looks up the current messages list only when a row
		// is clicked.
		ListView list=(ListView)parent;
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MessageVO messageVO = messages.get(position);

				((MessageCenterActivity)context).handleMessageItemClick(messageVO);
			}

		});
		
		final ViewHolder holder;
		// Views without a tag are inflated fresh, so only views this adapter has tagged are
		// reused.
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.message_list, null);
			holder.message_from = (TextView) convertView
					.findViewById(R.id.message_from);
			holder.message_status = (ImageView) convertView
					.findViewById(R.id.message_status);
			holder.message_type = (TextView) convertView
					.findViewById(R.id.message_type);
			holder.message_content = (TextView) convertView
					.findViewById(R.id.message_content);
			holder.message_time = (TextView) convertView
					.findViewById(R.id.message_time);
			holder.tab_no = (TextView) convertView
					.findViewById(R.id.self_tab_no);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}



		final MessageVO messageVO = messages.get(position);
		// A sender of "5", for example, shows as "来自:5号餐台".
		holder.message_from.setText("来自:"+messageVO.getFrom()+"号餐台");

		// Types 1 to 4 choose the icon. Any other type sets none, so a recycled row keeps the icon
		// it showed before.
		if (1 == messageVO.getType()) {
			holder.message_status.setImageResource(R.drawable.xiadan_01);
		} else if (2 == messageVO.getType()) {
			holder.message_status.setImageResource(R.drawable.fuwu_01);
		} else if (3 == messageVO.getType()) {
			holder.message_status.setImageResource(R.drawable.xiadan_02);
		} else if (4 == messageVO.getType()) {
			holder.message_status.setImageResource(R.drawable.fuwu_02);
		}
		holder.message_content.setText(messageVO.getContent());
		holder.message_time.setText(messageVO.getTime());
		holder.message_type.setText(chooseMessageType(messageVO.getType(),
				messageVO.getCallType()));
		holder.tab_no.setText(messageVO.getFrom());

		

		holder.message_status.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		return convertView;
	}

	/**
	 * Builds the row label. For type 1 it returns the description of the SelfServiceMarkEnum whose
	 * code equals callType, testing call order, urge dish and add tableware in turn, with a later
	 * match winning. Type 2 gives "群发消息" and type 3 gives "私信". Everything else, including type 1
	 * with an unmatched callType, gives an empty string.
	 */
	private String chooseMessageType(int type, String callType) {
		String result = "";

		if (type == 1) {
			if (SelfServiceMarkEnum.CALLORDER.getCode().equals(callType)) {
				result = SelfServiceMarkEnum.CALLORDER.getDesc();
			}
			if (SelfServiceMarkEnum.URGEDISH.getCode().equals(callType)) {
				result = SelfServiceMarkEnum.URGEDISH.getDesc();
			}
			if (SelfServiceMarkEnum.ADDTABLEWARE.getCode().equals(callType)) {
				result = SelfServiceMarkEnum.ADDTABLEWARE.getDesc();
			}
		} else if (type == 2) {
			result = "群发消息";
		}
		if (type == 3) {
			result = "私信";
		}
		return result;
	}

	/**
	 * Holds one message row's child views; it is stored as the row view's tag.
	 */
	public final class ViewHolder {
		public TextView message_from;
		public TextView message_type;
		public TextView message_content;
		public TextView message_time;
		public TextView tab_no;
		public ImageView message_status;
	}

	public List<MessageVO> getMessages() {
		return messages;
	}

	/**
	 * Only swaps the reference; the list does not redraw until notifyDataSetChanged is called.
	 */
	public void setMessages(List<MessageVO> messages) {
		this.messages = messages;
	}

}
