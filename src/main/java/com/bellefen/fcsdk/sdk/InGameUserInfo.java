/*
 * Carries one in-game event to report: an event name, the player's role snapshot and an optional
 * payload string. The three constants name the events that carry role information. The is* checks
 * compare the stored name against them exactly, including case. getPayload never returns null or
 * an empty string.
 */
package com.bellefen.fcsdk.sdk;

import android.text.TextUtils;

import org.json.JSONObject;

public class InGameUserInfo {

    public static final String START_PLAY = "StartPlay";
    public static final String CREATE_ROLE = "CreateRole";
    public static final String LEVE_UP = "LevelUp";

    private String eventName;
    private RoleInfo roleInfo;
    /**
     * Left null by the deprecated two-argument constructor; getPayload covers that case.
     */
    private String payload;

    @Deprecated
    public InGameUserInfo(String eventName, RoleInfo roleInfo) {
        this.eventName = eventName;
        this.roleInfo = roleInfo;
    }

    public InGameUserInfo(String eventName, RoleInfo roleInfo, String payload) {
        this.eventName = eventName;
        this.roleInfo = roleInfo;
        this.payload = payload;
    }

    public String getEventName() {
        return eventName;
    }

    public String getPayload() {
        // TextUtils.isEmpty treats both null and "" as empty, so either case returns "{}", the
        // text of a new empty JSONObject.
        if (!TextUtils.isEmpty(payload)) {
            return payload;
        } else {
            JSONObject jsonObject = new JSONObject();
            return jsonObject.toString();
        }
    }

    public RoleInfo getRoleInfo() {
        return roleInfo;
    }

    public boolean isCreateRoleEvent() {
        // equals is called on the constant, so a null event name yields false instead of throwing.
        return CREATE_ROLE.equals(eventName);
    }

    public boolean isRoleInfoEvent() {
        // Only the three constants count. Any other name, including null or a different case such
        // as "startplay", returns false.
        return START_PLAY.equals(eventName) || CREATE_ROLE.equals(eventName) || LEVE_UP.equals(eventName);
    }

    public boolean isStartPlayEvent() {
        return START_PLAY.equals(eventName);
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public void setRoleInfo(RoleInfo roleInfo) {
        this.roleInfo = roleInfo;
    }

    /**
     * Mutable snapshot of a player's role: role, zone and party ids and names, plus level, vip,
     * balance and creation time, each stored as given.
     */
    public static class RoleInfo {

        private int balance;
        private long createRoleTime;
        private String partyName;
        private String roleId;
        private String roleName;
        private int roleLevel;
        private String zoneId;
        private String zoneName;
        private int vip;

        /**
         * Callers must follow this parameter order, which differs from the field order. For
         * example, roleId, roleName and roleLevel come first, and balance comes last.
         */
        public RoleInfo(String roleId, String roleName, int roleLevel,
                        long createRoleTime, String zoneId, String zoneName,
                        String partyName, int vip, int balance) {
            this.roleId = roleId;
            this.roleName = roleName;
            this.roleLevel = roleLevel;
            this.createRoleTime = createRoleTime;
            this.zoneId = zoneId;
            this.zoneName = zoneName;
            this.partyName = partyName;
            this.vip = vip;
            this.balance = balance;
        }

        public int getBalance() {
            return balance;
        }

        public long getCreateRoleTime() {
            return createRoleTime;
        }

        public String getPartyName() {
            return partyName;
        }

        public String getRoleId() {
            return roleId;
        }

        public int getRoleLevel() {
            return roleLevel;
        }

        public String getRoleName() {
            return roleName;
        }

        public int getVip() {
            return vip;
        }

        public String getZoneId() {
            return zoneId;
        }

        public String getZoneName() {
            return zoneName;
        }

        public void setBalance(int balance) {
            this.balance = balance;
        }

        public void setCreateRoleTime(long createRoleTime) {
            this.createRoleTime = createRoleTime;
        }

        public void setPartyName(String partyName) {
            this.partyName = partyName;
        }

        public void setRoleId(String roleId) {
            this.roleId = roleId;
        }

        public void setRoleLevel(int roleLevel) {
            this.roleLevel = roleLevel;
        }

        public void setRoleName(String roleName) {
            this.roleName = roleName;
        }

        public void setVip(int vip) {
            this.vip = vip;
        }

        public void setZoneId(String zoneId) {
            this.zoneId = zoneId;
        }

        public void setZoneName(String zoneName) {
            this.zoneName = zoneName;
        }
    }
}
