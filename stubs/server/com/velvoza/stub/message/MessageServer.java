/*
 * Stand-in for the message server that MessageProcessClient connects to (Netty 3), for tests and
 * local runs only. It speaks the client's pipeline (Netty's ObjectEncoder/ObjectDecoder), keeps
 * every object it receives in memory and sends each one straight back to the connection it came
 * from. Use it as new MessageServer(host, port).start(), then getPort(), getReceived() and stop(),
 * or run main(host, port).
 */
package com.velvoza.stub.message;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.channel.group.ChannelGroup;
import org.jboss.netty.channel.group.DefaultChannelGroup;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;
import org.jboss.netty.handler.codec.serialization.ClassResolvers;
import org.jboss.netty.handler.codec.serialization.ObjectDecoder;
import org.jboss.netty.handler.codec.serialization.ObjectEncoder;

public class MessageServer {

    private final String host;
    private final int requestedPort;
    private final List<Object> received = new CopyOnWriteArrayList<>();
    private final ChannelGroup channels = new DefaultChannelGroup("message-stub");
    private ServerBootstrap bootstrap;
    private Channel listening;

    public MessageServer(String host, int port) {
        this.host = host;
        this.requestedPort = port;
    }

    public synchronized MessageServer start() {
        bootstrap = new ServerBootstrap(new NioServerSocketChannelFactory(
                Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
        final ClassLoader loader = getClass().getClassLoader();
        bootstrap.setPipelineFactory(() -> Channels.pipeline(
                new ObjectEncoder(),
                new ObjectDecoder(ClassResolvers.weakCachingResolver(loader)),
                new SimpleChannelUpstreamHandler() {
                    @Override
                    public void channelOpen(ChannelHandlerContext ctx, ChannelStateEvent e) {
                        channels.add(e.getChannel());
                    }

                    @Override
                    public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
                        received.add(e.getMessage());
                        e.getChannel().write(e.getMessage());
                    }
                }));
        listening = bootstrap.bind(new InetSocketAddress(host, requestedPort));
        channels.add(listening);
        return this;
    }

    public synchronized void stop() {
        channels.close().awaitUninterruptibly();
        bootstrap.releaseExternalResources();
    }

    public int getPort() {
        return ((InetSocketAddress) listening.getLocalAddress()).getPort();
    }

    /** Every object received so far, in order of arrival. */
    public List<Object> getReceived() {
        return received;
    }

    public static void main(String[] args) {
        String host = args.length > 0 ? args[0] : "0.0.0.0";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        MessageServer s = new MessageServer(host, port).start();
        System.out.println("message stand-in on " + host + ":" + s.getPort());
    }
}
