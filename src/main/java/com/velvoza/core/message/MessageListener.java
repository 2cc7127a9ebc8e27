/*
 * Callback contract that receives one Netty MessageEvent, leaving its handling to implementations.
 */
package com.velvoza.core.message;

import org.jboss.netty.channel.MessageEvent;

public interface MessageListener {
	void onMessageReceived(MessageEvent event);
}
