/*
 * Keeps the Context passed to init in a static field. getMessageList ignores its params and
 * returns all messages from a new MessageDAO.
 */
package com.velvoza.core.service;

import android.content.Context;

import com.velvoza.core.repository.MessageDAO;
import com.velvoza.core.vo.MessageVO;

import java.util.List;
import java.util.Map;

public class MessageService extends BaseService {
    static Context context;

    public static synchronized void init(Context context) {
        MessageService.context = context;
    }

    public static List<MessageVO> getMessageList(Map<String, Object> params) {
        MessageDAO dao = new MessageDAO();
        return dao.getAllMessages();
    }
}
