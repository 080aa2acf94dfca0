/*
 * Builds a themed context for a view from its XML attributes and default style. wrap reads the
 * materialThemeOverlay id and wraps the context in it, then layers the view's own theme attribute
 * on top. Each private reader obtains a TypedArray, treats a resource id of 0 as unset and
 * recycles the array before returning.
 */
package com.google.android.material.theme.overlay;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

public class MaterialThemeOverlay {
  private static final int[] MATERIAL_THEME_OVERLAY_ATTR = {R.attr.materialThemeOverlay};
  private static final int[] ANDROID_THEME_OVERLAY_ATTRS = {android.R.attr.theme, R.attr.theme};

  // Reads android:theme, falling back to the second attribute when it is not set.
  private static int obtainAndroidThemeOverlayId(Context context, AttributeSet attributeSet) {
    TypedArray typedArray = context.obtainStyledAttributes(attributeSet, ANDROID_THEME_OVERLAY_ATTRS);
    // Index 0 is android:theme and index 1 the other theme attribute, following the order of
    // ANDROID_THEME_OVERLAY_ATTRS.
    int androidThemeId = typedArray.getResourceId(0, 0);
    int appThemeId = typedArray.getResourceId(1, 0);
    typedArray.recycle();
    return androidThemeId == 0 ? appThemeId : androidThemeId;
  }

  private static int obtainMaterialThemeOverlayId(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
    TypedArray typedArray = context.obtainStyledAttributes(attributeSet, MATERIAL_THEME_OVERLAY_ATTR, defStyleAttr, defStyleRes);
    int resourceId = typedArray.getResourceId(0, 0);
    typedArray.recycle();
    return resourceId;
  }

  // Wraps the context in the overlay theme unless there is none or it is already applied.
  public static Context wrap(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
    int materialThemeOverlayId = obtainMaterialThemeOverlayId(context, attributeSet, defStyleAttr, defStyleRes);
    // Only the outermost wrapper's theme id is compared, so the same overlay deeper in a chain of
    // wrappers gets wrapped again.
    boolean alreadyWrapped = (context instanceof ContextThemeWrapper) && ((ContextThemeWrapper) context).getThemeResId() == materialThemeOverlayId;
    if (materialThemeOverlayId == 0 || alreadyWrapped) {
      return context;
    }
    ContextThemeWrapper wrapped = new ContextThemeWrapper(context, materialThemeOverlayId);
    int androidThemeOverlayId = obtainAndroidThemeOverlayId(context, attributeSet);
    if (androidThemeOverlayId != 0) {
      // Forced and applied after the overlay, so the view's own theme values win where both set
      // the same attribute.
      wrapped.getTheme().applyStyle(androidThemeOverlayId, true);
    }
    return wrapped;
  }
}
