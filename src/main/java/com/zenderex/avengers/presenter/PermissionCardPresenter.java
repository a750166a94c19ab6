/*
 * Shows one permission prompt card, with its text from model.data and its permission name from
 * model.extraData. The open button starts PermissionActivity with that name. When a
 * PERMISSION_REQUEST event for the same name arrives on the main thread, the card asks its parent
 * recycler's CardAdapter to remove its model.
 */
package com.zenderex.avengers.presenter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zenderex.res.R;
import com.zenderex.avengers.activity.PermissionActivity;
import com.zenderex.avengers.adapter.CardAdapter;
import com.zenderex.avengers.helper.EventBusHelper;
import com.zenderex.avengers.model.MarvelModel;
import com.zenderex.walkr.view.WalkrRecyclerView;

import de.greenrobot.event.EventBus;

public class PermissionCardPresenter extends BasePresenter {
  private String permissionName;
  /**
   * Kept so the adapter can later remove this exact item.
   */
  private MarvelModel model;
  private View.OnClickListener openClickListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      Context context = helper.getContext();
      Intent i = new Intent(context, PermissionActivity.class);
      i.putExtra("permission_name", permissionName);
      context.startActivity(i);
    }
  };

  private void refreshPermissionList() {
    // Removal happens only while the card's direct parent is a WalkrRecyclerView; otherwise
    // nothing changes.
    if (view.getParent() instanceof WalkrRecyclerView) {
      ((CardAdapter) ((WalkrRecyclerView) view.getParent()).getAdapter()).removeItem(model);
    }
  }

  @Override protected void bindModel(MarvelModel model) {
    this.model = model;
    this.permissionName = (String) model.extraData;
    helper.find(R.id.text_content).setText((CharSequence) model.data);
    helper.find(R.id.open).setOnClickListener(openClickListener);
    // Registered on bind and unregistered in unbind, so an unbound card gets no events.
    EventBus.getDefault().register(this);
  }

  @Override protected void unbind() {
    EventBus.getDefault().unregister(this);
  }

  public void onEventMainThread(EventBusHelper.EventMessage message) {
    if (message.type == EventBusHelper.Type.PERMISSION_REQUEST) {
      // Events for other permission names are ignored, so each card reacts only to its own
      // permission.
      if (((String) message.data).equals(permissionName)) {
        refreshPermissionList();
      }
    }
  }
}
