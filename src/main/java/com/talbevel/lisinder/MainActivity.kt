/*
 * The launcher screen's single button reads RadioPlaybackService.running at click time to send
 * PLAY or STOP to the service, and onResume relabels it from the same flag.
 */
package com.talbevel.lisinder

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button

/**
 * The launcher screen: one button that plays the radio, or stops it while it plays.
 */
class MainActivity : Activity() {
    /**
     * Set in onCreate; onResume relies on that having run first.
     */
    private lateinit var button: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        button = findViewById(R.id.radio_button)
        button.setOnClickListener {
            val intent = Intent(this, RadioPlaybackService::class.java)
            if (RadioPlaybackService.running) {
                startService(intent.setAction(RadioPlaybackService.ACTION_STOP))
            } else {
                // PLAY is sent as a foreground start because the service puts itself in the
                // foreground for playback.
                startForegroundService(intent.setAction(RadioPlaybackService.ACTION_PLAY))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The click does not relabel the button, so the label follows the flag only from here,
        // each time the screen returns.
        button.setText(if (RadioPlaybackService.running) R.string.radio_action_stop else R.string.radio_action_play)
    }
}
