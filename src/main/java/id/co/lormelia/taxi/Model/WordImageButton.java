/*
 * Draws a text label beneath the image of an ImageButton. The constructor sizes the paint and
 * widens the bottom padding by one text line, so the image stays above the label. onDraw then adds
 * the label after the normal image drawing.
 */
package id.co.lormelia.taxi.Model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * An image button that writes its word (the layout's contentDescription) under its image, so the
 * word is shown, tapped and hidden with the button.
 */
public class WordImageButton extends ImageButton {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WordImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12 scaled pixels; at a scaledDensity of 2 this is 24 pixels.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.rgb(0x21, 0x21, 0x21));
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(),
                getPaddingBottom() + (int) Math.ceil(paint.descent() - paint.ascent()));
        setMinimumWidth((int) paint.measureText(word()) + getPaddingLeft() + getPaddingRight());
    }

    private String word() {
        return getContentDescription() == null ? "" : getContentDescription().toString();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // ascent is negative, so the baseline sits that far below the top of the added padding
        // band and the glyphs fill that band.
        canvas.drawText(word(), getWidth() / 2f, getHeight() - getPaddingBottom() - paint.ascent(), paint);
    }
}
