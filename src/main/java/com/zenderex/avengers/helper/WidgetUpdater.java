/*
 * Pushes freshly built views to the app's home-screen widgets. refreshWidgets checks four boolean
 * preferences and, for each enabled type, builds RemoteViews through WidgetViews with that type's
 * layout. It then passes the views and the provider class to updateWidget, which applies them
 * through AppWidgetManager.
 */
package com.zenderex.avengers.helper;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;

import com.zenderex.common.R;
import com.zenderex.avengers.service.WidgetBat;
import com.zenderex.avengers.service.WidgetCpu;
import com.zenderex.avengers.service.WidgetMarvel;
import com.zenderex.avengers.service.WidgetRam;
import com.zenderex.avengers.settings.PrefsManager;

public class WidgetUpdater {
    public static void refreshWidgets(Context context) {
        // marvel
        if (PrefsManager.getInstance().getBoolean("KEY_WIDGET_MARVEL", false)) {
            // The builder sets view ids such as text_bat and content_container, so the layout
            // passed here must contain them.
            RemoteViews view = WidgetViews.buildMarvelWidget(context, R.layout.widget_view_marvel);
            updateWidget(context, view, WidgetMarvel.class);
        }
        // cpu
        if (PrefsManager.getInstance().getBoolean("KEY_WIDGET_CPU", false)) {
            RemoteViews view = WidgetViews.buildCpuWidget(context, R.layout.widget_view_cpu);
            updateWidget(context, view, WidgetCpu.class);
        }
        // ram
        if (PrefsManager.getInstance().getBoolean("KEY_WIDGET_RAM", false)) {
            RemoteViews view = WidgetViews.buildRamWidget(context, R.layout.widget_view_ram);
            updateWidget(context, view, WidgetRam.class);
        }
        // bat
        if (PrefsManager.getInstance().getBoolean("KEY_WIDGET_BAT", false)) {
            RemoteViews view = WidgetViews.buildBatWidget(context, R.layout.widget_view_bat);
            updateWidget(context, view, WidgetBat.class);
        }
    }

    /**
     * Updating the provider's ids replaces the views of every placed instance of that provider at
     * once.
     */
    public static void updateWidget(Context context, RemoteViews views, Class<?> providerClass) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName provider = new ComponentName(context, providerClass);
        // getAppWidgetIds gives an empty array when no instance of the provider is placed, and the
        // update then reaches no widget.
        appWidgetManager.updateAppWidget(appWidgetManager.getAppWidgetIds(provider), views);
    }
}
