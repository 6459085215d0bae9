package material.reveal;

import android.graphics.drawable.Drawable;

/**
 * A view that can be shown through a growing or shrinking circle, with a scrim colour and an
 * overlay drawable drawn over the revealed part.
 */
public interface CircularRevealWidget {

    void invalidateReveal();

    void clearReveal();

    int getCircularRevealScrimColor();

    void setCircularRevealScrimColor(int color);

    void setCircularRevealOverlayDrawable(Drawable drawable);

    RevealInfo getRevealInfo();

    void setRevealInfo(RevealInfo revealInfo);

    /**
     * The circle that the view is shown through, in the view's own coordinates.
     */
    class RevealInfo {
        public float centerX;
        public float centerY;
        public float radius;

        public RevealInfo(float centerX, float centerY, float radius) {
            this.centerX = centerX;
            this.centerY = centerY;
            this.radius = radius;
        }
    }
}
