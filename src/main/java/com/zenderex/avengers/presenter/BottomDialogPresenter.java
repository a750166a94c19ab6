/*
 * Makes a click anywhere on the bound view close the hosting BottomDialog; when the view's context
 * is not a BottomDialog, the click does nothing.
 */
package com.zenderex.avengers.presenter;

import android.view.View;

import com.zenderex.avengers.model.MarvelModel;
import com.zenderex.walkr.view.BottomDialog;

public class BottomDialogPresenter extends BasePresenter {
  private View.OnClickListener closeClickListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      if (v.getContext() instanceof BottomDialog) {
        ((BottomDialog) v.getContext()).dismiss();
      }
    }
  };

  @Override protected void bindModel(MarvelModel model) {
    helper.setOnClickListener(closeClickListener);
  }
}
