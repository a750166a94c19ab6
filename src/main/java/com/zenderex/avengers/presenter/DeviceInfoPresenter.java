/*
 * Fills a card with a title and one row per model entry, each row holding a key, a value and an
 * icon.
 */
package com.zenderex.avengers.presenter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenderex.res.R;
import com.zenderex.avengers.model.MarvelModel;
import com.zenderex.walkr.util.DensityUtil;
import com.zenderex.walkr.theme.ThemeIcon;

public class DeviceInfoPresenter extends BasePresenter{

  /**
   * Title comes from model.data; the container is refilled with one row per appItems entry.
   */
  @Override protected void bindModel(MarvelModel model) {
    helper.find(R.id.device_title).setText((String) model.data);

    ViewGroup deviceGroup = helper.find(R.id.device_container).getViewGroup();
    // Old rows are removed first, so rebinding the view to another model does not append to the
    // previous rows.
    deviceGroup.removeAllViews();

    for (MarvelModel.AppInfo row : model.appItems) {
      View deviceItemView = DensityUtil.inflate(deviceGroup, R.layout.card_cpu_device_item);
      ((TextView) deviceItemView.findViewById(R.id.item_key)).setText(row.name);
      ((TextView) deviceItemView.findViewById(R.id.item_value)).setText(row.value);
      ((ThemeIcon) deviceItemView.findViewById(R.id.device_icon)).setImageResId(row.iconRes);
      deviceGroup.addView(deviceItemView);
    }
  }
}
