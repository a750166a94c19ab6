/*
 * Fills a chart card held in a ViewWrapper. It finds child views by id and sets the title, icon,
 * axis labels and the max, min, average and current texts. It passes curve points and bounds to a
 * MathCurveView found once in the constructor. setPoints also records the highest, lowest and
 * average point in public fields, which callers can read to build those texts. Time labels join a
 * clock string and a today or yesterday label from FormatHelper.
 */
package com.zenderex.avengers.helper;

import com.zenderex.res.R;
import com.zenderex.avengers.BaseApplication;
import com.zenderex.avengers.view.MathCurveView;
import com.zenderex.walkr.util.ViewWrapper;
import com.zenderex.walkr.theme.ThemeIcon;

import java.util.List;

public class CurveChartBuilder {
    private MathCurveView curveView;
    private ViewWrapper binder;
    /**
     * maxValue starts at 0 and minValue at Long.MAX_VALUE, so the first point replaces minValue,
     * and maxValue too unless that point is below 1. Neither is reset, so they accumulate over
     * repeated setPoints calls. An empty list leaves minValue at Long.MAX_VALUE.
     */
    public long maxValue = 0;
    public long minValue = Long.MAX_VALUE;
    /**
     * Replaced on every setPoints call, unlike the max and min fields.
     */
    public long avgValue = 0;

    public CurveChartBuilder(ViewWrapper binder) {
        this.binder = binder;
        curveView = (MathCurveView) binder.find(R.id.curve_content).getView();
    }

    public void setIconRes(int resId) {
        ((ThemeIcon)binder.find(R.id.curve_icon).getView()).setImageResId(resId);
    }

    public void setTitle(int resId) {
        binder.find(R.id.curve_title).setText(resId);
    }

    public void setXMin(long millis) {
        // Gives, for example, "14:05" plus a space and the today or yesterday text, or only a
        // trailing space for older days.
        binder.find(R.id.curve_x_min).setText(
                FormatHelper.formatClock(millis) + " " + FormatHelper.formatDay(millis));
    }

    public void setXMax(long millis) {
        binder.find(R.id.curve_x_max).setText(
                FormatHelper.formatClock(millis) + " " + FormatHelper.formatDay(millis));
    }

    public void setYMin(String text) {
        binder.find(R.id.curve_y_min).setText(text);
    }

    public void setYMax(String text) {
        binder.find(R.id.curve_y_max).setText(text);
    }

    /**
     * Sets the curve view's own bound. The public maxValue field is not touched.
     */
    public void setMaxValue(long maxValue) {
        this.curveView.setMaxValue(maxValue);
    }

    public long getCurveMaxValue() {
        return curveView.getMaxValue();
    }

    public void setMinValue(long minValue) {
        this.curveView.setMinValue(minValue);
    }

    public long getCurveMinValue() {
        return curveView.getMinValue();
    }

    /**
     * Each point is divided by the count before it is added, and the sum is truncated. For [1, 2,
     * 4] the sum is about 2.33, which returns 2. An empty list skips the loop and returns 0, with
     * no division by zero.
     */
    public int computeAverage(List<Float> points) {
        float sum = 0;
        for (float point : points) {
            sum += point / (float) points.size();
        }
        return (int) sum;
    }

    public void setPoints(List<Float> points) {
        float sum = 0;
        for (float point : points) {
            // Points are compared after truncation to long, so 2.9 counts as 2 for max and min.
            if (maxValue < (long)point) {
                maxValue = (long)point;
            }
            if (minValue > (long)point) {
                minValue = (long)point;
            }
            sum += point / (float) points.size();
        }
        // Same per-point averaging as computeAverage, truncated to long.
        this.avgValue = (long) sum;
        this.curveView.setPoints(points);
        // The x range is the point count, so each point sits at its index.
        this.curveView.setMaxX(points.size());
    }

    public void setMaxText(String maxText) {
        String max = BaseApplication.getContext().getResources().getString(R.string.max);
        binder.find(R.id.max_value).setText(max + maxText);
    }

    public void setMaxTime(long time) {
        String from = BaseApplication.getContext().getResources().getString(R.string.from);
        // A time of 0 or less shows the placeholder "--:--" after the label.
        if (time > 0) {
            binder.find(R.id.max_value).setText(from + FormatHelper.formatClock(time) + " " + FormatHelper.formatDay(time));
        } else {
            binder.find(R.id.max_value).setText(from + "--:--");
        }
    }

    public void setMinText(String minText) {
        String min = BaseApplication.getContext().getResources().getString(R.string.min);
        binder.find(R.id.min_value).setText(min + minText);
    }

    /**
     * Mirrors setMaxTime for the lower label.
     */
    public void setMinTime(long time) {
        String to = BaseApplication.getContext().getResources().getString(R.string.to);
        if (time > 0) {
            binder.find(R.id.min_value).setText(to + FormatHelper.formatClock(time) + " " + FormatHelper.formatDay(time));
        } else {
            binder.find(R.id.min_value).setText(to + "--:--");
        }
    }

    public void setAvgText(String avgText) {
        String avg = BaseApplication.getContext().getResources().getString(R.string.avg);
        binder.find(R.id.avg_value).setText(avg + avgText);
    }

    public void setCurText(String curText) {
        String cur = BaseApplication.getContext().getResources().getString(R.string.current);
        binder.find(R.id.cur_value).setText(cur + curText);
    }
}
