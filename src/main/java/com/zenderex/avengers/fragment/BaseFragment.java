/*
 * Base fragment that looks up the R.id.toolbar container once the view is created and lets
 * subclasses inflate layouts into it.
 */
package com.zenderex.avengers.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.zenderex.res.R;
import com.zenderex.walkr.util.DensityUtil;

public abstract class BaseFragment extends Fragment {

    /**
     * Null when the layout has no R.id.toolbar view.
     */
    protected ViewGroup toolbarContainer;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // inflateToolbarChild depends on this lookup and returns null until it has run, so
        // subclasses that override onViewCreated must call super.
        initToolbar(view);
    }

    protected final void initToolbar(View view) {
        toolbarContainer = (ViewGroup) view.findViewById(R.id.toolbar);
    }

    /**
     * Returns null when no R.id.toolbar view was found. Otherwise it returns the inflated layout,
     * already added to the toolbar.
     */
    protected final ViewGroup inflateToolbarChild(int layoutId)
    {
        if (toolbarContainer == null) {
            return null;
        }
        ViewGroup container = (ViewGroup) DensityUtil.inflate(getActivity(), layoutId);
        toolbarContainer.addView(container);
        return container;
    }
}
