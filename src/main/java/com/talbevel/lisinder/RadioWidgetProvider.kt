/*
 * Draws the home-screen widget whenever the system asks, through WidgetUpdater.
 */
package com.talbevel.lisinder

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import app.support.WidgetUpdater

/**
 * The home-screen radio widget; its view is built by [WidgetUpdater].
 */
class RadioWidgetProvider : AppWidgetProvider() {
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // The given ids are not used, because WidgetUpdater looks up and updates every placed
        // widget itself.
        WidgetUpdater.update(context)
    }
}
