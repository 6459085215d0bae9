/*
 * Holds a MaterialButton's background styling (insets, corner radius, stroke, background tint and
 * ripple color) and turns it into drawables. loadFromAttributes reads the values, builds the
 * background and widens the padding by the insets; each setter then stores a change and pushes it
 * into the drawables already built, while getters hand values back to the button. On Lollipop and
 * later the background is a RippleBackground around an inset layer of fill and stroke, with a
 * mask; earlier versions get an inset layer of a tinted fill under a ripple-tinted shape. Before
 * loadFromAttributes, the guarded setters leave drawables alone.
 */
package material.button;

import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;

import com.google.android.material.R;
import com.google.android.material.internal.ViewUtils;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.ripple.RippleUtils;

class MaterialButtonHelper {

    /**
     * Read once; it decides which background shape is built and which drawables each setter
     * updates.
     */
    private static final boolean isLollipopOrLater = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
    private final MaterialButton button;
    /**
     * Anti-aliased, so the edges of the stroke drawn in drawStroke are smoothed.
     */
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect bounds = new Rect();
    private final RectF strokeBounds = new RectF();
    /**
     * Layers of the Lollipop background, replaced with new objects on every rebuild; maskDrawable
     * limits where the ripple draws.
     */
    private GradientDrawable strokeDrawable;
    private GradientDrawable lollipopFillDrawable;
    /**
     * Legacy layers: the raw shapes, plus the DrawableCompat wrappers below that carry the
     * background and ripple tints.
     */
    private GradientDrawable legacyInnerGradient;
    private GradientDrawable legacyFillBackground;
    private Drawable legacyFillLayer;
    private Drawable legacyInnerLayer;
    private GradientDrawable maskDrawable;
    private int insetLeft;
    private int insetRight;
    private int insetTop;
    private int insetBottom;
    private int cornerRadius;
    private int strokeWidth;
    private ColorStateList backgroundTint;
    private PorterDuff.Mode backgroundTintMode;
    private ColorStateList strokeColor;
    private ColorStateList rippleColor;
    private boolean backgroundTintApplied = false;

    public MaterialButtonHelper(MaterialButton button) {
        this.button = button;
    }

    private InsetDrawable wrapInset(Drawable drawable) {
        return new InsetDrawable(drawable, insetLeft, insetTop, insetRight, insetBottom);
    }

