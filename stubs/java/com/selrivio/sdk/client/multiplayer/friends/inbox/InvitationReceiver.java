// Stand-in for the SelriVio game-services SDK (no push service here): holds the registered invitation callbacks;
// no invitation arrives by itself, a test delivers one with deliverInvitation.
package com.selrivio.sdk.client.multiplayer.friends.inbox;

import com.selrivio.sdk.entity.PushNotification;

import java.util.ArrayList;
import java.util.List;

public class InvitationReceiver {
    private final List<InvitationCallback> callbacks = new ArrayList<>();

    public synchronized void registerInvitationCallback(InvitationCallback callback) {
        if (!callbacks.contains(callback)) callbacks.add(callback);
    }

    public synchronized void unregisterInvitationCallback(InvitationCallback callback) {
        callbacks.remove(callback);
    }

    /** Drops every registered callback. */
    public synchronized void resetListener() {
        callbacks.clear();
    }

    /** Hands an invitation to every registered callback; false if none is registered. For tests. */
    public boolean deliverInvitation(PushNotification notification) {
        List<InvitationCallback> now;
        synchronized (this) {
            now = new ArrayList<>(callbacks);
        }
        for (InvitationCallback c : now) c.onInvitationReceived(notification);
        return !now.isEmpty();
    }
}
