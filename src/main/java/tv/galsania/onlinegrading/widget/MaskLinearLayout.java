/*
 * LinearLayout that passes itself and its XML attributes to ShapeBackground.applyMaskStyle; the
 * one-argument constructor passes null attributes.
 */
package tv.galsania.onlinegrading.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import tv.galsania.onlinegrading.ui.ShapeBackground;

public class MaskLinearLayout extends LinearLayout {

    public MaskLinearLayout(Context context) {
        this(context, null);
    }

    public MaskLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ShapeBackground.applyMaskStyle(this, attrs);
    }
}
