/*
 * Adds one item decoration to recycler_view that gives every tile the same margin on all four
 * sides. The divider field also marks that this has happened: later binds return early, so
 * repeated binding never stacks decorations whose offsets would add up.
 */
package com.zenderex.avengers.presenter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenderex.avengers.model.MarvelModel;
import com.zenderex.res.R;
import com.zenderex.walkr.util.DensityUtil;

/**
 * Spaces the tiles of the game grid, which has no divider header or footer.
 */
public class ListDividerPresenter extends BasePresenter {

    private RecyclerView.ItemDecoration divider;

    @Override
    protected void bindModel(MarvelModel model) {
        if (divider != null) {
            return;
        }
        // Converted once at the display density, e.g. 4dp at density 2.0 gives 8px; two
        // neighbouring tiles end up twice this apart.
        final int space = DensityUtil.dpToPx(4f, view.getContext());
        divider = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View item, RecyclerView parent, RecyclerView.State state) {
                outRect.set(space, space, space, space);
            }
        };
        ((RecyclerView) view.findViewById(R.id.recycler_view)).addItemDecoration(divider);
    }
}
