/*
 * Ends playback when the player reports any error, whatever its codes.
 */
package app.netproxy

import android.media.MediaPlayer
import com.talbevel.lisinder.RadioPlaybackService

/**
 * Stops playback on a player error, which releases the player and the locks, and reports the error handled.
 */
class PlaybackErrorListener(private val service: RadioPlaybackService) : MediaPlayer.OnErrorListener {
    override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        service.stopPlayback()
        // Returning true marks the error handled, so MediaPlayer does not go on to call a
        // completion listener.
        return true
    }
}
