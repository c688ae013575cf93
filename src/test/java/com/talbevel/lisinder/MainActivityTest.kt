/*
 * Drives MainActivity under Robolectric: the label reads Play while stopped, a click starts the
 * service with PLAY, and with the flag set and the screen resumed, the label reads Stop and a
 * click sends STOP.
 */
package com.talbevel.lisinder

import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun theButtonPlaysOrStopsTheRadio() {
        // The flag is static and outlives a test, so it is reset first.
        RadioPlaybackService.running = false
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val button = controller.get().findViewById<Button>(R.id.radio_button)
        assertEquals("Play", button.text.toString())
        button.performClick()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Robolectric records each started service, foreground starts included, and this takes the
        // oldest one not yet read.
        val play = app.nextStartedService
        assertEquals(RadioPlaybackService.ACTION_PLAY, play.action)
        assertEquals(RadioPlaybackService::class.java.name, play.component!!.className)

        // Set by hand here; no service runs in this test.
        RadioPlaybackService.running = true
        // The click does not relabel the button, so pause and resume run onResume, which reads the
        // flag again.
        controller.pause().resume()
        assertEquals("Stop", button.text.toString())
        button.performClick()
        assertEquals(RadioPlaybackService.ACTION_STOP, app.nextStartedService.action)
    }
}
