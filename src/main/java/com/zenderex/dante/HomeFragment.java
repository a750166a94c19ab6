/*
 * Shows the home layout and fills the toolbar with a menu text view driven by MenuPresenter.
 */
package com.zenderex.dante;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.designed4you.monster.R;
import com.zenderex.avengers.fragment.GameBoostFragment;
import com.zenderex.avengers.presenter.MenuPresenter;
import com.zenderex.walkr.adapter.ViewBinder;
import com.zenderex.walkr.util.DensityUtil;

public class HomeFragment extends GameBoostFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return DensityUtil.inflate(container, R.layout.home_fragment);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewGroup child = inflateToolbarChild(R.layout.menu_home_text_pro);
        ((TextView) view.findViewById(R.id.menu_title)).setText(R.string.menu_title);
        // The presenter is bound to the toolbar child's root (id 0) and updated once with a null
        // model. The binder is not stored, so nothing here updates or releases it again.
        new ViewBinder(child)
                .bind(new MenuPresenter(getActivity()))
                .update(null);
    }
}
