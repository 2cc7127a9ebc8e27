/*
 * Handles login, logout and the current user. That state is shared across the app through
 * CommunicationUtil.SESSION_ID, the inherited COOKIE_STR, the cached employee field,
 * Constants.RESTAURANT_ID and SharedPreferences. login resets all session state, validates input
 * and calls the server. On success it stores the credentials and flags, then loads the employee by
 * the stored username and publishes it. getEmployee caches the server lookup until login or logout
 * clears it.
 */
package com.velvoza.core.service;

import android.content.Context;

import com.velvoza.core.common.Constants;
import com.velvoza.core.common.KernalApplication;
import com.velvoza.core.enums.StatusCodeEnum;
import com.velvoza.core.enums.TrueFalseEnum;
import com.velvoza.core.utils.CommunicationUtil;
import com.velvoza.core.utils.SharedPreferencesUtils;
import com.velvoza.core.vo.Employee;
import com.velvoza.core.vo.MobileRspResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.springframework.http.ResponseEntity;
import org.springframework.util.MultiValueMap;

/**
 * 类名: UserService <br/>
 * 功能: 用户服务，负责登录、退出及当前用户信息<br/>
 *
 */
public class UserService extends BaseService {
    /**
     * Cached current user: it is cleared by login and logout and refilled lazily by getEmployee.
     */
    private static Employee employee;

    /**
     * 修改密码
     *
     * @param inEntity
     * @return
     */
    public static ResponseEntity<String> changePassword(MultiValueMap<String, Object> inEntity) {
        // The raw ResponseEntity is returned, so callers handle a null entity and read the String
        // body themselves.
        return post("mobile/table/changePassword", inEntity, String.class);
    }

    /**
     *
     * 功能：测试 <br/>
     * @param args
     */
    public static void main(String[] args) {
        System.out.println();
    }

    /**
     * 功能： 用户登陆结果 <br/>
     *
     * @return 用户登陆结果
     */
    public static MobileRspResult login(Context context, String loginUsername, String password,
                                        boolean isAutoLogin, String from, String version) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("username", loginUsername);
        params.put("password", password);
        params.put("version", version);
        params.put("from", from);
        // The reset runs before validation, so even a login rejected for a blank field discards
        // the previous session and cached user.
        CommunicationUtil.SESSION_ID = "";
        COOKIE_STR = "";
        employee = null;
        // trim makes a whitespace-only username count as missing; the password check below works
        // the same way.
        if (loginUsername == null || "".equals(loginUsername.trim())) {
            return new MobileRspResult(StatusCodeEnum.ERROR.getCode(), "请填写用户名", "");
        }
        if (password == null || "".equals(password.trim())) {
            return new MobileRspResult(StatusCodeEnum.ERROR.getCode(), "请填写密码", "");
        }
        ResponseEntity<MobileRspResult> re = get("login", MobileRspResult.class, params);
        if (re != null) {
            MobileRspResult ret = re.getBody();
            if (ret.getStatusCode().equals(StatusCodeEnum.SUCCESS.getCode())) {
                try {
                    // Only the username is URL-encoded, so "a b" becomes "a+b" while the password
                    // goes in as typed.
                    COOKIE_STR = "username=" + URLEncoder.encode(loginUsername, "utf-8") + ";password="
                        + password;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                SharedPreferencesUtils.setParam(context, "USER_NAME", loginUsername);
                SharedPreferencesUtils.setParam(context, "PASSWORD", password);
                SharedPreferencesUtils.setParam(context, "cookie", COOKIE_STR);
                SharedPreferencesUtils.setParam(context, "isAutoLogin", isAutoLogin);
                SharedPreferencesUtils.setParam(context, "session_id", CommunicationUtil.SESSION_ID);
                // This loads the user by the username just stored. If that returns null, the call
                // reports CONNECT_ERROR even though the server accepted the login, and the stored
                // preferences remain.
                if (getEmployee(context) == null) {
                    return new MobileRspResult(StatusCodeEnum.CONNECT_ERROR.getCode(), "网络异常", "");
                }
                // The employee is already cached by the check above, so initCurrentUser gets it
                // without another request.
                initCurrentUser(context);

            }
            // The server's own result comes back for both success and failure statuses.
            return ret;
        } else {
            return new MobileRspResult(StatusCodeEnum.CONNECT_ERROR.getCode(), "网络异常", "");
        }
    }

