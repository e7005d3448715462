/*
 * Holds two URL strings from the module configuration, a cs URL and an account cancellation URL,
 * with plain getters and setters; both are null until set.
 */
package com.bellefen.fcsdk.sdk.internal.repository.entities.init;

public class CSModuleEntity {

    private String csUrl;
    private String accountCancellationUrl;

    public String getCsUrl() {
        return csUrl;
    }

    public void setCsUrl(String csUrl) {
        this.csUrl = csUrl;
    }

    public String getAccountCancellationUrl() {
        return accountCancellationUrl;
    }

    public void setAccountCancellationUrl(String accountCancellationUrl) {
        this.accountCancellationUrl = accountCancellationUrl;
    }

}
