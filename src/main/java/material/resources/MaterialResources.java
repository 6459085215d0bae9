package material.resources;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;

import androidx.appcompat.content.res.AppCompatResources;

/**
 * Reads colours from styled attributes.
 */
public final class MaterialResources {

    private MaterialResources() {
    }

    /**
     * A colour resource is loaded through AppCompat, so selectors with theme attributes resolve;
     * a plain colour value is read from the array. Null when the attribute is absent.
     */
    public static ColorStateList getColorStateList(Context context, TypedArray attributes, int index) {
        int resourceId = attributes.getResourceId(index, 0);
        if (resourceId != 0) {
            ColorStateList colors = AppCompatResources.getColorStateList(context, resourceId);
            if (colors != null) {
                return colors;
            }
        }
        return attributes.getColorStateList(index);
    }
}
