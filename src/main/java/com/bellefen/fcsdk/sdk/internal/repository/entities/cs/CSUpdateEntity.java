package com.bellefen.fcsdk.sdk.internal.repository.entities.cs;

/**
 * Customer-service ticket counts: tickets still open and tickets with new replies.
 */
public class CSUpdateEntity {
    private int openSum;
    private int newSum;

    public int getOpenSum() {
        return openSum;
    }

    public int getNewSum() {
        return newSum;
    }
}
