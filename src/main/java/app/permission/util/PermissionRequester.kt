/*
 * Wraps RxPermissions so a caller names the permissions with request(...), then calls onResult on
 * the returned Request to ask for all of them at once and get one combined Result.
 */
package app.permission.util

import android.annotation.SuppressLint
import android.app.Activity

import androidx.fragment.app.FragmentActivity

import com.tbruyelle.rxpermissions3.RxPermissions

/** Asks for runtime permissions and reports them together. */
class PermissionRequester(private val activity: Activity) {

    class Result(val granted: Boolean, val shouldShowRationale: Boolean)

    inner class Request(private val permissions: Array<out String>) {
        @SuppressLint("CheckResult")
        fun onResult(block: (Result) -> Unit) {
            // The activity must be a FragmentActivity or this cast throws; the combined answer is
            // granted only when every named permission is granted.
            RxPermissions(activity as FragmentActivity).requestEachCombined(*permissions).subscribe {
                block(Result(it.granted, it.shouldShowRequestPermissionRationale))
            }
        }
    }

    fun request(vararg permissions: String) = Request(permissions)
}
