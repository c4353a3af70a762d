/*
 * Shifts the canvas before TextView draws so that a compound drawable and the text sit together in
 * the middle of the view instead of at its edges. Left or right drawables move content
 * horizontally, top or bottom drawables vertically, and both shifts can apply in one draw.
 */
package tv.galsania.onlinegrading.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class DrawableMidTextView extends MaskTextView {

    public DrawableMidTextView(Context context) {
        super(context);
    }

    public DrawableMidTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableMidTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();

        // The left drawable wins when both sides are set; only its width enters the calculation.
        Drawable leftRightDrawable = drawables[0];
        if (leftRightDrawable == null) {
            leftRightDrawable = drawables[2];
        }
        if (leftRightDrawable != null) {
            // 谨记 - 不要假设一个 Drawable 的尺寸和它填充字体的尺寸是一样的!
            String text = getText().toString();
            // Empty text is measured through its hint so the drawable stays centered beside the
            // hint.
            if (text.length() == 0 && getHint() != null) {
                text = getHint().toString();
            }

            float textWidth = getPaint().measureText(text);

            int drawablePadding = getCompoundDrawablePadding();
            int drawableWidth = 0;
            drawableWidth = leftRightDrawable.getIntrinsicWidth();
            // 减去左右drawablePadding
            if (drawables[0] != null) {
                // Half the free width; e.g. width 300, text 100, padding 10, drawable 40 give a
                // shift of 75, rightward for a left drawable, leftward for a right one.
                canvas.translate((getWidth() - textWidth - drawablePadding - drawableWidth)/2, 0);
            } else {
                canvas.translate(-(getWidth() - textWidth - drawablePadding - drawableWidth)/2, 0);
            }
        }
        Drawable topBottomDrawable = drawables[1];
        if (topBottomDrawable == null) {
            topBottomDrawable = drawables[3];
        }
        if (topBottomDrawable != null) {
            float textHeight = getPaint().getTextSize();
            int drawablePadding = getCompoundDrawablePadding();
            int drawableHeight = 0;
            drawableHeight = topBottomDrawable.getIntrinsicHeight();
            // 减去上中drawablePadding
            if (drawables[1] != null) {
                // Text height is estimated as text size times line count.
                canvas.translate(0, (getHeight() - textHeight * getLineCount() - drawablePadding - drawableHeight)/2);
            } else {
                canvas.translate(0, -(getHeight() - textHeight * getLineCount() - drawablePadding - drawableHeight)/2);
            }
        }
        super.onDraw(canvas);
    }
}
