package app.game

import ai.minimax.MinimaxPlayer
import android.app.Activity
import android.view.ViewGroup
import app.session.GameDataStore
import com.selrivio.threemenmorris.model.GameLevel
import com.selrivio.threemenmorris.model.GameResult
import com.selrivio.threemenmorris.model.GameType
import com.selrivio.threemenmorris.model.Move
import com.selrivio.threemenmorris.model.Player

/**
 * =============================================================================
 *  SinglePlayerController — vs Agent (Minimax)
 *
 *  The controller asks [MinimaxPlayer] for the best move.
 *
 *  Also tracks win/lose counts per game type and level.
 * =============================================================================
 */
class SinglePlayerController(
    activity: Activity,
    boardView: ViewGroup,
    gameType: GameType,
    firstPlayer: Player
) : AbstractGameBoard(activity, boardView, gameType, firstPlayer) {

    /**
     * Read once at construction, so the level stays fixed for this controller's lifetime.
     */
    override val level: GameLevel = GameDataStore.getGameLevel(activity, gameType)
    private var searchEngine: MinimaxPlayer? = null

    /** Concatenated (from,to) string used to detect repeating move patterns. */
    private var moveHistory = ""

    /**
     * A move is considered "repeating" if playing it back and forth twice
     * (from→to, to→from, from→to, to→from) already appears in the history.
     */
    private fun isRepeatingMove(mv: Move): Boolean {
        // For a move from 1 to 2 the pattern is "12211221". Positions are concatenated without
        // separators.
        var seq = "${mv.fromPosition}${mv.toPosition}"
        seq += "${mv.toPosition}${mv.fromPosition}"
        seq += "${mv.fromPosition}${mv.toPosition}"
        seq += "${mv.toPosition}${mv.fromPosition}"
        return moveHistory.contains(seq)
    }

    private fun appendMove(mv: Move) {
        moveHistory += "${mv.fromPosition}${mv.toPosition}"
    }

    /**
     * Asks the minimax engine for a move, falling back to an alternative move
     * when none is found or the found move would repeat.
     */
    fun chooseMove(): Move {
        // startGame() must run first; before that searchEngine is null and this throws.
        val engine = searchEngine!!
        engine.setMaxDepth(level.maxDepth())
        engine.setTimeLimit(level.maxTime())

        var mv: Move? = engine.findBestMove()
        // alternativeMove may receive null when the engine found nothing. Its result must be
        // non-null or the return below throws.
        if (mv == null || isRepeatingMove(mv)) {
            mv = engine.alternativeMove(mv)
        }
        return mv!!
    }

    override fun makeMove(move: Move) {
        // Every move through this controller is recorded first, so history covers both sides.
        appendMove(move)
        super.makeMove(move)
    }

    override fun reset() {
        // Counts are updated at most once per game. Quitting counts as a loss; other results
        // change no count but still mark the score saved.
        if (isScoreSaved()) return
        // Persist win/lose counts for the current game type and level
        if (matchResult == GameResult.PLAYER_ONE_WIN) {
            val wins = GameDataStore.getWinCount(getActivity(), gameType, level)
            GameDataStore.setWinCount(getActivity(), gameType, level, wins + 1)
        } else if (matchResult == GameResult.PLAYER_TWO_WIN ||
                   matchResult == GameResult.PLAYER_ONE_LEFT) {
            val losses = GameDataStore.getLoseCount(getActivity(), gameType, level)
            GameDataStore.setLoseCount(getActivity(), gameType, level, losses + 1)
        }
        setScoreSaved(true)
    }

    override fun onOpponentLeft() {
        reset()
    }

    override fun quitGame() {
        matchResult = GameResult.PLAYER_ONE_LEFT
        reset()
    }

    override fun startGame() {
        super.startGame()
        // The engine is created after super.startGame(), using this level's depth and time limits.
        searchEngine = MinimaxPlayer(getBoard(), level.maxDepth(), level.maxTime())
    }
}
