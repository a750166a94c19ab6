/*
 * Shows a themed dialog with a title and a text field from a caller-supplied layout. The keyboard
 * opens when the dialog is shown and hides when it is dismissed. The optional positive and
 * negative buttons share one click listener that the caller sets. The title and input views are
 * used without null checks, so the layout must contain input_title and input_edit.
 */
package com.zenderex.walkr.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zenderex.res.R;

public class WalkrInputDialog extends Dialog {

    private TextView titleView;
    private EditText inputEdit;
    private View positiveButton;
    private View negativeButton;

    /**
     * Shows both buttons by default.
     */
    public WalkrInputDialog(Context context, int layoutId) {
        this(context, layoutId, true, true);
    }

    public WalkrInputDialog(Context context, int layoutId, boolean showPositiveButton, boolean showNegativeButton) {
        super(context, R.style.walkr_dialog);
        setContentView(layoutId);

        this.titleView = findViewById(R.id.input_title);
        this.inputEdit = findViewById(R.id.input_edit);
        this.positiveButton = findViewById(R.id.input_button_positive);
        this.negativeButton = findViewById(R.id.input_button_negative);

        // Only button views found in the layout get their visibility set; GONE also frees their
        // space.
        if (positiveButton != null) {
            positiveButton.setVisibility(showPositiveButton ? View.VISIBLE : View.GONE);
        }
        if (negativeButton != null) {
            negativeButton.setVisibility(showNegativeButton ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Reads the field's current text, giving an empty string if nothing was typed.
     */
    public String getInput() {
        return inputEdit.getText().toString();
    }

    public void setInputType(int type) {
        this.inputEdit.setInputType(type);
    }

    public void setButtonListener(View.OnClickListener listener) {
        if (positiveButton != null) {
            positiveButton.setOnClickListener(listener);
        }
        if (negativeButton != null) {
            negativeButton.setOnClickListener(listener);
        }
    }

    public void setInput(String input) {
        this.inputEdit.setText(input);
    }

    /**
     * The keyboard is hidden before super.dismiss(), while the field's window token still belongs
     * to a showing window.
     */
    @Override
    public void dismiss() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
        super.dismiss();
    }

    /**
     * Writes the layout's own title view instead of the window title that Dialog.setTitle would
     * change.
     */
    @Override
    public void setTitle(int resId) {
        this.titleView.setText(resId);
    }

    @Override
    public void show() {
        super.show();
        // Focus is requested only after super.show(), once the field is attached to a visible
        // window.
        inputEdit.requestFocus();

        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up even though the user did not tap the field.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }
}
