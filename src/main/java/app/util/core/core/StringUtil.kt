/*
 * Null-safe emptiness checks for Java callers; null counts as empty.
 */
package app.util.core.core

object StringUtil {
    @JvmStatic
    fun isEmpty(text: String?): Boolean = text.isNullOrEmpty()

    @JvmStatic
    fun isNotEmpty(text: String?): Boolean = !text.isNullOrEmpty()
}
