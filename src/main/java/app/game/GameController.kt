/*
 * Declares the controller contract shared by every play mode, plus a factory that picks the
 * implementation from the GameMode. The activity and a board ViewGroup are handed to the
 * implementation, which then holds the nodes, players, scores and round and match results exposed
 * here.
 */
package app.game

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.selrivio.threemenmorris.model.GameLevel
import com.selrivio.threemenmorris.model.GameMode
import com.selrivio.threemenmorris.model.GameResult
import com.selrivio.threemenmorris.model.GameType
import com.selrivio.threemenmorris.model.Move
import com.selrivio.threemenmorris.model.Node
import com.selrivio.threemenmorris.model.Player

interface GameController {

    val nodes:ArrayList<Node>
    val isStarted:Boolean
    val startingPlayer:Player
    val currentPlayer:Player
    val level:GameLevel
    val gameType:GameType
    val roundResult:GameResult?
    val roundNumber:Int
    val playerTwoName:String
    val playerOneName:String
    val stoneSize:Float
    val playerTwoScore:Int
    val matchResult:GameResult?
    val playerOneScore:Int

    // Non-state methods (“real” functions)
    fun startGame()
    fun reset()
    fun makeMove(move:Move)
    fun isValidMove(move:Move):Boolean
    fun quitGame()
    fun findNodeIndex(x:Float, y:Float):Int
    fun onTurnChanged(player:Player)
    fun countPieces(player:Player):Int
    fun setPlayerOneName(text: String)
    fun setPlayerTwoName(text:String)
    fun getPlayerAt(index:Int):Player
    fun onOpponentLeft()
    fun createPlayerView(player:Player, parent: ViewGroup):View
    /**
     * Coordinates are taken as both x values first, then both y values, not as point pairs.
     */
    fun distance(x1:Float, x2:Float, y1:Float, y2:Float):Double
    fun getNodeView(index:Int):View?
    fun getNode(index:Int):Node

    // Creates the controller for the given game mode
    companion object GameFactory {
        /**
         * Returns a new controller on each call; whichever class is chosen gets the same activity,
         * board, game type and first player.
         */
        fun create(activity:Activity,
                   boardView: ViewGroup,
                   gameMode:GameMode, gameType: GameType, firstPlayer:Player):GameController {

            return if (gameMode == GameMode.SINGLE_PLAYER) {
                SinglePlayerController(activity, boardView, gameType, firstPlayer)
            } else if (gameMode == GameMode.MULTI_PLAYER) {
                MultiPlayerController(activity, boardView, gameType, firstPlayer)
            } else if (gameMode == GameMode.BLUETOOTH) {
                BluetoothGame(activity, boardView, gameType, firstPlayer)
            } else if (gameMode == GameMode.ONLINE) {
                OnlineGameController(activity, boardView, gameType, firstPlayer)
            } else {
                // Any other GameMode value gets a single-player controller.
                SinglePlayerController(activity, boardView, gameType, firstPlayer)
            }
        }
    }
}
