package app.ui.network

/**
 * Types 1 to 4 map to fixed hosts; each ends with a slash so relative paths append cleanly.
 */
fun getBaseUrl(type: Int): String {
    // An unknown type leaves host unset, so reading it throws
    lateinit var host: String
    when (type) {
        1 -> host = "https://app-api.example/"
        3 -> host = "https://aip.baidubce.com/"
        2 -> host = "https://api.jisuapi.com/"
        4 -> host = "https://api.kuyinyun.com/"
    }
    return host
}
