/*
 * Device information sheet with four sections: CPU, hardware, system and screen. Each section is a
 * model of type CPU_DEVICE whose data is the section title and whose appItems are rows of icon,
 * label and value, all rendered by DeviceInfoPresenter. animateIn builds and binds the sections in
 * a fixed order, each from a private builder method.
 */
package com.zenderex.avengers.activity;

import android.os.Build;

import com.zenderex.res.R;
import com.zenderex.avengers.helper.FormatHelper;
import com.zenderex.avengers.manager.CpuManager;
import com.zenderex.avengers.manager.DisplayManager;
import com.zenderex.avengers.model.MarvelModel;
import com.zenderex.avengers.presenter.DeviceInfoPresenter;
import com.zenderex.walkr.adapter.ViewBinder;

import java.util.ArrayList;

public class FunctionDeviceActivity extends FunctionBaseActivity {

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_swipe_device;
    }

    @Override
    protected void animateIn() {
        //cpu
        new ViewBinder(dialogRoot).bind(R.id.device_cpu, new DeviceInfoPresenter()).update(buildCpuModel());

        //hardware
        new ViewBinder(dialogRoot).bind(R.id.device_hardware, new DeviceInfoPresenter()).update(buildHardwareModel());

        //system
        new ViewBinder(dialogRoot).bind(R.id.device_system, new DeviceInfoPresenter()).update(buildSystemModel());

        //screen
        new ViewBinder(dialogRoot).bind(R.id.device_screen, new DeviceInfoPresenter()).update(buildScreenModel());
    }

    //cpu model
    private MarvelModel buildCpuModel() {
        // The row order is name, cores, frequency, even though the frequency row is built second.
        MarvelModel cpuModel = new MarvelModel(MarvelModel.ModelType.CPU_DEVICE);
        cpuModel.data = getString(R.string.device_cpu);
        cpuModel.appItems = new ArrayList<>();

        //cpu name
        MarvelModel.AppInfo appInfo = new MarvelModel.AppInfo();
        appInfo.iconRes = R.drawable.device_cpu_name;
        appInfo.name = getString(R.string.device_cpu_name);
        appInfo.value = CpuManager.getCpuName();

        //cpu freq
        MarvelModel.AppInfo appInfo2 = new MarvelModel.AppInfo();
        appInfo2.iconRes = R.drawable.device_cpu_freq;
        appInfo2.name = getString(R.string.device_cpu_frequency);
        appInfo2.value = FormatHelper.formatFrequency(CpuManager.getMaxFreq());

        //cpu core
        MarvelModel.AppInfo appInfo3 = new MarvelModel.AppInfo();
        appInfo3.iconRes = R.drawable.device_cpu_cores;
        appInfo3.name = getString(R.string.device_cpu_cores);
        appInfo3.value = String.valueOf(CpuManager.coreCount);

        // The name row is dropped when the name string is empty, leaving two rows instead of
        // three.
        if (!appInfo.value.isEmpty()) {
            cpuModel.appItems.add(appInfo);
        }
        cpuModel.appItems.add(appInfo3);
        cpuModel.appItems.add(appInfo2);
        return cpuModel;
    }

    //screen model
    private MarvelModel buildScreenModel() {
        DisplayManager dm = DisplayManager.getInstance();
        // The display manager is attached to this activity before its diagonal, dimensions and dpi
        // values are read.
        dm.attach(this);
        MarvelModel screenModel = new MarvelModel(MarvelModel.ModelType.CPU_DEVICE);
        screenModel.data = getString(R.string.device_screen);
        screenModel.appItems = new ArrayList<>();

        MarvelModel.AppInfo appInfo1 = new MarvelModel.AppInfo();
        appInfo1.iconRes = R.drawable.device_screen_size;
        appInfo1.name = getString(R.string.device_screen_size);
        // The diagonal, width, height and x/y dpi readings are each passed through a FormatHelper
        // method, giving three rows.
        appInfo1.value = FormatHelper.formatInches(dm.getDiagonal());

        MarvelModel.AppInfo appInfo2 = new MarvelModel.AppInfo();
        appInfo2.iconRes = R.drawable.device_screen_resolution;
        appInfo2.name = getString(R.string.device_screen_resolution);
        appInfo2.value = FormatHelper.formatResolution(dm.getWidth(), dm.getHeight());

        MarvelModel.AppInfo appInfo3 = new MarvelModel.AppInfo();
        appInfo3.iconRes = R.drawable.device_screen_density;
        appInfo3.name = getString(R.string.device_screen_density);
        appInfo3.value = FormatHelper.formatDpi(dm.getXdpi(), dm.getYdpi());

        screenModel.appItems.add(appInfo1);
        screenModel.appItems.add(appInfo2);
        screenModel.appItems.add(appInfo3);
        return screenModel;
    }

    //system model
    private MarvelModel buildSystemModel() {
        MarvelModel systemModel = new MarvelModel(MarvelModel.ModelType.CPU_DEVICE);
        systemModel.data = getString(R.string.device_system);
        systemModel.appItems = new ArrayList<>();
        //name
        MarvelModel.AppInfo appInfo1 = new MarvelModel.AppInfo();
        appInfo1.iconRes = R.drawable.device_system_name;
        appInfo1.name = getString(R.string.device_system_name);
        // The version name is derived from the numeric API level, while the next row uses the raw
        // release string.
        appInfo1.value = FormatHelper.androidVersionName(Build.VERSION.SDK_INT);
        systemModel.appItems.add(appInfo1);

        //version
        MarvelModel.AppInfo appInfo2 = new MarvelModel.AppInfo();
        appInfo2.iconRes = R.drawable.device_system_version;
        appInfo2.name = getString(R.string.device_system_version);
        appInfo2.value = Build.VERSION.RELEASE;
        systemModel.appItems.add(appInfo2);

        //api
        MarvelModel.AppInfo appInfo3 = new MarvelModel.AppInfo();
        appInfo3.iconRes = R.drawable.device_system_api;
        appInfo3.name = getString(R.string.device_system_api);
        appInfo3.value = String.valueOf(Build.VERSION.SDK_INT);
        systemModel.appItems.add(appInfo3);

        // Build.VERSION.SECURITY_PATCH exists only from API 23 (M) onward. Older devices therefore
        // get three system rows instead of four.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            MarvelModel.AppInfo appInfo4 = new MarvelModel.AppInfo();
            appInfo4.iconRes = R.drawable.device_system_patch;
            appInfo4.name = getString(R.string.device_system_patch);
            appInfo4.value = Build.VERSION.SECURITY_PATCH;

            systemModel.appItems.add(appInfo4);
        }
        return systemModel;
    }

    //hardware model
    private MarvelModel buildHardwareModel() {
        // Three rows taken directly from Build fields, added in the order model, brand,
        // manufacturer.
        MarvelModel hardwareModel = new MarvelModel(MarvelModel.ModelType.CPU_DEVICE);
        hardwareModel.data = getString(R.string.device_hardware);
        hardwareModel.appItems = new ArrayList<>();

        //model
        MarvelModel.AppInfo appInfo1 = new MarvelModel.AppInfo();
        appInfo1.iconRes = R.drawable.device_hardware_model;
        appInfo1.name = getString(R.string.device_hardware_model);
        appInfo1.value = Build.MODEL;

        //brand
        MarvelModel.AppInfo appInfo2 = new MarvelModel.AppInfo();
        appInfo2.iconRes = R.drawable.device_hardware_brand;
        appInfo2.name = getString(R.string.device_hardware_brand);
        appInfo2.value = Build.BRAND;

        //manufacturer
        MarvelModel.AppInfo appInfo3 = new MarvelModel.AppInfo();
        appInfo3.iconRes = R.drawable.device_hardware_manufacturer;
        appInfo3.name = getString(R.string.device_hardware_manufacturer);
        appInfo3.value = Build.MANUFACTURER;

        hardwareModel.appItems.add(appInfo1);
        hardwareModel.appItems.add(appInfo2);
        hardwareModel.appItems.add(appInfo3);

        return hardwareModel;
    }
}
