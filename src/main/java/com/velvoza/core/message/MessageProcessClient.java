/*
 * Opens a Netty client connection to a fixed host and port, writes two sample MessageVO objects,
 * and later closes it. The constructor only stores settings. start must run before stopQuitely,
 * because stopQuitely closes the channel and bootstrap that start creates. The listener goes to
 * MessagePipelineFactory, which builds the channel's pipeline.
 */
package com.velvoza.core.message;

import com.velvoza.core.vo.MessageVO;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;

public class MessageProcessClient {
	/**
	 * 客户端 Bootstrap
	 */
	private ClientBootstrap bootstrap;
	/**
	 * 通道
	 */
	public Channel channel;
	/**
	 * 客户端发送数据Future
	 */
	private ChannelFuture lastWriteFuture;
	private final  String host;
	private final int port;
	private MessageListener messageListener;
	
	public MessageProcessClient(String host, int port,MessageListener messageListener){
		this.host = host;
		this.port = port;
		this.messageListener = messageListener;
	}
	
	/**
	 * start client now.
	 *
	 * @throws IOException
	 */
	public void start()throws IOException{
		// Two cached thread pools supply the NIO boss and worker threads, and
		// releaseExternalResources in stopQuitely shuts them down.
		bootstrap = new ClientBootstrap(new NioClientSocketChannelFactory(Executors.newCachedThreadPool(),Executors.newCachedThreadPool()));
		bootstrap.setPipelineFactory(new MessagePipelineFactory(messageListener));
        bootstrap.setOption("tcpNoDelay", true);
        bootstrap.setOption("keepAlive", true);
        
        // Start the connection attempt.
        ChannelFuture connectFuture = bootstrap.connect(new InetSocketAddress(host, port));
        channel = connectFuture.awaitUninterruptibly().getChannel();
        if (!connectFuture.isSuccess()) {
            // The connection failed: free the thread pools and report it to the caller.
            bootstrap.releaseExternalResources();
            throw new IOException(connectFuture.getCause());
        }
        
        // Send two sample messages.
        	for(int i=0;i<2;i++){
            	MessageVO vo = new MessageVO();
            	vo.setName("abcd");
            	vo.setDesc("hehe");
            	// The write is asynchronous and returns at once, finishing later on a worker
            	// thread.
            	lastWriteFuture = channel.write(vo);
            }
        
	}
	
	public void stopQuitely() throws IOException{
		//client stop
		if (lastWriteFuture != null) {
			// This waits for the pending write so that closing does not cut off data still being
			// sent.
			lastWriteFuture.awaitUninterruptibly();
        }
        
        // Close the connection.
        channel.close().awaitUninterruptibly();
        // This runs only after the close has finished and frees the thread pools created in start.
        bootstrap.releaseExternalResources();
        
	}
	
	
	
}
