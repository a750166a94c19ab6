/*
 * Owns one desktop floating widget that toggles on tap between a compact circle showing one
 * reading and a rectangle showing CPU temperature, battery temperature and RAM use. Every public
 * method only posts a message to a main-Looper handler, so all view work happens on the main
 * thread in FIFO order. The constructor queues view creation first, so updates, show and hide
 * requested later are processed only after the views exist. Which reading the circle shows comes
 * from a saved preference, with a default chosen by app package.
 */
package com.zenderex.avengers.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.zenderex.common.R;
import com.zenderex.avengers.BaseApplication;
import com.zenderex.avengers.helper.FormatHelper;
import com.zenderex.avengers.settings.PrefsManager;
import com.zenderex.avengers.view.FloatCircleView;
import com.zenderex.avengers.view.FloatRectView;
import com.zenderex.walkr.util.DensityUtil;
import com.zenderex.walkr.view.FloatingView;

public class FloatingManager {
    private static class SingletonHolder {
        private static final FloatingManager INSTANCE = new FloatingManager();
    }
    private FloatingView floatingView;
    private View circleView;
    private FloatCircleView circleFloatView;
    private View rectView;
    private FloatRectView rectFloatView;
    private TextView cpuText;
    private TextView batText;
    private TextView ramText;
    private UiHandler uiHandler;
    private PrefsManager settings;
    private String floatingType;
    /**
     * Tapping the circle swaps the content to the rectangle, and tapping the rectangle swaps it
     * back.
     */
    private View.OnClickListener circleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            floatingView.setContentView(rectView);
        }
    };
    private View.OnClickListener rectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            floatingView.setContentView(circleView);
        }
    };
    private FloatingManager() {
        uiHandler = new UiHandler(Looper.getMainLooper());
        // Queued rather than run directly, so initViews runs on the main thread even when
        // getInstance is first called from another thread.
        uiHandler.sendMessage(uiHandler.obtainMessage(1005));
    }
    public static FloatingManager getInstance() {
        return SingletonHolder.INSTANCE;
    }
    public static String getFloatingType(Context context) {
        // The package name only picks the default, and a stored KEY_FLOATING_DESKTOP_TYPE value
        // always wins. An unlisted package falls back to the CPU type.
        String type = "FLOATING_TYPE_CPU";
        switch(context.getPackageName()) {
            case "com.designed4you.monster":
            case "com.zenderex.stark":
                type = "FLOATING_TYPE_CPU";
                break;
            case "com.zenderex.hulk":
            case "com.zenderex.thor":
            case "com.zenderex.natasha":
                type = "FLOATING_TYPE_BAT";
                break;
            case "com.zenderex.hawkeye":
            case "com.zenderex.captain":
                type = "FLOATING_TYPE_RAM";
                break;
        }
        return PrefsManager.getInstance().getString("KEY_FLOATING_DESKTOP_TYPE", type);
    }
    /**
     * The rectangle always shows all three values. The circle copies a value only when it matches
     * the current floatingType. Each setter therefore needs initViews to have run.
     */
    private void setCpuText(String cpuTemp) {
        cpuText.setText(cpuTemp);
        if(floatingType.equals("FLOATING_TYPE_CPU")) {
            circleFloatView.setText(cpuTemp);
        }
    }
    private void setBatText(String batTemp) {
        batText.setText(batTemp);
        if(floatingType.equals("FLOATING_TYPE_BAT")) {
            circleFloatView.setText(batTemp);
        }
    }
    private void setRamText(String ramUsed) {
        ramText.setText(ramUsed);
        if(floatingType.equals("FLOATING_TYPE_RAM")) {
            circleFloatView.setText(ramUsed);
        }
    }
    /**
     * Defaults to true when the preference has never been set.
     */
    public static boolean isTransparent() {
        return PrefsManager.getInstance().getBoolean("KEY_FLOATING_DESKTOP_TRANS", true);
    }
    private void initViews() {
        BaseApplication app = BaseApplication.getInstance();
        circleView = DensityUtil.inflate(app, R.layout.float_view_circle);
        circleView.setOnClickListener(circleClickListener);
        rectView = DensityUtil.inflate(app, R.layout.float_view_rect);
        rectView.setOnClickListener(rectClickListener);

        circleFloatView = circleView.findViewById(R.id.float_circle);
        rectFloatView = rectView.findViewById(R.id.float_rect);
        cpuText = rectView.findViewById(R.id.text_cpu);
        batText = rectView.findViewById(R.id.text_bat);
        ramText = rectView.findViewById(R.id.text_ram);

        floatingView = new FloatingView(app);
        floatingView.setContentView(circleView);
        // The move listener saves positions back to the same keys that showFloating reads.
        floatingView.setMoveListener(new MoveListener());
        settings = PrefsManager.getInstance();
        floatingType = FloatingManager.getFloatingType(app);

        // These are posted, not applied, so they run after this init message finishes, once every
        // view field is set.
        requestRefreshViews();
        updateCpu(FormatHelper.formatTemperature(CpuManager.getTemperature()));
        updateBat(FormatHelper.formatTemperature(BatteryManager.readBatteryInfo().temperature));
        // RAM is shown as a whole-percent string; for example, 63 becomes "63%".
        updateRam(MemoryManager.getUsedPercent(app) + "%");
    }
    private void showFloating() {
        // A first-time position defaults to the left edge, 300 dp down. After that, the last saved
        // drag position is used.
        int y = DensityUtil.dpToPx(300.0F, BaseApplication.getInstance().getApplicationContext());
        int floatingX = settings.getInt("FLOATING_DESKTOP_POS_X", 0);
        int floatingY = settings.getInt("FLOATING_DESKTOP_POS_Y", y);
        floatingView.setPosition(floatingX, floatingY);
        floatingView.show();
    }
    private void hideFloating() {
        floatingView.hide();
    }
    private void refreshViews() {
        circleFloatView.refresh();
        rectFloatView.updateColors();
    }
    /**
     * Re-reads the preference, then re-posts just the reading the circle now shows, so a type
     * change displays a value at once.
     */
    private void refreshType() {
        Context context = BaseApplication.getInstance().getApplicationContext();
        floatingType = getFloatingType(context);
        switch (floatingType) {
            case "FLOATING_TYPE_BAT":
                updateBat(FormatHelper.formatTemperature(BatteryManager.readBatteryInfo().temperature));
                break;
            case "FLOATING_TYPE_CPU":
                updateCpu(FormatHelper.formatTemperature(CpuManager.getTemperature()));
                break;
            case "FLOATING_TYPE_RAM":
                updateRam(MemoryManager.getUsedPercent(BaseApplication.getInstance().getApplicationContext()) + "%");
                break;
        }
    }
    public void updateCpu(String cpuTemp) {
        Message msg = uiHandler.obtainMessage(1000);
        msg.obj = cpuTemp;
        uiHandler.sendMessage(msg);
    }
    /**
     * Show and hide post 1006 and 1007 without delay, so they run in call order relative to any
     * pending updates.
     */
    public void requestShow() {
        Message msg = uiHandler.obtainMessage(1006);
        uiHandler.sendMessage(msg);
    }
    public void updateBat(String batTemp) {
        Message msg = uiHandler.obtainMessage(1001);
        msg.obj = batTemp;
        uiHandler.sendMessage(msg);
    }
    public void requestHide() {
        Message msg = uiHandler.obtainMessage(1007);
        uiHandler.sendMessage(msg);
    }
    public void updateRam(String ramUsed) {
        Message msg = uiHandler.obtainMessage(1002);
        msg.obj = ramUsed;
        uiHandler.sendMessage(msg);
    }
    public void requestRefreshViews() {
        Message msg = uiHandler.obtainMessage(1004);
        uiHandler.sendMessage(msg);
    }
    /**
     * Samples all three readings on the calling thread and posts them. Only the text updates run
     * on the main thread.
     */
    public void refreshAll() {
        updateCpu(FormatHelper.formatTemperature(CpuManager.getTemperature()));
        updateBat(FormatHelper.formatTemperature(BatteryManager.readBatteryInfo().temperature));
        updateRam(MemoryManager.getUsedPercent(BaseApplication.getInstance()) + "%");
    }
    public void requestRefreshType() {
        Message msg = uiHandler.obtainMessage(1003);
        uiHandler.sendMessage(msg);
    }
    /**
     * Persists the drag position, writing each axis only when it differs from the last value seen.
     * A move along one axis therefore writes one key.
     */
    private class MoveListener implements FloatingView.OnMoveListener {
        /**
         * Starts at 0 rather than the shown position, so a first move whose x is 0 is not written.
         */
        private int lastX = 0;
        private int lastY = 0;
        @Override
        public void onMove(int x, int y) {
            if(lastX != x) {
                lastX = x;
                settings.setInt("FLOATING_DESKTOP_POS_X", x);
            }
            if(lastY != y) {
                lastY = y;
                settings.setInt("FLOATING_DESKTOP_POS_Y", y);
            }
        }
    }
    /**
     * Codes: 1000 CPU, 1001 battery, 1002 RAM, 1003 type refresh, 1004 view refresh, 1005 init, 1006
     * show, 1007 hide. They are unrelated to BaseManager's codes with the same numbers.
     */
    private class UiHandler extends Handler {
        UiHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(android.os.Message msg) {
            // Every case assumes the views from 1005 exist. Since 1005 is queued in the
            // constructor before any other message can be sent, it is handled first.
            switch (msg.what) {
                case 1005:
                    initViews();
                    break;
                case 1004:
                    refreshViews();
                    break;
                case 1006:
                    showFloating();
                    break;
                case 1007:
                    hideFloating();
                    break;
                case 1003:
                    refreshType();
                    break;
                case 1000:
                    setCpuText((String) msg.obj);
                    break;
                case 1001:
                    setBatText((String) msg.obj);
                    break;
                case 1002:
                    setRamText((String) msg.obj);
                    break;
            }
        }
    }
}
