/*
 * Builds the device information page as four cards (CPU, hardware, system and screen), each a
 * MarvelModel of type CPU_DEVICE whose data holds the card title and whose appItems hold the rows.
 * Each row is an AppInfo with an icon resource, a label and a value string taken from CpuManager,
 * DisplayManager or the platform's Build constants. loadData runs the four builders on a
 * background AsyncTask and hands the finished list to the shared adapter in onPostExecute.
 * LoadFragment calls loadData once the service's db helper is available.
 */
package com.zenderex.avengers.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.zenderex.common.R;
import com.zenderex.avengers.helper.FormatHelper;
import com.zenderex.avengers.manager.CpuManager;
import com.zenderex.avengers.manager.DisplayManager;
import com.zenderex.avengers.model.MarvelModel;
import com.zenderex.avengers.utils.AppManager;

import java.util.ArrayList;
import java.util.List;

public class CpuDeviceFragment extends ListFragment {

    /**
     * Builds the CPU card.
     */
    private MarvelModel buildCpuModel() {
        // The card title goes in data and the rows in appItems; appItems must be a fresh list
        // before any row is added.
        MarvelModel modelCpu = new MarvelModel(MarvelModel.ModelType.CPU_DEVICE);
        modelCpu.data = getString(R.string.device_cpu);
        modelCpu.appItems = new ArrayList<>();

        MarvelModel.AppInfo conventionalSystem = new MarvelModel.AppInfo();

        conventionalSystem.iconRes = R.drawable.device_cpu_name;
        conventionalSystem.name = getString(R.string.device_cpu_name);
        conventionalSystem.value = CpuManager.getCpuName();

        MarvelModel.AppInfo systemFreq = new MarvelModel.AppInfo();
        systemFreq.iconRes = R.drawable.device_cpu_freq;
        systemFreq.name = getString(R.string.device_cpu_frequency);
        // The highest CPU frequency from CpuManager is turned into display text by FormatHelper.
        systemFreq.value = FormatHelper.formatFrequency(CpuManager.getMaxFreq());

        MarvelModel.AppInfo systemCores = new MarvelModel.AppInfo();
        systemCores.iconRes = R.drawable.device_cpu_cores;
        systemCores.name = getString(R.string.device_cpu_cores);
        // coreCount is read as a field of CpuManager, not fetched through a call, and shown as a
        // plain number such as "8".
        systemCores.value = String.valueOf(CpuManager.coreCount);

        // the CPU name row is only shown when a name is known
        if (!(conventionalSystem.value.isEmpty())) {
            modelCpu.appItems.add(conventionalSystem);
        }
        // Cores are added before frequency even though they are built in the other order, so the
        // card reads name (when known), cores, frequency.
        modelCpu.appItems.add(systemCores);
        modelCpu.appItems.add(systemFreq);

        return modelCpu;
    }

    private MarvelModel buildScreenModel() {
        DisplayManager manager = DisplayManager.getInstance();
        // The manager is attached to the current activity before any of its getters is called
        // below.
        manager.attach(getActivity());
        MarvelModel modelCpu = new MarvelModel(MarvelModel.ModelType.CPU_DEVICE);
        modelCpu.data = getString(R.string.device_screen);
        modelCpu.appItems = new ArrayList<>();

        MarvelModel.AppInfo conventionalSystem = new MarvelModel.AppInfo();

        conventionalSystem.iconRes = R.drawable.device_screen_size;
        conventionalSystem.name = getString(R.string.device_screen_size);
        // The diagonal from the manager is formatted as inches by FormatHelper.
        conventionalSystem.value = FormatHelper.formatInches(manager.getDiagonal());

        MarvelModel.AppInfo systemUsers = new MarvelModel.AppInfo();
        systemUsers.iconRes = R.drawable.device_screen_resolution;
        systemUsers.name = getString(R.string.device_screen_resolution);
        // Width and height are passed separately and joined into one resolution string by
        // FormatHelper.
        systemUsers.value = FormatHelper.formatResolution(manager.getWidth(), manager.getHeight());

        MarvelModel.AppInfo systemFreq = new MarvelModel.AppInfo();
        systemFreq.iconRes = R.drawable.device_screen_density;
        systemFreq.name = getString(R.string.device_screen_density);
        // Both the horizontal and the vertical dpi are passed, so the row can show two density
        // values.
        systemFreq.value = FormatHelper.formatDpi(manager.getXdpi(), manager.getYdpi());

        modelCpu.appItems.add(conventionalSystem);
        modelCpu.appItems.add(systemUsers);
        modelCpu.appItems.add(systemFreq);

        return modelCpu;
    }

