/*
 * Plays a launch transition for another app and then opens it. The starting intent carries the
 * package name and the window position of the tapped icon. Once the window gains focus, the app's
 * icon glides from that position to its layout position while doubling in size. A four-second 0 to
 * 100 counter then runs, and the package's launch intent is started. onPause strips and cancels
 * the first animation, and back presses are ignored.
 */
package com.zenderex.avengers.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenderex.resources.R;
import com.zenderex.avengers.view.MovingDotView;
import com.zenderex.walkr.util.StatusBarHelper;
import com.zenderex.walkr.util.StatusBarUtils;
import com.zenderex.walkr.theme.ThemeManager;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

public class GameBoostActivity extends FragmentActivity {

    /**
     * Guards startIconAnimation, since onWindowFocusChanged fires again every time the window
     * regains focus.
     */
    private boolean animationStarted = false;
    private AnimatorSet animatorSet = new AnimatorSet();
    private String targetPackage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_game_anim);
        applyStatusBarTheme();
    }

    /**
     * Night mode clears the light status bar flag and uses the flag primary color. Day mode tries
     * a light status bar and falls back to the name primary color only when that attempt fails.
     */
    protected void applyStatusBarTheme() {
        int statusBarColor;
        if (ThemeManager.getInstance().isNight()) {
            StatusBarHelper.applyStandard(this);
            StatusBarHelper.setColor(this, ThemeManager.getInstance().getFlagPrimaryColor());
            StatusBarUtils.clearLightStatusBar(this);
            statusBarColor = ThemeManager.getInstance().getFlagPrimaryColor();
        } else {
            StatusBarHelper.applyStandard(this);
            StatusBarHelper.setColor(this, ThemeManager.getInstance().getFlagPrimaryColor());

            if (!StatusBarUtils.trySetLightStatusBar(this)) {
                statusBarColor = ThemeManager.getInstance().getNamePrimaryColor();
            } else {
                statusBarColor = ThemeManager.getInstance().getFlagPrimaryColor();
            }
        }
        StatusBarUtils.setStatusBarColor(this, statusBarColor);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Starting here rather than in onCreate means the icon has been laid out, so
        // getLocationInWindow returns its real position.
        if (hasFocus) {
            startIconAnimation();
        }
    }

    private void startIconAnimation() {
        if (animationStarted) return;
        animationStarted = true;

        final ImageView icon = findViewById(R.id.game_icon);
        final Bundle extras = getIntent().getExtras();
        final int[] pos = {0, 0};
        icon.getLocationInWindow(pos);
        // Offset from the layout position to the passed position. For example, icon_x_pos 100 with
        // the icon laid out at x 400 gives -300, and animating translation from -300 to 0 makes
        // the icon appear to start where it was tapped.
        final int fromXDelta = extras.getInt("icon_x_pos") - pos[0];
        final int fromYDelta = extras.getInt("icon_y_pos") - pos[1];
        targetPackage = extras.getString("package_name");
        final PackageManager pm = getPackageManager();
        // If the package is not found, the layout's own image stays and the animation still runs.
        try {
            icon.setImageDrawable(pm.getApplicationInfo(targetPackage, PackageManager.GET_META_DATA).loadIcon(pm));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        ObjectAnimator translateX = ObjectAnimator.ofFloat(icon, "translationX", fromXDelta, 0);
        translateX.setInterpolator(new AccelerateDecelerateInterpolator());
        translateX.setDuration(600);
        ObjectAnimator translateY = ObjectAnimator.ofFloat(icon, "translationY", fromYDelta, 0);
        translateY.setInterpolator(new AccelerateDecelerateInterpolator());
        translateY.setDuration(600);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(icon, "scaleX", 1, 2);
        scaleX.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleX.setDuration(600);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(icon, "scaleY", 1, 2);
        scaleY.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleY.setDuration(600);
        // All four share 600 ms, so the icon arrives and reaches double size at the same moment.
        animatorSet.playTogether(translateX, translateY, scaleX, scaleY);
        animatorSet.addListener(animatorListener);
        animatorSet.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Listeners are removed before cancel so that cancelling cannot reach onAnimationEnd and
        // start the progress phase and the app launch.
        animatorSet.removeAllListeners();

        if (animatorSet.isRunning()) {
            animatorSet.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // Disable.
    }

    /**
     * Second phase: reveals the progress container and dot view, then a 4000 ms decelerating 0 to
     * 1 animator drives the percent text.
     */
    private AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            findViewById(R.id.progress_container).setVisibility(View.VISIBLE);
            final MovingDotView progressView = findViewById(R.id.movingView);
            progressView.setVisibility(View.VISIBLE);
            progressView.startAnimation();
            final ValueAnimator scaleAnim = ValueAnimator.ofFloat(0, 1);
            scaleAnim.setDuration(4000);
            scaleAnim.setInterpolator(new DecelerateInterpolator());
            scaleAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    try {
                        progressView.stopAnimation();
                        // If there is no launch intent or startActivity throws, the catch still
                        // finishes the activity.
                        Intent intent = getPackageManager().getLaunchIntentForPackage(targetPackage);
                        startActivity(intent);
                        finish();
                    } catch (Exception ignored) {
                        finish();
                    }
                }
            });
            final TextView text = findViewById(R.id.progress_value);
            scaleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    final float fraction = (Float) animation.getAnimatedValue();
                    // Shows the fraction times 100, truncated: 0.457 shows 45, and the final value
                    // 1 shows 100.
                    text.setText(String.valueOf((int) (fraction * 100)));
                }
            });
            scaleAnim.start();
        }
    };
}
