/*
 * Plots a scrolling line chart of float samples inside a box: a grid, the newest maxX points as a
 * right-aligned line with a translucent fill under it, and three axis lines. Raw values in points
 * are mapped to pixel y values in scaledPoints, with minValue at the bottom edge and maxValue at
 * the top. pointsScaled records whether that mapping matches the current data, range and height,
 * and onDraw redoes the mapping when it does not. addPoint appends to both lists at once, while
 * setPoints and the range setters only clear the flag. All colours follow the theme's primary
 * colour.
 */
package com.zenderex.avengers.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.zenderex.res.R;
import com.zenderex.walkr.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 数学分析数据中的曲线 view
 *
 */

public class MathCurveView extends View implements ThemeManager.ThemeListener {
    // relative data
    private List<Float> points, scaledPoints;
    /**
     * Bounds mapped to the bottom and top edges of the view; XML defaults are 0 and 100.
     */
    private long maxValue, minValue;
    /**
     * Number of sample slots across the width; defaults to 100 and grows in setPoints to fit a
     * longer list.
     */
    private int maxX;
    /**
     * Horizontal pixel distance between slots, recomputed on each draw from the width and maxX.
     */
    private float xStep;

    // internal use
    private Paint curvePaint, fillPaint, gridPaint;
    private boolean pointsScaled = false;

    public MathCurveView(Context context) {
        this(context, null);
    }

