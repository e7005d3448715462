/*
 * Keeps the login history as one JSON string under the key "history" through StoreHistorySpUtils,
 * using Gson and a HistoryList wrapper. saveHistories sorts the given list in place, newest
 * timestamp first, and then writes it. hasHistory and getHistories parse the stored string again
 * on each call. mLastLoginBean is static state shared with callers, and setItemHint matches
 * entries against it.
 */
package com.bellefen.store.fcstore.auth.history;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HistoryUtils {

    private static final String HISTORY_KEY = "history";

    /**
     * Set by callers; while it is null, setItemHint hides every hint it is given.
     */
    public static HistoryBean mLastLoginBean;

    /**
     * Either view may be null and is then skipped. An entry counts as the last login when
     * beanEquals matches account and login method, whatever its token or timestamp.
     */
    public static void setItemHint(TextView itemHint0, TextView itemHint1, String hintText, HistoryBean bean) {
        if (mLastLoginBean != null && beanEquals(mLastLoginBean, bean)) {
            if (itemHint0 != null) {
                itemHint0.setText(hintText);
                itemHint0.setVisibility(View.VISIBLE);
            }
            if (itemHint1 != null) {
                itemHint1.setText(hintText);
                itemHint1.setVisibility(View.VISIBLE);
            }
        } else {
            if (itemHint0 != null) {
                itemHint0.setVisibility(View.GONE);
            }
            if (itemHint1 != null) {
                itemHint1.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Token, id and timestamp are ignored, so the same account under two methods gives two
     * distinct entries.
     */
    public static boolean beanEquals(HistoryBean bean0, HistoryBean bean1) {
        return (bean0.getAccount().equals(bean1.getAccount())) && (bean0.getLoginMethod().equals(bean1.getLoginMethod()));
    }

    public static void saveHistories(Context context, List<HistoryBean> historyBeanList) {
        if (historyBeanList != null) {
            // Descending by timestamp: stamps 5, 9, 7 become 9, 7, 5. The sort reorders the
            // caller's own list.
            Collections.sort(historyBeanList, new Comparator<HistoryBean>() {
                public int compare(HistoryBean arg0, HistoryBean arg1) {
                    if (arg0.getTimeStap() < arg1.getTimeStap()) {
                        return 1;
                    } else if (arg0.getTimeStap() > arg1.getTimeStap()) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            });
        }

        Gson gson = new Gson();
        // A null list is still written, as a wrapper with no list; hasHistory then reports false
        // and getHistories returns null.
        String historyJson = gson.toJson(new HistoryList(historyBeanList));
        StoreHistorySpUtils.getInstanse(context).setCommonString(HISTORY_KEY, historyJson);
    }

    public static boolean hasHistory(Context context) {
        String historyJson = StoreHistorySpUtils.getInstanse(context).getCommonString(HISTORY_KEY);
        if (TextUtils.isEmpty(historyJson)) {
            return false;
        }
        Gson gson = new Gson();
        HistoryList lcHistoryList = gson.fromJson(historyJson, HistoryList.class);
        // True only when a list parses and holds at least one entry.
        if (lcHistoryList != null && lcHistoryList.getList() != null && lcHistoryList.getList().size() > 0) {
            return true;
        }
        return false;
    }

    public static List<HistoryBean> getHistories(Context context) {
        String historyJson = StoreHistorySpUtils.getInstanse(context).getCommonString(HISTORY_KEY);
        if (TextUtils.isEmpty(historyJson)) {
            return null;
        }
        Gson gson = new Gson();
        HistoryList lcHistoryList = gson.fromJson(historyJson, HistoryList.class);
        if (lcHistoryList != null) {
            // Can still be null when the stored object carries no list.
            return lcHistoryList.getList();
        }
        return null;
    }
}