    private MarvelModel buildSystemModel() {
        MarvelModel modelCpu = new MarvelModel(MarvelModel.ModelType.CPU_DEVICE);
        modelCpu.data = getString(R.string.device_system);
        modelCpu.appItems = new ArrayList<>();

        MarvelModel.AppInfo conventionalSystem = new MarvelModel.AppInfo();

        conventionalSystem.iconRes = R.drawable.device_system_name;
        conventionalSystem.name = getString(R.string.device_system_name);
        // The same SDK_INT is shown twice on this card: mapped to a version name here, and as a
        // raw number in the API row, for example "23".
        conventionalSystem.value = FormatHelper.androidVersionName(Build.VERSION.SDK_INT);

        MarvelModel.AppInfo systemUsers = new MarvelModel.AppInfo();
        systemUsers.iconRes = R.drawable.device_system_version;
        systemUsers.name = getString(R.string.device_system_version);
        systemUsers.value = Build.VERSION.RELEASE;

        MarvelModel.AppInfo systemFreq = new MarvelModel.AppInfo();
        systemFreq.iconRes = R.drawable.device_system_api;
        systemFreq.name = getString(R.string.device_system_api);
        systemFreq.value = String.valueOf(Build.VERSION.SDK_INT);

        modelCpu.appItems.add(conventionalSystem);
        modelCpu.appItems.add(systemUsers);
        modelCpu.appItems.add(systemFreq);

        // Build.VERSION.SECURITY_PATCH exists only from API 23 (M), so the patch row is added only
        // there; older devices get a three-row system card.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            MarvelModel.AppInfo systemPatch = new MarvelModel.AppInfo();

            systemPatch.iconRes = R.drawable.device_system_patch;
            systemPatch.name = getString(R.string.device_system_patch);
            systemPatch.value = Build.VERSION.SECURITY_PATCH;

            modelCpu.appItems.add(systemPatch);
        }

        return modelCpu;
    }

    private MarvelModel buildHardwareModel() {
        MarvelModel modelCpu = new MarvelModel(MarvelModel.ModelType.CPU_DEVICE);
        modelCpu.data = getString(R.string.device_hardware);
        modelCpu.appItems = new ArrayList<>();

        MarvelModel.AppInfo conventionalSystem = new MarvelModel.AppInfo();

        conventionalSystem.iconRes = R.drawable.device_hardware_model;
        conventionalSystem.name = getString(R.string.device_hardware_model);
        // Model, brand and manufacturer are shown exactly as the Build constants report them, with
        // no formatting.
        conventionalSystem.value = Build.MODEL;

        MarvelModel.AppInfo systemUsers = new MarvelModel.AppInfo();
        systemUsers.iconRes = R.drawable.device_hardware_brand;
        systemUsers.name = getString(R.string.device_hardware_brand);
        systemUsers.value = Build.BRAND;

        MarvelModel.AppInfo systemFreq = new MarvelModel.AppInfo();
        systemFreq.iconRes = R.drawable.device_hardware_manufacturer;
        systemFreq.name = getString(R.string.device_hardware_manufacturer);
        systemFreq.value = Build.MANUFACTURER;

        modelCpu.appItems.add(conventionalSystem);
        modelCpu.appItems.add(systemUsers);
        modelCpu.appItems.add(systemFreq);

        return modelCpu;
    }

    @Override
    public void loadData() {
        // The builders call getString and, for the screen card, getActivity, so they run while the
        // fragment is still attached; the isAdded check below guards that.
        AppManager.executeAsyncTask(new AsyncTask<Void, Void, List<MarvelModel>>() {
            @Override
            protected List<MarvelModel> doInBackground(Void... params) {
                List<MarvelModel> dataList = new ArrayList<>();

                Context context = getContext();
                // If getContext() is null or isAdded() is false, an empty list is returned and the adapter is set
                // to an empty list.
                if (context != null) {
                    if (!isAdded()) {
                        return dataList;
                    }
                    // The order in which cards are added sets their order on screen: CPU,
                    // hardware, system, screen.
                    MarvelModel modelCpu = buildCpuModel();
                    dataList.add(modelCpu);

                    MarvelModel modelHardware = buildHardwareModel();
                    dataList.add(modelHardware);

                    MarvelModel modelSystem = buildSystemModel();
                    dataList.add(modelSystem);

                    MarvelModel modelScreen = buildScreenModel();
                    dataList.add(modelScreen);
                }

                return dataList;
            }

            @Override
            protected void onPostExecute(List<MarvelModel> dataList) {
                // Runs on the main thread and replaces the adapter's list even when it is empty,
                // which leaves the page blank.
                adapter.setDataList(dataList);
            }
        });
    }

}
