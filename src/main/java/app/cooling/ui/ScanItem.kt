/*
 * Pairs a row's text with whether its check has finished; ScanResultAdapter reads both fields.
 */
package app.cooling.ui

data class ScanItem(
    var content: String,
    var isComplate: Boolean
) {
    fun markChecked(checked: Boolean) {
        isComplate = checked
    }

    override fun toString(): String = "TARNLIAITTQ(content=$content, isComplate=$isComplate)"
}
