package app.network.util.toast

/** Shows the string as a toast. */
fun String.showToast() = ToastUtil.showToast(this)
