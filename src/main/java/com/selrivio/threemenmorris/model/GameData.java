/*
 * Mutable holder for the state of one match: mode, type and level, turn markers, scores and round
 * count, and per-player names, times, colours and stones left. It also keeps maps keyed by integer
 * from each side's disks to their views and from board positions to move data, plus drawing sizes.
 * Almost every member is a plain getter or setter. The only logic is the computer move history:
 * setComputerMovePattern appends each move's from and to positions to one string, and
 * isRepeatingMove checks whether that string already ends with the given move played back and
 * forth twice.
 */
package com.selrivio.threemenmorris.model;

import android.util.Pair;
import android.view.View;

import com.selrivio.threemenmorris.view.utils.CandyColor;

import java.util.HashMap;
import java.util.Map;

public class GameData {

    private GameLevel level;
    private GameMode gameMode;
    private GameType gameType;
    /**
     * Each turn marker starts null, and nothing in this class switches turns, so currentTurn and
     * the others change only through their setters.
     */
    private Turn gameStartTurn;
    private Turn currentTurn;
    private Turn firstTurn;
    private Turn roundWinner;
    private Turn matchWinner;
    /**
     * Each message pairs a turn with its text; both stay null until set.
     */
    private Pair<Turn, String> message1;
    private Pair<Turn, String> message2;

    /**
     * Scores and the round counter start at 0 and change only through their setters, which store
     * any value without bounds checks.
     */
    private int playerOneScore = 0;
    private int playerTwoScore = 0;
    private int currentRound = 0;

    private long playerOneTime;
    private long playerTwoTime;

    /**
     * Names start as empty strings rather than null, while the MAC address below has no default
     * and stays null until set.
     */
    private String playerOneName = "";
    private String playerTwoName = "";
    private String playerTwoMacAddress;

    private CandyColor playerOneType;
    private CandyColor playerTwoType;

    private int currentPosition;
    private int prePosition;

    /**
     * Drawing and touch sizes stay 0 until set; this class only stores them.
     */
    private float circleSize;
    private float lineWidth;
    private float touchRange;

    private int depthEasyMode;

    private boolean isGameStarted;
    private boolean isGameFinished;

    /**
     * Every recorded computer move appended as from then to positions with no separator, so moves
     * 4 to 7 then 7 to 4 give 4774. Starting empty means isRepeatingMove returns false until
     * enough moves have been recorded.
     */
    private String computerMovePattern = "";

    /**
     * Start as empty maps so the single-entry setters can put into them at once; the whole-map
     * setters replace these references.
     */
    private Map<Integer, View> playerOneDisks = new HashMap<>();
    private Map<Integer, View> playerTwoDisks = new HashMap<>();
    private Map<Integer, ThreeDicesRunData> playerOneMoveInfo = new HashMap<>();
    private Map<Integer, ThreeDicesRunData> playerTwoMoveInfo = new HashMap<>();

    /**
     * Each side starts with three stones; the setters store any count without a range check.
     */
    private int playerOneStonesLeft = 3;
    private int playerTwoStonesLeft = 3;
    private boolean isAnimating;

    public int currentPosition(){
        return currentPosition;
    }

    public Turn currentTurn(){
        return currentTurn;
    }

    public Turn firstTurn(){
        return firstTurn;
    }

    public float getCircleSize() {
        return circleSize;
    }

    public int getCurrentRound() {
        return currentRound;
    }

