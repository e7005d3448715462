package com.bellefen.fcsdk.sdk.internal.repository.entities.init;

/**
 * Text of a minority notice; the type MINORITY_IDENTIFY is the confirmation shown before a
 * purchase.
 */
public class MinorityTextEntity {
    private String type;
    private String content;

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }
}
