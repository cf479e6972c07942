/*
 * A TextView that draws its text turned by mRotation degrees about the view's centre. The angle is
 * set to 45 only in the layout editor preview; at run time it stays 0, so the text is drawn
 * upright.
 */
package com.renlavex.fm.bbs.hunluan;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class RotatedTextView extends TextView {

    private float mRotation;

    public RotatedTextView(Context context) {
        this(context, null);
    }

    public RotatedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotatedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (isInEditMode()) {
            mRotation = 45f;
        } 
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save and restore bracket the rotation so that later drawing on the same canvas is not
        // turned.
        canvas.save();
        canvas.rotate(mRotation, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restore();
    }
}