    public int getDepthEasyMode() {
        return depthEasyMode;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public Turn getGameStartTurn() {
        return gameStartTurn;
    }

    public GameType getGameType() {
        return gameType;
    }

    public GameLevel getLevel() {
        return level;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public Turn getMatchWinner() {
        return matchWinner;
    }

    public Pair<Turn, String> getMessage1() {
        return message1;
    }

    public Pair<Turn, String> getMessage2() {
        return message2;
    }

    public Map<Integer, View> getPlayerOneDisks() {
        return playerOneDisks;
    }

    public Map<Integer, ThreeDicesRunData> getPlayerOneMoveInfo() {
        return playerOneMoveInfo;
    }

    public String getPlayerOneName() {
        return playerOneName;
    }

    public int getPlayerOneScore() {
        return playerOneScore;
    }

    public int getPlayerOneStonesLeft() {
        return playerOneStonesLeft;
    }

    public long getPlayerOneTime() {
        return playerOneTime;
    }

    public CandyColor getPlayerOneType() {
        return playerOneType;
    }

    public Map<Integer, View> getPlayerTwoDisks() {
        return playerTwoDisks;
    }

    public String getPlayerTwoMacAddress() {
        return playerTwoMacAddress;
    }

    public Map<Integer, ThreeDicesRunData> getPlayerTwoMoveInfo() {
        return playerTwoMoveInfo;
    }

    public String getPlayerTwoName() {
        return playerTwoName;
    }

    public int getPlayerTwoScore() {
        return playerTwoScore;
    }

    public int getPlayerTwoStonesLeft() {
        return playerTwoStonesLeft;
    }

    public long getPlayerTwoTime() {
        return playerTwoTime;
    }

    public CandyColor getPlayerTwoType() {
        return playerTwoType;
    }

    public int getPrePosition() {
        return prePosition;
    }

    public Turn getRoundWinner() {
        return roundWinner;
    }

    public float getTouchRange() {
        return touchRange;
    }

    public boolean isAnimating() {
        return isAnimating;
    }

    public boolean isGameFinished() {
        return isGameFinished;
    }

    public boolean isGameStarted() {
        return isGameStarted;
    }

    // True when the recorded computer moves already end with this move played back and forth twice
    public boolean isRepeatingMove(Move move){
        // Traced for a move from 4 to 7: the pattern grows 47, 4774, 477447, 47744774, so it
        // matches only when the last four recorded moves were 4 to 7, 7 to 4, 4 to 7, 7 to 4.
        String pattern = move.getFromPosition() + "" +  move.getToPosition();
        pattern = pattern + move.getToPosition() + "" +  move.getFromPosition();
        pattern = pattern + move.getFromPosition() + "" +  move.getToPosition();
        pattern = pattern + move.getToPosition() + "" +  move.getFromPosition();
        return (computerMovePattern.endsWith(pattern));
    }

    public void setAnimating(boolean animating) {
        isAnimating = animating;
    }

    public void setCircleSize(float circleSize) {
        this.circleSize = circleSize;
    }

    public void setComputerMovePattern(Move move) {
        // Appends rather than replaces, and no method of this class clears the string, so it holds
        // every move recorded on this object.
        this.computerMovePattern = computerMovePattern + "" + move.getFromPosition() +
                "" + move.getToPosition();
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public void setCurrentRound(int currentRound) {
        this.currentRound = currentRound;
    }

    public void setCurrentTurn(Turn currentTurn) {
        this.currentTurn = currentTurn;
    }

    public void setDepthEasyMode(int depthEasyMode) {
        this.depthEasyMode = depthEasyMode;
    }

    public void setFirstTurn(Turn firstTurn) {
        this.firstTurn = firstTurn;
    }

    public void setGameFinished(boolean gameFinished) {
        isGameFinished = gameFinished;
    }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
    }

    public void setGameStartTurn(Turn gameStartTurn) {
        this.gameStartTurn = gameStartTurn;
    }

    public void setGameStarted(boolean gameStarted) {
        isGameStarted = gameStarted;
    }

    public void setGameType(GameType gameType) {
        this.gameType = gameType;
    }

    public void setLevel(GameLevel level) {
        this.level = level;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setMatchWinner(Turn matchWinner) {
        this.matchWinner = matchWinner;
    }

    public void setMessage1(Pair<Turn, String> message1) {
        this.message1 = message1;
    }

    public void setMessage2(Pair<Turn, String> message2) {
        this.message2 = message2;
    }

    /**
     * Stores the caller's map itself, so later changes the caller makes to it show up here.
     */
    public void setPlayerOneDisks(Map<Integer, View> playerOneDisks) {
        this.playerOneDisks = playerOneDisks;
    }

    /**
     * Puts into whichever map is current, overwriting any earlier entry for the same position.
     */
    public void setPlayerOneMoveInfo(int position, ThreeDicesRunData data) {
        this.playerOneMoveInfo.put(position, data);
    }

    /**
     * Swaps in a whole new map; later single-entry puts go into it instead of the old one.
     */
    public void setPlayerOneMoveInfo(Map<Integer, ThreeDicesRunData> playerOneMoveInfo) {
        this.playerOneMoveInfo = playerOneMoveInfo;
    }

    public void setPlayerOneName(String playerOneName) {
        this.playerOneName = playerOneName;
    }

    public void setPlayerOneScore(int playerOneScore) {
        this.playerOneScore = playerOneScore;
    }

    public void setPlayerOneStonesLeft(int playerOneStonesLeft) {
        this.playerOneStonesLeft = playerOneStonesLeft;
    }

    public void setPlayerOneTime(long playerOneTime) {
        this.playerOneTime = playerOneTime;
    }

    public void setPlayerOneType(CandyColor playerOneType) {
        this.playerOneType = playerOneType;
    }

    public void setPlayerTwoDisks(Map<Integer, View> playerTwoDisks) {
        this.playerTwoDisks = playerTwoDisks;
    }

    public void setPlayerTwoMacAddress(String playerTwoMacAddress) {
        this.playerTwoMacAddress = playerTwoMacAddress;
    }

    public void setPlayerTwoMoveInfo(int position, ThreeDicesRunData data) {
        this.playerTwoMoveInfo.put(position, data);
    }

    public void setPlayerTwoMoveInfo(Map<Integer, ThreeDicesRunData> playerTwoMoveInfo) {
        this.playerTwoMoveInfo = playerTwoMoveInfo;
    }

    public void setPlayerTwoName(String playerTwoName) {
        this.playerTwoName = playerTwoName;
    }

    public void setPlayerTwoScore(int playerTwoScore) {
        this.playerTwoScore = playerTwoScore;
    }

    public void setPlayerTwoStonesLeft(int playerTwoStonesLeft) {
        this.playerTwoStonesLeft = playerTwoStonesLeft;
    }

    public void setPlayerTwoTime(long playerTwoTime) {
        this.playerTwoTime = playerTwoTime;
    }

    public void setPlayerTwoType(CandyColor playerTwoType) {
        this.playerTwoType = playerTwoType;
    }

    public void setPrePosition(int prePosition) {
        this.prePosition = prePosition;
    }

    public void setRoundWinner(Turn roundWinner) {
        this.roundWinner = roundWinner;
    }

    public void setTouchRange(float touchRange) {
        this.touchRange = touchRange;
    }
}
