package com.velvoza.core.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 餐厅新闻
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RestNews {
    private String title;//标题
    private String content;//内容
    private String creatTimeStr;//创建时间
    private String creatMan;//创建人

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreatTimeStr() {
        return creatTimeStr;
    }

    public void setCreatTimeStr(String creatTimeStr) {
        this.creatTimeStr = creatTimeStr;
    }

    public String getCreatMan() {
        return creatMan;
    }

    public void setCreatMan(String creatMan) {
        this.creatMan = creatMan;
    }
}
