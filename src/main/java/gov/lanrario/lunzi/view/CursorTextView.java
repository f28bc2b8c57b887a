/*
 * Buffers printable key characters in mInput and mirrors the buffer as the view's text. On Enter
 * it trims the buffer, clears it and passes any non-empty code to the single listener.
 */
package gov.lanrario.lunzi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Focusable text view for hardware (keyboard-wedge) scanners: it gathers the typed characters and
 * hands the code on when Enter arrives.
 */
public class CursorTextView extends AppCompatTextView {

    public interface OnCodeInputListener {
        void onCodeInput(String code);
    }

    private final StringBuilder mInput = new StringBuilder();
    private OnCodeInputListener mListener;

    public CursorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both flags are set so the view can hold focus and take key events in touch mode too.
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setOnCodeInputListener(OnCodeInputListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            String code = mInput.toString().trim();
            mInput.setLength(0);
            if (!code.isEmpty() && mListener != null) {
                mListener.onCodeInput(code);
            }
            // Enter is always consumed, even with an empty buffer or no listener, so it never
            // reaches the default key handling.
            return true;
        }
        int unicodeChar = event.getUnicodeChar();
        if (unicodeChar > 0 && !Character.isISOControl(unicodeChar)) {
            mInput.append((char) unicodeChar);
            setText(mInput.toString());
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
