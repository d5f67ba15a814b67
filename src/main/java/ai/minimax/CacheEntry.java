/*
 * Immutable record of one searched position for MinimaxPlayer's table: the score found, the
 * remaining depth searched, the best move, and whether the score is only a lower or upper bound.
 * An entry with neither flag set is used as an exact score.
 */
package ai.minimax;

import com.selrivio.threemenmorris.model.Move;

public final class CacheEntry {
    private final int score;
    /**
     * Plies remaining below the node, not distance from the root; MinimaxPlayer reuses an entry
     * only for searches no deeper than this.
     */
    private final int depth;
    private final Move move;
    /**
     * Set after a cutoff, so the true score is at least score.
     */
    private final boolean isLowerBound;
    /**
     * Set when no move beat the alpha the node started with, so the true score is at most score.
     */
    private final boolean isUpperBound;

    public CacheEntry(int score, int depth, Move move, boolean isLowerBound, boolean isUpperBound) {
        this.score        = score;
        this.depth        = depth;
        this.move         = move;
        this.isLowerBound = isLowerBound;
        this.isUpperBound = isUpperBound;
    }

    public boolean isUpperBound() {
        return isUpperBound;
    }

    public Move getMove() {
        return move;
    }

    public int getDepth() {
        return depth;
    }

    public int getScore() {
        return score;
    }

    public boolean isLowerBound() {
        return isLowerBound;
    }

    /**
     * Compares all five fields; hashCode combines the same fields with Boolean-style 1231 and 1237
     * constants.
     */
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (CacheEntry.class != obj.getClass())
            return false;
        CacheEntry other = (CacheEntry) obj;
        if (isUpperBound != other.isUpperBound)
            return false;

        if (move == null) {
            if (other.move != null)
                return false;
        } else if (!move.equals(other.move))
            return false;

        if (isLowerBound != other.isLowerBound)
            return false;

        if (depth != other.depth)
            return false;

        return score == other.score;
    }

    public int hashCode() {
        int result = 1;
        result = 31 * result + (isUpperBound ? 1231 : 1237);
        result = 31 * result + (move == null ? 0 : move.hashCode());
        result = 31 * result + (isLowerBound ? 1231 : 1237);
        result = 31 * result + depth;
        return 31 * result + score;
    }

}
