/*
 * Wraps a platform Dialog around a caller-supplied layout and finds its title, content and three
 * button views by fixed IDs. Any of these views may be missing from the layout, so each use checks
 * for null. The constructor sets which buttons show. setButtonListener then puts one handler on
 * all buttons that are present.
 */
package com.zenderex.walkr.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenderex.res.R;

public class WalkrAlertDialog extends Dialog {

    protected TextView titleView;
    protected TextView contentView;
    protected View positiveButton;
    protected View negativeButton;
    protected View neverButton;

    /**
     * The two required buttons are always shown; only the "never" button is optional here.
     */
    public WalkrAlertDialog(Context context, int layoutId, boolean showNever) {
        this(context, layoutId, true, true, showNever);
    }

    public WalkrAlertDialog(Context context, int layoutId, boolean showPositiveButton, boolean showNegativeButton, boolean showNeverButton) {
        super(context, R.style.walkr_dialog);
        setContentView(layoutId);

        titleView = findViewById(R.id.alert_title);
        contentView = findViewById(R.id.alert_content);

        positiveButton = findViewById(R.id.alert_button_positive);
        negativeButton = findViewById(R.id.alert_button_negative);
        neverButton = findViewById(R.id.alert_button_never);

        // GONE removes a hidden button from layout, so the remaining buttons close the gap.
        // Buttons missing from the layout are skipped.
        if (positiveButton != null) {
            positiveButton.setVisibility(showPositiveButton ? View.VISIBLE : View.GONE);
        }
        if (negativeButton != null) {
            negativeButton.setVisibility(showNegativeButton ? View.VISIBLE : View.GONE);
        }
        if (neverButton != null) {
            neverButton.setVisibility(showNeverButton ? View.VISIBLE : View.GONE);
        }

        // A tap outside the dialog cancels it, without going through any button listener.
        setCanceledOnTouchOutside(true);
    }

    public void setContentText(int resId) {
        if (contentView != null) {
            contentView.setText(resId);
        }
    }

    /**
     * A single listener is shared by up to three buttons, so it must tell them apart by the
     * clicked view's id.
     */
    public void setButtonListener(View.OnClickListener listener) {
        if (positiveButton != null) {
            positiveButton.setOnClickListener(listener);
        }
        if (negativeButton != null) {
            negativeButton.setOnClickListener(listener);
        }
        if (neverButton != null) {
            neverButton.setOnClickListener(listener);
        }
    }
}
