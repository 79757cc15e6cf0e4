/*
 * Takes cancelable, size, gravity and message settings through a constructor and setters.
 */
package app.cooling.ui

class ViewOptions() {
    constructor(cancelable: Boolean) : this()

    fun setCancelable(cancelable: Boolean) {}
    fun setWidth(width: Int) {}
    fun setHeight(height: Int) {}
    fun setGravity(gravity: Int) {}
    fun setMessage(message: String) {}
}
