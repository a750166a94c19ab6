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
import com.nineoldandroids.a.a;
import com.nineoldandroids.a.b;
import com.nineoldandroids.a.c;
import com.nineoldandroids.a.j;
import com.nineoldandroids.a.n;

public class GameBoostActivity extends FragmentActivity {

    private boolean animationStarted = false;
    private c animatorSet = new c();
    private String targetPackage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_game_anim);
        applyStatusBarTheme();
    }

    protected void applyStatusBarTheme() {
        int statusBarColor;
        if (ThemeManager.getInstance().isNight()) {
            StatusBarHelper.applyNightMode(this);
            StatusBarHelper.setColor(this, ThemeManager.getInstance().getFlagPrimaryColor());
            StatusBarUtils.clearLightStatusBar(this);
            statusBarColor = ThemeManager.getInstance().getFlagPrimaryColor();
        } else {
            StatusBarHelper.applyDayMode(this);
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
        final int fromXDelta = extras.getInt("icon_x_pos") - pos[0];
        final int fromYDelta = extras.getInt("icon_y_pos") - pos[1];
        targetPackage = extras.getString("package_name");
        final PackageManager pm = getPackageManager();
        try {
            icon.setImageDrawable(pm.getApplicationInfo(targetPackage, PackageManager.GET_META_DATA).loadIcon(pm));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        j translateX = j.a(icon, "translationX", fromXDelta, 0);
        translateX.a(new AccelerateDecelerateInterpolator());
        translateX.b(600);
        j translateY = j.a(icon, "translationY", fromYDelta, 0);
        translateY.a(new AccelerateDecelerateInterpolator());
        translateY.b(600);
        j scaleX = j.a(icon, "scaleX", 1, 2);
        scaleX.a(new AccelerateDecelerateInterpolator());
        scaleX.b(600);
        j scaleY = j.a(icon, "scaleY", 1, 2);
        scaleY.a(new AccelerateDecelerateInterpolator());
        scaleY.b(600);
        animatorSet.a(translateX, translateY, scaleX, scaleY);
        animatorSet.a(animatorListener);
        animatorSet.a();
    }

    @Override
    protected void onPause() {
        super.onPause();
        animatorSet.f();

        if (animatorSet.c()) {
            animatorSet.b();
        }
    }

    @Override
    public void onBackPressed() {
        // Disable.
    }

    private b animatorListener = new b() {
        @Override
        public void a(a animation) {
            findViewById(R.id.progress_container).setVisibility(View.VISIBLE);
            final MovingDotView progressView = findViewById(R.id.movingView);
            progressView.setVisibility(View.VISIBLE);
            progressView.startAnimation();
            final n scaleAnim = n.b(0, 1);
            scaleAnim.c(4000);
            scaleAnim.a(new DecelerateInterpolator());
            scaleAnim.a(new b() {
                @Override
                public void a(a animation) {
                    try {
                        progressView.stopAnimation();
                        Intent intent = getPackageManager().getLaunchIntentForPackage(targetPackage);
                        startActivity(intent);
                        finish();
                    } catch (Exception ignored) {
                    }
                }
            });
            final TextView text = findViewById(R.id.progress_value);
            scaleAnim.a(new n.b() {
                @Override
                public void a(n animation) {
                    final float fraction = (Float) animation.l();
                    text.setText(String.valueOf((int) (fraction * 100)));
                }
            });
            scaleAnim.a();
        }
    };
}
