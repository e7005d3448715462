package com.bellefen.fcsdk.sdk.internal.repository.entities.init;

/**
 * Text of the minority confirmation shown before a purchase.
 */
public class MinorityTextEntity {
    private String content;

    public String getContent() {
        return content;
    }
}
