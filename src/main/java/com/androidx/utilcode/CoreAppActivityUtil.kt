/*
 * A process-wide registry of activities. Callers add each one, and can remove and finish one
 * activity or finish all of them, newest first.
 */
package com.androidx.utilcode

import android.app.Activity
import java.util.Stack

/**
 * The stack of the app's open activities.
 */
class CoreAppActivityUtil private constructor() {

    private val activities = Stack<Activity>()

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    fun finishActivity(activity: Activity) {
        activities.remove(activity)
        // An activity that is already finishing is only removed from the stack, not finished
        // again.
        if (!activity.isFinishing) {
            activity.finish()
        }
    }

    fun popAllActivity() {
        while (activities.isNotEmpty()) {
            activities.pop().finish()
        }
    }

    companion object {
        private val instance = CoreAppActivityUtil()

        @JvmStatic
        fun getInstance(): CoreAppActivityUtil = instance
    }
}
