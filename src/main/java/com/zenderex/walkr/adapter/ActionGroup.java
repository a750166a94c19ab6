/*
 * Holds the actions bound to one view in bind order and passes update and release to each of them.
 */
package com.zenderex.walkr.adapter;

import java.util.ArrayList;
import java.util.List;

public class ActionGroup {

    private List<ViewAction> actions;

    /**
     * Each group is created with its first action, so it always holds at least one.
     */
    public ActionGroup(ViewAction action) {
        actions = new ArrayList<>();
        actions.add(action);
    }

    public void release() {
        for (ViewAction action : actions) {
            action.release();
        }
    }

    public void add(ViewAction action) {
        actions.add(action);
    }

    protected void update(Object model) {
        for (ViewAction action : actions) {
            action.update(model);
        }
    }
}
