/*
 * Searches the local /24 subnet for menu servers. Each candidate address gets an HTTP probe on its
 * own thread, with at most 30 probes running at once. getLanIPList runs the loader on one thread,
 * joins it, then waits for the list of addresses still to scan to empty and for every probe to
 * end. It returns the addresses that answered "1", or null if setup threw.
 */
package com.velvoza.core.utils;

import com.velvoza.core.common.Constants;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * 服务器IP扫描器
 */
public class ServerIPScanner {

  /**
   * 获得局域网IP地址列表
   *
   */
  public ArrayList<String> getLanIPList() {
    ArrayList<String> availableIPList = null;
    try {
      InitLoader initLoader = new InitLoader(NetWorkUtil.getLocalHostByNetworkCard());
      Thread initTh = new Thread(initLoader);
      initTh.start();
      // join waits until every probe thread has been started; getAvailableIPList then waits for
      // every probe to end.
      initTh.join();
      availableIPList = initLoader.getAvailableIPList();
    } catch (Exception e) {
      e.printStackTrace();
    }

    return availableIPList;
  }

  /**
   * 菜单服务器是否可用
   *
   * @param serverIP
   * @return
   */
  public static boolean isMenuServerOk(String serverIP) {
    String serverUrl = "http://" + serverIP + ":" + Constants.SERVER_PORT
        + "/canyin-frontdesk/mobile/index/isMenuServerOk";
    String result = CommunicationUtil.get(serverUrl);
    // A server counts as available only when the response body is exactly "1".
    return result != null && "1".equals(result);
  }

  private class InitLoader implements Runnable {

    private volatile ArrayList<String> toScanIPList = new ArrayList<String>();
    private volatile ArrayList<String> availableIPList = new ArrayList<String>();
    private volatile ArrayList<Thread> threadQueueList = new ArrayList<Thread>();
    // Every probe thread started, so that the list is read only after all of them have ended.
    private final ArrayList<Thread> startedThreads = new ArrayList<Thread>();
    /**
     * Host numbers .2 through .255 are scanned, 254 addresses in all.
     */
    private int firstIP = 2;
    private int lastIP = 255;
    private int threadNumNow;
    private final int MAXTHREADS = 30;

    private InitLoader(String localHostAddress) {
      setIPAddressList(localHostAddress);
    }

    private InitLoader() throws UnknownHostException {
      this(InetAddress.getLocalHost().getHostAddress());
    }

    private synchronized ArrayList<String> getAvailableIPList() {
      try {
        // Polls every 5 ms until the loader has taken every address off the scan list, then
        // waits for every probe it started.
        while (toScanIPList.size() > 0) {
          Thread.sleep(5);
        }
        for (Thread thread : startedThreads) {
          thread.join();
        }
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      return availableIPList;
    }

    // 以本机地址最后一个点之前的部分为网段，生成待扫描的地址
    private void setIPAddressList(String localHostAddress) {
      localHostAddress = localHostAddress.substring(0, localHostAddress.lastIndexOf('.') + 1);
      for (int scanIPCode = firstIP; scanIPCode <= lastIP; scanIPCode++) {
        String scanIPAddress = localHostAddress + scanIPCode;
        toScanIPList.add(scanIPAddress);
      }
    }

    @Override
    public void run() {

      synchronized (this) {
        try {
          System.out.println("threadQueueList.size()" + threadQueueList.size());
          while (toScanIPList.size() > 0) {
            // Once 30 probes have been started, each queued thread is given up to 100 ms to
            // finish. The count drops by one per thread whether or not it ended, then the queue is
            // replaced with an empty list.
            while (threadNumNow >= MAXTHREADS) {

              for (Thread thread : threadQueueList) {
                if (!thread.getState().equals(Thread.State.TERMINATED)) {
                  thread.join(100);
                }
                threadNumNow--;
              }
              //重置线程对列，清除已经跑过的线程
              threadQueueList = new ArrayList<Thread>();
            }
            ServerValidateRunner runner =
                new ServerValidateRunner(toScanIPList.remove(0));
            Thread serverValidateThread = new Thread(runner);
            serverValidateThread.start();
            startedThreads.add(serverValidateThread);
            threadNumNow++;
            threadQueueList.add(serverValidateThread);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }

    private class ServerValidateRunner implements Runnable {

      private String ip;

      private ServerValidateRunner(String ip) {
        this.ip = ip;
      }

      private boolean isServerOk(String ip) {
        synchronized (this) {
          return isMenuServerOk(ip);
        }
      }

      @Override
      public void run() {
        synchronized (this) {
          // availableIPList is a plain ArrayList, and each runner locks only itself, so probes
          // that succeed together add to the list without a shared lock.
          if (isServerOk(ip)) {
            availableIPList.add(ip);
          }
        }
      }
    }
  }

}
