/*
 * Acts as a user for the UI tests. It opens screens through Robolectric's lifecycle, touches board
 * nodes with MotionEvents at their coordinates, and runs the main looper until a condition holds.
 * It also reads the text shown on screen and records every popup a game screen puts up. open must
 * install its popup listener between create and start, so that popups shown on entry are caught.
 * play chooses player one's moves for automated matches, and drag checks on the way that a held
 * stone follows the finger.
 */
package com.selrivio.threemenmorris.local

import android.app.Activity
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.game.BoardView
import com.selrivio.threemenmorris.model.Move
import com.selrivio.threemenmorris.model.Player
import com.selrivio.threemenmorris.view.activities.BaseGamePlayActivity
import com.selrivio.threemenmorris.view.activities.DashboardActivity
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** What a person does with the screens: taps, drags on the board, waits, reads. */
object Person {
    /**
     * Defaults to 50 ms, one polling step.
     */
    fun idle(ms: Long = 50) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

    /** Runs the main looper and clock (and lets the computer's thread work) until [done] holds. */
    fun waitFor(what: String, steps: Int = 4000, done: () -> Boolean) {
        // Each step checks first, then sleeps 5 ms so the computer's thread can run, then runs 50
        // ms of looper time. The default 4000 steps are 200 s of looper time.
        repeat(steps) { if (done()) return; Thread.sleep(5); idle() }
        throw AssertionError("never: $what")
    }

    /**
     * The one-second idle lets work posted during the dashboard's setup run.
     */
    fun dashboard(): DashboardActivity =
        Robolectric.buildActivity(DashboardActivity::class.java).setup().get().also { idle(1000) }

    /** Taps [id] (after its button animation) and opens the screen that [from] starts. */
    fun <T : Activity> tapAndOpen(from: Activity, id: Int, type: Class<T>): T {
        // The one-second idle lets the button's animation end and the intent be sent.
        from.findViewById<View>(id)!!.performClick(); idle(1000)
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return open(type, intent)
    }

    fun <T : Activity> opened(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        // Null-safe, so a missing intent fails as an assertion mismatch.
        assertEquals(type.name, intent?.component?.className)
        return open(type, intent)
    }

    /** The words shown on screen under [v]. */
    fun texts(v: View): List<String> = when {
        // A hidden view hides its whole subtree; newlines turn into spaces.
        !v.isShown -> emptyList()
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        v is TextView -> listOf(v.text.toString().replace('\n', ' '))
        else -> emptyList()
    }

    /**
     * Every popup the screen puts up, as its words. Robolectric runs a whole animation within one
     * step of the clock, so a popup that fades in and out is read when it is put up.
     */
    val popups = java.util.WeakHashMap<Activity, MutableList<String>>()

