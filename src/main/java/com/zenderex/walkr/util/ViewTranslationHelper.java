package com.zenderex.walkr.util;

import android.view.View;

public class ViewTranslationHelper {

    public static void setTranslationY(View view, float translationY) {
        view.setTranslationY(translationY);
    }
}
