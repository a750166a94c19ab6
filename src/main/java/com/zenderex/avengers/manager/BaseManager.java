/*
 * Runs a periodic sampling loop on two Android Handlers. A state handler on a caller-supplied
 * Looper tracks RUNNING or STOP and drives each tick. A work handler delivers the sampled data.
 * Subclasses override onStateMessage to sample and reschedule themselves, and onWorkMessage to
 * hand results to listeners. init must run before start or any post, because both handlers are
 * created there.
 */
package com.zenderex.avengers.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class BaseManager {
    /**
     * Created with no Looper argument, so it is bound to the Looper of the thread that calls init,
     * and work messages run on that thread.
     */
    protected ForwardHandler forwardHandler;
    protected StateHandler stateHandler;
    protected Status status = Status.INITAL;
    protected long interval;
    public void start() {
        // 1998: switch to RUNNING
        postDelayed(1998, 0L);
    }
    public void restart() {
        postDelayed(1998, 0L);
    }
    protected void postWithArg(int message, int delay, int arg) {
        postMessage(message, delay, arg, 0, null);
    }
    protected void postMessage(int id, int delay, int arg1, int arg2, Object obj) {
        Message msg = forwardHandler.obtainMessage();
        msg.what = id;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = obj;
        forwardHandler.sendMessageDelayed(msg, delay);
    }
    protected void postWithObject(int message, int delay, Object obj) {
        postMessage(message, delay, 0, 0, obj);
    }
    protected void postDelayed(int message, long delay) {
        Message msg = stateHandler.obtainMessage();
        msg.what = message;
        stateHandler.sendMessageDelayed(msg, delay);

    }
    public void setInterval(long interval) {
        this.interval = interval;
    }
    public void init(Looper looper) {
        stateHandler = new StateHandler(looper);
        forwardHandler = new ForwardHandler();
        // The default period is 10000 ms. Call setInterval after init, or this line overwrites it.
        interval = 10 * 1000;
    }
    protected void onStateMessage(Message msg) {}
    protected void setStatus(Status s) {
        status = s;
    }
    protected void onWorkMessage(Message msg) {}
    protected enum Status {
        INITAL,
        RUNNING,
        STOP
    }
    protected final class StateHandler extends Handler {

        public StateHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // 1998 starts, 1999 stops; both drop any pending state messages
            switch (msg.what) {
                case 1998:
                    setStatus(Status.RUNNING);
                    // Clearing happens before onStateMessage runs. So the next tick a subclass
                    // posts from that callback is kept, while any earlier pending tick is dropped.
                    stateHandler.removeCallbacksAndMessages(null);
                    break;
                case 1999:
                    setStatus(Status.STOP);
                    stateHandler.removeCallbacksAndMessages(null);
                    break;
            }
            onStateMessage(msg);
        }
    }
    protected final class ForwardHandler extends Handler {

        public ForwardHandler() {

        }

        @Override
        public void handleMessage(Message msg) {
            onWorkMessage(msg);
        }
    }
}
