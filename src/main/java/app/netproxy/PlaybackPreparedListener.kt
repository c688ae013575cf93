/*
 * Starts the prepared stream, then publishes the running state to the service and the home-screen
 * widget.
 */
package app.netproxy

import android.media.MediaPlayer
import app.support.WidgetUpdater
import com.talbevel.lisinder.RadioPlaybackService

/**
 * Starts the stream once it is prepared, marks the service as running and refreshes the widget.
 */
class PlaybackPreparedListener(private val service: RadioPlaybackService) : MediaPlayer.OnPreparedListener {
    override fun onPrepared(mp: MediaPlayer) {
        mp.start()
        // The flag is set only after start, so a widget refreshed on the next line shows Stop;
        // before preparation it stays false.
        RadioPlaybackService.running = true
        WidgetUpdater.update(service)
    }
}
