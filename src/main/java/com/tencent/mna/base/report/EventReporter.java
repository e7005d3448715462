/*
 * Collects string fields into a thread-safe map and sends them as one real-time event named by the
 * ReportType when report is called, then logs them at debug level. An enabled flag, true by
 * default, gates addField, appendField and report, so while it is off they do nothing. report does
 * not clear the fields, so a later report sends the earlier fields again.
 */
package com.tencent.mna.base.report;

import com.tencent.mna.base.util.Logger;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 实时上报类
 *
 */
class EventReporter implements Reporter {

    protected ReportType config;
    /**
     * ConcurrentHashMap rejects null keys and values, so adding a null throws
     * NullPointerException.
     */
    protected Map<String, String> params = new ConcurrentHashMap<String, String>();

    private boolean enabled = true;

    /**
     * 构造方法
     */
    EventReporter(ReportType config) {
        this.config = config;
    }

    /**
     * 增加上报字段
     */
    @Override
    public Reporter addField(String key, String value) {
        if (isEnabled()) {
            this.params.put(key, value);
        }
        return this;
    }

    /**
     * 追加字段值
     *
     */
    public Reporter appendField(String key, String append, String seperator) {
        if (isEnabled()) {
            // Joins onto an existing value, e.g. "a" with append "b" and separator "," becomes
            // "a,b"; a new key just stores append.
            if (this.params.containsKey(key)) {
                this.addField(key, this.params.get(key) + seperator + append);
            } else {
                this.addField(key, append);
            }
        }
        return this;
    }

    /**
     * 上报数据
     */
    @Override
    public void report() {
        if (isEnabled()) {
            ReportSender.send(config.getName(), true, 0L, -1L, this.params, true);
            logReport(this.params);
        }
    }

    /**
     * 返回是否可用
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * 设置是否可用
     */
    public void setEnabled(boolean enabled) {
        Logger.debug("Reporter usereport:" + enabled);
        this.enabled = enabled;
    }

    void logReport(Map<String, String> params) {
        // Builds the text only when logging is on, in the form "report event:name,k:[v];".
        if (Logger.enabled) {
            StringBuilder sb = new StringBuilder("report event:");
            sb.append(this.config.getName()).append(",");
            Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                sb.append(entry.getKey()).append(":").append("[").append(entry.getValue()).append("]").append(";");
            }
            Logger.debug(sb.toString());
        }
    }
}
