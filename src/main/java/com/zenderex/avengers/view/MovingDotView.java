/*
 * Animates theme-coloured dots that appear just outside one of the four edges, slide toward the
 * centre while growing more opaque, and then respawn at an edge. A Handler message repeats every
 * 10 ms to request redraws. onDraw both paints each dot and moves it one step, so the speed is
 * measured per frame. onMeasure copies the area size and radius limits into static fields of Dot,
 * which reset reads; these statics are shared by every instance of this view. Dots are created in
 * onSizeChanged, after onMeasure has set those values.
 */
package com.zenderex.avengers.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.zenderex.library.R;
import com.zenderex.walkr.theme.ThemeManager;
import com.zenderex.walkr.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MovingDotView extends ViewGroup implements ThemeManager.ThemeListener {

    private List<Dot> dots;
    private Dot centerDot;
    private Paint paint;

    // user defined attributes
    private int dotCount;
    private int dotColor;
    private int centerRadius;
    private int maxRadius;
    private int minRadius;

    /**
     * Message 1000 sends itself again 10 ms after each time it is handled. Once started, the loop
     * calls postInvalidate about a hundred times a second until its pending message is removed.
     */
    @SuppressLint({"HandlerLeak", "CI_HandlerLeak"})
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1000) {
                postInvalidate();
                sendEmptyMessageDelayed(1000, 10);
            }
        }

    };

    public MovingDotView(Context context) {
        this(context, null);
    }

    public MovingDotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ThemeManager.getInstance().addListener(this);
        setWillNotDraw(true);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MovingDotView);
        dotCount = a.getInteger(R.styleable.MovingDotView_md_dot_count, 10);
        centerRadius = (int) a.getDimension(R.styleable.MovingDotView_md_center_dot_radius, 0);
        dotColor = a.getColor(R.styleable.MovingDotView_md_dot_color,
                ThemeManager.getInstance().getNamePrimaryColor());
        maxRadius = (int) a.getDimension(R.styleable.MovingDotView_md_dot_max_radius,
                DensityUtil.dpToPx(15.0F, getContext()));
        minRadius = (int) a.getDimension(R.styleable.MovingDotView_md_dot_min_radius,
                DensityUtil.dpToPx(8.0F, getContext()));
        a.recycle();

        dots = new ArrayList<Dot>();
        centerDot = new Dot(0, 0, 0);

        paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(dotColor);

        setBackgroundColor(Color.TRANSPARENT);
    }

    public void startAnimation() {
        // Removing any pending message first keeps at most one repeating chain, so calling
        // startAnimation twice does not double the frame rate.
        handler.removeMessages(1000);
        handler.sendEmptyMessage(1000);
    }

    @Override
    public void onNameChanged(String colorName) {
        dotColor = ThemeManager.getInstance().getNamePrimaryColor();
        paint.setColor(dotColor);
        invalidate();
    }

    public void stopAnimation() {
        handler.removeMessages(1000);
    }

    @Override
    public void onNightChanged(boolean isNight) {

    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Everything drawn below uses coordinates relative to the view centre, which is also the
        // frame the dot positions are stored in.
        canvas.translate(getWidth() >> 1, getHeight() >> 1);

        // Unary minus binds before the shift. For width 400 and height 800 this gives (-200,
        // -400), the top-left corner, so maxDistance is the centre-to-corner distance, about
        // 447.2.
        centerDot.x = -getWidth() >> 1;
        centerDot.y = -getHeight() >> 1;
        double maxDistance = centerDot.getDistance();

        for (int i = 0; i < dots.size(); i++) {
            Dot dot = dots.get(i);
            // Places the distance on a 0..1 scale between the centre radius and the corner. With
            // centerRadius 100 and maxDistance 447.2, a dot at distance 273.6 gives 0.5.
            float alpha = (float) ((dot.getDistance() - centerRadius) / (maxDistance - centerRadius));
            if (alpha > 1) {
                alpha = 1f;
            }
            if (alpha < 0) {
                alpha = 0f;
            }
            // Maps 0..1 to 275..75, so nearer dots are more opaque. A value of 0.5 gives 175, and
            // results above 255 near the centre are clamped.
            int imgAlpha = (int) ((1 - alpha) * 200 + 75);
            if (imgAlpha > 255) {
                imgAlpha = 255;
            }
            paint.setAlpha(imgAlpha);
            canvas.drawCircle(dot.getX(), dot.getY(), dot.getRadius(), paint);
            // Because the move happens after drawing, each frame shows the position computed on
            // the previous frame.
            dot.moveOrRespawn();
        }
        canvas.restore();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The view takes whatever sizes the specs carry, whatever their mode.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);

        Dot.areaWidth = width;
        Dot.areaHeight = height;
        // Each move shifts a dot 20 pixels toward the centre per frame.
        Dot.speed = 20;
        Dot.maxDotRadius = maxRadius;
        Dot.minDotRadius = minRadius;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A centre radius left at zero defaults to a quarter of the width, for example 100 for
        // width 400.
        if (centerRadius == 0) {
            centerRadius = w / 4;
        }

        // Dots are created only once the size is known, because reset() places them from the
        // static area size set in onMeasure. A later size change finds them made.
        for (int i = dots.size(); i < dotCount; i++) {
            dots.add(new Dot());
        }
    }

    /**
     * Holds a position in centre-relative coordinates plus its own radius. The static fields
     * describe the shared area and must be set before the no-argument constructor runs, because
     * that constructor calls reset.
     */
    private static class Dot {

        public static int areaWidth;
        public static int areaHeight;
        public static int speed;
        public static int maxDotRadius;
        public static int minDotRadius;

        private float x;
        private float y;
        private float radius;

        public Random random;

        public Dot() {
            reset();
        }

        /**
         * Used here only for the reference corner point. It skips reset, so random stays null
         * until reset is called.
         */
        public Dot(float x, float y, float radius) {
            this.x = x;
            this.y = y;
            this.radius = radius;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public float getRadius() {
            return radius;
        }

        public double getDistance() {
            return Math.sqrt(x * x + y * y);
        }

        public void moveOrRespawn() {
            // Respawns once the dot's far edge is within a quarter of the width from the centre,
            // for example inside 100 pixels for width 400. This threshold uses areaWidth, not
            // centerRadius.
            if (getDistance() + getRadius() < areaWidth / 4) {
                reset();
            } else {
                move();
            }
        }

        /**
         * Steps speed pixels along the line to the origin by subtracting the unit vector times
         * speed. A dot at (300, 400), at distance 500, moves to (288, 384).
         */
        public void move() {
            double distance = getDistance();
            x -= (float) (x * speed / distance);
            y -= (float) (y * speed / distance);
        }

        public void reset() {
            if (random == null) {
                random = new Random();
            }

            // The radius is uniform between min and max and truncated to whole pixels.
            radius = (int) (random.nextFloat() * (maxDotRadius - minDotRadius) + minDotRadius);
            // flag picks the edge: 0-89 top, 90-179 right, 180-269 bottom, 270-359 left.
            // Subtracting the sector midpoint leaves an angle from -45 to 44 degrees. Its tangent,
            // at most 1 in size, scales half the edge length to give the position along that edge.
            int flag = random.nextInt(360);
            if (flag >= 90) {
                if (flag < 180) {
                    // Puts the dot past the right edge by its radius plus up to 49 random pixels,
                    // so it enters from off screen. For example, flag 100 becomes -35, a = tan 35°
                    // ≈ 0.70, and with height 800, y = 280.
                    x = (areaWidth / 2 + radius + random.nextInt(50));
                    flag -= 135;
                    double a = 0;
                    if (flag < 0) {
                        a = -Math.tan(flag * Math.PI / 180);
                    } else {
                        a = Math.tan(flag * Math.PI / 180);
                    }
                    y = (int) (a * areaHeight / 2);
                } else if (flag >= 270) {
                    x = -(areaWidth / 2 + radius + random.nextInt(50));
                    flag -= 315;
                    double a = 0;
                    if (flag > 0) {
                        a = -Math.tan(flag * Math.PI / 180);
                    } else {
                        a = Math.tan(flag * Math.PI / 180);
                    }

                    y = (int) (a * areaHeight / 2);
                } else {
                    y = (areaHeight / 2 + radius + random.nextInt(50));
                    flag -= 225;
                    double a = 0;
                    if (flag < 0) {
                        a = Math.tan(flag * Math.PI / 180);
                    } else {
                        a = -Math.tan(flag * Math.PI / 180);
                    }
                    x = (int) (a * areaWidth / 2);
                }
            } else {
                // The top edge uses negative y because y grows downward on the canvas.
                y = -(areaHeight / 2 + radius + random.nextInt(50));
                flag -= 45;
                double a = 0;
                if (flag < 0) {
                    a = -Math.tan((flag * Math.PI) / 180);
                } else {
                    a = Math.tan((flag * Math.PI) / 180);
                }
                x = (int) (a * areaWidth / 2);
            }
        }
    }
}
