/*
 * An abstract activity that shows a subclass layout as a sheet sliding up from the bottom over a
 * fading background, then slides it down before finishing. onCreate inflates the layout hidden,
 * wraps it in a SwipeContainer, calls initViews and then animateIn. Tapping the background,
 * pressing back, or dragging the content down past a threshold all lead to dismissWithOffset,
 * which calls finish when its animation ends. The status bar follows the theme color and is
 * refreshed through a ThemeManager listener that is added in onCreate and removed in onDestroy.
 */
package com.zenderex.walkr.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.zenderex.res.R;
import com.zenderex.walkr.util.DensityUtil;
import com.zenderex.walkr.util.StatusBarHelper;
import com.zenderex.walkr.util.StatusBarUtils;
import com.zenderex.walkr.theme.ThemeManager;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;

public abstract class BottomDialog extends FragmentActivity implements
        ThemeManager.ThemeListener{

    /**
     * Held true for the whole enter or exit animation, so neither animateIn nor dismissWithOffset
     * starts while the other runs; a back press during the entry slide is ignored.
     */
    protected boolean isAnimating = false;

    protected View dialogRoot;
    protected View backgroundView;
    protected  View contentView;
    protected SwipeContainer dialogContainer;

    /**
     * The layout must contain views with ids bottom_dialog_background and bottom_dialog_content,
     * because onCreate sets listeners on both without null checks.
     */
    protected abstract int getLayoutRes();

    protected int getThemeColor(){
        return ThemeManager.getInstance().getFlagPrimaryColor();
    }

    /**
     * Read by updateStatusBar: true gives a light translucent status bar, except in night mode.
     */
    protected abstract boolean isTransparentStatusBar();

    /**
     * Called after the views are attached to the container and before the entry animation starts.
     */
    protected abstract void initViews();

    public void dismiss(){
        dismissWithOffset(0);
    }

    /**
     * The color is set in both branches; dark icons and translucency apply only when the subclass
     * asks for transparency and the theme is not night.
     */
    protected void updateStatusBar(){
        StatusBarUtils.prepare(this);
        StatusBarHelper.setColor(this,getThemeColor());
        if(!isTransparentStatusBar() || ThemeManager.getInstance().isNight()){
            StatusBarUtils.clearLightStatusBar(this);
            StatusBarHelper.applyStandard(this);
        }else{
            StatusBarUtils.trySetLightStatusBar(this);
            StatusBarHelper.setTranslucent(this);
        }
    }

    @Override
    public void onBackPressed() {
        // 按返回键时，让对话框下落并finish
        dismissWithOffset(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 监听夜间模式变化
        ThemeManager.getInstance().addListener(this);
        updateStatusBar();
        dialogRoot = DensityUtil.inflateLayout(this, getLayoutRes());
        // Stays hidden until animateIn's first frame with a measured height, so the sheet never
        // flashes at its resting place before sliding.
        dialogRoot.setVisibility(View.INVISIBLE);

        backgroundView = dialogRoot.findViewById(R.id.bottom_dialog_background);
        backgroundView.setOnClickListener(clickListener);
        contentView = dialogRoot.findViewById(R.id.bottom_dialog_content);
        // Setting a listener makes the content clickable, so it consumes its own taps; the
        // listener then ignores them because it acts only on the background id.
        contentView.setOnClickListener(clickListener);
        dialogContainer = new SwipeContainer(this);
        dialogContainer.addView(dialogRoot);
        setContentView(dialogContainer);
        initViews();
        animateIn();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ThemeManager.getInstance().removeListener(this);
    }

    @Override
    public void onNightChanged(boolean isNight) {
        updateStatusBar();
    }

    @Override
    public void onNameChanged(String name) {

    }

    /**
     * Wraps the dialog root and turns a downward drag on the content into a translation of
     * contentView, then either dismisses or springs back; its own isAnimating guards only
     * restorePosition.
     */
    private class SwipeContainer extends FrameLayout{

        private float touchSlop;

        private int dismissThreshold;

        /**
         * Copy of the last down event; drag distances are measured from its raw Y, which is
         * screen-based and so stays steady while contentView moves under the finger.
         */
        private MotionEvent downEvent;
        private boolean isAnimating;

        public SwipeContainer(Context context) {
            this(context, null);
        }

        public SwipeContainer(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public SwipeContainer(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            dismissThreshold = DensityUtil.dpToPx(120, getContext());
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // While the content can still scroll toward its top, the gesture belongs to the
            // content and scrolls it instead of dragging the sheet.
            if(ViewCompat.canScrollVertically(contentView, -1)){
                return false;
            }
            // Down is only recorded, never intercepted, so children still get taps; a move is
            // intercepted once it goes more than touchSlop downward, and upward moves never are.
            switch(ev.getAction()){
                case MotionEvent.ACTION_DOWN:
                    downEvent = MotionEvent.obtain(ev);
                    return false;
                case MotionEvent.ACTION_MOVE:
                    if(downEvent != null){
                        float yDiff = ev.getRawY() - downEvent.getRawY();
                        if(yDiff > touchSlop){
                            return true;
                        }
                    }
                    break;
            }
            return false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if(isAnimating){
                return false;
            }
            switch(event.getAction()){
                case MotionEvent.ACTION_MOVE:
                    // The offset is clamped to 0..height: with content 600px tall, a finger 700px
                    // below the down point gives 600, and one above it gives 0.
                    int height = contentView.getHeight();
                    float offset = event.getRawY() - downEvent.getRawY();
                    if(offset < 0){
                        offset = 0;
                    }else if(offset > height){
                        offset = height;
                    }
                    setContentOffset(offset);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // With a 120dp threshold at density 3 (360px), releasing 400px below the down
                    // point calls dismissWithOffset(400); releasing at 200px springs back.
                    if(event.getRawY() - downEvent.getRawY() > dismissThreshold){
                        dismissWithOffset((int) (event.getRawY() - downEvent.getRawY()));
                    }else{
                        restorePosition();
                    }
                    break;
            }
            return true;
        }

        private void restorePosition(){
            if(isAnimating){
                return;
            }
            // The translation is scaled by one minus the animated fraction, so a start offset of
            // 200 becomes 100 halfway and 0 at the end.
            final float startOffset = ViewCompat.getTranslationY(contentView);
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(300);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float alpha = (float) animation.getAnimatedValue();
                    setContentOffset(startOffset * (1f - alpha));
                }
            });
            animator.addListener(new AnimatorListenerAdapter(){
                @Override
                public void onAnimationEnd(Animator animation) {
                    isAnimating = false;
                }
            });
            animator.start();
            isAnimating = true;
        }

        private void setContentOffset(float offset){
            ViewCompat.setTranslationY(contentView, offset);
        }
    }

    /**
     * The value runs from 1 to 0, giving translation finalOffset + (height - finalOffset) * (1 -
     * value): with height 600 and offset 200 it goes 200, 400 halfway, then 600, while the
     * background fades with the same value.
     */
    private void dismissWithOffset(final int finalOffset){
        // 如果正在动画，就不做响应
        if(isAnimating){
            return;
        }
        isAnimating = true;
        // 对话框向下滑出并finish
        ValueAnimator animator = ValueAnimator.ofFloat(1f, 0);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(400);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                // 如果头被拽下去了，就要从那个点的位置出发
                float offset = finalOffset + (contentView.getHeight() - finalOffset) * (1f - alpha);
                ViewCompat.setTranslationY(contentView, offset);
                ViewCompat.setAlpha(backgroundView, alpha);
            }
        });
        animator.addListener(new AnimatorListenerAdapter(){
            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimating = false;
                // Finishing only at the end keeps the activity on screen until the sheet has slid
                // out.
                finish();
            }
        });
        animator.start();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.bottom_dialog_background){
                dismiss();
            }
        }
    };

    private void animateIn(){
        if(isAnimating){
            return;
        }
        isAnimating = true;
        // 对话框向上滑出
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1f);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(400);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Before the first layout pass the height is 0, so those frames are skipped and
                // the root stays invisible; the first measured frame reveals it.
                if(contentView.getHeight() == 0){
                    return;
                }
                float alpha = (float) animation.getAnimatedValue();
                ViewCompat.setTranslationY(contentView, contentView.getHeight() *
                        (1f - alpha));
                ViewCompat.setAlpha(backgroundView, alpha);
                if (dialogRoot.getVisibility() != View.VISIBLE) {
                    dialogRoot.setVisibility(View.VISIBLE);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter(){
            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimating = false;
            }
        });
        animator.start();
    }
}
