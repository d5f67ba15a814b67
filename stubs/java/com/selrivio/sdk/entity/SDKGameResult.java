// Stand-in for the SelriVio game-services SDK (not served here): the outcome of an online game.
package com.selrivio.sdk.entity;

public enum SDKGameResult {
    WIN, DRAW, LOSE
}
