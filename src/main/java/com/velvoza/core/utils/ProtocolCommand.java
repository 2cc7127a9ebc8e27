/*
 * Holds shared constants for the app's LAN messaging: the packet start bytes, command codes,
 * broadcast action names, ports and buffer sizes. It also has two helpers, one for a random client
 * id and one for formatting an int IPv4 address.
 */
package com.velvoza.core.utils;

public class ProtocolCommand {
	/*
	 * 协议起始符
	 */
	public static final byte[] pkgHead = "AND".getBytes();

	/*
	 * 指令类型，指令分类只考虑界面可以分几类，方便维护
	 * */
	/**
	 * 开台相关操作
	 */
	public static final int COMMAND80 = 80;
	/**
	 * 动态点单
	 */
	public static final int COMMAND81 = 81;
	/**
	 * 待发送账单明细
	 */
	public static final int COMMAND82 = 82;
	/**
	 * 已发送账单明细
	 */
	public static final int COMMAND83 = 83;
	/**
	 * 水单信息显示
	 */
	public static final int COMMAND84 = 84;
	/**
	 * 当歩查询
	 */
	public static final int COMMAND85 = 85;
	
	/**
	 * A.B.C.D
	 * COMMAND_TYPE1:表示查询A连接B后获得商户ID;
	 * COMMAND_TYPE2:表示B回送A商户ID给B;
	 * COMMAND_TYPE3:保留;
	 * OPR_COMMAND1   ------ MERCHANT_ID_SEARCH
	 * OPR_COMMAND2   ------ MERCHANT_ID_RETURN
	 * OPR_COMMAND3   ------ TABLE_IDS_SEARCH
	 * OPR_COMMAND4   ------ TABLE_IDS_RETURN
	 * OPR_COMMAND5   ------ EXISTING_TABLEIDS_LOAD
	 * OPR_COMMAND6   ------ EXISTING_TABLEIDS_RETURN
	 * OPR_COMMAND7   ------ MOBILE_SOFEWARE_UPDATE
	 * OPR_COMMAND10  ------ SETSERVER
	 * */
	public static final int COMMAND_TYPE1 = 1;
	/**
	 * Connection command types; the javadoc above lists the OPR_COMMAND codes and what each stands
	 * for.
	 */
	public static final int COMMAND_TYPE2 = 2;
	public static final int COMMAND_TYPE3 = 3;
	/**
	 * Operation codes sent with a command type; 8 and 9 are not defined here.
	 */
	public static final int OPR_COMMAND1 = 1;
	public static final int OPR_COMMAND2 = 2;
	public static final int OPR_COMMAND3 = 3;
	public static final int OPR_COMMAND4 = 4;
	public static final int OPR_COMMAND5 = 5;
	public static final int OPR_COMMAND6 = 6;
	public static final int OPR_COMMAND7 = 7;
	public static final int OPR_COMMAND10 = 10;
	
	/*
	 * 自己的客户端ID，随机生成
	 */
	public static int getMyId() {

		// Math.random() is in [0, 1), so the id falls in 0..999999 and is not guaranteed unique
		// across clients.
		return (int) (Math.random() * 1E06);
	}

	/*
	 * 将InT型的IP转换为Sting型
	 */
	public static String intToIp(int i) {

		return (i >> 24 & 0xFF) + "." + (i >> 16 & 0xFF) + "." + (i >> 8 & 0xFF)
				+ "." + (i & 0xFF);
	}

	/*
	 * 开机完成的广播
	 */
	public static final String bootCompleted = "android.intent.action.BOOT_COMPLETED";

	/*
	 * 网络链接状态变化的广播
	 */
	public static final String WIFIACTION = "android.net.conn.CONNECTIVITY_CHANGE";

	/*
	 * 以太网状态变化的广播
	 */
	public static final String ETHACTION = "android.intent.action.ETH_STATE";
	/*
	 * 当用户信息发生改变的广播
	 */
	public static final String userHasChangedAction = "com.velvoza.order.message.userHasChanged";

	/*
	 * 当有主机下线的广播
	 */
	public static final String remoteUserUnAliveAction = "com.velvoza.order.message.remoteUserUnAlive";
	/*
	 * 更新本机信息的广播
	 */
	public static final String updateMyInformationAction = "com.velvoza.order.message.updateMyInformation";

	/*
	 * 询问主机存在的广播， 终端发送询问所有人存在广播
	 */
	public static final String whoIsAliveAction = "com.velvoza.order.message.whoIsAlive";

	/*
	 * 通信端口号
	 */
	public static final int PORT = 5760;

	/*
	 * 语音交互端口号
	 */
	public static final int AUDIO_PORT = 5761;

	/*
	 * 群聊端口
	 */
	public static final int INTERPHONE_PORT = 5762;

	/*
	 * 数据接收失败的广播
	 */
	public static final String dataReceiveErrorAction = "com.velvoza.order.message.dataReceiveError";

	/*
	 * 本机存在消息的广播
	 */
	public static final String imAliveNow = "com.velvoza.order.message.imAliveNow";

	/**
	 * 组播地址
	 */
	public static final String MULTICAST_IP = "239.9.9.1";
	/*
	 * 缓冲区大小
	 */
	public static final int bufferSize = 256;

	/*
	 * 消息长度
	 */
	public static final int messageLength = 180;
	/*
	 * 读取操作缓冲区的大小
	 */
	public static final int readBufferSize = bufferSize * 16;
	/*
	 * 数据发送失败的广播
	 */
	public static final String dataSendErrorAction = "com.velvoza.order.message.dataSendError";

	/*
	 * 有文本消息更新用的广播
	 */
	public static final String hasMessageUpdatedAction = "com.velvoza.order.message.hasMessageUpdated";

	/*
	 * 有语音消息更新用的广播
	 */
	public static final String hasAudioMessageUpdatedAction = "com.velvoza.order.message.hasAudioMessageUpdated";

	/*
	 * 有语音消息状态更新广播
	 */
	public static final String hasAudioMessageSttedAction = "com.velvoza.order.message.hasAudioMessageStted";

	/*
	 * 有小视频消息更新用的广播
	 */
	public static final String hasVedioMessageUpdatedAction = "com.velvoza.order.message.hasVedioMessageUpdated";

	/*
	 * 别人已经接受talk请求可以录音广播
	 */
	public static final String receivedTalkRequestAction = "com.velvoza.order.message.receivedTalkRequest";

	/*
	 * 自己接受talk请求可以录音广播
	 */
	public static final String acceptTalkRequestAction = "com.velvoza.order.message.acceptTalkRequest";

	/*
	 * 别人已经接受谈话请求可以录象广播
	 */
	public static final String receivedVedioRequestAction = "com.velvoza.order.message.receivedVedioRequest";

	/*
	 * 自己接受谈话请求可以开始录象广播
	 */
	public static final String acceptVedioRequestAction = "com.velvoza.order.message.acceptVedioRequest";

	/*
	 * 别人关闭小视频的广播
	 */
	public static final String remoteUserClosedVedioAction = "com.velvoza.order.message.remoteUserClosedVedio";

	/*
	 * 别人关闭语音消息的广播
	 */
	public static final String remoteUserClosedTalkAction = "com.velvoza.order.message.remoteUserClosedTalk";
}
