/*
 * An edit text that turns bracketed emoji names into images as the user types. It reports back key
 * releases to an optional listener before the keyboard handles them, then passes the event on.
 * Each text change is handed to the shared EmojiManager, which rebuilds emoji spans from the
 * changed position. Measuring, setting gravity and setting text are retried with plain text if the
 * framework throws ArrayIndexOutOfBoundsException.
 */
package com.tormelin.component.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

public class EmojiEditText extends AppCompatEditText {
    public EmojiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiEditText(Context context) {
        super(context);
    }

    public interface OnBackKeyClickListener {
        void onBackKeyClick();
    }

    /**
     * May be null; onKeyPreIme checks it before calling.
     */
    public OnBackKeyClickListener backKeyListener;

    public void setOnBackKeyClickListener(OnBackKeyClickListener backKeyListener) {
        this.backKeyListener = backKeyListener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key-up of the back key triggers the listener, so one press calls it once; the
        // event still goes to super, so normal handling continues.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (this.backKeyListener != null)
                this.backKeyListener.onBackKeyClick();
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // 输入表情前的光标位置
        int cursorPos = start;
        // start is where the changed text begins; spans from there to the end are removed and
        // parsed again.
        EmojiManager.getInstance(getContext()).handleEditTextOnTextChanged(this, text, cursorPos);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (ArrayIndexOutOfBoundsException exception) {
            //不能识别解析 内部计算不会crash
            setText(getText().toString());
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void setGravity(int gravity) {
        try {
            super.setGravity(gravity);
        } catch (ArrayIndexOutOfBoundsException exception) {
            //不能识别解析 内部计算不会crash
            setText(getText().toString());
            // Same fallback as in onMeasure: spans are dropped and gravity is applied again.
            super.setGravity(gravity);
        }
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        try {
            super.setText(text, type);
        } catch (ArrayIndexOutOfBoundsException exception) {
            // The retry passes a plain string, so the spans of the new text are dropped.
            setText(text.toString());
        }
    }
}
