package material.reveal.widget;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import material.reveal.CircularRevealHelper;
import material.reveal.CircularRevealWidget;

/**
 * Implements CircularRevealWidget on a.c.a.a_2 by forwarding each reveal method to revealHelper.
 */
public class CircularRevealMaterialButton extends a.c.a.a_2 implements CircularRevealWidget {

    // Never assigned here; every method that delegates to it ends by throwing.
    private CircularRevealHelper revealHelper;

    @Override
    public void invalidateReveal() {
        revealHelper.invalidate();
        throw null;
    }

    @Override
    public void clearReveal() {
        revealHelper.clearReveal();
        throw null;
    }

    @Override
    public void draw(Canvas canvas) {
        // With no helper, drawing is left entirely to the superclass.
        if (revealHelper != null) {
            revealHelper.draw(canvas);
            throw null;
        }
        super.draw(canvas);
    }

    public Drawable getCircularRevealOverlayDrawable() {
        revealHelper.getCircularRevealOverlayDrawable();
        throw null;
    }

    @Override
    public int getCircularRevealScrimColor() {
        revealHelper.getCircularRevealScrimColor();
        throw null;
    }

    @Override
    public CircularRevealWidget.RevealInfo getRevealInfo() {
        revealHelper.getRevealInfo();
        throw null;
    }

    @Override
    public boolean isOpaque() {
        // With no helper, opacity is reported by the superclass.
        if (revealHelper != null) {
            revealHelper.isOpaque();
            throw null;
        }
        return super.isOpaque();
    }

    @Override
    public void setCircularRevealOverlayDrawable(Drawable drawable) {
        revealHelper.setCircularRevealOverlayDrawable(drawable);
        throw null;
    }

    @Override
    public void setCircularRevealScrimColor(int color) {
        revealHelper.setCircularRevealScrimColor(color);
        throw null;
    }

    @Override
    public void setRevealInfo(CircularRevealWidget.RevealInfo revealInfo) {
        revealHelper.setRevealInfo(revealInfo);
        throw null;
    }
}
