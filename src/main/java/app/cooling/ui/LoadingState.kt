/*
 * Holds an integer state, starting at 0, that callers read and write directly.
 */
package app.cooling.ui

class LoadingState {
    fun setTitle(title :String){}
    fun setStatusText(statusText :String){}
    fun setIconRes(iconRes :Int){}
    fun setDescription(description :String){}
    fun setButtonText(buttonText :String){}
    fun setProgress(progress: Int){}
    var state = 0
}
