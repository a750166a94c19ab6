/*
 * Builds the RemoteViews for the four widget types from live readings and stored histories. Custom
 * views, which a RemoteViews cannot host, are created off-screen, sized with measure and layout,
 * drawn into ARGB_8888 bitmaps and set as images, while plain values go in as text. Each widget
 * also gets PendingIntents for its tap targets: an action-named intent scoped to this package, or
 * an explicit one for MemBoostActivity. WidgetUpdater hands the results to the widget manager.
 */
package com.zenderex.avengers.helper;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.widget.RemoteViews;

import com.zenderex.common.R;
import com.zenderex.avengers.BaseApplication;
import com.zenderex.avengers.activity.MemBoostActivity;
import com.zenderex.avengers.manager.BatteryManager;
import com.zenderex.avengers.manager.CpuManager;
import com.zenderex.avengers.manager.MemoryManager;
import com.zenderex.avengers.model.MarvelModel;
import com.zenderex.avengers.view.MathCircleView;
import com.zenderex.avengers.view.MathCurveView;
import com.zenderex.avengers.view.MathLevelView;
import com.zenderex.walkr.util.DensityUtil;
import com.zenderex.walkr.theme.ThemeCircleView;
import com.zenderex.walkr.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class WidgetViews {
    public static RemoteViews buildMarvelWidget(Context context, int layoutId) {
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), layoutId);

        // update battery
        MarvelModel.BatteryInfo batteryInfo = BatteryManager.readBatteryInfo();
        // Battery temperature comes from a fresh read on every build, not from stored history.
        remoteView.setTextViewText(R.id.text_bat, FormatHelper.formatTemperature(batteryInfo.temperature));
        // update cpu
        remoteView.setTextViewText(R.id.text_cpu, FormatHelper.formatTemperature(CpuManager.getTemperature()));
        // update memory
        remoteView.setTextViewText(R.id.text_ram, String.valueOf(MemoryManager.getUsedPercent(context)) + '%');
        // marvel
        PendingIntent marvelOpenPendingIntent = createOpenActivityIntent(context, "CPU_OPEN_MARVEL");
        // The content area and the boost area get separate targets: the first opens the app by
        // action, the second starts MemBoostActivity.
        remoteView.setOnClickPendingIntent(R.id.content_container, marvelOpenPendingIntent);
        // set boost pending intent
        PendingIntent boostPendingIntent = createMemBoostIntent(context);
        remoteView.setOnClickPendingIntent(R.id.boost_container, boostPendingIntent);
        return remoteView;
    }

    public static RemoteViews buildCpuWidget(Context context, int layoutId) {
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), layoutId);

        // update curve view
        int matchCurveViewWidth = DensityUtil.dpToPx(135f, context);
        int matchCurveViewHeight = DensityUtil.dpToPx(90f, context);
        // History values are ints and the curve takes floats, so each one is widened in a separate
        // list.
        List<Integer> rawPoints = BaseApplication.getInstance().getCpuManager().getUsageHistory();
        List<Float> curvePoints = new ArrayList<>();
        for (Integer integer : rawPoints) {
            curvePoints.add((float) integer);
        }
        MathCurveView curveView = new MathCurveView(context);
        curveView.setMaxValue(100L);
        curveView.setPoints(curvePoints);
        // A view never attached to a window has no size until measure and layout run, so both must
        // come before draw.
        curveView.measure(matchCurveViewWidth, matchCurveViewHeight);
        curveView.layout(0, 0, matchCurveViewWidth, matchCurveViewHeight);
        Bitmap curveBitmap = Bitmap.createBitmap(matchCurveViewWidth,
                matchCurveViewHeight, Config.ARGB_8888);
        // The colour only has to be set before draw, which is why it can come after layout.
        curveView.setCurveColor(ThemeManager.getInstance().getNamePrimaryColor());
        curveView.draw(new Canvas(curveBitmap));
        remoteView.setImageViewBitmap(R.id.curve_content, curveBitmap);

        // update pie circle view
        int percentage;
        // With a non-empty history the pie shows the newest sample, so it matches the curve's last
        // point; an empty history falls back to a live CPU reading.
        if (rawPoints.size() > 0) {
            percentage = rawPoints.get(rawPoints.size() - 1);
        } else {
            percentage = CpuManager.getUsage();
        }
        int mathPieViewWidth = DensityUtil.dpToPx(105f, context);
        int mathPieViewHeight = DensityUtil.dpToPx(105f, context);
        MathCircleView mathCircleView = new MathCircleView(context);
        mathCircleView.measure(mathPieViewWidth, mathPieViewHeight);
        mathCircleView.layout(0, 0, mathPieViewWidth, mathPieViewHeight);
        mathCircleView.setStart(270);
        int outerRadius = DensityUtil.dpToPx(50f, context);
        int innerRadius = DensityUtil.dpToPx(30f, context);
        mathCircleView.setRadii(outerRadius, innerRadius);
        mathCircleView.refreshLayout();
        // Converts percent to degrees in integer arithmetic, multiplying first: 75 gives 270, and
        // 33 gives 11880 / 100 = 118.
        int sweepAngle = percentage * 360 / 100;
        mathCircleView.setAngle(sweepAngle, false);
        Bitmap pieBitmap = Bitmap.createBitmap(mathPieViewWidth, mathPieViewHeight, Config.ARGB_8888);
        mathCircleView.draw(new Canvas(pieBitmap));
        remoteView.setImageViewBitmap(R.id.pie_content, pieBitmap);
        // This number is set without a '%' sign, unlike the RAM and battery texts.
        remoteView.setTextViewText(R.id.pie_percent, String.valueOf(percentage));

        // update cpu temp
        remoteView.setTextViewText(R.id.cpu_temp, FormatHelper.formatTemperature(CpuManager.getTemperature()));

        // click to open marvel
        PendingIntent openMarvelIntent = createOpenActivityIntent(context, "CPU_OPEN_MARVEL");
        remoteView.setOnClickPendingIntent(R.id.widget_container, openMarvelIntent);
        return remoteView;
    }

    public static RemoteViews buildRamWidget(Context context, int layoutId) {
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), layoutId);

        // update curve view
        int matchCurveViewWidth = DensityUtil.dpToPx(225f, context);
        int matchCurveViewHeight = DensityUtil.dpToPx(90f, context);
        List<Integer> rawPoints = BaseApplication.getInstance().getMemoryManager().getHistory();
        List<Float> curvePoints = new ArrayList<>();
        for (Integer integer : rawPoints) {
            curvePoints.add((float) integer);
        }
        MathCurveView curveView = new MathCurveView(context);
        curveView.setMaxValue(100L);
        curveView.setPoints(curvePoints);
        curveView.measure(matchCurveViewWidth, matchCurveViewHeight);
        curveView.layout(0, 0, matchCurveViewWidth, matchCurveViewHeight);
        Bitmap curveBitmap = Bitmap.createBitmap(matchCurveViewWidth,
                matchCurveViewHeight, Config.ARGB_8888);
        curveView.setCurveColor(ThemeManager.getInstance().getNamePrimaryColor());
        curveView.draw(new Canvas(curveBitmap));
        remoteView.setImageViewBitmap(R.id.curve_content, curveBitmap);

        // update ram clean button
        int circleViewWidth = DensityUtil.dpToPx(68f, context);
        int circleViewHeight = DensityUtil.dpToPx(68f, context);
        // The clean button is drawn into a bitmap too, 68 dp square with 3 dp padding, and the
        // image view that shows it is also its tap target.
        ThemeCircleView circleView = new ThemeCircleView(context);
        circleView.setPadding(DensityUtil.dpToPx(3f, context));
        circleView.measure(circleViewWidth, circleViewHeight);
        circleView.layout(0, 0, circleViewWidth, circleViewHeight);
        Bitmap circleBitmap = Bitmap.createBitmap(circleViewWidth,
                circleViewHeight, Config.ARGB_8888);
        circleView.draw(new Canvas(circleBitmap));
        remoteView.setImageViewBitmap(R.id.ram_clean, circleBitmap);

        // set click for boosting
        PendingIntent boostPendingIntent = createMemBoostIntent(context);
        remoteView.setOnClickPendingIntent(R.id.ram_clean, boostPendingIntent);

        //update ram percentage
        int percentage;
        // Same fallback as the CPU pie: the newest history sample, or a live used-memory reading
        // when the history is empty.
        if (rawPoints.size() > 0) {
            percentage = rawPoints.get(rawPoints.size() - 1);
        } else {
            percentage = MemoryManager.getUsedPercent(context);
        }
        remoteView.setTextViewText(R.id.ram_percent, percentage + "%");

        // click to open marvel
        PendingIntent openMarvelIntent = createOpenActivityIntent(context, "RAM_OPEN_MARVEL");
        remoteView.setOnClickPendingIntent(R.id.widget_container, openMarvelIntent);
        return remoteView;
    }

    public static RemoteViews buildBatWidget(Context context, int layoutId) {
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), layoutId);

        // update curve view
        int matchCurveViewWidth = DensityUtil.dpToPx(200f, context);
        int matchCurveViewHeight = DensityUtil.dpToPx(120f, context);
        List<Integer> rawPoints = BaseApplication.getInstance().getBatteryManager().getLevelHistory();
        List<Float> curvePoints = new ArrayList<>();
        for (Integer integer : rawPoints) {
            curvePoints.add((float) integer);
        }
        MathCurveView curveView = new MathCurveView(context);
        curveView.setMaxValue(100L);
        curveView.setPoints(curvePoints);
        // Only the battery curve gets setMaxX, set to the number of points in the history.
        curveView.setMaxX(curvePoints.size());
        curveView.measure(matchCurveViewWidth, matchCurveViewHeight);
        curveView.layout(0, 0, matchCurveViewWidth, matchCurveViewHeight);
        Bitmap curveBitmap = Bitmap.createBitmap(matchCurveViewWidth,
                matchCurveViewHeight, Config.ARGB_8888);
        curveView.setCurveColor(ThemeManager.getInstance().getNamePrimaryColor());
        curveView.draw(new Canvas(curveBitmap));
        remoteView.setImageViewBitmap(R.id.curve_content, curveBitmap);

        // update histogram
        MarvelModel.BatteryInfo batteryInfo = BatteryManager.readBatteryInfo();
        // percent is a fraction, and the cast truncates, so 0.876 gives 87.
        int percentage = (int) (batteryInfo.percent * 100f);
        MathLevelView mathLevelView = new MathLevelView(context);
        mathLevelView.setInnerColor(ThemeManager.getInstance().getNamePrimaryColor());
        // percentage here is the truncated whole-number value from the line above, the same value
        // shown in histogram_percent.
        mathLevelView.setPercent(percentage);
        int mathLevelViewWidth = DensityUtil.dpToPx(54f, context);
        int mathLevelViewHeight = DensityUtil.dpToPx(89f, context);
        mathLevelView.measure(mathLevelViewWidth, mathLevelViewHeight);
        mathLevelView.layout(0, 0, mathLevelViewWidth, mathLevelViewHeight);
        Bitmap pieBitmap = Bitmap.createBitmap(mathLevelViewWidth, mathLevelViewHeight, Config.ARGB_8888);
        mathLevelView.draw(new Canvas(pieBitmap));
        remoteView.setImageViewBitmap(R.id.histogram_content, pieBitmap);
        remoteView.setTextViewText(R.id.histogram_percent, String.valueOf(percentage) + '%');

        // bat info temp
        remoteView.setTextViewText(R.id.bat_temp, FormatHelper.formatTemperature(batteryInfo.temperature));
        // remain / charge: status 1, 2 and 4 show the charge time
        if (batteryInfo.status == 1
                || batteryInfo.status == 2
                || batteryInfo.status == 4) {
            // Title and value are set together, so the label always matches the duration beside
            // it.
            remoteView.setTextViewText(R.id.bat_remain_title, context.getString(R.string.bat_info_charge));
            remoteView.setTextViewText(R.id.bat_remain, FormatHelper.formatDuration(BatteryInfo.getChargeTimeLeft()));
        } else {
            remoteView.setTextViewText(R.id.bat_remain_title, context.getString(R.string.bat_info_remain));
            remoteView.setTextViewText(R.id.bat_remain, FormatHelper.formatDuration(BatteryInfo.getUsageTimeLeft()));
        }

        // click to open marvel
        PendingIntent openMarvelIntent = createOpenActivityIntent(context, "BAT_OPEN_MARVEL");
        remoteView.setOnClickPendingIntent(R.id.widget_container, openMarvelIntent);
        return remoteView;
    }

    /**
     * Explicit intent naming MemBoostActivity, shared by the combined widget's boost area and the
     * RAM widget's clean button.
     */
    private static PendingIntent createMemBoostIntent(Context context) {
        Intent intent = new Intent(context, MemBoostActivity.class);
        // Request code 0 with no update flag means equal intents get back one shared PendingIntent, so
        // rebuilding the widget reuses it instead of adding new ones.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * The intent names an action and this package, so it opens this app's activity for that action.
     * Intents with different actions stay distinct PendingIntents even though they share request
     * code 0.
     */
    public static PendingIntent createOpenActivityIntent(Context context, String intentName) {
        Intent intent = new Intent(intentName).setPackage(context.getPackageName());
        // FLAG_IMMUTABLE stops the widget host from adding to or changing the intent when it fires
        // it.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }
}
