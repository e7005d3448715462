/*
 * Wraps the XML string taken from a JSON object's "xml" field; parse returns null when that field
 * is missing or empty.
 */
package com.tencent.mna.base.xml;

import com.tencent.mna.base.util.Logger;

import org.json.JSONObject;

/**
 * xml数据类
 *
 */
public class XmlInfo {

    public String xml = "";

    /**
     * 解析json，生成XmlInfo实例
     */
    public static XmlInfo parse(JSONObject json) {
        XmlInfo xmlInfo = null;
        // A null json throws NullPointerException here, which is caught and logged, and parse then
        // also returns null.
        try {
            String strXml = json.optString("xml", "");
            if (strXml.length() > 0) {
                xmlInfo = new XmlInfo();
                xmlInfo.xml = strXml;
            }
        } catch (Exception e) {
            Logger.debug("xml parse exception:" + e.getMessage());
        }
        return xmlInfo;
    }
}
