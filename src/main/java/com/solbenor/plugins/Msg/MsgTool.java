/*
 * Keeps a static map from message name to an ordered list of callbacks. RegHandler adds a callback
 * under a name once, creating the list on first use; UnRegMsg removes it; SendMsg calls each
 * callback in that name's list, in order, on the sender's thread, passing an optional payload.
 * Lists are never removed from the map, only emptied.
 */
package com.solbenor.plugins.Msg;

import com.solbenor.tool.Str;

import java.util.ArrayList;
import java.util.HashMap;

public class MsgTool {
    static HashMap<String, ArrayList<IMsgCallback>> msgDic = new HashMap<String, ArrayList<IMsgCallback>>();

    public static void RegHandler(String msgName, IMsgCallback handler)
    {
        if (Str.isNullOrEmpty(msgName) || handler == null)
        {
            return;
        }
        ArrayList<IMsgCallback> msgList = null;
        if (msgDic.containsKey(msgName))
        {
            msgList = msgDic.get(msgName);
        }
        else
        {
            msgList = new ArrayList<IMsgCallback>();
            msgDic.put(msgName, msgList);
        }

        // Registering the same handler twice under one name is ignored, so each send calls it at
        // most once.
        if (!msgList.contains(handler))
        {
            msgList.add(handler);
        }
    }

    public static void SendMsg(String msgName)
    {
        SendMsg(msgName, null);
    }

    public static void UnRegMsg(String key, IMsgCallback call)
    {
        if (Str.isNullOrEmpty(key))
            return;

        if (call == null)
            return;

        if (msgDic.containsKey(key)) {
            ArrayList<IMsgCallback> list = msgDic.get(key);
            list.remove(call);
        }
    }

    /**
     * Null or empty names and names with no registrations are ignored silently.
     */
    public static void SendMsg(String msgName, Object data)
    {
        if (Str.isNullOrEmpty(msgName))
        {
            return;
        }

        ArrayList<IMsgCallback> msgList = null;
        if (msgDic.containsKey(msgName))
        {
            msgList = msgDic.get(msgName);
            for (int i = 0; i < msgList.size(); i++)
            {
                IMsgCallback handler = msgList.get(i);
                handler.callback(data);
                // A handler may unregister itself during its call, which shifts later handlers
                // down one slot; stepping i back makes the loop revisit the same index instead of
                // skipping one. E.g. with [A,B], if A removes itself, B moves to index 0, i
                // becomes -1, the loop's i++ brings it back to 0, and B is called.
                if (i >= msgList.size() || msgList.get(i) != handler)
                {
                    i--;
                }
            }
        }
    }
}
