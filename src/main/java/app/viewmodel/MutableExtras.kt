package app.viewmodel

/** A [CreationExtras] that can have extras added to it via [set] */
class MutableExtras(
    initialExtras: CreationExtras = CreationExtras.Empty,
) : CreationExtras() {
    /**
     * Starts with the entries of initialExtras; set adds or replaces entries by key.
     */
    init {
        this.extrasMap.putAll(initialExtras.extrasMap)
    }

    override operator fun <T> get(key: CreationExtras.Key<T>): T? =
        @Suppress("UNCHECKED_CAST")
        (extrasMap.get(key) as? T)

    operator fun <T> set(key: CreationExtras.Key<T>, value: T) {
        extrasMap.put(key, value)
    }
}
