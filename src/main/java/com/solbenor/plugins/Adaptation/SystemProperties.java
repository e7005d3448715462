/*
 * Wraps the framework's hidden android.os.SystemProperties class behind a lazily created
 * singleton. The constructor resolves its static get(String) method once through reflection and
 * stores it in a static field. get then invokes that method and trims the result. A null key, an
 * unresolved method, a null value or any exception all become an empty string, so callers always
 * receive a non-null string.
 */
package com.solbenor.plugins.Adaptation;

import android.util.Log;

import java.lang.reflect.Method;

public class SystemProperties {


    private static SystemProperties single = null;
    //用来获取SystemProperties类中get(String key)方法
    private static Method getStringProperty;

    /**
     * 获取到Class
     * @param classNmae
     * @return
     */
    private Class getClass(String classNmae){
        try {
            // Falls back to the system class loader if Class.forName fails; null comes back when
            // both fail, and getMethod treats null as an absent class.
            return Class.forName(classNmae);
        } catch (ClassNotFoundException e) {
            Log.e("ScreenAdapation",e.getMessage());
            try {
                return ClassLoader.getSystemClassLoader().loadClass(classNmae);
            } catch (ClassNotFoundException e1) {
                Log.e("ScreenAdapation",e1.getMessage());
                return null;
            }
        }
    }

    /**
     * 获取get方法
     * @return
     */
    private Method getMethod(Class SystemProperties){
        Method getter=null;
        if(SystemProperties!=null){
            try {
                getter = SystemProperties.getMethod("get",String.class);
            } catch (Exception e) {
                Log.e("ScreenAdapation",e.getMessage());
                getter=null;
            }
        }
        return getter;
    }

    /**
     * 使用单例模式创建实例
     * @return
     */
    public static SystemProperties getSingle(){
        if(single == null){
            synchronized(SystemProperties.class){
                single = new SystemProperties();
            }
        }
        return single;
    }

    /**
     * 利用反射获得Class类获取get(String key)方法
     */
    private SystemProperties(){
        Class systemPropertiesClass = getClass("android.os.SystemProperties");
        getStringProperty = getMethod(systemPropertiesClass);
    }

    /**
     * 获取system.prop信息
     * @param key
     * @return string
     */
    public final String get(String key) {
        if(key == null) return "";
        try {
            // A null receiver works because the reflected get is static; a non-String return makes
            // the cast throw ClassCastException, which the catch turns into an empty string.
            String result = (String) (getStringProperty != null ? getStringProperty.invoke(null, key) : null);
            if(result != null) {
                result = result.trim();
            } else {
                result = "";
            }

            return result;
        }
        catch (Exception e) {
            return "";
        }
    }
}
