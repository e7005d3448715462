package com.obtarel.lcx.sdk;

/**
 * Plain mutable holder. registeredAt is 0 until it is set.
 */
public final class LCXUser {
    private String lcxUserId;
    private String signInSessionId;
    private long registeredAt;

    public LCXUser() {
    }

    public void setLcxUserId(String lcxUserId) {
        this.lcxUserId = lcxUserId;
    }

    public void setSignInSessionId(String signInSessionId) {
        this.signInSessionId = signInSessionId;
    }

    public void setRegisteredAt(long registeredAt) {
        this.registeredAt = registeredAt;
    }

    public String getLcxUserId() {
        return this.lcxUserId;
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
        return "LCXUser{lcxUserId='" + this.lcxUserId + '\'' + ", signInSessionId='" + this.signInSessionId + '\'' + ", registeredAt=" + this.registeredAt + '}';
    }
}
