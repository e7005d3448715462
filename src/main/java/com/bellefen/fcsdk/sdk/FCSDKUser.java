package com.bellefen.fcsdk.sdk;

/**
 * Plain mutable holder. registeredAt is 0 until it is set.
 */
public final class FCSDKUser {
    private String fcsdkUserId;
    private String signInSessionId;
    private long registeredAt;

    public FCSDKUser() {
    }

    public void setFCSDKUserId(String fcsdkUserId) {
        this.fcsdkUserId = fcsdkUserId;
    }

    public void setSignInSessionId(String signInSessionId) {
        this.signInSessionId = signInSessionId;
    }

    public void setRegisteredAt(long registeredAt) {
        this.registeredAt = registeredAt;
    }

    public String getFCSDKUserId() {
        return this.fcsdkUserId;
    }

    public String getSignInSessionId() {
        return this.signInSessionId;
    }

    public long getRegisteredAt() {
        return this.registeredAt;
    }

    /**
     * The output includes the sign-in session id, so logging this object logs that id.
     */
    public String toString() {
        return "FCSDKUser{fcsdkUserId='" + this.fcsdkUserId + '\'' + ", signInSessionId='" + this.signInSessionId + '\'' + ", registeredAt=" + this.registeredAt + '}';
    }
}
