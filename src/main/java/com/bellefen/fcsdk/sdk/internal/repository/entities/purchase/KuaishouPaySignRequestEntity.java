/*
 * Builds the fields for a Kuaishou payment-signing request by merging two optional JSON strings, a
 * Product and optional in-game role info. The from factory parses both JSON strings leniently. It
 * then fills each field with the first non-empty or first positive candidate from a fixed priority
 * list, so missing or malformed input yields defaults instead of exceptions. Amounts are moved two
 * decimal places right into exact whole numbers. isKuaishouStore compares a store type
 * case-insensitively against KUAISHOU.
 */
package com.bellefen.fcsdk.sdk.internal.repository.entities.purchase;

import com.bellefen.fcsdk.sdk.InGameUserInfo;
import com.bellefen.fcsdk.sdk.Product;

import java.math.BigDecimal;

import org.json.JSONObject;

public class KuaishouPaySignRequestEntity {
    private static final int DEFAULT_PRODUCT_NUM = 1;
    private static final String DEFAULT_CURRENCY_TYPE = "CNY";
    private static final String STORE_KUAISHOU = "KUAISHOU";

    private String purchaseId;
    private long price;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String serverId;
    private String serverName;
    private String productId;
    private String productName;
    private String productDesc;
    private int productNum = DEFAULT_PRODUCT_NUM;
    private String currencyType;
    private String channelId;
    private String userIp;

    /**
     * This overload passes no role info, so the role and server fields come only from the JSON.
     */
    public static KuaishouPaySignRequestEntity from(String purchaseId,
                                                    Product product,
                                                    String paramsJson,
                                                    String extraJson) {
        return from(purchaseId, product, paramsJson, extraJson, null);
    }

    public static KuaishouPaySignRequestEntity from(String purchaseId,
                                                    Product product,
                                                    String paramsJson,
                                                    String extraJson,
                                                    InGameUserInfo inGameUserInfo) {
        // Blank or unparseable JSON becomes an empty object, so every lookup below simply yields
        // an empty string.
        JSONObject params = parseJson(paramsJson);
        JSONObject extras = parseJson(extraJson);
        InGameUserInfo.RoleInfo roleInfo = inGameUserInfo == null ? null : inGameUserInfo.getRoleInfo();

        KuaishouPaySignRequestEntity entity = new KuaishouPaySignRequestEntity();
        entity.purchaseId = nullToEmpty(purchaseId);
        // Tries price, orderAmount, amount and money in that order, each looked up in extras
        // before params, and then the product's own price; only values above zero count. Example:
        // with extras price "0" and params orderAmount "6.5", price is skipped and the result is
        // 650. If nothing is positive, the result is 0.
        entity.price = longValueOrZero(firstPositiveLong(
                parseYuanToFen(getString(extras, params, "price")),
                parseYuanToFen(getString(extras, params, "orderAmount")),
                parseYuanToFen(getString(extras, params, "amount")),
                parseYuanToFen(getString(extras, params, "money")),
                productPrice(product)
        ));

        // For the role fields the in-game role info wins over the JSON, which is the reverse of
        // the product fields further down.
        entity.roleId = firstNonEmpty(roleInfo == null ? "" : roleInfo.getRoleId(), getString(extras, params, "roleId"));
        entity.roleName = firstNonEmpty(roleInfo == null ? "" : roleInfo.getRoleName(), getString(extras, params, "roleName"));
        entity.roleLevel = firstNonEmpty(
                roleInfo == null ? "" : String.valueOf(roleInfo.getRoleLevel()),
                getString(extras, params, "roleLevel")
        );
        // The server falls back from the role's zone to serverId and then to zoneId in the JSON;
        // serverName follows the same chain.
        entity.serverId = firstNonEmpty(
                roleInfo == null ? "" : roleInfo.getZoneId(),
                getString(extras, params, "serverId"),
                getString(extras, params, "zoneId")
        );
        entity.serverName = firstNonEmpty(
                roleInfo == null ? "" : roleInfo.getZoneName(),
                getString(extras, params, "serverName"),
                getString(extras, params, "zoneName")
        );
        entity.productId = firstNonEmpty(getString(extras, params, "productId"), product == null ? "" : product.getProductId());
        entity.productName = firstNonEmpty(getString(extras, params, "productName"), product == null ? "" : product.getTitle());
        // The description falls back to the already resolved name and then the id, so it is empty
        // only when all four candidates are empty.
        entity.productDesc = firstNonEmpty(
                getString(extras, params, "productDesc"),
                product == null ? "" : product.getDescription(),
                entity.productName,
                entity.productId
        );
        entity.productNum = parseProductNum(extras, params);
        // The chain ends with CNY, so currencyType is never empty.
        entity.currencyType = firstNonEmpty(
                getString(extras, params, "currencyType"),
                getString(extras, params, "currencyCode"),
                getString(extras, params, "currency"),
                product == null ? "" : product.getPriceCode(),
                DEFAULT_CURRENCY_TYPE
        );
        return entity;
    }

