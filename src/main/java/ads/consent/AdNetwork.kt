/*
 * Ad networks, each with a numeric id and label; the companion fills a map from id to entry.
 */
package ads.consent

enum class AdNetwork(private val id: Int, private val label: String) {
    ADMOB(1, "Admob"),
    IRON_SOURCE(2, "Iron_source");

    companion object {
        private val byId = HashMap<Int, AdNetwork>()

        init {
            for (type in entries) {
                byId[type.id] = type
            }
        }
    }

}
