/*
 * Wraps the history list so it serializes as a JSON object with one mList field, not a bare array.
 */
package com.bellefen.store.fcstore.auth.history;

import java.util.List;

public class HistoryList {

    private List<HistoryBean> mList;

    public HistoryList(List<HistoryBean> list) {
        this.mList = list;
    }

    public HistoryList() {
    }

    public List<HistoryBean> getList() {
        return mList;
    }

    public void setList(List<HistoryBean> mList) {
        this.mList = mList;
    }
}
