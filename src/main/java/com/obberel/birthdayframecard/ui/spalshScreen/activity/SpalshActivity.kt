package com.obberel.birthdayframecard.ui.spalshScreen.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import com.obberel.birthdayframecard.R
import com.obberel.birthdayframecard.ui.homeScreen.activity.HomeActivity

class SpalshActivity : AppCompatActivity() {
    var splash_time_out = 3000.toLong()
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_spalsh)

        // After splash_time_out milliseconds (3000) the home screen opens and the splash is
        // finished, so Back does not return to it. Leaving the splash first cancels it.
        handler.postDelayed({
            val intent = Intent(
                this@SpalshActivity,
                HomeActivity::class.java
            )
            startActivity(intent)
            finish()

        }, splash_time_out)
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