    /**
     * Pre-Lollipop background: a white shape tinted by backgroundTint under a white shape tinted
     * by rippleColor, both inset. With the default SRC_IN mode the tint alone decides the shown
     * color.
     */
    private Drawable createLegacyBackground() {
        legacyFillBackground = new GradientDrawable();
        // Adding 1e-5 keeps the radius above zero even when cornerRadius is 0.
        legacyFillBackground.setCornerRadius(cornerRadius + 1e-5F);
        legacyFillBackground.setColor(Color.WHITE);
        legacyFillLayer = DrawableCompat.wrap(legacyFillBackground);
        DrawableCompat.setTintList(legacyFillLayer, backgroundTint);

        if (backgroundTintMode != null) {
            DrawableCompat.setTintMode(legacyFillLayer, backgroundTintMode);
        }

        legacyInnerGradient = new GradientDrawable();
        legacyInnerGradient.setCornerRadius(cornerRadius + 1e-5F);
        legacyInnerGradient.setColor(Color.WHITE);
        legacyInnerLayer = DrawableCompat.wrap(legacyInnerGradient);
        DrawableCompat.setTintList(legacyInnerLayer, rippleColor);
        return wrapInset(new LayerDrawable(new Drawable[]{legacyFillLayer, legacyInnerLayer}));
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private Drawable createLollipopBackground() {
        lollipopFillDrawable = new GradientDrawable();
        lollipopFillDrawable.setCornerRadius(cornerRadius + 1e-5F);
        lollipopFillDrawable.setColor(Color.WHITE);
        // The tint step reads lollipopFillDrawable, so it runs only after that field is assigned.
        applyBackgroundTintToFill();


        strokeDrawable = new GradientDrawable();
        strokeDrawable.setCornerRadius(cornerRadius + 1e-5F);
        strokeDrawable.setColor(Color.TRANSPARENT);
        strokeDrawable.setStroke(strokeWidth, strokeColor);
        InsetDrawable rippleDrawableBase =
                wrapInset(new LayerDrawable(new Drawable[]{lollipopFillDrawable, strokeDrawable}));

        maskDrawable = new GradientDrawable();
        maskDrawable.setCornerRadius(cornerRadius + 1e-5F);
        maskDrawable.setColor(Color.WHITE);
        return new RippleBackground(RippleUtils.convertToRippleDrawableColor(rippleColor), rippleDrawableBase, maskDrawable);
    }

    // Reads the fill layer back out of the button's ripple background.
    private GradientDrawable getFillDrawable() {
        // Walks the shape built by createLollipopBackground: ripple layer 0, the inset, its layer
        // list, then layer 0; a background of any other shape makes these casts fail.
        if (isLollipopOrLater && button.getBackground() != null)
            return (GradientDrawable)
                    ((LayerDrawable) ((InsetDrawable) ((RippleDrawable) button.getBackground()).getDrawable(0))
                            .getDrawable()).getDrawable(0);
        return null;
    }

    // Reads the stroke layer back out of the button's ripple background.
    private GradientDrawable getStrokeDrawable() {
        // Same path as getFillDrawable, ending at layer 1, the stroke shape.
        if (isLollipopOrLater && button.getBackground() != null)
            return (GradientDrawable)
                    ((LayerDrawable) ((InsetDrawable) ((RippleDrawable) button.getBackground()).getDrawable(0))
                            .getDrawable()).getDrawable(1);
        return null;
    }

    /**
     * On Lollipop a stroke change needs a whole new background, built only if one was built before
     * (strokeDrawable set); older versions just invalidate the button.
     */
    private void updateBackground() {
        if (isLollipopOrLater && strokeDrawable != null) {
            button.setInternalBackground(createLollipopBackground());
        } else if (!isLollipopOrLater) {
            button.invalidate();
        }
    }

    /**
     * Does nothing before the Lollipop fill exists; a null tint mode leaves the drawable's mode as
     * it was.
     */
    private void applyBackgroundTintToFill() {
        if (lollipopFillDrawable != null) {
            DrawableCompat.setTintList(lollipopFillDrawable, backgroundTint);

            if (backgroundTintMode != null) {
                DrawableCompat.setTintMode(lollipopFillDrawable, backgroundTintMode);
            }
        }
    }

    int getCornerRadius() {
        return cornerRadius;
    }

    /**
     * Writes directly to whichever fill shape this version uses, if built; a later Lollipop
     * rebuild from setStrokeColor or setStrokeWidth makes a new white fill, so this color does not
     * carry over.
     */
    void setFillColor(int color) {
        if ((isLollipopOrLater && lollipopFillDrawable != null) || (!isLollipopOrLater && legacyFillBackground != null)) {
            if (isLollipopOrLater) lollipopFillDrawable.setColor(color);
            else legacyFillBackground.setColor(color);
        }
    }

    /**
     * Note the height-first order. Example: width 200, height 48 and insets left 4, top 6, right
     * 4, bottom 6 give mask bounds (4, 6, 196, 42), the inset content area.
     */
    void updateMaskBounds(int height, int width) {
        if (maskDrawable != null)
            maskDrawable.setBounds(insetLeft, insetTop, width - insetRight, height - insetBottom);
    }

    void setRippleColor(ColorStateList rippleColor) {
        // Compared by reference, so an equal but distinct list still updates. On Lollipop the
        // color is set on the existing ripple background without a rebuild; on older versions the
        // inner layer is retinted.
        if (this.rippleColor != rippleColor) {
            this.rippleColor = rippleColor;
            if (isLollipopOrLater && (button.getBackground() instanceof RippleDrawable)) {
                ((RippleDrawable) button.getBackground()).setColor(rippleColor);
            } else if (!isLollipopOrLater && legacyInnerLayer != null) {
                DrawableCompat.setTintList(legacyInnerLayer, rippleColor);
            }
        }
    }

    /**
     * Fills every styling field from the attributes, with 0 for missing sizes, builds the
     * background for this version and widens the padding by the insets; the other methods rely on
     * this having run.
     */
    public void loadFromAttributes(TypedArray attributes) {
        insetLeft = attributes.getDimensionPixelOffset(R.styleable.MaterialButton_android_insetLeft, 0);
        insetRight = attributes.getDimensionPixelOffset(R.styleable.MaterialButton_android_insetRight, 0);
        insetTop = attributes.getDimensionPixelOffset(R.styleable.MaterialButton_android_insetTop, 0);
        insetBottom = attributes.getDimensionPixelOffset(R.styleable.MaterialButton_android_insetBottom, 0);
        cornerRadius = attributes.getDimensionPixelSize(R.styleable.MaterialButton_cornerRadius, 0);
        strokeWidth = attributes.getDimensionPixelSize(R.styleable.MaterialButton_strokeWidth, 0);
        // A missing mode attribute reads as -1 and falls back to SRC_IN.
        backgroundTintMode = ViewUtils.parseTintMode(
                attributes.getInt(R.styleable.MaterialButton_backgroundTintMode, -1), PorterDuff.Mode.SRC_IN);
        backgroundTint =
                MaterialResources.getColorStateList(
                        button.getContext(), attributes, R.styleable.MaterialButton_backgroundTint);
        strokeColor =
                MaterialResources.getColorStateList(
                        button.getContext(), attributes, R.styleable.MaterialButton_strokeColor);
        rippleColor =
                MaterialResources.getColorStateList(
                        button.getContext(), attributes, R.styleable.MaterialButton_rippleColor);

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        // Color for the button's current drawable state, or 0 (transparent) when no stroke color
        // is set.
        strokePaint.setColor(strokeColor != null ? strokeColor.getColorForState(button.getDrawableState(), 0) : 0);

        // Padding is read before the background is set, since setting a background can replace the
        // view's padding; the insets are then added so content stays inside the inset shape, e.g.
        // start padding 16 plus insetLeft 4 gives 20. insetLeft goes to the start side and
        // insetRight to the end side in either layout direction.
        int paddingStart = ViewCompat.getPaddingStart(button);
        int paddingTop = button.getPaddingTop();
        int paddingEnd = ViewCompat.getPaddingEnd(button);
        int paddingBottom = button.getPaddingBottom();
        button.setInternalBackground(
                isLollipopOrLater ? createLollipopBackground() : createLegacyBackground());
        ViewCompat.setPaddingRelative(
                button,
                paddingStart + insetLeft,
                paddingTop + insetTop,
                paddingEnd + insetRight,
                paddingBottom + insetBottom);
    }

    void drawStroke(Canvas canvas) {
        // Skips without a canvas, a stroke color or a positive width. The stroke is centred on its
        // path, so the rectangle moves in by half the width plus the insets: bounds (0, 0, 200,
        // 48), width 2 and no insets give (1, 1, 199, 47), and radius 8 becomes 7. The button's
        // background must be set.
        if (canvas == null || strokeColor == null || strokeWidth <= 0) return;
        bounds.set(button.getBackground().getBounds());
        strokeBounds.set(
                bounds.left + (strokeWidth / 2.0f) + insetLeft,
                bounds.top + (strokeWidth / 2.0f) + insetTop,
                bounds.right - (strokeWidth / 2.0f) - insetRight,
                bounds.bottom - (strokeWidth / 2.0f) - insetBottom);
        float cornerRadius = this.cornerRadius - (strokeWidth / 2.0f);
        canvas.drawRoundRect(strokeBounds, cornerRadius, cornerRadius, strokePaint);
    }

    void setBackgroundTintMode(PorterDuff.Mode mode) {
        if (backgroundTintMode != mode) {
            // On older versions a null mode is stored but never applied to the fill layer.
            backgroundTintMode = mode;
            if (isLollipopOrLater) {
                applyBackgroundTintToFill();
            } else if (legacyFillLayer != null && backgroundTintMode != null) {
                DrawableCompat.setTintMode(legacyFillLayer, backgroundTintMode);
            }
        }
    }

    ColorStateList getRippleColor() {
        return rippleColor;
    }

    void setCornerRadius(int cornerRadius) {
        // The guards below mean a change made before the background exists is only stored, to be
        // used by the next build.
        if (this.cornerRadius != cornerRadius) {
            this.cornerRadius = cornerRadius;
            if (isLollipopOrLater) {
                if (lollipopFillDrawable != null && strokeDrawable != null && maskDrawable != null) {
                    // Exactly on API 21, the layers reached through the button's background also
                    // get the radius before the fields do.
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                        getFillDrawable().setCornerRadius(cornerRadius + 1e-5F);
                        getStrokeDrawable().setCornerRadius(cornerRadius + 1e-5F);
                    }

                    lollipopFillDrawable.setCornerRadius(cornerRadius + 1e-5F);
                    strokeDrawable.setCornerRadius(cornerRadius + 1e-5F);
                    maskDrawable.setCornerRadius(cornerRadius + 1e-5F);
                }
            } else if (legacyFillBackground != null && legacyInnerGradient != null) {
                legacyFillBackground.setCornerRadius(cornerRadius + 1e-5F);
                legacyInnerGradient.setCornerRadius(cornerRadius + 1e-5F);
                button.invalidate();
            }
        }
    }

