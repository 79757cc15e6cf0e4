package app.cooling.ui

/**
 * Only state holds a value. All setters ignore their arguments.
 */
class LoadingState {
    fun setTitle(str :String){}
    fun setStatusText(str :String){}
    fun setIconRes(str :Int){}
    fun setDescription(str :String){}
    fun setButtonText(str :String){}
    fun setProgress(int: Int){}
    var state = 0
}