    /**
     * 功能： 退出登录 <br/>
     */
    public static void logout(Context context) {
        postUrl("mobile/logout", MobileRspResult.class);
        // Local session state is cleared after the logout request, whatever that request returned.
        CommunicationUtil.SESSION_ID = "";
        COOKIE_STR = "";
        employee = null;
    }

    /**
     * 功能： 初始化当前用户 <br/>
     */
    private static void initCurrentUser(Context context) {
        // Its only caller, login, has just confirmed that getEmployee is non-null, so emp is safe
        // to dereference here.
        Employee emp = getEmployee(context);
        // Sets the restaurant filter that TableService's history queries send.
        Constants.RESTAURANT_ID = emp.getRestaurantId();
        KernalApplication.getInstance().setCurrentUser(emp);
    }

    /**
     * 功能： 得到分享的最后一次登录用户名 <br/>
     *
     * @return 用户名
     */
    public static String getShareLoginUsername(Context context) {
        return (String) SharedPreferencesUtils.getParam(context, "USER_NAME", "");
    }

    /**
     * 功能： 得到分享的最后一次登录用户密码 <br/>
     *
     * @return 用户密码
     */
    public static String getShareLoginPassword(Context context) {
        return (String) SharedPreferencesUtils.getParam(context, "PASSWORD", "");
    }

    /**
     * 功能： 获取是否自动登陆的标志，如果为true，则程序自动登陆 <br/>
     *
     * @return true, 表示默认设置为自动登陆模式，false表示默认无自动登陆模式
     */
    public static Boolean getShareIsAutoLogin(Context context) {
        // When nothing has been stored yet, the default is true, so auto-login is on until a login
        // saves another value.
        return (Boolean) SharedPreferencesUtils.getParam(context, "isAutoLogin", true);
    }

    /**
     * 功能： 从分享的最后一次登录用户名，拿到员工信息 <br/>
     *
     * @return 员工信息
     */
    public static Employee getEmployee(Context context) {
        // A null result is not cached, so each call repeats the server lookup until one succeeds.
        if (employee == null) {
            employee = getCurrentUserByLoginUsername(getShareLoginUsername(context));
        }
        return employee;
    }

    /**
     * 功能： 通过登录用户名得到员工对象 <br/>
     *
     * @param loginUsername
     * @return Employee 员工对象
     */
    public static Employee getCurrentUserByLoginUsername(String loginUsername) {
        Map<String, Object> map = new WeakHashMap<String, Object>();
        map.put("loginUsername", loginUsername);
        ResponseEntity<MobileRspResult> re = get("mobile/table/getCurrentUser", MobileRspResult.class, map);
        MobileRspResult result = null;
        if (re != null) {
            result = re.getBody();
            if (result.getStatusCode().equals(StatusCodeEnum.SUCCESS.getCode())) {
                return parseObjectToT(result.getObject(), Employee.class);
            }
        }
        return null;
    }

    /**
     * 是否有某一项权限
     *
     * @param expression
     * @return
     */
    public static Boolean getCurrentUserHasPermission(String expression) {
        Map<String, Object> map = new WeakHashMap<String, Object>();
        map.put("expression", expression);
        ResponseEntity<MobileRspResult> re = get("mobile/table/hasPermission", MobileRspResult.class, map);
        MobileRspResult result = null;
        if (re != null) {
            result = re.getBody();
            if (result.getStatusCode().equals(StatusCodeEnum.SUCCESS.getCode())) {
                // Accepts a Boolean payload directly, or a String equal to TRUE's code or to
                // "true". Any other payload or failure gives false.
                if (result.getObject() instanceof Boolean) {
                    return (Boolean) result.getObject();
                } else if (result.getObject() instanceof String) {
                    if (TrueFalseEnum.TRUE.getCode().equals(result.getObject()) || "true".equals(result.getObject())) {
                        return true;
                    } else {
                        return false;
                    }
                }

            }
        }
        return false;
    }

    /**
     * 通过key,获取IP地址
     *
     * @param context
     * @return
     */
    public static String getServerIp(Context context) {
        String value = "";
        // An empty stored value, or none at all, falls back to Constants.SERVER_IP.
        if ("".equals(SharedPreferencesUtils.getParam(context, "server_ip", ""))) {
            value = Constants.SERVER_IP;
        } else {
            value = (String) SharedPreferencesUtils.getParam(context, "server_ip", "");
        }
        return value;
    }
}
