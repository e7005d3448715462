package com.bellefen.fcsdk.sdk.internal.repository.entities.purchase;

import java.util.List;

/**
 * Same success/error split as the purchase retry response, but with subscription entity types.
 * Both lists are kept exactly as passed, null included.
 */
public class RecoverSubscriptionsResponseEntity {

    private List<SubscribeVerifiedEntity> success;
    private List<SubscribeFailedEntity> error;

    public RecoverSubscriptionsResponseEntity(List<SubscribeVerifiedEntity> success, List<SubscribeFailedEntity> error) {
        this.success = success;
        this.error = error;
    }

    public List<SubscribeVerifiedEntity> getSuccess() {
        return success;
    }

    public void setSuccess(List<SubscribeVerifiedEntity> success) {
        this.success = success;
    }

    public List<SubscribeFailedEntity> getError() {
        return error;
    }

    public void setError(List<SubscribeFailedEntity> error) {
        this.error = error;
    }
}
