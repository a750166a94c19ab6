/*
 * Binds one app's row by looking up the package named in model.appTemp through PackageManager,
 * then showing its icon, its label and its average temperature as text and on a progress bar. If
 * the package can't be found, the row is hidden instead. The presenter joins TempManager's
 * listeners on bind and leaves them in unbind. Between those calls, onCelsiusChanged re-formats
 * the cached cpuTemp, so switching the unit needs no new model.
 */
package com.zenderex.avengers.presenter;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.zenderex.res.R;
import com.zenderex.avengers.BaseApplication;
import com.zenderex.avengers.helper.FormatHelper;
import com.zenderex.avengers.manager.TempManager;
import com.zenderex.avengers.model.MarvelModel;
import com.zenderex.walkr.theme.ThemeProgressbar;

public class AppInfoPresenter extends BasePresenter implements TempManager.TempListener {
  /**
   * Last average temperature shown, kept so the label can be redrawn in a new unit without the
   * model.
   */
  private int cpuTemp;

  @Override protected void bindModel(MarvelModel model) {
    // Registered before the package lookup, so the listener is added even when the package is
    // missing and the row ends up hidden.
    TempManager.getInstance().addListener(this);
    try {
      PackageManager pm = BaseApplication.getInstance().getBaseContext().getPackageManager();
      ApplicationInfo ai = pm.getApplicationInfo(model.appTemp.packageName,
          PackageManager.GET_META_DATA);
      Drawable icon = ai.loadIcon(pm);

      helper.find(R.id.app_icon).image(icon);
      helper.find(R.id.app_name).setText(ai.loadLabel(pm));
      helper.find(R.id.cpu_temp)
          .setText(FormatHelper.formatTemperature(model.appTemp.avgTemp));
      ThemeProgressbar progressbar = view.findViewById(R.id.cpu_temp_progress);
      progressbar.setProgress(model.appTemp.avgTemp);
      // Stored only after a successful lookup; on NameNotFoundException cpuTemp keeps its earlier
      // value and the row of the app that is gone is hidden.
      cpuTemp = model.appTemp.avgTemp;
      view.setVisibility(View.VISIBLE);
    } catch (PackageManager.NameNotFoundException e) {
      view.setVisibility(View.GONE);
      e.printStackTrace();
    }
  }

  @Override protected void unbind() {
    TempManager.getInstance().removeListener(this);
  }

  @Override public void onCelsiusChanged(boolean isCelsius) {
    helper.find(R.id.cpu_temp).setText(FormatHelper.formatTemperature(cpuTemp));
  }
}
