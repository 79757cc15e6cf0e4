/*
 * Checks that USSD has its usageAnimation running after setup and that destroying the activity
 * leaves it stopped.
 */
package com.gartatix.mmddd.mmm

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UsageTest {

    @Test
    fun playsTheUsageAnimationUntilClosed() {
        val controller = Robolectric.buildActivity(USSD::class.java).setup()
        val animation = controller.get().usageAnimation!!
        assertTrue(animation.isRunning)
        controller.destroy()
        assertTrue(!animation.isRunning)
    }
}
