/*
 * A dialog configured through chained setters that only record values. Nothing reaches the screen
 * until build() inflates the layout, applies the values and wires the buttons; show() then
 * displays it. Button presses and every dismissal, including cancel and auto-dismiss, are reported
 * to one optional listener.
 */
package com.jalnetro.market.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jalnetro.plugins.original.R;

/**
 * iOS-style dialog: optional title, content or custom view, and up to two buttons. A press closes
 * the dialog unless autoDismissWhen...Press(false) says otherwise. build() lays it out and returns
 * the dialog itself.
 */
public class IosThemeDialog extends AlertDialog {

    /**
     * Callbacks for both buttons and for any dismissal. Each one receives the dialog, so a
     * listener that turned auto-dismiss off can close the dialog itself.
     */
    public interface OnDialogStateListener {
        void onPositiveClick(IosThemeDialog dialog);

        void onNegativeClick(IosThemeDialog dialog);

        void onDismiss(IosThemeDialog dialog);
    }

    /**
     * Both default to true, so the back key and an outside tap close the dialog unless switched
     * off.
     */
    private boolean cancelable = true;
    private boolean cancelOutside = true;
    /**
     * Each ...NeedShow flag decides visibility on its own; the matching text is applied even when
     * the view stays hidden.
     */
    private boolean titleNeedShow;
    private CharSequence titleString;
    private boolean contentNeedShow;
    private CharSequence contentString;
    private boolean positiveNeedShow;
    private CharSequence positiveString;
    /**
     * Boxed so that null can mean "keep the layout's colour".
     */
    private Integer positiveColor;
    private boolean negativeNeedShow;
    private CharSequence negativeString;
    private Integer negativeColor;
    private boolean autoDismissWhenPositivePress = true;
    private boolean autoDismissWhenNegativePress = true;
    /**
     * -1 keeps the layout's horizontal padding; 0 or more replaces the root's left and right
     * padding, in pixels.
     */
    private int leftAndRightPadding = -1;
    private View customView;
    private boolean showAtBottom;
    private OnDialogStateListener listener;

    public IosThemeDialog(Context context) {
        super(context);
    }

    public IosThemeDialog cancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public IosThemeDialog cancelOutside(boolean cancelOutside) {
        this.cancelOutside = cancelOutside;
        return this;
    }

    public IosThemeDialog titleNeedShow(boolean titleNeedShow) {
        this.titleNeedShow = titleNeedShow;
        return this;
    }

    public IosThemeDialog titleString(CharSequence titleString) {
        this.titleString = titleString;
        return this;
    }

    public IosThemeDialog contentNeedShow(boolean contentNeedShow) {
        this.contentNeedShow = contentNeedShow;
        return this;
    }

    public IosThemeDialog contentString(CharSequence contentString) {
        this.contentString = contentString;
        return this;
    }

    public IosThemeDialog positiveNeedShow(boolean positiveNeedShow) {
        this.positiveNeedShow = positiveNeedShow;
        return this;
    }

    public IosThemeDialog positiveString(CharSequence positiveString) {
        this.positiveString = positiveString;
        return this;
    }

    public IosThemeDialog positiveColor(int positiveColor) {
        this.positiveColor = positiveColor;
        return this;
    }

    public IosThemeDialog negativeNeedShow(boolean negativeNeedShow) {
        this.negativeNeedShow = negativeNeedShow;
        return this;
    }

    public IosThemeDialog negativeString(CharSequence negativeString) {
        this.negativeString = negativeString;
        return this;
    }

    public IosThemeDialog negativeColor(int negativeColor) {
        this.negativeColor = negativeColor;
        return this;
    }

    public IosThemeDialog autoDismissWhenPositivePress(boolean autoDismiss) {
        this.autoDismissWhenPositivePress = autoDismiss;
        return this;
    }

    public IosThemeDialog autoDismissWhenNegativePress(boolean autoDismiss) {
        this.autoDismissWhenNegativePress = autoDismiss;
        return this;
    }

    //左右边距(px)
    public IosThemeDialog leftAndRightPadding(int padding) {
        this.leftAndRightPadding = padding;
        return this;
    }

    public IosThemeDialog customView(View customView) {
        this.customView = customView;
        return this;
    }

    //底部弹出
    public IosThemeDialog showAtBottom() {
        this.showAtBottom = true;
        return this;
    }

    public IosThemeDialog setListener(OnDialogStateListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Call once, before show(). setView only takes effect before the dialog is shown, and a second
     * call would try to add the custom view to a new container while it still has a parent, which
     * the framework rejects.
     */
    public IosThemeDialog build() {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.dialog_ios_theme, null, false);
        TextView titleView = root.findViewById(R.id.dialog_title_tv);
        TextView contentView = root.findViewById(R.id.dialog_content_tv);
        FrameLayout customContainer = root.findViewById(R.id.dialog_custom_fl);
        TextView positiveView = root.findViewById(R.id.dialog_positive_tv);
        TextView negativeView = root.findViewById(R.id.dialog_negative_tv);

        titleView.setVisibility(titleNeedShow ? View.VISIBLE : View.GONE);
        titleView.setText(titleString);
        contentView.setVisibility(contentNeedShow ? View.VISIBLE : View.GONE);
        contentView.setText(contentString);
        if (customView != null) {
            customContainer.addView(customView);
        }
        // The button bar is hidden when neither button is shown, so a dialog with content only has
        // no empty row.
        root.findViewById(R.id.dialog_buttons_ll).setVisibility(positiveNeedShow || negativeNeedShow ? View.VISIBLE : View.GONE);
        setUpButton(positiveView, positiveNeedShow, positiveString, positiveColor);
        setUpButton(negativeView, negativeNeedShow, negativeString, negativeColor);

        setView(root);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelOutside);
        // Fires on every dismissal path: the back key, an outside tap, a button's auto-dismiss, or
        // a direct dismiss() call.
        setOnDismissListener(dialog -> {
            if (listener != null) {
                listener.onDismiss(this);
            }
        });
        // The listener runs before the automatic dismiss, so onPositiveClick comes before
        // onDismiss. With auto-dismiss off, the dialog stays open until the listener closes it.
        positiveView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onPositiveClick(this);
            }
            if (autoDismissWhenPositivePress) {
                dismiss();
            }
        });
        negativeView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onNegativeClick(this);
            }
            if (autoDismissWhenNegativePress) {
                dismiss();
            }
        });
        // Only the window's gravity changes; the layout itself is the same as for a centred
        // dialog.
        if (showAtBottom) {
            getWindow().setGravity(Gravity.BOTTOM);
        }
        if (leftAndRightPadding >= 0) {
            // Top and bottom padding are read back from the root so that only the sides change;
            // for example, 24 gives 24 px on the left and right.
            root.setPadding(leftAndRightPadding, root.getPaddingTop(), leftAndRightPadding, root.getPaddingBottom());
        }
        return this;
    }

    /**
     * Shared by both buttons: visibility follows the flag, the text is set regardless, and a null
     * colour leaves the layout's text colour unchanged.
     */
    private void setUpButton(TextView button, boolean needShow, CharSequence text, Integer color) {
        button.setVisibility(needShow ? View.VISIBLE : View.GONE);
        button.setText(text);
        if (color != null) {
            button.setTextColor(color);
        }
    }
}
