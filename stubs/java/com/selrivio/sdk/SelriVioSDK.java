// Stand-in for the SelriVio game-services SDK (no sign-in service or game server here): the player is a guest on
// this device (not a permanent user); the clients open SDK screens by Intent, keep the leaderboard from the app's
// own submissions and run online games whose remote side a test plays.
package com.selrivio.sdk;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ImageView;

import com.selrivio.sdk.callback.ClientCallback;
import com.selrivio.sdk.client.LeaderboardClient;
import com.selrivio.sdk.client.OnlineMatchResultClient;
import com.selrivio.sdk.client.UserClient;
import com.selrivio.sdk.client.multiplayer.MultiplayerClient;
import com.selrivio.sdk.client.multiplayer.friends.inbox.InvitationReceiver;
import com.selrivio.sdk.entity.Client;
import com.selrivio.sdk.entity.PlayerInfo;
import com.selrivio.sdk.entity.User;
import com.selrivio.sdk.utils.SDKUiUtils;

import java.util.UUID;

public class SelriVioSDK {
    /** The SDK version this stand-in reports for players (PlayerInfo.getSdkVersion). */
    public static final int SDK_VERSION = 1;
    public static final int PLAYER_TYPE_GUEST = 0;

    private static SelriVioSDK instance;

    private final Application app;
    private final ClientCallback clientCallback;
    private final Client client;
    private final String deviceId;
    private final User user;
    private final LeaderboardClient leaderboardClient = new LeaderboardClient();
    private final UserClient userClient = new UserClient();
    private final OnlineMatchResultClient onlineMatchResultClient = new OnlineMatchResultClient();
    private final MultiplayerClient multiplayerClient = new MultiplayerClient(this);
    private final InvitationReceiver invitationReceiver = new InvitationReceiver();

    private SelriVioSDK(Application app, ClientCallback clientCallback, Client client) {
        this.app = app;
        this.clientCallback = clientCallback;
        this.client = client;
        SharedPreferences prefs = app.getSharedPreferences("selrivio_sdk", Context.MODE_PRIVATE);
        String id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", id).apply();
        }
        deviceId = id;
        user = new User("guest_" + id, "Guest", null, null, PLAYER_TYPE_GUEST);
    }

    public static synchronized void initSDK(String clientId, String clientKey, ClientCallback clientCallback,
                                            Application app, Client client) {
        instance = new SelriVioSDK(app, clientCallback, client);
    }

    /** The SDK made by initSDK, or null before it. */
    public static synchronized SelriVioSDK getInstance() {
        return instance;
    }

    public User getUser() {
        return user;
    }

    public boolean isPermanentUser() {
        return false;
    }

    public String deviceId() {
        return deviceId;
    }

    public Client getClient() {
        return client;
    }

    public ClientCallback getClientCallback() {
        return clientCallback;
    }

    public LeaderboardClient leaderboardClient(Context context) {
        return leaderboardClient;
    }

    public UserClient userClient(Context context) {
        return userClient;
    }

    public MultiplayerClient multiplayerClient(Context context) {
        return multiplayerClient;
    }

    public OnlineMatchResultClient onlineMatchResultClient(Context context) {
        return onlineMatchResultClient;
    }

    public InvitationReceiver invitationReceiver() {
        return invitationReceiver;
    }

    public void setPlayerImage(Context context, PlayerInfo player, ImageView imageView, boolean placeholder) {
        if (imageView != null) SDKUiUtils.loadPlayerImage(imageView, context, player.getImgUri());
    }

    /** Removes the notifications shown for this app. */
    public void clearNotifications() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) nm.cancelAll();
    }

    /** The SDK schedules no reminder alarms here, so there is nothing to reschedule. */
    public void rescheduleAlarms() {
    }

    /** No rooms are kept on a server here, so none expire. */
    public void deleteExpiredRooms() {
    }
}
