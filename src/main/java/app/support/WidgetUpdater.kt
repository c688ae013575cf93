/*
 * Rebuilds one RemoteViews from the current running flag and applies it to every placed widget of
 * RadioWidgetProvider. Both the button label and the click intent come from the same read of the
 * flag, so they always agree: while playing, a click sends STOP; otherwise it sends PLAY as a
 * foreground-service start.
 */
package app.support

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import com.talbevel.lisinder.R
import com.talbevel.lisinder.RadioPlaybackService
import com.talbevel.lisinder.RadioWidgetProvider

/**
 * Pushes the radio widget's view, a play or stop button that follows [RadioPlaybackService.running],
 * to every placed widget of the app.
 */
object WidgetUpdater {
    @JvmStatic
    fun update(context: Context) {
        // Read once so that the label and the intent below cannot disagree if the flag changes
        // meanwhile.
        val running = RadioPlaybackService.running
        val intent = Intent(context, RadioPlaybackService::class.java)
            .setAction(if (running) RadioPlaybackService.ACTION_STOP else RadioPlaybackService.ACTION_PLAY)
        // Both branches use request code 1, but their actions differ, so they stay separate
        // pending intents; FLAG_UPDATE_CURRENT refreshes any that already match.
        val pi = if (running) {
            PendingIntent.getService(context, 1, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        } else {
            // PLAY starts the service in the foreground.
            PendingIntent.getForegroundService(context, 1, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        }
        // Every call builds the whole view afresh and replaces what the widget showed.
        val views = RemoteViews(context.packageName, R.layout.widget_radio)
        views.setTextViewText(
            R.id.widget_button,
            context.getString(if (running) R.string.radio_action_stop else R.string.radio_action_play),
        )
        views.setOnClickPendingIntent(R.id.widget_button, pi)
        val manager = AppWidgetManager.getInstance(context)
        // The ids are empty when no widget is placed, and then no widget changes.
        val ids = manager.getAppWidgetIds(ComponentName(context, RadioWidgetProvider::class.java))
        manager.updateAppWidget(ids, views)
    }
}
