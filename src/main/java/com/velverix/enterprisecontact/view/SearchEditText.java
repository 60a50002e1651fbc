/*
 * An EditText that clears its text when a touch is released over its right compound padding, the
 * area holding any right-side drawable. It then passes every event on so normal editing still
 * works.
 */
package com.velverix.enterprisecontact.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * <p> 带清除功能的输入框。
 */
public class SearchEditText extends EditText {

    private int touchX = 0;

    public SearchEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public SearchEditText(Context context) {
        this(context, null);
    }

    public SearchEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    touchX = (int) event.getX();
                    // Touches within the right padding clear the text: with width 600 and compound
                    // padding right 80, a release at x 520 or more empties the field.
                    if (this.getWidth() - touchX <= getCompoundPaddingRight()){
                        if (!TextUtils.isEmpty(this.getText().toString())) {
                            this.setText("");
                        }
                    }
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            // Any failure here is only printed, so the event still reaches super.
            e.printStackTrace();
        }
        return super.onTouchEvent(event);
    }
}
