/*
 * Base for the card-list pages: it creates one CardAdapter, gives it a divider header and footer,
 * and shows it in a vertical recycler view. Subclasses fill the adapter from loadData, which
 * LoadFragment triggers. A scroll listener posts events on the default EventBus to hide the
 * floating button while the user scrolls down and show it again on scrolling up.
 */
package com.zenderex.avengers.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenderex.common.R;
import com.zenderex.avengers.adapter.CardAdapter;
import com.zenderex.avengers.helper.EventBusHelper;
import com.zenderex.avengers.model.MarvelModel;
import com.zenderex.walkr.util.DensityUtil;
import com.zenderex.walkr.view.WalkrRecyclerView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public abstract class ListFragment extends LoadFragment {

    protected CardAdapter adapter;

    protected WalkrRecyclerView recyclerView;

    /**
     * Scrolling in one direction adds up in scrollDistance. Once it reaches 20 px down,
     * FLOAT_BUTTON_HIDE is posted; at 20 px up, FLOAT_BUTTON_SHOW. Example: dy of 8, 8, 8 gives 8,
     * 16, 24, which hides the button on the third step and resets the count to 0.
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        private boolean visible = true;
        private int scrollDistance = 0;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            if (dy > 0 && !visible) // already hidden
                return;

            if (dy < 0 && visible) // already shown
                return;

            // A change of direction starts the count again, so a later dy of -5 after +12 gives
            // -5, not 7.
            if ((dy > 0 && scrollDistance < 0) || (dy < 0 && scrollDistance > 0))
                scrollDistance = 0;

            scrollDistance += dy;

            if (scrollDistance >= 20) {
                visible = false;
                scrollDistance = 0;
                EventBus.getDefault().post(new EventBusHelper.EventMessage(EventBusHelper.Type.FLOAT_BUTTON_HIDE, ListFragment.this));
            } else if (scrollDistance <= -20) {
                visible = true;
                scrollDistance = 0;
                EventBus.getDefault().post(new EventBusHelper.EventMessage(EventBusHelper.Type.FLOAT_BUTTON_SHOW, ListFragment.this));
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        // Subclasses that inflate their own layout must still provide recycler_view, which
        // onViewCreated looks up.
        return DensityUtil.inflate(parent, R.layout.marvel_recycler_view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A page whose view is made again, as a pager's returning page, keeps the cards it loaded.
        if (adapter == null) adapter = new CardAdapter();

        // New header and footer lists are made each time the view is created, so the adapter never
        // shares them between views.
        List<MarvelModel> headerList = new ArrayList<>();
        MarvelModel headerModel = new MarvelModel(MarvelModel.ModelType.COMMON_DIVIDER);
        headerList.add(headerModel);

        List<MarvelModel> footerList = new ArrayList<>();
        MarvelModel footerModel = new MarvelModel(MarvelModel.ModelType.COMMON_DIVIDER);
        footerList.add(footerModel);

        adapter.setHeaderList(headerList);
        adapter.setFooterList(footerList);

        recyclerView = (WalkrRecyclerView) view.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);

        // Called last so that LoadFragment schedules loading only after the adapter is attached to
        // the recycler view.
        super.onViewCreated(view, savedInstanceState);
    }

}
