/*
 * Runs the one-shot RAM boost card inside a bottom dialog. The first tap moves state to DONE,
 * disables the button and starts two things together: an AsyncTask that kills background apps and
 * stores its result in boostedMemory, and a 5-second rotation whose listener drives the rest. When
 * the rotation ends, the listener refreshes the usage numbers, replaces the list below the card
 * with a RAM_BOOST_DONE item, re-enables the button and posts BOOST_COMPLETE. A tap while in DONE
 * then closes the dialog.
 */
package com.zenderex.avengers.presenter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.zenderex.avengers.BaseApplication;
import com.zenderex.avengers.helper.EventBusHelper;
import com.zenderex.avengers.helper.FormatHelper;
import com.zenderex.avengers.helper.WidgetUpdater;
import com.zenderex.avengers.manager.MemoryManager;
import com.zenderex.avengers.model.MarvelModel;
import com.zenderex.avengers.utils.AppManager;
import com.zenderex.res.R;
import com.zenderex.walkr.theme.ThemeIcon;
import com.zenderex.walkr.view.BottomDialog;
import com.zenderex.walkr.view.WalkrRecyclerView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import de.greenrobot.event.EventBus;

public class MemBoostExcutePresenter extends BasePresenter {
    private enum State {
        INIT,
        DONE
    }

    private State state = State.INIT;
    /**
     * Read when the rotation ends, so it holds the task's result only if the task finished within
     * the 5000 ms animation, and 0 otherwise.
     */
    private long boostedMemory = 0;

    @Override
    protected void bindModel(MarvelModel model) {
        refreshStats();
        this.helper.find(R.id.button_clean).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (state) {
                    case INIT:
                        // Set before the task runs so a repeat tap cannot start a second clean;
                        // the button also stays disabled until the animation ends.
                        state = State.DONE;
                        helper.find(R.id.button_clean).enabled(false);
                        runCleanTask();
                        startRotateAnimation();
                        break;
                    case DONE:
                        ((BottomDialog) view.getContext()).onBackPressed();
                        break;
                }
            }
        });
    }

    private void runCleanTask() {
        AppManager.executeAsyncTask(new AsyncTask<Void, Void, Long>() {
            @Override
            protected Long doInBackground(Void... params) {
                Context context = BaseApplication.getInstance().getApplicationContext();
                long available = MemoryManager.getAvailableMemory(context);
                AppManager.killBackgroundApps(context);
                // Freed memory is available-after minus available-before: 800 before and 950 after
                // gives 150. The result is negative if available memory fell in between.
                long cleaned = MemoryManager.getAvailableMemory(context) - available;
                // From Android N on, the reported value is MemoryManager.getAdjustedUsed instead
                // of the measured difference.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    return MemoryManager.getAdjustedUsed(context);
                } else {
                    return cleaned;
                }
            }

            @Override
            protected void onPostExecute(Long boosted) {
                MemoryManager.setSimulating(true);
                boostedMemory = boosted;
                state = State.DONE;
            }
        });
    }

    private void startRotateAnimation() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(helper.find(R.id.bg_anim).getView(),
                "rotation", 0, 3600);
        animator.setDuration(5000);
        animator.addListener(animatorListener);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
    }

    private void refreshStats() {
        helper.find(R.id.percent).setText(MemoryManager.getUsedPercent(view.getContext()) + "%");
        helper.find(R.id.boost_detail).setText(view.getContext().getString(R.string.ram_usage_size) +
                FormatHelper.formatSizeOrDash(MemoryManager.getUsedMemory(view.getContext())));
    }

    private void animateCleanContainer(boolean scaleUp) {
        View v =  helper.find(R.id.clean_container).getView();
        // Scaling up runs from 1 to 1.5 and scaling down from 1.5 to 1, each over 500 ms, so the
        // start and end of the rotation mirror each other.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(v, "scaleX", scaleUp ? 1f : 1.5f,
                scaleUp ? 1.5f : 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(v, "scaleY", scaleUp ? 1f : 1.5f,
                scaleUp ? 1.5f : 1f);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(500);
        set.setInterpolator(new DecelerateInterpolator());
        set.play(scaleX)
                .with(scaleY);
        set.start();
    }

    Animator.AnimatorListener animatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animator) {
            animateCleanContainer(true);
            helper.find(R.id.bg_anim).setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            animateCleanContainer(false);
            helper.find(R.id.bg_anim).setVisibility(View.INVISIBLE);
            ThemeIcon icon = view.findViewById(R.id.clean_icon);
            icon.setImageResId(R.drawable.mem_done);
            refreshStats();
            // A null parent means the card is no longer attached. In that case the list update,
            // button re-enable, widget refresh and BOOST_COMPLETE post are all skipped.
            WalkrRecyclerView recyclerView = (WalkrRecyclerView) view.getParent();
            if (recyclerView == null) return;
            WalkrRecyclerView.SectionedAdapter adapter = (WalkrRecyclerView.SectionedAdapter) recyclerView.getAdapter();
            // Drops items starting at position 2, then appends a RAM_BOOST_DONE row whose data is
            // boostedMemory as a Long.
            adapter.removeRange(2, adapter.getDataSize() - 2);
            MarvelModel model = new MarvelModel(MarvelModel.ModelType.RAM_BOOST_DONE);
            model.data = boostedMemory;
            adapter.addItem(model);
            helper.find(R.id.button_clean).enabled(true);
            WidgetUpdater.refreshWidgets(view.getContext());
            EventBus.getDefault().post(new EventBusHelper.EventMessage(EventBusHelper.Type.BOOST_COMPLETE, boostedMemory));
        }
    };
}
