package app.common.text.util

/** Case mapping of a single character. */
object CharCase {
    /**
     * Maps one character without regard to locale.
     */
    fun toLower(c: Char): Char = c.lowercaseChar()
}
