/*
 * Sets up the boost card's action button with the mem_boost icon and the used-memory figure, and
 * makes it start MemBoostActivity. The model is not read, so a null model is fine.
 */
package com.zenderex.avengers.presenter;

import android.content.Intent;
import android.view.View;

import com.zenderex.avengers.activity.MemBoostActivity;
import com.zenderex.avengers.helper.FormatHelper;
import com.zenderex.avengers.manager.MemoryManager;
import com.zenderex.avengers.model.MarvelModel;
import com.zenderex.res.R;
import com.zenderex.walkr.theme.ThemeIcon;

/**
 * The boost screen's float button, counterpart of CleanButtonPresenter: shows the used RAM and
 * opens MemBoostActivity.
 */
public class BoostButtonPresenter extends BasePresenter {

    /**
     * One listener instance, reused on every bind.
     */
    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.getContext().startActivity(new Intent(v.getContext(), MemBoostActivity.class));
        }
    };

    @Override
    protected void bindModel(MarvelModel model) {
        ((ThemeIcon) view.findViewById(R.id.action_icon)).setImageResId(R.drawable.mem_boost);
        // Used memory is read only at bind time, so the figure changes only when the card is bound
        // again.
        helper.find(R.id.clean_size).setText(FormatHelper.formatSizeOrDash(MemoryManager.getUsedMemory(view.getContext())));
        helper.find(R.id.action_button).setOnClickListener(actionClickListener);
    }
}
