/*
 * Shows the splash layout for two seconds, then routes to MainActivity when the stored session has
 * a non-empty deliverer and to LoginActivity otherwise. It finishes itself so that Back does not
 * return to the splash.
 */
package com.valvaria.dotrace.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler

import com.valvaria.dotrace.R
import com.valvaria.dotrace.base.BaseActivity
import com.valvaria.dotrace.session.repo.SessionRepo

import javax.inject.Inject

class SplashActivity : BaseActivity() {

    @Inject
    internal lateinit var sessionRepo: SessionRepo

    private val handler = Handler()
    private val next = Runnable {
        openNextScreen()
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        handler.postDelayed(next, 2000)

    }

    // Back or a rotation during the delay drops the pending start with this activity.
    override fun onDestroy() {
        handler.removeCallbacks(next)
        super.onDestroy()
    }

    private fun openNextScreen() {

        val session = sessionRepo.sessionFlat

        // A session with an empty deliverer is treated the same as no session and leads to login.
        if ( session != null && session.deliverer.length >0 ) {
            startActivity(Intent(this@SplashActivity, MainActivity::class.java))
        } else {
            startActivity(Intent(this@SplashActivity, LoginActivity::class.java))
        }
    }
}
