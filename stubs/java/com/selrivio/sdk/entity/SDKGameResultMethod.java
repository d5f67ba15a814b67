// Stand-in for the SelriVio game-services SDK (not served here): how an online game ended.
package com.selrivio.sdk.entity;

public enum SDKGameResultMethod {
    NORMAL, OPPONENT_LEFT, PLAYER_LEFT, CONNECTION_ERROR
}
