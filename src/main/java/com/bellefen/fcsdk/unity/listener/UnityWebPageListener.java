/*
 * A two-method callback: onComplete receives a result string, and close takes no arguments.
 */
package com.bellefen.fcsdk.unity.listener;

public interface UnityWebPageListener {

    void onComplete(String result);

    void close();
}
