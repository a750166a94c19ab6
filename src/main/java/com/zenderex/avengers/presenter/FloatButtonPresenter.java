package com.zenderex.avengers.presenter;

import com.zenderex.avengers.helper.EventBusHelper;
import com.zenderex.avengers.model.MarvelModel;
import com.zenderex.walkr.utils.DensityUtil;

/**
 * desc: 浮动窗口按钮
 */
public class FloatButtonPresenter extends BasePresenter {

    /** 显示动画 */
    private com.nineoldandroids.a.j showAnimator;

    /** 隐藏动画 */
    private com.nineoldandroids.a.j hideAnimator;

    /** 是否要显示 */
    private boolean wantShown = true;

    /** 是否已经显示 */
    private boolean isShown = true;

    /** 对象持有者 */
    private Object owner;

    /** 动画事件监听 */
    private com.nineoldandroids.a.a.a_2 animListener = new com.nineoldandroids.a.a.a_2() {

        // When the requested state differs from the current one, flip isShown and run the matching
        // animator. This makes the view catch up with the latest request.
        @Override
        public void a(com.nineoldandroids.a.a animation) {
            if (isShown != wantShown) {
                if (wantShown) {
                    isShown = true;
                    showAnimator.a();
                } else {
                    isShown = false;
                    hideAnimator.a();
                }
            }
        }

        @Override
        public void b(com.nineoldandroids.a.a animation) {}

        @Override
        public void c(com.nineoldandroids.a.a animation) {}

        @Override
        public void d(com.nineoldandroids.a.a animation) {}
    };

    @Override
    protected void refresh(MarvelModel data) {

        // This is the vertical distance the button slides out of view.
        int offset = DensityUtil.dpToPx(100.0F, holder.getHeight());

        hideAnimator = com.nineoldandroids.a.j.a(holder.getView(), "translationY", new float[]{0.0f, offset});
        showAnimator = com.nineoldandroids.a.j.a(holder.getView(), "translationY", new float[]{offset, 0.0f});

        // Both directions last 300 ms.
        hideAnimator.b(300L);
        showAnimator.b(300L);

        // Each animator reports to animListener, which replays any request that arrived while an
        // animator reported busy.
        hideAnimator.a(animListener);
        showAnimator.a(animListener);

        // A null model leaves owner null, so this presenter reacts to messages from every sender.
        if (data != null) {
            owner = data.data;
        }

        de.greenrobot.event.c.a().a(this);
    }

    @Override
    protected void unbind() {
        de.greenrobot.event.c.a().b(this);
    }

    public void onEventMainThread(EventBusHelper.EventMessage msg) {

        // A message meant for another owner is ignored.
        if (owner != null && owner != msg.data) {
            return;
        }

        if (msg.type == EventBusHelper.Type.FLOAT_BUTTON_SHOW) {

            wantShown = true;

            // While either animator reports busy, only wantShown is recorded. animListener applies
            // it afterwards.
            if (hideAnimator.c() || showAnimator.c()) {
                return;
            }

            if (isShown) {
                return;
            }

            isShown = true;
            showAnimator.a();

        } else if (msg.type == EventBusHelper.Type.FLOAT_BUTTON_HIDE) {

            wantShown = false;

            if (hideAnimator.c() || showAnimator.c()) {
                return;
            }

            if (!isShown) {
                return;
            }

            isShown = false;
            hideAnimator.a();
        }
    }
}
