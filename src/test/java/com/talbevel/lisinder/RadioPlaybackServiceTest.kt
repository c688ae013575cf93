/*
 * Runs RadioPlaybackService under Robolectric with a fake stream that prepares. PLAY must put the
 * service in the foreground with notification 42, take a wake lock and a Wi-Fi lock, and start the
 * player only once preparation is delivered on the main looper. STOP, a player error and a refused
 * data source each end in the same stopped state, which assertStopped checks; onDestroy also
 * releases everything, and unknown or missing actions change nothing.
 */
package com.talbevel.lisinder

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.State
import org.robolectric.shadows.util.DataSource
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class RadioPlaybackServiceTest {
    /**
     * The shadow player only knows this address, so it has to be the one the service plays.
     */
    private val stream = DataSource.toDataSource("https://stream.example/_radio/station.mp3")
    private lateinit var controller: ServiceController<RadioPlaybackService>
    /**
     * Read through the controller each time, so it always gives the current service instance.
     */
    private val service get() = controller.get()

    @Before
    fun setUp() {
        RadioPlaybackService.running = false
        // MediaInfo gives a 1000 ms duration and a preparation delay of 0; without it the shadow
        // player cannot prepare the address.
        ShadowMediaPlayer.addMediaInfo(stream, ShadowMediaPlayer.MediaInfo(1000, 0))
        // Only onCreate runs here; each test sends its own start commands.
        controller = Robolectric.buildService(RadioPlaybackService::class.java).create()
    }

    private fun send(action: String?) {
        // Passes flags 0 and start id 1; going through the controller also idles the main looper,
        // so a pending prepared callback has already run on return.
        controller.withIntent(Intent(action)).startCommand(0, 1)
    }

    /**
     * The shared end state of every stop path: locks dropped and nulled, flag cleared, foreground
     * left with its notification removed, and the service stopped by itself.
     */
    private fun assertStopped() {
        assertNull(service.wakeLock)
        assertNull(service.wifiLock)
        assertFalse(RadioPlaybackService.running)
        assertTrue(shadowOf(service).isForegroundStopped)
        assertTrue(shadowOf(service).notificationShouldRemoved)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun playGoesToTheForegroundHoldsTheLocksAndPlaysOncePrepared() {
        // Called directly, so that the main looper is idled only below.
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(Intent(RadioPlaybackService.ACTION_PLAY), 0, 1))
        // The foreground notification uses id 42.
        assertEquals(42, shadowOf(service).lastForegroundNotificationId)
        // Both locks are held from the moment PLAY starts, before the stream is prepared.
        assertTrue(service.wakeLock!!.isHeld)
        assertTrue(service.wifiLock!!.isHeld)
        val player = shadowOf(service.mediaPlayer)
        assertEquals(State.PREPARING, player.state)
        // Still preparing, so the flag is not yet set.
        assertFalse(RadioPlaybackService.running)
        // Running the queued prepared callback starts the player and sets the flag.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(State.STARTED, player.state)
        assertTrue(RadioPlaybackService.running)
    }

    @Test
    fun playWhilePlayingIsIgnored() {
        send(RadioPlaybackService.ACTION_PLAY)
        val player = service.mediaPlayer
        val wakeLock = service.wakeLock
        val wifiLock = service.wifiLock
        send(RadioPlaybackService.ACTION_PLAY)
        // The same instances mean a second PLAY neither rebuilds the player nor takes new locks.
        assertSame(player, service.mediaPlayer)
        assertSame(wakeLock, service.wakeLock)
        assertSame(wifiLock, service.wifiLock)
    }

    @Test
    fun stopReleasesThePlayerAndTheLocks() {
        send(RadioPlaybackService.ACTION_PLAY)
        shadowOf(Looper.getMainLooper()).idle()
        val player = shadowOf(service.mediaPlayer)
        val wakeLock = service.wakeLock!!
        val wifiLock = service.wifiLock!!
        send(RadioPlaybackService.ACTION_STOP)
        // END is the state of a released player.
        assertEquals(State.END, player.state)
        assertNull(service.mediaPlayer)
        // Lock objects were kept before STOP, because the service nulls its own fields.
        assertFalse(wakeLock.isHeld)
        assertFalse(wifiLock.isHeld)
        assertStopped()
    }

    @Test
    fun aPlayerErrorStopsPlayback() {
        send(RadioPlaybackService.ACTION_PLAY)
        // Fires the error listener as the player would on a failure, with what 1 and extra 0.
        shadowOf(service.mediaPlayer).invokeErrorListener(1, 0)
        assertNull(service.mediaPlayer)
        assertStopped()
    }

    @Test
    fun aRefusedSourceStopsPlayback() {
        // setDataSource will now throw IOException for this address.
        ShadowMediaPlayer.addException(stream, IOException("refused"))
        send(RadioPlaybackService.ACTION_PLAY)
        // The refused source ends in the same stopped state as STOP.
        assertStopped()
    }

    @Test
    fun onDestroyReleasesThePlayerAndTheLocks() {
        send(RadioPlaybackService.ACTION_PLAY)
        val player = shadowOf(service.mediaPlayer)
        val wakeLock = service.wakeLock!!
        controller.destroy()
        assertEquals(State.END, player.state)
        assertFalse(wakeLock.isHeld)
        // Only the wake lock was kept before destroy, so the Wi-Fi lock is checked through its
        // cleared field.
        assertNull(service.wifiLock)
        // A second release after destroy must not throw.
        service.releaseResources()
    }

    @Test
    fun unknownOrMissingActionsDoNothing() {
        // A null intent or an unknown action still returns START_NOT_STICKY and neither builds a
        // player nor goes to the foreground.
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(null, 0, 1))
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(Intent("other"), 0, 2))
        assertNull(service.mediaPlayer)
        assertNull(shadowOf(service).lastForegroundNotification)
    }

    @Test
    fun theNotificationStopsTheServiceAndOpensTheRadio() {
        send(RadioPlaybackService.ACTION_PLAY)
        val context = RuntimeEnvironment.getApplication()
        val n = shadowOf(service).lastForegroundNotification
        assertEquals(R.drawable.ic_radio, n.smallIcon.resId)
        assertEquals(context.getString(R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals(
            context.getString(R.string.radio_notification_stop),
            n.extras.getCharSequence(Notification.EXTRA_TEXT).toString(),
        )
        // The notification is ongoing, so the user cannot swipe it away while the radio plays.
        assertTrue(n.flags and Notification.FLAG_ONGOING_EVENT != 0)
        assertEquals("radio_playback", n.channelId)
        // Exactly one action, which sends STOP to the service.
        val stop = n.actions.single()
        assertEquals(context.getString(R.string.radio_action_stop), stop.title.toString())
        val stopIntent = shadowOf(stop.actionIntent)
        assertTrue(stopIntent.isServiceIntent)
        assertEquals(RadioPlaybackService.ACTION_STOP, stopIntent.savedIntent.action)
        assertEquals(RadioPlaybackService::class.java.name, stopIntent.savedIntent.component!!.className)
        // Tapping the notification opens MainActivity with a boolean extra set to true.
        val open = shadowOf(n.contentIntent)
        assertTrue(open.isActivityIntent)
        assertEquals(MainActivity::class.java.name, open.savedIntent.component!!.className)
        assertTrue(open.savedIntent.getBooleanExtra("com.talbevel.lisinder.EXTRA_OPEN_RADIO_TAB", false))
        // The service registers exactly one channel, named from the radio_channel_name resource.
        val channels = context.getSystemService(NotificationManager::class.java).notificationChannels
        assertEquals(context.getString(R.string.radio_channel_name), channels.single().name.toString())
    }
}
