/*
 * Plain record of one game against a Bluetooth opponent: its id, the opponent's name and MAC
 * address, and the outcome held both as an int code and as a string, each read and written through
 * its own getter and setter.
 */
package com.selrivio.threemenmorris.db.dto;

public class BluetoothGameScore {

    /**
     * Possible codes for result; setResult stores any int without checking it against them.
     */
    public static final int USER_WON = 1;
    public static final int OPPONENT_WON = 2;
    public static final int GAME_TIED = 3;

    private int gameId;
    private String opponentName;
    private String opponentMacAddress;
    private String resultString;
    /**
     * Stays 0, which matches none of the codes above, until setResult is called.
     */
    private int result;

    public int getGameId() {
        return gameId;
    }

    public String getOpponentMacAddress() {
        return opponentMacAddress;
    }

    public String getOpponentName() {
        return opponentName;
    }

    public int getResult() {
        return result;
    }

    public String getResultString() {
        return resultString;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public void setOpponentMacAddress(String opponentMacAddress) {
        this.opponentMacAddress = opponentMacAddress;
    }

    public void setOpponentName(String opponentName) {
        this.opponentName = opponentName;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setResultString(String resultString) {
        this.resultString = resultString;
    }
}
