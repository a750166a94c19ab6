/*
 * Shows one selectable saver-mode row, with title, description and icon taken from the model and a
 * detail container that can expand. refreshState compares the manager's current mode with this
 * row's modeKey. The matching row shows checked and expanded, and it highlights its icon and title
 * only while saving is enabled; every other row collapses. The row registers with SaverManager in
 * bindModel, unregisters in unbind, and redraws on both mode and enable changes.
 */
package com.zenderex.avengers.presenter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zenderex.res.R;
import com.zenderex.avengers.manager.SaverManager;
import com.zenderex.avengers.model.MarvelModel;
import com.zenderex.walkr.theme.ThemeIcon;
import com.zenderex.walkr.theme.ThemeTextView;

public class BatterySaveItemPresenter extends BasePresenter implements SaverManager.SaverListener {

  /**
   * Looked up in refreshState, which bindModel runs before it attaches expandListener, so that
   * listener never sees it null.
   */
  private ViewGroup detailContainer;

  /**
   * The saver mode this row selects, taken from the model on each bind and compared with
   * SaverManager.getMode().
   */
  private String modeKey;

  private void refreshState() {
    detailContainer = (ViewGroup) view.findViewById(R.id.detail_container);
    ThemeIcon icon = view.findViewById(R.id.item_icon);
    ThemeTextView titleView = view.findViewById(R.id.item_title);

    // Calls equals on the manager's mode, so that mode must be non-null here.
    if (SaverManager.getInstance().getMode().equals(modeKey)) {
      // An active row keeps its icon and title unhighlighted while saving is off; only the check
      // and the expansion follow the mode alone.
      boolean enable = SaverManager.getInstance().isEnabled();

      detailContainer.setVisibility(View.VISIBLE);
      helper.find(R.id.item_expand).setVisibility(View.INVISIBLE);
      helper.find(R.id.item_check).setChecked(true);
      icon.setChecked(enable);
      titleView.setChecked(enable);
    } else {
      detailContainer.setVisibility(View.GONE);
      helper.find(R.id.item_expand).setVisibility(View.VISIBLE);
      helper.find(R.id.item_check).setChecked(false);
      icon.setChecked(false);
      titleView.setChecked(false);
    }
  }

  @Override
  protected void bindModel(MarvelModel model) {
    // Must be set before refreshState below, which reads it.
    modeKey = model.batteryInfo.saverMode;
    
    // data, extraData and extraData2 must hold Integers, or these casts throw.
    helper.find(R.id.item_title).setText((Integer) model.data);
    helper.find(R.id.item_desc).setText((Integer) model.extraData);
    ((ThemeIcon) view.findViewById(R.id.item_icon)).setImageResId((Integer) model.extraData2);

    refreshState();

    helper.find(R.id.content_container).setOnClickListener(expandListener);
    helper.find(R.id.check_container).setOnClickListener(checkListener);
    helper.find(R.id.item_check).setOnClickListener(checkListener);

    // Removed again in unbind. While registered, every mode or enable change calls refreshState
    // on this row.
    SaverManager.getInstance().addListener(this);
  }

  /**
   * Only toggles the details and the item_expand indicator on this row. It does not change the
   * mode, and the next refreshState resets the layout.
   */
  private View.OnClickListener expandListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      if (detailContainer.getVisibility() == View.VISIBLE) {
        detailContainer.setVisibility(View.GONE);
        helper.find(R.id.item_expand).setVisibility(View.VISIBLE);
      } else {
        detailContainer.setVisibility(View.VISIBLE);
        helper.find(R.id.item_expand).setVisibility(View.INVISIBLE);
      }

    }
  };

  private View.OnClickListener checkListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      // Forces the check back on, because tapping the check on the already-active row would
      // otherwise toggle it off.
      helper.find(R.id.item_check).setChecked(true);

      // Selecting the mode that is already active does nothing more.
      if (SaverManager.getInstance().getMode().equals(modeKey)) {
        return;
      }
      
      // Warns before switching when saving is disabled; the mode is still set afterwards.
      if (!SaverManager.getInstance().isEnabled()) {
        Toast.makeText(view.getContext(), R.string.save_mode_tip, Toast.LENGTH_LONG).show();
      }

      SaverManager.getInstance().setMode(modeKey);
    }
  };

  /**
   * Refresh and stop events need no redraw for this row; only mode and enable changes do.
   */
  @Override
  public void onRefresh() {

  }

  @Override
  public void onModeChanged(String mode) {
    refreshState();
  }

  @Override
  public void onEnabledChanged(boolean enabled) {
    refreshState();
  }

  @Override
  public void onStop() {

  }

  @Override
  protected void unbind() {
    SaverManager.getInstance().removeListener(this);
  }
}