    public MathCurveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MathCurveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ThemeManager.getInstance().addListener(this);
        scaledPoints = new ArrayList<>();
        points = new ArrayList<>();
        readAttributes(context, attrs);
        initPaints();
    }

    private void initPaints() {
        int color = ThemeManager.getInstance().getNamePrimaryColor();

        // 设置曲线属性
        curvePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        curvePaint.setColor(color);
        curvePaint.setStrokeWidth(3f);
        curvePaint.setStrokeCap(Paint.Cap.ROUND);

        // 设置线下填充属性
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(color);
        fillPaint.setAlpha(200);

        // 设置网格属性
        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setColor(color);
        gridPaint.setStrokeWidth(1f);
    }

    /**
     * 读取属性设置相关变量
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MathCurveView);
        maxValue = ta.getInteger(R.styleable.MathCurveView_max_value, 100);
        minValue = ta.getInteger(R.styleable.MathCurveView_min_value, 0);
        maxX = ta.getInteger(R.styleable.MathCurveView_max_x, 100);
        ta.recycle();
    }

    /**
     * 绘制曲线及下方填充
     */
    private void drawCurve(Canvas canvas) {
        if (scaledPoints.isEmpty()) {
            return;
        }

        // 创建曲线路径，用于下方填充
        Path path = new Path();
        // The fill path starts at the right edge at the newest point's height, then follows the
        // curve leftward.
        path.moveTo(getWidth(), scaledPoints.get(scaledPoints.size() - 1));

        // 右侧开始绘制
        int i, firstShown = 0;
        // Only the newest maxX points are shown; older ones are skipped.
        if (scaledPoints.size() > maxX) {
            firstShown = scaledPoints.size() - maxX;
        }

        // 绘制曲线
        for (i = scaledPoints.size() - 1; i > firstShown; i--) {
            // 绘制曲线
            int slot = maxX - 1 - (scaledPoints.size() - 1 - i);
            canvas.drawLine(xStep * slot, scaledPoints.get(i),
                    xStep * (slot - 1), scaledPoints.get(i - 1), curvePaint);
            // 绘制填充路径
            path.lineTo(xStep * (slot - 1), scaledPoints.get(i - 1));
        }

        // 填充透明背景
        i = maxX - (scaledPoints.size() - firstShown);
        // The previous line sets i to the slot of the oldest shown point; with maxX 5 and 3 points
        // that is 2, so the fill drops to the bottom at that x and closes along the bottom edge.
        path.lineTo(xStep * i, getHeight());
        path.lineTo(getWidth(), getHeight());
        path.lineTo(getWidth(), scaledPoints.get(scaledPoints.size() - 1));
        canvas.drawPath(path, fillPaint);
    }

    /**
     * 如果原始数据改变或尺寸改变，需要重新缩放视图坐标
     */
    private void scalePoints() {
        // pointsScaled is true while scaledPoints matches points. setPoints clears it so the
        // next draw rescales.
        pointsScaled = true;

        // Pixels per data unit: height 200 with range 0 to 100 gives 2, so the value 25 maps to y
        // = 200 - 25 * 2 = 150.
        float ySlope = getHeight() / (float) (maxValue - minValue);

        scaledPoints.clear();
        for (int i = 0; i < points.size(); i++) {
            // index从左至右递增
            // 因canvas坐标系不同现象，从下至上递减
            // 要让其根据数据在canvas中下上颠倒，y = getHeight()- (数据 - minValue) * ySlope,
            scaledPoints.add(getHeight() - (points.get(i) - minValue) * ySlope);
        }
    }

    /**
     * 绘制数学分析x、y坐标
     */
    private void drawAxes(Canvas canvas) {
        canvas.drawLine(0, 0, 0, getHeight(), curvePaint);
        canvas.drawLine(getWidth(), getHeight(), 0, getHeight(), curvePaint);
        canvas.drawLine(0, 0, getWidth(), 0, curvePaint);
    }

    /**
     * 绘制网格
     */
    private void drawGrid(Canvas canvas) {
        int i;
        // 设置网格数量
        float gridStep = getHeight() / 10f;
        // Vertical lines use the same spacing as the ten horizontal bands, so the cells are
        // square; the count covers the full width.
        int xGridCount = (int) (1 + getWidth() / gridStep);
        int yGridCount = 10;
        // 绘制y侧网格
        for (i = 1; i < yGridCount; i++) {
            canvas.drawLine(0, gridStep * i, getWidth(), gridStep * i, gridPaint);
        }
        // 绘制x侧网格
        for (i = 1; i < xGridCount; i++) {
            canvas.drawLine(gridStep * i, 0, gridStep * i, getHeight(), gridPaint);
        }
    }

    /** 添加数据点 */
    public void addPoint(Float point) {
        // 添加至数据列表，视图列表
        points.add(point);
        // The new point is scaled directly with the current height and range, so appending leaves
        // pointsScaled set.
        float ySlope = getHeight() / (float) (maxValue - minValue);
        scaledPoints.add(getHeight() - (point - minValue) * ySlope);

        invalidate();
    }

    @Override
    public void onNameChanged(String curThemeName) {
        setCurveColor(ThemeManager.getInstance().getNamePrimaryColor());
    }

    @Override public void onNightChanged(boolean isNightMode) {}

    public long getMaxValue() {
        return maxValue;
    }

    public long getMinValue() {
        return minValue;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The points are scaled to the height, so a new size scales them again.
        pointsScaled = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // maxX - 1 gaps span the width, so the newest point lands on the right edge; each gap is
        // at least 1 pixel.
        xStep = Math.max(getWidth() / (float) (maxX - 1), 1f);
        if (!pointsScaled) { scalePoints(); }
        drawGrid(canvas);
        drawCurve(canvas);
        drawAxes(canvas);
    }

    /** 设置曲线颜色 */
    public void setCurveColor(int color) {
        curvePaint.setColor(color);
        fillPaint.setColor(color);
        // Alpha is set after setColor because setColor replaces the alpha.
        fillPaint.setAlpha(200);
        gridPaint.setColor(color);

        invalidate();
    }

    /** 设置最大值 */
    public void setMaxValue(long maxValue) {
        // Neither bound setter redraws; the next draw scales every point to the new range.
        this.maxValue = maxValue;
        pointsScaled = false;
    }

    /** 设置最大 x 数量 */
    public void setMaxX(int maxX) {
        // No redraw is requested here; onDraw recomputes xStep in any case.
        this.maxX = maxX;
        if (getWidth() > 0) {
            xStep = Math.max(getWidth() / (float) (maxX - 1), 1f);
        }
    }

    /** 设置最小值 */
    public void setMinValue(long minValue) {
        this.minValue = minValue;
        pointsScaled = false;
    }

    /** 设置数据点 */
    public void setPoints(List<Float> points) {
        // The list is kept by reference, so the caller's later changes show up at the next
        // rescale.
        this.points = points;
        pointsScaled = false;

        // maxX grows to fit the list so every point gets a slot; it never shrinks here.
        if (maxX < this.points.size()) {
            maxX = this.points.size();
        }

        invalidate();
    }
}