    void setStrokeColor(ColorStateList strokeColor) {
        if (this.strokeColor != strokeColor) {
            this.strokeColor = strokeColor;
            // Updates the paint immediately, then rebuilds or invalidates the background through
            // updateBackground.
            strokePaint.setColor(strokeColor != null ? strokeColor.getColorForState(button.getDrawableState(), 0) : 0);
            updateBackground();
        }
    }

    ColorStateList getStrokeColor() {
        return strokeColor;
    }

    void setStrokeWidth(int strokeWidth) {
        if (this.strokeWidth != strokeWidth) {
            this.strokeWidth = strokeWidth;
            strokePaint.setStrokeWidth(strokeWidth);
            updateBackground();
        }
    }

    int getStrokeWidth() {
        return strokeWidth;
    }

    void setBackgroundTintList(ColorStateList backgroundTint) {
        // Lollipop retints the current fill; on older versions the legacy fill wrapper is retinted
        // if built.
        if (this.backgroundTint != backgroundTint) {
            this.backgroundTint = backgroundTint;
            if (isLollipopOrLater) {
                applyBackgroundTintToFill();
            } else if (legacyFillLayer != null) {
                DrawableCompat.setTintList(legacyFillLayer, this.backgroundTint);
            }
        }
    }

    ColorStateList getBackgroundTintList() {
        return backgroundTint;
    }

    PorterDuff.Mode getBackgroundTintMode() {
        return backgroundTintMode;
    }

    boolean isBackgroundTintApplied() {
        return backgroundTintApplied;
    }

    void applySupportBackgroundTint() {
        // Records that the tint went to the button's support tint API rather than a drawable;
        // isBackgroundTintApplied reports this flag, which nothing here sets back to false.
        backgroundTintApplied = true;
        button.setSupportBackgroundTintList(backgroundTint);
        button.setSupportBackgroundTintMode(backgroundTintMode);
    }
}
