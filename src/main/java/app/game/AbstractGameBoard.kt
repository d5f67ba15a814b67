/*
 * Runs a round-based three-stone board game on an Android view: the nine nodes are laid out once
 * at construction, and startGame clears the view and builds a fresh rules Board for each round.
 * makeMove passes each move to that Board, then updates the node stones, detects a mill or a
 * blocked opponent, and scores the round. After the third decided round, makeMove sets the match
 * result and calls reset(), which a subclass implements. Touch input goes through findNodeIndex.
 * currentTurn stays NONE until startGame has run, so isStarted is false before then.
 */
package app.game

import android.app.Activity
import android.view.View
import android.view.ViewGroup

import ai.minimax.Board

import com.selrivio.threemenmorris.R
import com.selrivio.threemenmorris.model.GameResult
import com.selrivio.threemenmorris.model.GameType
import com.selrivio.threemenmorris.model.Move
import com.selrivio.threemenmorris.model.Node
import com.selrivio.threemenmorris.model.Player

abstract class AbstractGameBoard(
    private val activity: Activity,
    private val boardView: ViewGroup,
    override val gameType: GameType,
    startingPlayer: Player
) :
    GameController {
    /**
     * Touches farther than this from every node centre match no node in findNodeIndex.
     */
    private val hitRadius: Float = activity.resources.getDimension(com.selrivio.sdk.R.dimen.icon_40)
    override val stoneSize: Float = activity.resources.getDimension(com.selrivio.sdk.R.dimen.icon_32)
    final override var roundNumber: Int = 0
        private set
    final override var playerOneScore: Int = 0
        private set
    final override var playerTwoScore: Int = 0
        private set
    final override var roundResult: GameResult? = null
        private set
    final override var matchResult: GameResult? = null
        protected set
    private var scoreSaved: Boolean = false
    private var board: Board? = null
    final override var playerOneName: String = ""
        private set
    final override var playerTwoName: String = ""
        private set
    /**
     * NONE until startGame runs, so isStarted and the turn order depend on startGame being called
     * first.
     */
    private var currentTurn: Player? = Player.NONE
    /**
     * Stones not yet placed. Moves with fromPosition -1 take from these, and blocking is only
     * checked once both reach zero.
     */
    private var playerOneReserve = 3
    private var playerTwoReserve = 3
    override val nodes = ArrayList<Node>()

    init {
        layoutNodes()
    }

    // Places the nine nodes on a square grid fitted into the board view.
    private fun layoutNodes() {
        // Worked example: a 1000 by 1600 view with stoneSize 50 takes the first branch. side =
        // 1000 - 90 = 910, startX = 45, endX = 955, startY = (1600 - 910) / 2 = 345 and endY =
        // 1255. The middle row and column then sit at 500 and 800.
        val startX: Double
        val endX: Double
        val startY: Double
        val endY: Double
        // The shorter side sets the square, inset by 0.9 stone sizes at each end, and the square
        // is centred along the longer side.
        val sideLength =
            if (boardView.width < boardView.height) {
                val side = boardView.width - 0.9 * stoneSize * 2
                startX = 0.9 * stoneSize
                endX = startX + side
                startY = (boardView.height - side) / 2
                endY = startY + side
                side
            } else {
                val side = boardView.height - 0.9 * stoneSize * 2
                startY = 0.9 * stoneSize
                startX = (boardView.width - side) / 2
                endX = startX + side
                endY = startY + side
                side
            }

        val midX = startX + sideLength / 2
        val midY = startY + sideLength / 2

        // Node positions run row by row from the top left, 0 to 8. gameType.alignPositions and
        // moveOptions are indexed by these numbers.
        nodes.add(Node(0, startX.toFloat(), startY.toFloat(), Player.NONE))
        nodes.add(Node(1, midX.toFloat(), startY.toFloat(), Player.NONE))
        nodes.add(Node(2, endX.toFloat(), startY.toFloat(), Player.NONE))

        nodes.add(Node(3, startX.toFloat(), midY.toFloat(), Player.NONE))
        nodes.add(Node(4, midX.toFloat(), midY.toFloat(), Player.NONE))
        nodes.add(Node(5, endX.toFloat(), midY.toFloat(), Player.NONE))

        nodes.add(Node(6, startX.toFloat(), endY.toFloat(), Player.NONE))
        nodes.add(Node(7, midX.toFloat(), endY.toFloat(), Player.NONE))
        nodes.add(Node(8, endX.toFloat(), endY.toFloat(), Player.NONE))

    }

    /**
     * Checks each line through the position listed in gameType.alignPositions. It is true only if
     * all three nodes of one line belong to the player.
     */
    private fun isMillAt(position: Int, player: Player): Boolean {
        for (i in 0 until gameType.alignPositions[position].size) {
            if (nodes[gameType.alignPositions[position][i][0]].player === player &&
                nodes[gameType.alignPositions[position][i][1]].player === player &&
                nodes[gameType.alignPositions[position][i][2]].player === player
            ) {
                return true
            }
        }
        return false
    }

    /**
     * Returns false while either player still has stones in reserve. After that, the player is
     * blocked only if none of their stones has an empty neighbour in gameType.moveOptions.
     */
    private fun isBlocked(player: Player): Boolean {
        if (playerOneReserve <= 0 && playerTwoReserve <= 0) {
            for (node in nodes) {
                if (node.player === player) {
                    for (position in gameType.moveOptions[node.position]) {
                        if (nodes[position].player === Player.NONE) {
                            return false
                        }
                    }
                }
            }
            return true
        }
        return false
    }

    private fun inflateStone(player: Player): View {
        return createPlayerView(player, boardView)
    }

    final override var startingPlayer: Player = startingPlayer
        private set

    override val currentPlayer: Player
        get() = currentTurn!!

    fun getActivity(): Activity {
        return activity
    }

    fun getBoard(): Board? {
        return board
    }

    fun isScoreSaved(): Boolean {
        return scoreSaved
    }

    fun setScoreSaved(scoreSaved: Boolean) {
        this.scoreSaved = scoreSaved
    }

    override val isStarted: Boolean
        get() = currentTurn !== Player.NONE

    override fun makeMove(move: Move) {
        // The rules board takes the move before the board nodes change.
        board!!.applyMove(move)
        // A fromPosition of -1 places a stone from the mover's reserve. Any other value slides an
        // existing stone, so the source node is emptied first.
        if (move.fromPosition != -1) {
            nodes[move.fromPosition].player = Player.NONE
            nodes[move.fromPosition].removeStoneView(boardView)
        } else {

            if (currentTurn === Player.PLAYER_ONE) {
                playerOneReserve--
            } else {
                playerTwoReserve--
            }
        }
        nodes[move.toPosition].player = currentTurn!!
        nodes[move.toPosition].addStoneView(inflateStone(currentTurn!!), boardView, stoneSize)

        // A mill wins for the mover. Otherwise, an opponent who can no longer move loses the round
        // by being blocked.
        if (isMillAt(move.toPosition, currentTurn!!)) {
            roundResult = if (currentTurn === Player.PLAYER_ONE) {
                GameResult.PLAYER_ONE_WIN
            } else {
                GameResult.PLAYER_TWO_WIN
            }
        } else if (isBlocked(currentTurn!!.opponentPlayer())) {
            roundResult = if (currentTurn === Player.PLAYER_ONE) {
                GameResult.PLAYER_TWO_BLOCKED
            } else {
                GameResult.PLAYER_ONE_BLOCKED
            }
        }
        if (roundResult != null) {
            // Player one scores on PLAYER_ONE_WIN or PLAYER_TWO_BLOCKED, and player two on any
            // other non-null result.
            if (roundResult === GameResult.PLAYER_ONE_WIN ||
                roundResult === GameResult.PLAYER_TWO_BLOCKED
            ) {
                playerOneScore++
            } else {
                playerTwoScore++
            }
        }
        // The match is decided only after a decided third round. Player one needs strictly more
        // points, so a tie goes to player two; 2–1 gives PLAYER_ONE_WIN.
        if (roundResult != null && roundNumber == 3) {
            if (matchResult == null) {
                matchResult = if (playerOneScore > playerTwoScore) {
                    GameResult.PLAYER_ONE_WIN
                } else {
                    GameResult.PLAYER_TWO_WIN
                }
            }
        }
        // The turn passes even when the round has just been decided.
        currentTurn = currentTurn!!.opponentPlayer()
        if (matchResult != null) {
            reset()
        }
    }

    override fun isValidMove(move: Move): Boolean {
        return board!!.isValidMove(move)
    }

    /**
     * Counts only reserve stones, not stones already on the board.
     */
    override fun countPieces(player: Player): Int {
        return if (player === Player.PLAYER_ONE) playerOneReserve else playerTwoReserve
    }

    override fun getPlayerAt(index: Int): Player {
        return nodes[index].player
    }

    override fun createPlayerView(player: Player, rootView: ViewGroup): View {
        val playerView: View
        if (player === Player.PLAYER_ONE) {
            playerView = activity.layoutInflater.inflate(R.layout.player_one_stone, rootView, false)
        } else {
            playerView = activity.layoutInflater.inflate(R.layout.player_two_stone, rootView, false)
        }
        return playerView
    }

    /**
     * Euclidean distance. Note the argument order: both x values come first, then both y values.
     */
    override fun distance(x1: Float, x2: Float, y1: Float, y2: Float): Double {
        return Math.sqrt(Math.pow((x2 - x1).toDouble(), 2.0) + Math.pow((y2 - y1).toDouble(), 2.0))
    }

    override fun getNodeView(index: Int): View? {
        return nodes[index].stoneView()
    }

    override fun setPlayerOneName(playerOneName: String) {
        this.playerOneName = playerOneName
    }

    override fun startGame() {
        this.roundResult = null
        this.matchResult = null
        // From the second round on, the starting player alternates.
        if (roundNumber != 0) {
            this.startingPlayer = this.startingPlayer.opponentPlayer()
        }
        this.roundNumber++
        currentTurn = this.startingPlayer
        this.playerOneReserve = 3
        this.playerTwoReserve = 3
        // Removing every view also drops the old line drawing, so BoardView is added again before
        // the new Board is built.
        boardView.removeAllViews()
        for (node in nodes) {
            node.player = Player.NONE
            node.removeStoneView(boardView)
            node.removeHintView(boardView)
        }
        val boardLines = BoardView(activity, nodes, gameType)
        boardView.addView(boardLines)
        board = Board(startingPlayer.id(), gameType)
    }

    override fun setPlayerTwoName(playerTwoName: String) {
        this.playerTwoName = playerTwoName
    }

    // Returns the position of the nearest node, or -1 if it lies outside the hit radius.
    override fun findNodeIndex(x: Float, y: Float): Int {
        // Ties keep the earlier node because the comparison is strict. Example: with hitRadius 40,
        // a touch 30 from node 4 returns 4, and one 50 from every node returns -1.
        var minDistance = 0.0
        var index = -1
        for (node in nodes) {
            val d = distance(node.x, x, node.y, y)
            if (index == -1 || minDistance > d) {
                index = node.position
                minDistance = d
            }
        }
        return if (minDistance <= hitRadius) index else -1
    }

    override fun getNode(index: Int): Node {
        return nodes[index]
    }

    /**
     * Changes only the stored starting player, not whose turn it is now.
     */
    override fun onTurnChanged(player: Player) {
        this.startingPlayer = player
    }


}
