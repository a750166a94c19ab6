/*
 * Slides the bound view down by 100 dp to hide it and back to rest to show it, driven by EventBus
 * show and hide messages. wantShown holds the latest request and isShown the state the last
 * started animation leads to. A request that arrives while either animator runs only updates
 * wantShown; when the animation ends, animListener starts whichever animation brings isShown back
 * in line with it. When the model carries data, messages are filtered by that owner object.
 * bindModel registers with EventBus and unbind unregisters.
 */
package com.zenderex.avengers.presenter;

import com.zenderex.avengers.helper.EventBusHelper;
import com.zenderex.avengers.model.MarvelModel;
import com.zenderex.walkr.util.DensityUtil;

/**
 * desc: 浮动窗口按钮
 */
public class FloatButtonPresenter extends BasePresenter {

    /** 显示动画 */
    private com.nineoldandroids.animation.ObjectAnimator showAnimator;

    /** 隐藏动画 */
    private com.nineoldandroids.animation.ObjectAnimator hideAnimator;

    /** 是否要显示 */
    private boolean wantShown = true;

    /** 是否已经显示 */
    private boolean isShown = true;

    /** 对象持有者 */
    private Object owner;

    /** 动画事件监听 */
    private com.nineoldandroids.animation.Animator.AnimatorListener animListener = new com.nineoldandroids.animation.Animator.AnimatorListener() {

        @Override
        public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
            // Example: a hide message arrives while the show animation runs; wantShown becomes
            // false, and at the end of the show isShown is true, so the hide starts here.
            if (isShown != wantShown) {
                if (wantShown) {
                    isShown = true;
                    showAnimator.start();
                } else {
                    isShown = false;
                    hideAnimator.start();
                }
            }
        }

        @Override
        public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {}

        @Override
        public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {}

        @Override
        public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {}
    };

    @Override
    protected void bindModel(MarvelModel data) {

        // 100 dp converted to pixels for this device, so the slide distance is the same physical
        // size on every screen.
        int offset = DensityUtil.dpToPx(100.0F, helper.getContext());

        // The two animators mirror each other on translationY: hide goes from rest to offset, and
        // show goes from offset back to rest.
        hideAnimator = com.nineoldandroids.animation.ObjectAnimator.ofFloat(helper.getView(), "translationY", new float[]{0.0f, offset});
        showAnimator = com.nineoldandroids.animation.ObjectAnimator.ofFloat(helper.getView(), "translationY", new float[]{offset, 0.0f});

        hideAnimator.setDuration(300L);
        showAnimator.setDuration(300L);

        // Both animators share one listener, so the end of either animation re-checks the pending
        // request.
        hideAnimator.addListener(animListener);
        showAnimator.addListener(animListener);

        // With a null model, owner stays null and every message is handled.
        if (data != null) {
            owner = data.data;
        }

        // Subscribes onEventMainThread; greenrobot EventBus delivers to that method on the main
        // thread, as its name implies.
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    @Override
    protected void unbind() {
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(EventBusHelper.EventMessage msg) {

        // The owner is compared by identity, not equals, so only messages carrying the same data
        // object pass.
        if (owner != null && owner != msg.data) {
            return;
        }

        if (msg.type == EventBusHelper.Type.FLOAT_BUTTON_SHOW) {

            wantShown = true;

            // Mid-animation, only the wish is recorded; animListener acts on it when the running
            // animation ends.
            if (hideAnimator.isRunning() || showAnimator.isRunning()) {
                return;
            }

            // Already shown, or the last animation led to shown, so there is nothing to start.
            if (isShown) {
                return;
            }

            isShown = true;
            showAnimator.start();

        } else if (msg.type == EventBusHelper.Type.FLOAT_BUTTON_HIDE) {

            wantShown = false;

            // Same rule as for show: record the wish and let animListener act on it after the
            // current animation.
            if (hideAnimator.isRunning() || showAnimator.isRunning()) {
                return;
            }

            if (!isShown) {
                return;
            }

            isShown = false;
            hideAnimator.start();
        }
    }
}
