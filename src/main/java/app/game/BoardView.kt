/*
 * Paints the board as a custom View: each draw loads the line bitmap and stretches it into bands
 * between the nine node points, adding two diagonal lines only for GameType.TYPE_ONE. The nodes
 * are read as a 3-by-3 grid in row order, so the top edge runs from node 0 to 2, the bottom from 6
 * to 8 and the sides from 0 to 6 and 2 to 8. Touches are passed on to the hosting activity.
 */
package app.game

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.view.MotionEvent
import android.view.View
import app.session.AppUtils
import app.session.Logger
import com.selrivio.threemenmorris.R
import com.selrivio.threemenmorris.model.GameType
import com.selrivio.threemenmorris.model.Node
import com.selrivio.threemenmorris.view.activities.BaseGamePlayActivity

class BoardView(context: Context, private val nodes:ArrayList<Node>, private val gameType: GameType) :
    View(context) {

    override fun onDraw(canvas: Canvas) {

        try {
            val p = Paint()

            // The drawable is reloaded on every draw; a non-bitmap drawable makes the cast below
            // throw and, like a list with fewer than nine nodes, ends up in the catch, so drawing
            // stops at the failing step.
            val dr = resources.getDrawable(R.drawable.boardLine)
            val bitmapOrg = (dr as BitmapDrawable).bitmap!!
            val bitmapOrgRotate = AppUtils.rotateBitmap(bitmapOrg, 90f)

            // One dimension sets both the diagonal stroke width and the band thickness: each rect
            // reaches half of it past the node on every side, so with 12px and nodes at y=100 a
            // horizontal band spans y=94 to 106.
            val marginValue =
                resources.getDimension(com.selrivio.sdk.R.dimen.padding_6)

            if (gameType == GameType.TYPE_ONE) {
                p.color = resources.getColor(R.color.boardLineColor)
                p.strokeWidth = marginValue
                //left diagonal
                canvas.drawLine(
                    nodes[0].x + marginValue / 2,
                    nodes[0].y + marginValue / 2,
                    nodes[8].x - marginValue / 2,
                    nodes[8].y - marginValue / 2,
                    p
                )

                //right diagonal
                canvas.drawLine(
                    nodes[2].x,
                    nodes[2].y,
                    nodes[6].x,
                    nodes[6].y,
                    p
                )
            }

            //draw middle vertical line
            var rect = RectF(
                nodes[1].x - marginValue / 2,
                nodes[1].y - marginValue / 2,
                nodes[7].x + marginValue / 2,
                nodes[7].y + marginValue / 2
            )
            // A null source rect stretches the whole bitmap to fill the band; the rotated bitmap
            // is used for the vertical bands.
            canvas.drawBitmap(bitmapOrgRotate, null, rect, p)

            //draw middle horizontal line
            rect = RectF(
                nodes[3].x - marginValue / 2,
                nodes[3].y - marginValue / 2,
                nodes[5].x + marginValue / 2,
                nodes[5].y + marginValue / 2
            )
            canvas.drawBitmap(bitmapOrg, null, rect, p)

            //draw right side
            rect = RectF(
                nodes[2].x - marginValue / 2,
                nodes[2].y - marginValue / 2,
                nodes[8].x + marginValue / 2,
                nodes[8].y
            )
            // The side bands stop exactly at the bottom node's y rather than half a margin beyond
            // it.
            canvas.drawBitmap(bitmapOrgRotate, null, rect, p)

            //draw left side
            rect = RectF(
                nodes[0].x - marginValue / 2,
                nodes[0].y - marginValue / 2,
                nodes[6].x + marginValue / 2,
                nodes[6].y
            )
            canvas.drawBitmap(bitmapOrgRotate, null, rect, p)

            //draw bottom h line
            rect = RectF(
                nodes[6].x - marginValue / 2,
                nodes[6].y - marginValue / 2,
                nodes[8].x + marginValue / 2,
                nodes[8].y + marginValue / 2
            )
            canvas.drawBitmap(bitmapOrg, null, rect, p)

            //draw top h line
            rect = RectF(
                nodes[0].x - marginValue / 2,
                nodes[0].y - marginValue / 2,
                nodes[2].x + marginValue / 2,
                nodes[2].y + marginValue / 2
            )
            canvas.drawBitmap(bitmapOrg, null, rect, p)

        } catch (e:Exception){
            Logger.logException(GameController::class.java.simpleName, e)
        }
    }

    /**
     * The host context must be a BaseGamePlayActivity or the cast throws; its answer decides
     * whether this view consumes the gesture.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return (context as BaseGamePlayActivity).onTouchBoard(event)
    }
}
