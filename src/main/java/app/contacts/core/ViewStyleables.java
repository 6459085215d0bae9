package app.contacts.core;

import com.nortevia.allcontactsremover.R;

/**
 * Styleables of the app's own views, from res/values/attrs.xml.
 */
public final class ViewStyleables {

    /**
     * Index 0 is the asset path of the font.
     */
    public static final int[] CustomTextView = R.styleable.CustomTextView;

    private ViewStyleables() {
    }
}
