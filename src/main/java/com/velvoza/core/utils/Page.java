package com.velvoza.core.utils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页结果
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Page<T> {
    private String dataStr;//当前页数据(json数组字符串)
    private ArrayList<T> dataList = new ArrayList<T>();//解析后的当前页数据
    private boolean hasNextPage;//是否有下一页

    public String getDataStr() {
        return dataStr;
    }

    public void setDataStr(String dataStr) {
        this.dataStr = dataStr;
    }

    public ArrayList<T> getDataList() {
        return dataList;
    }

    public void setDataList(List<T> dataList) {
        this.dataList = dataList == null ? null : new ArrayList<T>(dataList);
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }
}
