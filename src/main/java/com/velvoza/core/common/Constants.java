/*
 * Holds app-wide key names, package names and the mutable server address settings that other code
 * reads as static fields. The two base URLs are built from SERVER_IP and the ports when the class
 * loads. The reset methods rebuild them whenever the IP or port changes, so a read of
 * BASE_SERVIER_URL after a reset sees the new address. All of these statics are shared by the
 * whole process without any locking.
 */
package com.velvoza.core.common;

import android.os.Environment;

public class Constants {

    public static final String SESSIONID = "session_id";

    public static final String COOKIE = "cookie";

    public static final String COOKIE_STR_USERNAME = "username=";

    public static final String COOKIE_STR_PASSWORD = ";password=";

    public static final String MENU_IS_REM_CURRENTUSER = "menu_is_remember_currentuser";

    public static final Object objectLock=new Object();
    /**
     * Resolved once at class load: the external storage root plus the folder named by APP_PATH.
     */
    public static final String FILE_BASE_PATH = Environment
            .getExternalStorageDirectory().getAbsolutePath() + "/aVelvoza";
    public static final String PACKAGE_STR = "com.velvoza.order";
    public static final String MENU_PACKAGE_STR = "com.velvoza.menu";
    public static final String MENU_RES_NAME = "rst_name";
    public static final String MENU_PRO_PACKAGE_STR = "com.mixi8.menu";

    public static final String APP_PATH = "aVelvoza";

    public static final String USERNAME = "USER_NAME";

    public static final String PASSWORD = "PASSWORD";

    public static String RESTAURANT_ID = "dadc3dd9-bdeb-11e2-824b-001b783bdd64";

    /**服务器的默认ip***/
    public static String SERVER_IP = "192.168.1.200";
    /**服务器http默认端口***/
    public static String SERVER_PORT = "8888";


    /**服务器图片上传的端口  默认为8080*/
    public static String PICTURES_SERVER_PORT = "8080";
    public static final String SERVER_CONTEXT_PATHS = "/canyin-frontdesk";
    public static final String SERVER_CONTEXT_PATH = "/canyin-frontdesk";

    /**
     * Built once at class load, so a later direct assignment to SERVER_IP or SERVER_PORT is not
     * reflected here unless a reset method runs; with the defaults it ends in
     * ":8888/canyin-frontdesk/".
     */
    public static String BASE_SERVIER_URL = "http://" + Constants.SERVER_IP
            + ":" + Constants.SERVER_PORT + Constants.SERVER_CONTEXT_PATHS
            + "/";

    /**
     * Uses the picture port and no context path, so by default it ends in ":8080/".
     */
    public static String BASE_SERVIER_URLS = "http://" + Constants.SERVER_IP
            + ":" + Constants.PICTURES_SERVER_PORT + "/";

    public static int MESSAGE_SERVER_PORT = 8080;
    /**是否开启消息自动推送**/
    public static boolean MESSAGE_AUTO_PUSH = false;

    /**是否刷新桌台状态**/
    public static boolean TABLE_STATUS_AUTO_REFRESH=false;

    public static final int DESCRIBE = 1;
    public static final int RE_DESCRIBE = 2;
    public static final boolean DEBUG = true;

    //客户点菜
    public static final String CLIENT_ORDER = "canyin_order";
    //客户菜单
    public static final String CLIENT_MENU = "canyin_menu";

    /**
     * An empty string returns early and leaves every field unchanged. Any other value, null
     * included since "".equals(null) is false, is stored and both URLs are rebuilt with the
     * current ports.
     */
    public static void resetServerIp(String ip) {
        if ("".equals(ip))
            return;
        SERVER_IP = ip;
        // The literal path equals SERVER_CONTEXT_PATHS, so the rebuilt URL has the same form as
        // the one built at class load.
        BASE_SERVIER_URL = "http://" + SERVER_IP + ":" + SERVER_PORT
                + "/canyin-frontdesk/";
        BASE_SERVIER_URLS = "http://" + SERVER_IP + ":" + PICTURES_SERVER_PORT
                + "/";

    }


    /**
     * Writes one value to both the HTTP port and the picture port. For example, "9090" yields URLs
     * ending in ":9090/canyin-frontdesk/" and ":9090/".
     */
    public static void resetServerPort(String port) {
        if ("".equals(port))
            return;
        SERVER_PORT = port;
        PICTURES_SERVER_PORT=port;
        BASE_SERVIER_URL = "http://" + SERVER_IP + ":" + SERVER_PORT
                + "/canyin-frontdesk/";
        BASE_SERVIER_URLS = "http://" + SERVER_IP + ":" + PICTURES_SERVER_PORT
                + "/";

    }

    public static void resetMessageAutoPush(boolean autoPush) {
        MESSAGE_AUTO_PUSH=autoPush;
    }

    public static void resetTableStatusAutoRefresh(boolean autoRefresh){
        TABLE_STATUS_AUTO_REFRESH=autoRefresh;
    }
}
