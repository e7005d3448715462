package com.bellefen.fcsdk.sdk.internal.repository.entities.auth;

/**
 * Whether the user has any store account linked.
 */
public class GetLinkStateEntity {
    private boolean hasAnyLink;

    public boolean isHasAnyLink() {
        return hasAnyLink;
    }
}
