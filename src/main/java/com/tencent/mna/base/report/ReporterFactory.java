/*
 * Chooses the reporter by comparing the config's value with NORMAL's: equal gives NormalReporter,
 * anything else gives EventReporter.
 */
package com.tencent.mna.base.report;

/**
 * 构建数据上报对象
 */
public class ReporterFactory {

    public static Reporter create(ReportType config) {
        if (config.getValue() == ReportType.NORMAL.getValue()) {
            return new NormalReporter(config);
        } else {
            return new EventReporter(config);
        }
    }
}