    /**
     * Case-insensitive; a null storeType returns false.
     */
    public static boolean isKuaishouStore(String storeType) {
        return STORE_KUAISHOU.equalsIgnoreCase(storeType);
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public long getPrice() {
        return price;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public int getProductNum() {
        return productNum;
    }

    public String getCurrencyType() {
        return currencyType;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getUserIp() {
        return userIp;
    }

    private static JSONObject parseJson(String json) {
        if (isEmpty(json)) {
            return new JSONObject();
        }
        try {
            return new JSONObject(json);
        } catch (Exception ignored) {
            return new JSONObject();
        }
    }

    /**
     * Callers always pass extras first, so a non-blank extras value hides the params value for the
     * same key.
     */
    private static String getString(JSONObject first, JSONObject second, String key) {
        return firstNonEmpty(getString(first, key), getString(second, key));
    }

    private static String getString(JSONObject object, String key) {
        if (object == null) {
            return "";
        }
        // A missing key gives an empty string instead of throwing.
        return object.optString(key, "");
    }

    private static Long productPrice(Product product) {
        if (product == null || product.getPrice() == null) {
            return null;
        }
        return parseYuanToFen(product.getPrice().toPlainString());
    }

    /**
     * Checks productNum and then productCount in the first object before either key in the second,
     * and keeps the first positive whole number.
     */
    private static int parseProductNum(JSONObject first, JSONObject second) {
        Long value = firstPositiveLong(
                parseWholeNumber(getString(first, "productNum")),
                parseWholeNumber(getString(first, "productCount")),
                parseWholeNumber(getString(second, "productNum")),
                parseWholeNumber(getString(second, "productCount"))
        );
        // A count above Integer.MAX_VALUE falls back to 1 rather than being truncated by intValue.
        if (value == null || value <= 0 || value > Integer.MAX_VALUE) {
            return DEFAULT_PRODUCT_NUM;
        }
        return value.intValue();
    }

    private static Long parseWholeNumber(String value) {
        if (isEmpty(value)) {
            return null;
        }
        return toExactLong(value);
    }

    /**
     * Moves the decimal point two places right and then requires an exact integer. "12.34" gives
     * 1234, while "12.345" gives 1234.5 and therefore null. Non-numeric text also gives null.
     */
    private static Long parseYuanToFen(String value) {
        if (isEmpty(value)) {
            return null;
        }
        try {
            BigDecimal amount = new BigDecimal(value.trim());
            return toExactLong(amount.movePointRight(2).toPlainString());
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * longValueExact rejects a non-zero fraction or a value beyond long range, and any failure
     * becomes null. "3.0" still gives 3.
     */
    private static Long toExactLong(String value) {
        try {
            return new BigDecimal(value.trim()).longValueExact();
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Skips nulls, zeros and negatives, and returns null when nothing qualifies.
     */
    private static Long firstPositiveLong(Long... values) {
        if (values == null) {
            return null;
        }
        for (Long value : values) {
            if (value != null && value > 0L) {
                return value;
            }
        }
        return null;
    }

    private static long longValueOrZero(Long value) {
        return value == null ? 0L : value;
    }

    /**
     * Whitespace-only strings count as empty here, so they are passed over.
     */
    private static String firstNonEmpty(String... values) {
        if (values == null) {
            return "";
        }
        for (String value : values) {
            if (!isEmpty(value)) {
                return value;
            }
        }
        return "";
    }

    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().length() == 0;
    }
}
