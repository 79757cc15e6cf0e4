package app.network.util.common

object DataChecks {

    /** True for null, an empty string, collection or map. */
    fun isEmptyData(data: Any?): Boolean = when (data) {
        // Any other value, numbers and arrays included, counts as not empty.
        null -> true
        is CharSequence -> data.isEmpty()
        is Collection<*> -> data.isEmpty()
        is Map<*, *> -> data.isEmpty()
        else -> false
    }
}
