/*
 * Checks end to end that the widget's label follows the player: Play while stopped, Stop once a
 * PLAY command has prepared and started the stream, and Play again after STOP.
 */
package com.talbevel.lisinder

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class RadioWidgetTest {
    @Test
    fun theWidgetFollowsThePlayer() {
        // The static flag is reset so the first drawing shows Play.
        RadioPlaybackService.running = false
        val context = RuntimeEnvironment.getApplication()
        val widgets = shadowOf(AppWidgetManager.getInstance(context))
        // Placing the widget makes Robolectric call the provider's onUpdate, which draws the first
        // view.
        val id = widgets.createWidget(RadioWidgetProvider::class.java, R.layout.widget_radio)
        // Looked up anew each time, because every update replaces the widget's whole view.
        fun button() = widgets.getViewFor(id).findViewById<Button>(R.id.widget_button)
        assertEquals("Play", button().text.toString())

        // Lets the shadow player prepare the service's stream address, so playback can start.
        ShadowMediaPlayer.addMediaInfo(
            DataSource.toDataSource("https://stream.example/_radio/station.mp3"),
            ShadowMediaPlayer.MediaInfo(1000, 0),
        )
        val service = Robolectric.buildService(RadioPlaybackService::class.java, Intent(RadioPlaybackService.ACTION_PLAY))
        // startCommand idles the main looper, so the prepared listener has already started
        // playback and refreshed the widget when it returns.
        service.create().startCommand(0, 1)
        assertEquals("Stop", button().text.toString())
        // While running, the widget's pending intent targets the service with STOP, which shows up
        // as the next started service.
        button().performClick()
        assertEquals(RadioPlaybackService.ACTION_STOP, shadowOf(context).nextStartedService.action)

        // The click was only recorded, so STOP is sent directly; afterwards the label reads Play
        // again, which shows the stop path refreshes the widget.
        service.withIntent(Intent(RadioPlaybackService.ACTION_STOP)).startCommand(0, 2)
        assertEquals("Play", button().text.toString())
    }
}
