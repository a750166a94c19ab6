/*
 * Small floating boost panel that kills background apps and reports the effect on memory. It shows
 * the current used-memory percentage, spins a background view and runs the cleanup off the main
 * thread. The panel sits beside the intent's source bounds when they exist and is centered
 * otherwise. Two seconds after the cleanup, updateRunnable stops the spin and shows the new
 * percentage and the drop. Two seconds later, finishRunnable fades the panel out over 800 ms and
 * finishes. Back presses are ignored.
 */
package com.zenderex.avengers.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenderex.resources.R;
import com.zenderex.avengers.BaseApplication;
import com.zenderex.avengers.manager.MemoryManager;
import com.zenderex.avengers.utils.AppManager;
import com.zenderex.walkr.util.DensityUtil;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

public class OneBoostActivity extends FragmentActivity {

    private int initialPercent;
    private View boostView;
    private TextView percentText;
    private TextView descriptionText;
    private Long freedMemory;
    private ObjectAnimator rotateAnimator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first: it calls setContentView, which the findViewById calls below depend on.
        setupWindowPosition();

        initialPercent = MemoryManager.getUsedPercent(this);
        percentText = findViewById(R.id.ram_percent);
        percentText.setText(String.valueOf(initialPercent) + "%");
        descriptionText = findViewById(R.id.description);
        descriptionText.setText(R.string.boost_ing);

        startRotation();
        AppManager.executeAsyncTask(cleanTask);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (rotateAnimator.isRunning()) {
            rotateAnimator.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // Disable.
    }

    private void setupWindowPosition() {
        final Intent intent = getIntent();
        // A missing intent, window manager, display or source bounds falls back to the centered
        // left layout.
        if (intent == null) {
            centerBoostView();
            return;
        }
        final WindowManager manager = getWindowManager();
        if (manager == null || manager.getDefaultDisplay() == null) {
            centerBoostView();
            return;
        }
        final Rect sourceBounds = intent.getSourceBounds();
        if (sourceBounds == null) {
            centerBoostView();
            return;
        }
        final int screenWidth = manager.getDefaultDisplay().getWidth();
        // Side is chosen from the source's left edge against half the screen width: width 1080
        // splits at 540, so bounds starting at x 300 use the left layout.
        final boolean isOnLeft = sourceBounds.left < screenWidth / 2;
        setContentView(isOnLeft ? R.layout.one_boost_left : R.layout.one_boost_right);
        boostView = findViewById(R.id.boost_container);

        final RelativeLayout.LayoutParams rootParams = (RelativeLayout.LayoutParams) boostView.getLayoutParams();
        rootParams.topMargin = sourceBounds.top;
        // On the left, the panel starts at the source's left edge. On the right, its left edge
        // sits 192dp left of the source's right edge; for example, right 1000px at density 3 gives
        // 1000 - 576 = 424.
        rootParams.leftMargin = isOnLeft
                ? sourceBounds.left
                : sourceBounds.right - DensityUtil.dpToPx(192f, this);
        boostView.setLayoutParams(rootParams);
    }

    private void centerBoostView() {
        setContentView(R.layout.one_boost_left);
        boostView = findViewById(R.id.boost_container);

        final RelativeLayout.LayoutParams rootParams = (RelativeLayout.LayoutParams) boostView.getLayoutParams();
        rootParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        boostView.setLayoutParams(rootParams);
    }

    private void startRotation() {
        final View rotateView = findViewById(R.id.boost_bg);
        // 64800 degrees over 60000 ms is 180 turns a minute, three per second, repeated until
        // cancelled.
        rotateAnimator = ObjectAnimator.ofFloat(rotateView, "rotation", 0, 64800);
        rotateAnimator.setDuration(60000);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.start();
    }

    @SuppressLint("StaticFieldLeak")
    private AsyncTask<Void, Void, Long> cleanTask = new AsyncTask<Void, Void, Long>() {
        @Override
        protected Long doInBackground(Void... params) {
            final Context context = BaseApplication.getInstance().getApplicationContext();
            final long before = MemoryManager.getAvailableMemory(context);
            // Available memory is read before and after the kill, and the difference is returned
            // as the freed amount.
            AppManager.killBackgroundApps(context);
            MemoryManager.setSimulating(true);

            return MemoryManager.getAvailableMemory(context) - before;
        }

        @Override
        protected void onPostExecute(Long freedMemorySize) {
            freedMemory = freedMemorySize;
            // Posted on boostView so the update runs on the main thread 2 s after cleanup
            // completes.
            boostView.postDelayed(updateRunnable, 2000);
        }
    };

    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            rotateAnimator.cancel();
            final int percent = MemoryManager.getUsedPercent(BaseApplication.getInstance());
            percentText.setText(String.valueOf(percent) + "%");
            // The drop is the difference of the two readings: 72% before and 58% after shows 14%
            // followed by the speed-up text.
            descriptionText.setText(String.valueOf(initialPercent - percent) + "% " + getString(R.string.ram_boost_speedup));
            boostView.postDelayed(finishRunnable, 2000);
        }
    };

    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(boostView, "alpha", 1f, 0f);
            alphaAnim.setDuration(800);
            alphaAnim.start();
            alphaAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    finish();
                }
            });
        }
    };
}
