package chat

import com.selrivio.threemenmorris.model.Player

/** One chat line of the online game: who wrote it (first) and the text (second). */
typealias ChatMessage = Pair<Player, String>
