// Stand-in for the SelriVio game-services SDK (no push service here): told of an incoming game invitation.
package com.selrivio.sdk.client.multiplayer.friends.inbox;

import com.selrivio.sdk.entity.PushNotification;

public interface InvitationCallback {
    void onInvitationReceived(PushNotification notification);
}
