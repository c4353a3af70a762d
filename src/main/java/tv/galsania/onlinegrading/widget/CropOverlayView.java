package tv.galsania.onlinegrading.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import tv.galsania.onlinegrading.R;

/**
 * Overlay view that shades the area outside a crop rectangle.
 */
class CropOverlayView extends View {

    /**
     * Sizes in dp, converted to pixels once in init.
     */
    private static final float CORNER_RADIUS_DP = 12;
    private static final float BORDER_WIDTH_DP = 2;

    /**
     * Draws the black transparent shade outside of crop area.
     */
    private final Paint shadePaint = new Paint();

    /**
     * The paint containing the guidelines within the crop area.
     */
    private final Paint borderPaint = new Paint();

    private final Paint cornerPaint = new Paint();


    /**
     * Used when the style leaves the frame color unset.
     */
    private static final int DEFAULT_FRAME_COLOR = 0xFF33B5E5;

    /**
     * The bounding box around the Bitmap that we are cropping.
     */
    private Rect cropRect = new Rect(0, 0, 259, 413);

    /**
     * Whether or not the crop guidelines are showing.
     */
    private boolean showGuides;

    private int frameColor;
    private float cornerRadius;
    private float borderWidth;

    public CropOverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public CropOverlayView(Context context) {
        this(context, null);
    }

    public CropOverlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * loadStyleAttributes must run first, because cornerPaint takes frameColor from it.
     */
    private void init(Context context) {
        loadStyleAttributes(context);
        // Alpha 125 of 255 lets about half of the image show through the shade.
        shadePaint.setARGB(125, 50, 50, 50);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        // Converts dp to pixels; for example, 2 dp at density 2.0 gives 4 px.
        borderWidth = dpToPx(BORDER_WIDTH_DP);

        cornerPaint.setColor(frameColor);
        cornerPaint.setStyle(Paint.Style.FILL);
        cornerPaint.setAntiAlias(true);
        cornerRadius = dpToPx(CORNER_RADIUS_DP);
    }

    private void loadStyleAttributes(Context context) {
        final TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.cropImageStyle, typedValue, true);
        // Reads the style that the theme assigns to cropImageStyle.
        TypedArray attr = context.obtainStyledAttributes(typedValue.resourceId, R.styleable.CropImageView);
        try {
            // Positional indexes into the CropImageView styleable: 0 is read as a color, 1 as a
            // boolean.
            showGuides = attr.getBoolean(1, false);
            frameColor = attr.getColor(0, DEFAULT_FRAME_COLOR);
        } finally {
            // Recycled in finally so the TypedArray is returned even if a read throws.
            attr.recycle();
        }
    }

    private float dpToPx(float dip) {
        return dip * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        Path path = new Path();

        // Set every frame, because drawGuides leaves the shared paint at width 1.
        borderPaint.setStrokeWidth(borderWidth);
        // Without focus, only a black outline is drawn, with no shade and no guides.
        if (!hasFocus()) {
            borderPaint.setColor(0xFF000000);
            canvas.drawRect(cropRect, borderPaint);
        } else {
            // Draw outer shadow
            Rect bound = new Rect();
            // The whole view area; the clip below keeps the crop rectangle out of the shade.
            getDrawingRect(bound);
            path.addRect(new RectF(cropRect), Path.Direction.CW);
            borderPaint.setColor(frameColor);
            if (supportsClipDifference(canvas)) {
                // Clipping out the crop rectangle lets a single rect shade everything else.
                canvas.clipPath(path, Region.Op.DIFFERENCE);
                canvas.drawRect(bound, shadePaint);
            } else {
                drawShade(canvas);
            }

            // Restores before the border so the half of the stroke lying inside the crop rectangle
            // is not clipped away.
            canvas.restore();
            // Draw inner border
            canvas.drawPath(path, borderPaint);

            // Draw guidelines
            if (showGuides)
                drawGuides(canvas);
        }
    }

    private void drawCorners(Canvas canvas) {
        // Circles at the middle of each edge
        int centerX = cropRect.left + (cropRect.right - cropRect.left) / 2;
        int centerY = cropRect.top + (cropRect.bottom - cropRect.top) / 2;
        canvas.drawCircle(cropRect.left, centerY, cornerRadius, cornerPaint);
        canvas.drawCircle(centerX, cropRect.top, cornerRadius, cornerPaint);
        canvas.drawCircle(cropRect.right, centerY, cornerRadius, cornerPaint);
        canvas.drawCircle(centerX, cropRect.bottom, cornerRadius, cornerPaint);
    }

    private void drawGuides(Canvas canvas) {
        // Changes borderPaint for the rest of this frame; onDraw resets the width each time.
        borderPaint.setStrokeWidth(1);
        // Draw vertical guidelines.
        final float oneThirdCropWidth = (cropRect.right - cropRect.left) / 3;

        // The width is divided as an int before becoming float: 259 px gives thirds of 86, so
        // lines fall at left+86 and left+172.
        final float x1 = cropRect.left + oneThirdCropWidth;
        canvas.drawLine(x1, cropRect.top, x1, cropRect.bottom, borderPaint);
        final float x2 = oneThirdCropWidth * 2 + cropRect.left;
        canvas.drawLine(x2, cropRect.top, x2, cropRect.bottom, borderPaint);

        // Draw horizontal guidelines.
        final float oneThirdCropHeight = (cropRect.bottom - cropRect.top) / 3;

        final float y1 = cropRect.top + oneThirdCropHeight;
        canvas.drawLine(cropRect.left, y1, cropRect.right, y1, borderPaint);
        final float y2 = oneThirdCropHeight * 2 + cropRect.top;
        canvas.drawLine(cropRect.left, y2, cropRect.right, y2, borderPaint);
    }

    /**
     * Draw shade around the cropping area rect by rect, for canvases that cannot clip by difference.
     *
     * @param canvas the canvas to draw on
     */
    private void drawShade(Canvas canvas) {
        // Draw dark shade above crop area
        canvas.drawRect(0, 0, canvas.getWidth(), cropRect.top, shadePaint);

        // Draw dark shade below crop area
        canvas.drawRect(0, cropRect.bottom, canvas.getWidth(), canvas.getHeight(), shadePaint);
        // Draw dark shade to the left of crop area
        canvas.drawRect(0, cropRect.top, cropRect.left, cropRect.bottom, shadePaint);

        // Draw dark shade to the right of crop area
        canvas.drawRect(cropRect.right, cropRect.top, canvas.getWidth(), cropRect.bottom, shadePaint);
    }

    /**
     * Check if the canvas can be clipped with {@link Region.Op#DIFFERENCE}.
     * Not on API 17, nor on API 14 and 15 when hardware accelerated.
     *
     * @param canvas the canvas to check
     * @return True if the device version is capable of clipping the canvas
     */
    @SuppressLint("NewApi")
    private boolean supportsClipDifference(Canvas canvas) {
        boolean supports = true;

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
            supports = false;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                && (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH || Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
                && canvas.isHardwareAccelerated()) {
            supports = false;
        }

        return supports;
    }
}
