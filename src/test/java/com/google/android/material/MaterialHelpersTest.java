/*
 * Checks under Robolectric, with real Material resources, how TextDrawableHelper caches text width
 * and notifies its delegate, and when MaterialThemeOverlay wraps a context. A counting delegate
 * records notifications, and a test appearance reports a chosen font result from inside
 * updateMeasureState, so font callbacks fire synchronously during setTextAppearance and again
 * during updateTextPaintDrawState.
 */
package com.google.android.material;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.internal.TextDrawableHelper;
import com.google.android.material.resources.TextAppearance;
import com.google.android.material.resources.TextAppearanceFontCallback;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric supplies the resources, so Material styles and attributes resolve as they would on a
 * device.
 */
@RunWith(RobolectricTestRunner.class)
public class MaterialHelpersTest {
    private final Context context = new android.view.ContextThemeWrapper(RuntimeEnvironment.getApplication(),
            com.meldarix.anatomy.R.style.AppTheme);

    /**
     * Counts size and state notifications; getState always reports the enabled state.
     */
    private static class Callback implements TextDrawableHelper.TextDrawableDelegate {
        int told;
        int stateChanges;

        @Override
        public int[] getState() {
            return new int[]{android.R.attr.state_enabled};
        }

        @Override
        public void onTextSizeChange() {
            told++;
        }

        @Override
        public boolean onStateChange(int[] state) {
            stateChanges++;
            return false;
        }
    }

    /** A real text appearance whose font loading reports what the test says: 1 failed, 2 loaded later. */
    private TextAppearance appearanceWhoseFont(int result) {
        // The real measure state is applied first, then the chosen font result is reported; 0
        // reports nothing.
        return new TextAppearance(context, R.style.TextAppearance_MaterialComponents_Headline4) {
            @Override
            public void updateMeasureState(Context c, TextPaint paint, TextAppearanceFontCallback callback) {
                super.updateMeasureState(c, paint, callback);
                if (result == 1) {
                    callback.onFontRetrievalFailed(1);
                } else if (result == 2) {
                    // skipUpdate is false, so the helper treats the loaded font as a change.
                    callback.onFontRetrieved(Typeface.SERIF, false);
                }
            }
        };
    }

    @Test
    public void textWidthIsCachedUntilMarkedDirtyByCallOrFontChange() {
        Callback callback = new Callback();
        TextDrawableHelper helper = new TextDrawableHelper(callback);
        float shortWidth = helper.getTextWidth("Hi");
        assertTrue(shortWidth > 0);
        // Still the width of Hi: nothing marked the cache dirty, so the longer text was not
        // measured.
        assertEquals(shortWidth, helper.getTextWidth("Hello there"), 0);
        helper.setTextWidthDirty(true);
        float longWidth = helper.getTextWidth("Hello there");
        assertTrue(longWidth > shortWidth);
        helper.setTextWidthDirty(true);
        // Marked dirty first, or the cached width of the longer text would come back.
        assertEquals(0, helper.getTextWidth(null), 0);

        helper.setTextAppearance(appearanceWhoseFont(0), context);
        helper.getTextWidth("Hi");
        helper.updateTextPaintDrawState(context);
        // With no font callback, the width measured for Hi survives updateTextPaintDrawState.
        assertEquals("a synchronous font result keeps the width", helper.getTextWidth("Hi"), helper.getTextWidth("Hello there"), 0);

        helper.setTextAppearance(appearanceWhoseFont(1), context);
        float measured = helper.getTextWidth("Hi");
        int told = callback.told;
        helper.updateTextPaintDrawState(context);
        // The failing font is reported again during updateTextPaintDrawState, which gives one more
        // notification and a dirty width, so the longer text is measured anew.
        assertEquals(told + 1, callback.told);
        assertTrue(helper.getTextWidth("Hello there") > measured);

        helper.setTextAppearance(appearanceWhoseFont(2), context);
        measured = helper.getTextWidth("Hi");
        told = callback.told;
        helper.updateTextPaintDrawState(context);
        assertEquals(told + 1, callback.told);
        assertTrue(helper.getTextWidth("Hello there") > measured);
    }

    @Test
    public void textAppearanceIsAppliedOnceAndTold() {
        Callback callback = new Callback();
        TextDrawableHelper helper = new TextDrawableHelper(callback);
        // Measuring first leaves a clean cache, so a larger width later proves that
        // setTextAppearance marked it dirty.
        helper.getTextWidth("Hi");
        TextAppearance appearance = appearanceWhoseFont(0);
        helper.setTextAppearance(appearance, context);
        assertSame(appearance, helper.getTextAppearance());
        assertEquals(appearance.getTextSize(), helper.getTextPaint().getTextSize(), 0);
        // Result 0 sends no font callback, so the one notification and the one state change come
        // from setTextAppearance itself.
        assertEquals(1, callback.told);
        assertEquals(1, callback.stateChanges);
        assertTrue(helper.getTextWidth("Hello there") > helper.getTextPaint().measureText("Hi"));

        helper.setTextAppearance(appearance, context);
        // Setting the same instance again sends nothing.
        assertEquals(1, callback.told);
        helper.setTextAppearance(null, context);
        assertEquals(2, callback.told);
    }

    @Test
    public void themeOverlayWrapsOnlyWhenNamedAndNotYetApplied() {
        // With no attributes, no default style and no default resource the overlay id is 0, so the
        // input comes back.
        assertSame(context, MaterialThemeOverlay.wrap(context, null, 0, 0));

        Context button = MaterialThemeOverlay.wrap(context, null, 0, R.style.Widget_Material3_Button);
        assertEquals(R.style.ThemeOverlay_Material3_Button, ((ContextThemeWrapper) button).getThemeResId());
        // The same style yields the same overlay id, which the first wrap already applied, so no
        // new wrapper is made.
        assertSame(button, MaterialThemeOverlay.wrap(button, null, 0, R.style.Widget_Material3_Button));

        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.materialThemeOverlay, "@style/ThemeOverlay.MaterialComponents.Dark")
                .addAttribute(android.R.attr.theme, "@style/ThemeOverlay.MaterialComponents.Light")
                .build();
        // The overlay id differs from the button's, so a new wrapper is stacked on the button
        // context.
        Context wrapped = MaterialThemeOverlay.wrap(button, attrs, 0, 0);
        assertNotSame(button, wrapped);
        assertEquals(R.style.ThemeOverlay_MaterialComponents_Dark, ((ContextThemeWrapper) wrapped).getThemeResId());
        TypedValue surface = new TypedValue();
        wrapped.getTheme().resolveAttribute(R.attr.colorSurface, surface, true);
        // The light surface color shows that android:theme, applied with force, overrides the dark
        // material overlay.
        assertEquals(context.getColor(R.color.design_default_color_surface), surface.data);

        AttributeSet appTheme = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.materialThemeOverlay, "@style/ThemeOverlay.MaterialComponents.Light")
                .addAttribute(R.attr.theme, "@style/ThemeOverlay.MaterialComponents.Dark")
                .build();
        // Only the fallback theme attribute is set here, and it overrides too: the dark surface
        // wins over the light overlay.
        MaterialThemeOverlay.wrap(context, appTheme, 0, 0).getTheme().resolveAttribute(R.attr.colorSurface, surface, true);
        assertEquals(context.getColor(R.color.design_dark_default_color_surface), surface.data);
    }
}
