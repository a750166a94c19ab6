/*
 * Home-screen widget provider. onUpdate builds views from the widget_view_marvel layout through
 * WidgetViews.buildMarvelWidget and hands them to WidgetUpdater together with this class.
 * onEnabled and onDisabled record in PrefsManager whether any instance of this widget exists.
 */
package com.zenderex.avengers.service;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.widget.RemoteViews;

import com.zenderex.res.R;
import com.zenderex.avengers.helper.WidgetUpdater;
import com.zenderex.avengers.helper.WidgetViews;
import com.zenderex.avengers.settings.PrefsManager;

/**
 * desc: 全面监控-桌面组件
 */
public class WidgetMarvel extends AppWidgetProvider {

    @Override
    public void onEnabled(Context context) {
        // The platform calls this when the first instance is placed, so the flag turns true once.
        PrefsManager.getInstance().setBoolean("KEY_WIDGET_MARVEL", true);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // appWidgetIds is not used; WidgetUpdater receives the class to choose which widgets to
        // update.
        RemoteViews widgetView = WidgetViews.buildMarvelWidget(context, R.layout.widget_view_marvel);

        WidgetUpdater.updateWidget(context, widgetView, WidgetMarvel.class);
    }

    @Override
    public void onDisabled(Context context) {
        // Called when the last instance is removed, which clears the flag.
        PrefsManager.getInstance().setBoolean("KEY_WIDGET_MARVEL", false);
    }
}
