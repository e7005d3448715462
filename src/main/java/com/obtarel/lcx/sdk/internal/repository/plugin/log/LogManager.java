/*
 * Loads a log provider by reflection from the class that LogType maps a type name to, initializes
 * it, registers it with LCXEventLogger, and then forwards event calls to it. The private
 * getProvider stores the instance in mProvider, which every forwarding method checks first, so
 * calls before init or after a failed load do nothing. Each forward catches any exception and logs
 * it through LCXLog, so provider failures do not reach the caller. init has to run before event
 * calls have any effect.
 */
package com.obtarel.lcx.sdk.internal.repository.plugin.log;

import android.content.Context;

import com.obtarel.lcx.sdk.common.LCXEventLogger;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.domain.interfaces.LogInterface;
import com.obtarel.lcx.sdk.common.domain.model.LogEvent;

import java.lang.reflect.Constructor;

/**
 * Log管理类
 */
public class LogManager {
  
  /**
   * Written only by the private getProvider: a loaded instance, or null when loading failed; an
   * unknown type leaves it unchanged.
   */
  private LogInterface mProvider;
  
  /**
   * Recorded only when a provider was obtained, so it stays null if init found nothing.
   */
  private String mType;
  
  /**
   * 初始化
   *
   * @param context 执行环境
   * @param type    Log供应商类型
   */
  public void init(final Context context, final String type) {
    LogInterface provider = getProvider(context, type);
    if (provider != null) {
      mType = type;
      // The provider is initialized before LCXEventLogger receives it; an exception from either
      // call propagates out of init.
      provider.init(context);
      LCXEventLogger.init(provider);
    }
  }
  
  public LogInterface getProvider() {
    return mProvider;
  }
  
  public String getLogType() {
    return mType;
  }
  
  /**
   * Looks the type up case-insensitively, loads the class through the context's class loader and
   * calls its public no-argument constructor; any load, constructor or cast failure is logged and
   * resets mProvider to null.
   */
  private LogInterface getProvider(final Context context, final String type) {
    LogType pushType = LogType.find(type);
    if (pushType == null) {
      return null;
    } else {
      try {
        String className = pushType.getClassName();
        Class<?> clazz = context.getClassLoader().loadClass(className);
        Constructor<?> constructor = clazz.getConstructor();
        mProvider = (LogInterface) constructor.newInstance();
      } catch (Exception e) {
        LCXLog.e("Get log provider failed: " + e.getMessage());
        mProvider = null;
      }
      return mProvider;
    }
  }
  
  /**
   * Once a provider exists, a null logEvent throws inside the try, so it is logged rather than
   * thrown.
   */
  public void logEvent(final LogEvent logEvent) {
    if (mProvider != null) {
      try {
        mProvider.logEvent(logEvent.getTopic(), logEvent.getAction());
      } catch (Exception e) {
        LCXLog.e(e.getMessage());
      }
    }
  }
  
  public void logEvent(final LogEvent logEvent, final boolean force) {
    if (mProvider != null) {
      try {
        mProvider.logEvent(logEvent.getTopic(), logEvent.getAction(), force);
      } catch (Exception e) {
        LCXLog.e(e.getMessage());
      }
    }
  }
  
  public void logEvent(final LogEvent logEvent, final String uri) {
    if (mProvider != null) {
      try {
        mProvider.logEvent(logEvent.getTopic(), logEvent.getAction(), uri);
      } catch (Exception e) {
        LCXLog.e(e.getMessage());
      }
    }
  }
  
  public void logGameEvent(final String key, final String value) {
    if (mProvider != null) {
      try {
        mProvider.logGameEvent(key, value);
      } catch (Exception e) {
        LCXLog.e(e.getMessage());
      }
    }
  }
  
  /**
   * 购买功能
   *
   * @param logEvent 购买标识
   */
  public void logPurchaseEvent(final LogEvent logEvent, final String reqUri) {
    if (mProvider != null) {
      try {
        mProvider.logPurchaseEvent(logEvent.getTopic(), logEvent.getAction(), reqUri);
      } catch (Exception e) {
        LCXLog.e(e.getMessage());
      }
    }
  }
  
  /**
   * 开始请求
   *
   * @param reqUri 请求路径
   */
  public void logRequestEvent(final String reqUri) {
    if (mProvider != null) {
      try {
        mProvider.logRequestEvent(reqUri);
      } catch (Exception e) {
        LCXLog.e(e.getMessage());
      }
    }
  }
  
  public void logHeartbeatEvent() {
    if (mProvider != null) {
      try {
        mProvider.logHeartbeatEvent();
      } catch (Exception e) {
        LCXLog.e(e.getMessage());
      }
    }
  }
  
  public void logRestrictedEvent(final LogEvent logEvent) {
    if (mProvider != null) {
      try {
        mProvider.logRestrictedEvent(logEvent.getTopic(), logEvent.getAction());
      } catch (Exception e) {
        LCXLog.e(e.getMessage());
      }
    }
  }
  
  public void logRestrictedEvent(final LogEvent logEvent, final boolean force) {
    if (mProvider != null) {
      try {
        mProvider.logRestrictedEvent(logEvent.getTopic(), logEvent.getAction(), force);
      } catch (Exception e) {
        LCXLog.e(e.getMessage());
      }
    }
  }
  
  public void logRestrictedEvent(final LogEvent logEvent, final String value) {
    if (mProvider != null) {
      try {
        mProvider.logRestrictedEvent(logEvent.getTopic(), logEvent.getAction(), value);
      } catch (Exception e) {
        LCXLog.e(e.getMessage());
      }
    }
  }
  
  /**
   * The reference in mProvider is kept after release, so later forwarding calls still reach the
   * same provider.
   */
  public void release() {
    if (mProvider != null) {
      try {
        mProvider.release();
      } catch (Exception e) {
        LCXLog.e(e.getMessage());
      }
    }
  }
  
}
