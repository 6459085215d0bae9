package material.ripple;

import android.content.res.ColorStateList;
import android.graphics.Color;

/**
 * Ripple colours.
 */
public final class RippleUtils {

    private RippleUtils() {
    }

    /**
     * RippleDrawable needs a colour: without a ripple colour the ripple is transparent.
     */
    public static ColorStateList convertToRippleDrawableColor(ColorStateList colors) {
        return colors != null ? colors : ColorStateList.valueOf(Color.TRANSPARENT);
    }
}
