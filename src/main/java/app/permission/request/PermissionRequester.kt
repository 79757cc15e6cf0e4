/*
 * Wraps runtime permission requests in an Observable: request answers at once when everything is
 * already granted, otherwise it attaches a RequestFragment, asks through it and hands back that
 * fragment's subject, limited to one result. The fragment turns the platform callback into a
 * PermissionResult and removes itself.
 */
package app.permission.request

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Checks and requests runtime permissions for an activity or a fragment. A request runs through a
 * headless fragment and emits one combined [PermissionResult].
 */
class PermissionRequester private constructor(
    private val activity: FragmentActivity,
    private val fragmentManager: FragmentManager
) {
    constructor(fragment: Fragment) : this(fragment.requireActivity(), fragment.childFragmentManager)
    constructor(activity: FragmentActivity) : this(activity, activity.supportFragmentManager)

    fun isGranted(permission: String): Boolean =
        ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED

    fun request(vararg permissions: String): Observable<PermissionResult> {
        if (permissions.all { isGranted(it) }) return Observable.just(PermissionResult(true, false))
        val fragment = RequestFragment()
        // commitNow attaches the fragment before requestPermissions, which a fragment can only
        // call while it is attached.
        fragmentManager.beginTransaction().add(fragment, "permission_request").commitNow()
        fragment.requestPermissions(arrayOf(*permissions), 42)
        // take(1) completes the stream after the first answer.
        return fragment.result.take(1)
    }

    class RequestFragment : Fragment() {
        val result: PublishSubject<PermissionResult> = PublishSubject.create()

        @Deprecated("the platform callback of requestPermissions")
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            // A permission with no matching grant result counts as denied.
            val denied = permissions.filterIndexed { i, _ -> grantResults.getOrNull(i) != PackageManager.PERMISSION_GRANTED }
            // An empty answer, as when the request is interrupted, is not a grant: permissions []
            // gives granted false.
            result.onNext(PermissionResult(denied.isEmpty() && permissions.isNotEmpty(),
                denied.any { shouldShowRequestPermissionRationale(it) }))
            // Allowing state loss lets the removal go ahead even if the callback arrives after the
            // host has saved its state.
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        }
    }
}

/** [granted]: all granted; [shouldShowRationale]: one was denied but may be asked again. */
class PermissionResult(val granted: Boolean, val shouldShowRationale: Boolean) {
    val permanentlyDenied: Boolean get() = !granted && !shouldShowRationale
}
