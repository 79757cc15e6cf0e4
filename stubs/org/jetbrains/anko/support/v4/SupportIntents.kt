/*
 * Stands in for Anko's support-v4 startActivity<T>() (Anko is not served here): starts activity T
 * from the fragment's activity, without extras.
 */
package org.jetbrains.anko.support.v4

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment

inline fun <reified T : Activity> Fragment.startActivity() {
    startActivity(Intent(requireActivity(), T::class.java))
}
