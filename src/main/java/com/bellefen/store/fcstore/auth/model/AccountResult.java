package com.bellefen.store.fcstore.auth.model;

import java.util.List;

/**
 * The account centre's data (/user/info/v2): the user, the account items with their bind status,
 * and the third-party accounts that can be bound. Read by Gson.
 */
public class AccountResult {
    private UserInfo userInfo;
    private List<Item> itemList;
    private List<Item> bindAccountItemList;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public List<Item> getItemList() {
        return itemList;
    }

    public void setItemList(List<Item> itemList) {
        this.itemList = itemList;
    }

    public List<Item> getBindAccountItemList() {
        return bindAccountItemList;
    }

    public void setBindAccountItemList(List<Item> bindAccountItemList) {
        this.bindAccountItemList = bindAccountItemList;
    }

    /**
     * One entry: its code ("phone", "email", "password", "google"...) and status (0 not bound or
     * set, 1 bound or set).
     */
    public static class Item {
        private String itemCode;
        private int status;

        public String getItemCode() {
            return itemCode;
        }

        public void setItemCode(String itemCode) {
            this.itemCode = itemCode;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }

    public static class UserInfo {
        private String userId;
        private boolean visible;
        private String email;
        private String phone;
        private int area;

        public String getUserId() {
            return userId;
        }

        /**
         * Whether the user id row is shown in the account centre.
         */
        public boolean getVisible() {
            return visible;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public int getArea() {
            return area;
        }

        public void setArea(int area) {
            this.area = area;
        }
    }
}
