/*
 * Checks the app's custom widgets as inflated or built under AppTheme. It covers the font
 * attribute of CustomTextView, the shape, stroke, tint and insets of the layout's MaterialButton,
 * and how CircularRevealMaterialButton's drawing and opacity follow its reveal state. Sizes are
 * compared in pixels through the dp helper.
 */
package com.nortevia.allcontactsremover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ContextThemeWrapper;

import androidx.appcompat.widget.AppCompatButton;

import com.nortevia.allcontactsremover.custom.CustomTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.google.android.material.circularreveal.CircularRevealWidget;

import material.button.MaterialButton;
import material.reveal.widget.CircularRevealMaterialButton;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * The theme wrapper lets themed attributes resolve when layouts are inflated or widgets are
     * built with this context.
     */
    private final Context context = new ContextThemeWrapper(TestDevice.app(), R.style.AppTheme);

    private int dp(float value) {
        // applyDimension multiplies by the display density, and the cast truncates: at a density
        // of 1.5, 2.5 dp gives 3.75, which becomes 3.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    @Test
    public void aCustomTextViewLoadsTheFontItsLayoutNamesAndKeepsTheDefaultForABadPath() {
        CustomTextView label = (CustomTextView) LayoutInflater.from(context).inflate(R.layout.cell_lbl, null);
        // Robolectric's shadow Typeface records the asset path as the family name, which shows
        // which font file was loaded.
        assertEquals("fonts/DejaVuSans.ttf", shadowOf(label.getTypeface()).getFontDescription().getFamilyName());

        // A fontAsset naming a file that does not exist leaves the same typeface as a view built
        // with no attributes.
        CustomTextView bad = new CustomTextView(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.fontAsset, "fonts/missing.ttf").build());
        assertEquals(new CustomTextView(context).getTypeface(), bad.getTypeface());
        // A failed load returns false and keeps the typeface loaded earlier.
        assertFalse(label.loadTypeface(context, "fonts/missing.ttf"));
        assertEquals("fonts/DejaVuSans.ttf", shadowOf(label.getTypeface()).getFontDescription().getFamilyName());
    }

    @Test
    public void aMaterialButtonGetsItsCornerRadiusStrokeAndInsetsFromTheLayout() {
        View screen = LayoutInflater.from(context).inflate(R.layout.activity_delete_all_contacts, null);
        MaterialButton button = screen.findViewById(R.id.deleteBtn);
        // The radius, stroke, tint and ripple background all come from the deleteBtn attributes in
        // activity_delete_all_contacts.
        assertEquals(dp(24), button.getCornerRadius());
        assertEquals(dp(2), button.getStrokeWidth());
        assertEquals(context.getColor(R.color.colorPrimaryDark), button.getStrokeColor().getDefaultColor());
        assertEquals(context.getColor(R.color.colorAccent), button.getBackgroundTintList().getDefaultColor());
        assertTrue(button.getBackground() instanceof RippleDrawable);

        // The baseline is a plain AppCompatButton in the same theme, so only the extra 6 dp top
        // inset is checked, whatever the theme's default padding is.
        int plainTop = new AppCompatButton(context).getPaddingTop();
        assertEquals(plainTop + dp(6), button.getPaddingTop());
        assertEquals(dp(32), button.getPaddingLeft());
    }

    @Test
    public void aRevealButtonDrawsThroughTheLibraryHelperUntilTheRevealIsCleared() {
        CircularRevealMaterialButton button = new CircularRevealMaterialButton(context);
        button.setBackgroundColor(Color.WHITE);
        // The layout gives the button bounds, which drawing and the reveal need.
        button.layout(0, 0, 100, 40);
        // With a white background and no reveal set, the button reports itself opaque.
        assertTrue(button.isOpaque());
        final int[] overlayDraws = {0};
        button.setCircularRevealOverlayDrawable(new ColorDrawable(Color.RED) {
            @Override
            public void draw(Canvas canvas) {
                overlayDraws[0]++;
            }
        });
        button.setCircularRevealScrimColor(0x80000000);

        // The reveal is centred at (50, 20) with a radius of 10, which is smaller than the 100 by
        // 40 button, so the button stops being opaque.
        button.setRevealInfo(new CircularRevealWidget.RevealInfo(50, 20, 10));
        // A delta of 0 asks for the radius float to match exactly.
        assertEquals(10, button.getRevealInfo().radius, 0);
        assertFalse(button.isOpaque());
        // While the reveal is set, drawing goes through the library helper, which draws the
        // overlay once.
        button.draw(new Canvas());
        assertEquals(1, overlayDraws[0]);
        assertEquals(0x80000000, button.getCircularRevealScrimColor());

        // Clearing the reveal makes the button opaque again, and a draw no longer touches the
        // overlay, so the count stays at 1.
        button.setRevealInfo(null);
        assertNull(button.getRevealInfo());
        assertTrue(button.isOpaque());
        button.draw(new Canvas());
        assertEquals(1, overlayDraws[0]);
    }
}
