/*
 * Pairs an application id with a production flag; the flag defaults to false and the id to null
 * until their setters run.
 */
package com.bellefen.fcsdk.sdk.internal.repository.entities.init;

public class EnvironmentEntity {
    private String applicationId;
    private boolean isProd;

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public boolean isProd() {
        return isProd;
    }

    public void setProd(boolean prod) {
        isProd = prod;
    }
}
