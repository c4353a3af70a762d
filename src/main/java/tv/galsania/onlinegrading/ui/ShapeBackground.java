/*
 * Builds state-dependent view backgrounds from GradientDrawables. applyMaskStyle reads colors,
 * per-corner radii and stroke settings from MaskView attributes, while applyColorStates uses
 * square, borderless fills. Both build three shapes with createRoundedDrawable and put them in a
 * StateListDrawable. Pressed and enabled shows the pressed shape layered over the normal one,
 * enabled shows the normal shape, and any other state shows the default color.
 */
package tv.galsania.onlinegrading.ui;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;

import tv.galsania.onlinegrading.R;

public class ShapeBackground {

    public static void applyMaskStyle(View view, AttributeSet attrs) {

        // Padding is saved first because replacing the background can change the view's padding;
        // it is restored after setBackgroundDrawable.
        int left = view.getPaddingLeft();
        int top = view.getPaddingTop();
        int right = view.getPaddingRight();
        int bottom = view.getPaddingBottom();

        // Values are read by index within R.styleable.MaskView, so these indices must match that
        // styleable's attribute order. When an attribute is absent, the literal default applies.
        TypedArray a = view.getContext().obtainStyledAttributes(attrs, R.styleable.MaskView);
        int normalColor = a.getColor(0, 0xffcccccc);
        int pressedColor = a.getColor(1, 0xffaaaaaa);
        int defaultRadius = a.getDimensionPixelSize(3, 0);
        // Each corner falls back to the shared radius at index 3. For example, a radius of 8px
        // with only the top-left set to 0 gives one square corner and three 8px corners.
        int topLeft = a.getDimensionPixelSize(4, defaultRadius);
        int topRight = a.getDimensionPixelSize(5, defaultRadius);
        int bottomLeft = a.getDimensionPixelSize(6, defaultRadius);
        int bottomRight = a.getDimensionPixelSize(7, defaultRadius);
        int strokeSize = a.getDimensionPixelSize(8, 0);
        int strokeColor = a.getColor(9, 0xff000000);
        int strokeCorner = a.getDimensionPixelSize(10, 0);
        int strokeGap = a.getDimensionPixelSize(11, 0);
        int defaultColor = a.getColor(2, 0xff999999);
        // Recycled only after every attribute has been read; the TypedArray must not be used
        // afterwards.
        a.recycle();

        GradientDrawable shape_normal = createRoundedDrawable(normalColor, topLeft, topRight, bottomRight, bottomLeft, strokeSize, strokeColor, strokeCorner, strokeGap);
        GradientDrawable shape_default = createRoundedDrawable(defaultColor, topLeft, topRight, bottomRight, bottomLeft, strokeSize, strokeColor, strokeCorner, strokeGap);
        GradientDrawable shape_pressed = createRoundedDrawable(pressedColor, topLeft, topRight, bottomRight, bottomLeft, strokeSize, strokeColor, strokeCorner, strokeGap);
        // The pressed shape is drawn over the normal one, so a translucent pressed color lets the
        // normal color show through.
        Drawable clickable = new LayerDrawable(new Drawable[] { shape_normal, shape_pressed });

        StateListDrawable state = new StateListDrawable();

        // StateListDrawable uses the first entry that matches, so the pressed+enabled entry must
        // come before the enabled-only entry, and the empty state set must come last as the
        // catch-all for disabled views.
        state.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, clickable);
        state.addState(new int[] { android.R.attr.state_enabled }, shape_normal);
        state.addState(new int[] { }, shape_default);

        view.setBackgroundDrawable(state);

        view.setPadding(left, top, right, bottom);
    }

    /**
     * The radii array holds an x and y radius per corner, in the order top-left, top-right,
     * bottom-right, bottom-left, so each value appears twice to make circular corners.
     * strokeCorner and strokeGap become the dash width and gap, where 0 means a solid line; a
     * stroke width of 0 draws no border.
     */
    private static GradientDrawable createRoundedDrawable(int fillColor, float topLeft, float topRight, float bottomRight, float bottomLeft,
                                                          int strokeSize, int strokeColor, float strokeCorner, float strokeGap) {
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadii(new float[] { topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft });
        shape.setStroke(strokeSize, strokeColor, strokeCorner, strokeGap);
        shape.setColor(fillColor);
        return shape;
    }

    public static void applyColorStates(View v, int normalColor, int defaultColor, int pressedColor) {
        // Zero radii and a zero stroke give plain rectangular fills with no border.
        GradientDrawable shape_normal = createRoundedDrawable(normalColor, 0F, 0F, 0F, 0F, 0, 0, 0F, 0F);
        GradientDrawable shape_default = createRoundedDrawable(defaultColor, 0F, 0F, 0F, 0F, 0, 0, 0F, 0F);
        GradientDrawable shape_pressed = createRoundedDrawable(pressedColor, 0F, 0F, 0F, 0F, 0, 0, 0F, 0F);
        Drawable clickable = new LayerDrawable(new Drawable[] { shape_normal, shape_pressed });
        StateListDrawable state = new StateListDrawable();
        state.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, clickable);
        state.addState(new int[] { android.R.attr.state_enabled }, shape_normal);
        state.addState(new int[] { }, shape_default);
        v.setBackgroundDrawable(state);
    }

    @SuppressWarnings("deprecation")
    public static void applyColorResStates(View v, int normalColorRes, int defaultColorRes, int pressedColorRes) {
        // Resolves the three color resources with Resources.getColor(int), which does not apply
        // the theme.
        applyColorStates(v, v.getResources().getColor(normalColorRes), v.getResources().getColor(defaultColorRes), v.getResources().getColor(pressedColorRes));
    }


}
