package com.bellefen.fcsdk.sdk.internal.repository.entities.auth;

/**
 * Reply of the pre-sign-in request. An activation-code announcement asks the user for a code
 * before sign-in goes on.
 */
public class PreSignInEntity {
    private PostAnnouncementEntity.AnnouncementEntity activationCodeAnnouncement;

    public PostAnnouncementEntity.AnnouncementEntity getActivationCodeAnnouncement() {
        return activationCodeAnnouncement;
    }
}
