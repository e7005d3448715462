package com.solbenor.plugins.Msg;

/**
 * A MsgTool handler; data is whatever the sender passed, null for SendMsg(name).
 */
public interface IMsgCallback {
    void callback(Object data);
}
