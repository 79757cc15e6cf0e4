package com.gartatix.mmddd

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.network.util.util.SpUtil
import app.ui.privacy.agreement.AgreementDialog

/**
 * The app's start: on the first run it shows the agreement, and once it is agreed to it opens the
 * main screen. Disagreeing leaves the agreement up; back leaves the app.
 */
class LaunchActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (SpUtil.getBoolean(AGREED)) {
            openMain()
            // return keeps the agreement from showing over a screen that is already going.
            return
        }
        AgreementDialog.show(this, object : AgreementDialog.OnAgreementListener {
            override fun onAgree() {
                // Saved before leaving, so later launches skip the agreement.
                SpUtil.put(AGREED, true)
                openMain()
            }

            override fun onDisagree() {}
        })
    }

    private fun openMain() {
        startActivity(Intent(this, MainActivity::class.java))
        // Finishing removes this screen, so back from the main screen does not return here.
        finish()
    }

    companion object {
        const val AGREED = "agreementAgreed"
    }
}
