/*
 * Extends the AppCompat button so that all background work goes to one MaterialButtonHelper. The
 * constructor loads the styled attributes into the helper, each layout passes it the new size, and
 * each draw asks it to paint the stroke. The corner, stroke, ripple and fill accessors only
 * forward to it, and the helper installs its drawable through setInternalBackground, which calls
 * the parent's setter directly.
 */
package material.button;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.R;

/**
 * Button whose background, with its insets, corner radius, stroke, tint and ripple, is built by
 * MaterialButtonHelper from the styled attributes.
 */
public class MaterialButton extends AppCompatButton {

    private final MaterialButtonHelper helper;

    public MaterialButton(Context context) {
        this(context, null);
    }

    public MaterialButton(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.appcompat.R.attr.buttonStyle);
    }

    public MaterialButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The shorter constructors fall back to AppCompat's buttonStyle. The array is recycled
        // only after loadFromAttributes has read it, because a recycled TypedArray must not be
        // read again.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.MaterialButton, defStyleAttr, 0);
        helper = new MaterialButtonHelper(this);
        helper.loadFromAttributes(attributes);
        attributes.recycle();
    }

    void setInternalBackground(Drawable background) {
        super.setBackgroundDrawable(background);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Height comes first, then width: a layout from left 0, top 0 to right 120, bottom 48
        // gives the helper 48 and 120.
        helper.updateMaskBounds(bottom - top, right - left);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after the parent, so the stroke lies over the background and the text.
        helper.drawStroke(canvas);
    }

    public void setCornerRadius(int cornerRadius) { helper.setCornerRadius(cornerRadius); }

    public int getCornerRadius() { return helper.getCornerRadius(); }

    public void setStrokeWidth(int strokeWidth) { helper.setStrokeWidth(strokeWidth); }

    public int getStrokeWidth() { return helper.getStrokeWidth(); }

    public void setStrokeColor(ColorStateList strokeColor) { helper.setStrokeColor(strokeColor); }

    public ColorStateList getStrokeColor() { return helper.getStrokeColor(); }

    public void setRippleColor(ColorStateList rippleColor) { helper.setRippleColor(rippleColor); }

    public ColorStateList getRippleColor() { return helper.getRippleColor(); }

    public void setFillColor(int color) { helper.setFillColor(color); }

    /**
     * The tint goes to the helper's fill layer, not to the whole background, so the stroke keeps
     * its colour. Before the helper exists, AppCompat's own tint is dropped: the helper reads the
     * same attribute.
     */
    @Override
    public void setBackgroundTintList(ColorStateList tint) { if (helper != null) helper.setBackgroundTintList(tint); }

    @Override
    public ColorStateList getBackgroundTintList() { return helper.getBackgroundTintList(); }

    @Override
    public void setBackgroundTintMode(PorterDuff.Mode mode) { if (helper != null) helper.setBackgroundTintMode(mode); }

    @Override
    public PorterDuff.Mode getBackgroundTintMode() { return helper.getBackgroundTintMode(); }
}
