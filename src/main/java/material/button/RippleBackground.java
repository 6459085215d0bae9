/*
 * Hands colour, content and mask straight to RippleDrawable. The mask limits where the ripple
 * shows, while the content layers are drawn beneath it.
 */
package material.button;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;

/**
 * The button's background on API 21+: the inset fill and stroke layers, with a ripple masked to
 * the button's shape.
 */
class RippleBackground extends RippleDrawable {

    RippleBackground(ColorStateList color, Drawable content, Drawable mask) {
        super(color, content, mask);
    }
}
