/*
 * Builds the pipeline of a message channel: MessageVO objects (and any other Serializable) go out
 * through Netty's ObjectEncoder and come in through ObjectDecoder, and each decoded inbound message
 * is handed to the MessageListener as its MessageEvent.
 */
package com.velvoza.core.message;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.handler.codec.serialization.ClassResolvers;
import org.jboss.netty.handler.codec.serialization.ObjectDecoder;
import org.jboss.netty.handler.codec.serialization.ObjectEncoder;

public class MessagePipelineFactory implements ChannelPipelineFactory {

	private final MessageListener messageListener;

	public MessagePipelineFactory(MessageListener messageListener) {
		this.messageListener = messageListener;
	}

	public ChannelPipeline getPipeline() throws Exception {
		return Channels.pipeline(
				new ObjectEncoder(),
				new ObjectDecoder(ClassResolvers.weakCachingResolver(getClass().getClassLoader())),
				new SimpleChannelUpstreamHandler() {
					@Override
					public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
						// 收到消息交给监听器处理
						messageListener.onMessageReceived(e);
					}
				});
	}
}
