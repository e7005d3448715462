/*
 * Part of the stand-in for the SDK's server (see StandInServer): what the server is configured to
 * answer for a run (the module settings of /module/init, products, announcements, the store's
 * login methods). A test or the start command may change any part before the SDK asks for it.
 */
package com.bellefen.fcsdk.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

final class Settings {

    private Settings() {
    }

    static JsonObject defaults() {
        JsonObject s = new JsonObject();
        s.addProperty("countryCode", "cn");
        s.addProperty("prod", false);
        // Sign-in asks for an activation code first when set.
        s.addProperty("activationRequired", false);
        s.add("activationCodes", JsonParser.parseString("[\"FC-ACTIVATE-1\"]"));
        s.add("modules", modules());
        s.add("products", JsonParser.parseString("["
                + product("gem_60", "60 Gems", "6", 60, 0) + ","
                + product("gem_300", "300 Gems", "30", 300, 30) + ","
                + product("gem_980", "980 Gems", "98", 980, 120) + "]"));
        s.add("subscriptionProducts", new JsonArray());
        // What the signed-in user owns besides its purchases: {"user":{"<in-game currency>":
        // {"paid":n,"free":n}},"wallet":{"<currency code>":{"paid":n,"free":n}}}.
        s.add("balances", JsonParser.parseString("{\"user\":{},\"wallet\":{}}"));
        // null: no announcement before or after sign-in.
        s.add("preAnnouncement", null);
        s.add("postAnnouncement", null);
        s.add("govPolicy", JsonParser.parseString(
                "{\"enablePopup\":false,\"popupSkippable\":true,\"popupUrl\":\"\"}"));
        s.add("ageLimit", JsonParser.parseString(
                "{\"title\":\"Age rating\",\"content\":\"Suitable for players aged 12 and over.\",\"level\":\"12\"}"));
        s.add("realNameInfo", JsonParser.parseString(
                "{\"title\":\"Real-name registration\",\"content\":\"Please register your real name.\"}"));
        // The store module's login methods (initV2) and its entry layout.
        s.add("loginList", JsonParser.parseString("[{\"loginName\":\"pwd\",\"priority\":1},"
                + "{\"loginName\":\"mobile\",\"priority\":2},{\"loginName\":\"inherit\",\"priority\":3}]"));
        s.addProperty("displayMode", 1);
        // The menu bar's config (MenuBarController): shown by default, with all its items.
        s.add("menubar", JsonParser.parseString("{\"display\":true,\"menuList\":[\"account\","
                + "\"customer_service\",\"privacy_agreement\",\"user_agreement\"]}"));
        return s;
    }

    private static String product(String id, String title, String price, int paid, int free) {
        return "{\"id\":\"" + id + "\",\"title\":\"" + title + "\",\"tierPrice\":" + price
                + ",\"currencyCode\":\"CNY\",\"currencyName\":\"LCoin\",\"paid\":" + paid + ",\"free\":" + free + "}";
    }

    /** The body of /module/init: every module the SDK reads, each set so that it lets a run go on. */
    private static JsonObject modules() {
        JsonObject m = new JsonObject();
        m.add("auth", new JsonArray());
        m.add("payment", new JsonArray());
        m.add("ad", new JsonArray());
        m.add("share", new JsonArray());
        // Agreement types as AgreementType numbers them: 0 privacy, 1 user.
        m.add("agreements", JsonParser.parseString("{\"disable\":false,\"isNative\":true,\"version\":\"1\","
                + "\"title\":\"Terms\",\"content\":\"Please read and accept the terms.\",\"language\":\"zh-CN\","
                + "\"agreement\":[{\"title\":\"User Agreement\",\"url\":\"{page}/user\",\"type\":1},"
                + "{\"title\":\"Privacy Policy\",\"url\":\"{page}/privacy\",\"type\":0}]}"));
        // null: no announcement module, no forced update.
        m.add("announcement", null);
        m.add("ageLimit", JsonParser.parseString("{\"level\":0}"));
        m.add("update", null);
        m.addProperty("walletEnabled", false);
        m.addProperty("customizedUI", false);
        m.add("cs", JsonParser.parseString("{\"csUrl\":\"{page}/cs\",\"accountCancellationUrl\":\"{page}/cancel\"}"));
        m.addProperty("googleCollection", false);
        m.add("minorityText", new JsonArray());
        return m;
    }
}
