package app.login.core.core

/**
 * Whether the app holds a recognition access token ("logged in"), for this run of the app.
 */
object LoginState {
    /**
     * Volatile, so a write on one thread is seen by reads on others. The value starts false on
     * every process start.
     */
    @Volatile
    private var loggedIn = false

    var isLoggedIn: Boolean
        @JvmName("loggedIn") get() = loggedIn
        @JvmName("loggedIn") set(value) {
            loggedIn = value
        }

    @JvmStatic
    fun isLoggedIn(): Boolean = loggedIn

    @JvmStatic
    fun setLoggedIn(value: Boolean) {
        loggedIn = value
    }
}
