package com.selrevik.aipont.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Dims the whole view but the rectangle given to setRectF, which stays clear.
 */
public class MaskView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private RectF mRectF;

    public MaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.argb(0x99, 0, 0, 0));
        mPath.setFillType(Path.FillType.EVEN_ODD);
    }

    public void setRectF(RectF rectF) {
        mRectF = rectF;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With the even-odd rule the rectangle inside the full-size one is a hole.
        mPath.reset();
        mPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (mRectF != null) {
            mPath.addRect(mRectF, Path.Direction.CW);
        }
        canvas.drawPath(mPath, mPaint);
    }
}
