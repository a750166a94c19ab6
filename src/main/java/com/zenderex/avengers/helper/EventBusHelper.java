/*
 * Declares the kinds of event the app passes around, and a message that pairs a kind with an
 * optional payload object.
 */
package com.zenderex.avengers.helper;

public class EventBusHelper {
    public enum Type {
        SYNC_ALL,
        FLOAT_DESKTOP_SWITCH,
        FLOAT_DESKTOP_STYLE,
        FLOAT_DESKTOP_TRANS,
        FLOAT_STATUS_STYLE,
        FLOAT_STATUS_TRANS,
        SAVE_SWITCH,

        MODE_SWITCH,
        POWER_SETTING_CHANGE,

        CLEAN_ITEM_CHECK,
        BOOST_COMPLETE,
        BOOST_SCAN,

        FLOAT_BUTTON_SHOW,
        FLOAT_BUTTON_HIDE,
        PERMISSION_REQUEST,

        GAME_BOOST_ADD,
        GAME_BOOST_REMOVE,
        GAME_BOOST_EDIT_BEGIN,
        GAME_BOOST_EDIT_END
    }
    public static class EventMessage {
        public Type type;
        /**
         * The payload's type depends on the kind, so a receiver must cast it to match.
         */
        public Object data;

        public EventMessage(Type type) {
            // A message built with only a kind carries a null payload.
            this(type, null);
        }

        public EventMessage(Type type, Object data) {
            this.type = type;
            this.data = data;
        }
    }
}