    /** Starts the screen as Android does, watching its popup layer from its creation on. */
    fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T {
        // Only created here, so the listener is in place before start or resume can show a popup.
        val controller = Robolectric.buildActivity(type, intent).create()
        val g = controller.get()
        if (g is BaseGamePlayActivity) {
            val shown = ArrayList<String>().also { popups[g] = it }
            g.binding.popupView.setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
                override fun onChildViewAdded(parent: View, child: View) {
                    // The score is read at the moment the popup is added.
                    shown.add(words(child).joinToString(" | ") + g.game.let { " @${it?.playerOneScore}-${it?.playerTwoScore}" })
                }
                override fun onChildViewRemoved(parent: View, child: View) {}
            })
        }
        // Finishes the lifecycle the way Android does.
        return controller.start().postCreate(null).resume().visible().get()
    }

    private fun words(v: View): List<String> = when {
        // Skips only GONE views and empty texts, not views hidden by a parent, so a popup can be
        // read while its layer is still invisible.
        v.visibility == View.GONE -> emptyList()
        v is ViewGroup -> (0 until v.childCount).flatMap { words(v.getChildAt(it)) }
        v is TextView && v.text.isNotEmpty() -> listOf(v.text.toString().replace('\n', ' '))
        else -> emptyList()
    }

    fun board(g: BaseGamePlayActivity): View =
        (0 until g.binding.boardView.childCount).map { g.binding.boardView.getChildAt(it) }.first { it is BoardView }

    fun touch(g: BaseGamePlayActivity, action: Int, node: Int) {
        // The node's coordinates are taken in the board's own space.
        val n = g.game!!.getNode(node)
        touchAt(g, action, n.x, n.y)
    }

    fun touchAt(g: BaseGamePlayActivity, action: Int, x: Float, y: Float) {
        // Down time, event time and meta state are all 0.
        val e = MotionEvent.obtain(0, 0, action, x, y, 0)
        board(g).dispatchTouchEvent(e)
        e.recycle()
    }

    fun tap(g: BaseGamePlayActivity, node: Int) {
        touch(g, MotionEvent.ACTION_DOWN, node); touch(g, MotionEvent.ACTION_UP, node)
    }

    fun drag(g: BaseGamePlayActivity, from: Int, to: Int) {
        val a = g.game!!.getNode(from); val b = g.game!!.getNode(to)
        touch(g, MotionEvent.ACTION_DOWN, from)
        // One move event, halfway between the two nodes.
        touchAt(g, MotionEvent.ACTION_MOVE, (a.x + b.x) / 2, (a.y + b.y) / 2)
        // A held stone stays centred under the finger.
        val held = g.game!!.getNodeView(from)!!
        // A view's x is its left edge, so its centre is x plus half the stone size. Half a pixel
        // is the tolerance.
        assertEquals((a.x + b.x) / 2, held.x + g.game!!.stoneSize / 2, 0.5f)
        assertEquals((a.y + b.y) / 2, held.y + g.game!!.stoneSize / 2, 0.5f)
        touch(g, MotionEvent.ACTION_UP, to)
    }

    /** The board is free to touch: the side's turn has begun and no popup covers it. */
    fun myTurn(g: BaseGamePlayActivity, side: Player) = g.game != null && g.game!!.currentPlayer == side &&
        g.inputEnabled && g.binding.popupView.visibility != View.VISIBLE && g.game!!.roundResult == null

    /**
     * One move of [side] by touch, as a careful person plays: a move that closes a line; else,
     * while placing, the point that stops the other side's line, or a point off the centre that
     * shares no line with the own stones (so a placement never closes a line by chance and the
     * sliding part of the round is reached); else any legal move.
     */
    fun play(g: BaseGamePlayActivity, side: Player, random: java.util.Random) {
        // The game screen's current game; play needs one.
        val game = g.game!!
        // The lines that win on this board type.
        val lines = game.gameType.possibleMillsArray.map { it.toList() }
        // A side is still placing while it has stones left in hand.
        val placing = game.countPieces(side) > 0
        // Every placement, or every slide from any point. Only the side's own stones, empty
        // targets and moves the game accepts are kept.
        val moves = (if (placing) (0..8).map { Move(-1, it) } else (0..8).flatMap { f -> (0..8).map { Move(f, it) } })
            .filter { (it.fromPosition == -1 || game.getPlayerAt(it.fromPosition) == side) &&
                game.getPlayerAt(it.toPosition) == Player.NONE && game.isValidMove(it) }
        // A move closes a line for who when the line holds its target and every other point is
        // who's but not the point being left. With player one on 0, 1 and 5, for example, 5 to 2
        // closes 0, 1, 2, but 1 to 2 does not.
        fun closes(m: Move, who: Player) = lines.any { line -> m.toPosition in line &&
            line.all { it == m.toPosition || (it != m.fromPosition && game.getPlayerAt(it) == who) } }
        // The side's own stones, used to keep random placements off their lines.
        val own = (0..8).filter { game.getPlayerAt(it) == side }
        // Tried in order: closing a line, blocking the opponent's line while placing, a random
        // point that shares no line with its own stones, then any legal move. An empty move list
        // makes nextInt throw.
        val move = moves.firstOrNull { closes(it, side) }
            ?: moves.firstOrNull { placing && closes(it, side.opponentPlayer()) }
            ?: moves.filter { m -> placing && m.toPosition != 4 && lines.none { m.toPosition in it && it.any { p -> p in own } } }
                .let { if (it.isEmpty()) null else it[random.nextInt(it.size)] }
            ?: moves[random.nextInt(moves.size)]
        // Placements are taps; slides are drags from the stone to its target.
        if (placing) tap(g, move.toPosition) else drag(g, move.fromPosition, move.toPosition)
    }
}
