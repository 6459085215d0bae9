package material.reveal;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Draws a CircularRevealWidget: with a RevealInfo set, the view is clipped to that circle, and the
 * scrim colour and the overlay drawable are drawn over it. Without one, the view draws whole.
 */
public class CircularRevealHelper {

    /**
     * The view's own drawing, which the helper wraps.
     */
    public interface Delegate {
        void actualDraw(Canvas canvas);

        boolean actualIsOpaque();
    }

    private final View view;
    private final Delegate delegate;
    private final Path revealPath = new Path();
    private CircularRevealWidget.RevealInfo revealInfo;
    private int scrimColor = Color.TRANSPARENT;
    private Drawable overlayDrawable;

    public <T extends View & Delegate> CircularRevealHelper(T view) {
        this.view = view;
        this.delegate = view;
    }

    public void draw(Canvas canvas) {
        if (revealInfo == null) {
            delegate.actualDraw(canvas);
            return;
        }
        int saveCount = canvas.save();
        revealPath.rewind();
        revealPath.addCircle(revealInfo.centerX, revealInfo.centerY, revealInfo.radius, Path.Direction.CW);
        canvas.clipPath(revealPath);
        delegate.actualDraw(canvas);
        canvas.drawColor(scrimColor);
        if (overlayDrawable != null) {
            overlayDrawable.setBounds(0, 0, view.getWidth(), view.getHeight());
            overlayDrawable.draw(canvas);
        }
        canvas.restoreToCount(saveCount);
    }

    /**
     * False while a reveal shows only part of the view.
     */
    public boolean isOpaque() {
        return delegate.actualIsOpaque() && (revealInfo == null || !isPartial());
    }

    private boolean isPartial() {
        float dx = Math.max(revealInfo.centerX, view.getWidth() - revealInfo.centerX);
        float dy = Math.max(revealInfo.centerY, view.getHeight() - revealInfo.centerY);
        return revealInfo.radius * revealInfo.radius < dx * dx + dy * dy;
    }

    public void invalidate() {
        view.invalidate();
    }

    public void clearReveal() {
        revealInfo = null;
        view.invalidate();
    }

    public CircularRevealWidget.RevealInfo getRevealInfo() {
        return revealInfo;
    }

    public void setRevealInfo(CircularRevealWidget.RevealInfo revealInfo) {
        this.revealInfo = revealInfo;
        view.invalidate();
    }

    public int getCircularRevealScrimColor() {
        return scrimColor;
    }

    public void setCircularRevealScrimColor(int color) {
        scrimColor = color;
        view.invalidate();
    }

    public Drawable getCircularRevealOverlayDrawable() {
        return overlayDrawable;
    }

    public void setCircularRevealOverlayDrawable(Drawable drawable) {
        overlayDrawable = drawable;
        view.invalidate();
    }
}
