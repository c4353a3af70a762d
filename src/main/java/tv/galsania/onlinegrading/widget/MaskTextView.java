/*
 * TextView that passes itself and its XML attributes to ShapeBackground.applyMaskStyle and makes
 * itself clickable; every constructor chains to the three-argument one, so both steps always run.
 */
package tv.galsania.onlinegrading.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import tv.galsania.onlinegrading.ui.ShapeBackground;

public class MaskTextView extends TextView {
    public MaskTextView(Context context) {
        this(context, null);
    }

    public MaskTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaskTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ShapeBackground.applyMaskStyle(this, attrs);
        setClickable(true);
    }

}
