/*
 * Makes a MaterialButton usable as a circular reveal target: draw and isOpaque route through a
 * CircularRevealHelper, which calls back actualDraw and actualIsOpaque to reach the button's own
 * rendering, and every piece of reveal state lives in the helper.
 */
package material.reveal.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.google.android.material.circularreveal.CircularRevealHelper;
import com.google.android.material.circularreveal.CircularRevealWidget;

import material.button.MaterialButton;

/**
 * Implements CircularRevealWidget on MaterialButton by forwarding each reveal method to revealHelper.
 */
public class CircularRevealMaterialButton extends MaterialButton implements CircularRevealWidget {

    private CircularRevealHelper revealHelper;

    public CircularRevealMaterialButton(Context context) {
        super(context);
        revealHelper = new CircularRevealHelper(this);
    }

    public CircularRevealMaterialButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        revealHelper = new CircularRevealHelper(this);
    }

    @Override
    public void actualDraw(Canvas canvas) {
        // Calls super.draw directly; going through this class's draw would send the helper back
        // into itself.
        super.draw(canvas);
    }

    @Override
    public boolean actualIsOpaque() {
        return super.isOpaque();
    }

    @Override
    public void buildCircularRevealCache() {
        revealHelper.buildCircularRevealCache();
    }

    @Override
    public void destroyCircularRevealCache() {
        revealHelper.destroyCircularRevealCache();
    }

    @Override
    public void draw(Canvas canvas) {
        // revealHelper is assigned only after the superclass constructor returns, so a draw during
        // construction finds it null and falls back to plain drawing.
        if (revealHelper != null) {
            revealHelper.draw(canvas);
            return;
        }
        super.draw(canvas);
    }

    public Drawable getCircularRevealOverlayDrawable() {
        return revealHelper.getCircularRevealOverlayDrawable();
    }

    @Override
    public int getCircularRevealScrimColor() {
        return revealHelper.getCircularRevealScrimColor();
    }

    @Override
    public CircularRevealWidget.RevealInfo getRevealInfo() {
        return revealHelper.getRevealInfo();
    }

    @Override
    public boolean isOpaque() {
        // Same null guard as draw, covering calls made during construction.
        if (revealHelper != null) {
            return revealHelper.isOpaque();
        }
        return super.isOpaque();
    }

    @Override
    public void setCircularRevealOverlayDrawable(Drawable drawable) {
        revealHelper.setCircularRevealOverlayDrawable(drawable);
    }

    @Override
    public void setCircularRevealScrimColor(int color) {
        revealHelper.setCircularRevealScrimColor(color);
    }

    @Override
    public void setRevealInfo(CircularRevealWidget.RevealInfo revealInfo) {
        revealHelper.setRevealInfo(revealInfo);
    }
}
