/*
 * Names the single supported log provider type and its implementation class, matched by
 * case-insensitive name so "aliyun" finds ALIYUN.
 */
package com.obtarel.lcx.sdk.internal.repository.plugin.log;

public enum LogType {
  
  ALIYUN("Aliyun", "com.obtarel.lcx.log.aliyun.AliyunLogProvider");

  private final String typeName;
  private final String className;

  LogType(final String typeName, final String className) {
    this.typeName = typeName;
    this.className = className;
  }

  public String getTypeName() {
    return typeName;
  }

  public String getClassName() {
    return className;
  }

  /**
   * Returns null for null or unmatched input, which LogManager treats as no provider.
   */
  public static LogType find(final String typeString) {
    LogType[] values = values();
    for (LogType type : values) {
      if (type.typeName.equalsIgnoreCase(typeString)) {
        return type;
      }
    }
    return null;
  }

}
