/*
 * Draws a bar chart of integer counts, with day-of-month labels under the bars and value gridlines
 * labelled at the left. onDraw first runs computeLayout, which divides the width right of
 * leftPadding into maxCount equal slots. It then runs computeBars, which rounds the largest value
 * up to a step of 25, 50 or 100 and maps each value to a bar top. Both steps cache their results
 * behind flags. Only the newest maxCount values are shown, with the oldest shown value in the
 * leftmost slot. Nothing is drawn until setPoints supplies a list.
 */
package com.zenderex.avengers.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zenderex.avengers.helper.FormatHelper;
import com.zenderex.walkr.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 数学分析数据中的直方图（柱形图）
 *
 */

public class MathHistView extends View {
    // relative data
    private List<Integer> values, scaledValues = new ArrayList<>();
    private int maxCount;

    /**
     * Pixel height of one value step, set by computeBars and used to space the gridlines.
     */
    private float gridStep;
    // internal use
    private Paint textPaint, barPaint, gridPaint, axisPaint;
    private int barWidth, leftPadding, bottomPadding, labelOffset;
    private float barSpacing;
    /**
     * Step chosen by roundUpToStep; it is also the value difference between gridlines.
     */
    private int stepSize;
    /**
     * setPoints clears scaled and setMaxCount clears layoutDone; each lets its compute step run
     * again once.
     */
    private boolean scaled, layoutDone;
    /**
     * Passed with each bar index to FormatHelper to build that bar's label.
     */
    private long startOffset;

    private int histColor;

    public MathHistView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Picks the step from x (25 up to 100, 50 up to 200, 100 above) and rounds x up to a whole
     * number of steps: 130 gives step 50 and returns 150; 0 returns 0.
     */
    private int roundUpToStep(int x) {
        // 最粗略的步长
        stepSize = x <= 100 ? 25 : 50;

        if (x > 200) {
            stepSize = 100;
        }

        int numSteps = x / stepSize;
        if (x % stepSize != 0) {
            numSteps++;
        }

        return numSteps * stepSize;
    }

    /**
     * 调整视图尺寸，若原始数据改变更新数据
     */
    private void computeBars() {
        // 若数据已求出，直接返回
        if (scaled) { return; }

        // 求最大值
        int maxValue = 0;
        for (int i : values) {
            if (i > maxValue) { maxValue = i; }
        }
        maxValue = roundUpToStep(maxValue);
        // 全部为 0 时至少保留一个步长，避免除以 0
        if (maxValue == 0) { maxValue = stepSize; }
        // Integer arithmetic: with step 50, height 300 and max 150, each step is 50 * 300 / 150 =
        // 100 pixels.
        gridStep = stepSize * getHistHeight() / maxValue;

        scaled = true;
        // 根据原始大小和当前视图尺寸计算数据点最终位置
        float ySlope = getHistHeight() / (float) maxValue;
        scaledValues.clear();
        // 创建视图位置坐标
        for (int i = 0; i < values.size(); i++) {
            // Bar tops are measured down from the top: with height 300 and max 150, the value 75
            // gives 300 - 2 * 75 = 150.
            scaledValues.add((int) (getHistHeight() - ySlope * values.get(i)));
        }
    }

    /** 绘制条形 */
    private void drawBars(Canvas canvas) {
        if (scaledValues.isEmpty()) { return; }

        RectF oval = new RectF();
        int start = 0;
        if (scaledValues.size() > maxCount) {
            start = scaledValues.size() - maxCount;
        }

        canvas.save();
        // Bars extend 9 pixels below the axis; the clip hides that part and keeps it out of the
        // label strip, so only the top corners look rounded.
        canvas.clipRect(0, 0, getWidth(), getHistHeight());

        // 从最右侧开始绘制
        for (int i = scaledValues.size() - 1; i >= start; --i) {
            // Centres each bar in its slot: leftPadding 40, spacing 30 and width 20 put slot 2 at
            // 40 + 5 + 60 = 105.
            int offset = (int) (leftPadding + (barSpacing - barWidth) / 2 + (i - start) * barSpacing);
            oval.set(offset, scaledValues.get(i), offset + barWidth, getHistHeight() + 9);
            canvas.drawRoundRect(oval, 9, 9, barPaint);
        }
        canvas.restore();
    }

    /** 调整视图布局 */
    private void computeLayout() {
        if (getHistWidth() > 0 && !layoutDone) {
            layoutDone = true;
            // 计算所需条形间隔
            barSpacing = getHistWidth() / (float) maxCount;
            // 如果所需总间隔 <= 条形宽度，调整条形宽度
            if (barSpacing <= barWidth) {
                // When the current width does not fit a slot, bars take 80% of it, leaving a gap.
                barWidth = (int) (barSpacing * 0.8);
            }
        }
    }

    private void drawLabels(Canvas canvas) {
        int start = 0;
        if (scaledValues.size() > maxCount) {
            start = scaledValues.size() - maxCount;
        }

        // 绘制时间点文本（底部文字）
        for (int i = scaledValues.size() - 1; i >= start; i--) {
            // Labels use the same slots as the bars, centred by measured text width, with the
            // baseline at the bottom of the view.
            String label = String.valueOf(FormatHelper.dayOfMonthAfter(startOffset, i));

            int popupLeft = (int) (leftPadding + (barSpacing - DensityUtil.getTextWidth(label, textPaint)) / 2 + (i - start) * barSpacing);
            canvas.drawText(label, popupLeft, getHeight(), textPaint);
        }

        // One gridline per step from the top down, with labels counting down: height 300, gridStep
        // 100 and step 50 give lines labelled 150, 100 and 50.
        int gridNum = (int) (getHistHeight() / gridStep);

        // 绘制视图内网格
        for (int i = 0; i < gridNum; i++) {
            canvas.drawLine(leftPadding, gridStep * i + 1, getWidth(), gridStep * i + 1, gridPaint);
            canvas.drawText(FormatHelper.formatValue(stepSize * (gridNum - i)), 0, gridStep * i + labelOffset, textPaint);
        }
    }

    private void drawAxis(Canvas canvas) {
        canvas.drawLine(leftPadding, getHistHeight(), getWidth(), getHistHeight(), axisPaint);
    }

    private int getHistHeight() {
        return getHeight() - bottomPadding;
    }

    private int getHistWidth() {
        return getWidth() - leftPadding;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn before setPoints has given the data.
        if (values == null) return;
        computeLayout();
        computeBars();
        drawLabels(canvas);
        drawAxis(canvas);
        drawBars(canvas);
    }

    public void setHistColor(int colorRes) {
        histColor = colorRes;
        barPaint.setColor(histColor);
        barPaint.setAlpha(200);
        gridPaint.setColor(histColor);
        gridPaint.setAlpha(150);
        axisPaint.setColor(histColor);
    }

    public void setMaxCount(int count) {
        maxCount = count;
        layoutDone = false;
        computeLayout();
    }

    public void setPoints(List<Integer> values) {
        this.values = values;
        scaled = false;
        invalidate();
    }

    public void setStartOffset(long startOffset) {
        this.startOffset = startOffset;
    }
}
