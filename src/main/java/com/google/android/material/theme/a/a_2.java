package com.google.android.material.theme.a;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

public class a_2 {
  private static final int[] b = {R.attr.materialThemeOverlay};
  /**
   * Index order matters: 0 is android:theme and 1 is the fallback, as read below.
   */
  private static final int[] a = {android.R.attr.theme, R.attr.theme};

  // Reads android:theme, falling back to the second attribute when it is not set.
  private static int a(Context context, AttributeSet attributeSet) {
    TypedArray typedArrayObtainStyledAttributes = context.obtainStyledAttributes(attributeSet, a);
    int resourceId = typedArrayObtainStyledAttributes.getResourceId(0, 0);
    int resourceId2 = typedArrayObtainStyledAttributes.getResourceId(1, 0);
    // Both ids are copied out before recycle; the array must not be used afterwards.
    typedArrayObtainStyledAttributes.recycle();
    return resourceId == 0 ? resourceId2 : resourceId;
  }

  private static int b(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
    TypedArray typedArrayObtainStyledAttributes = context.obtainStyledAttributes(attributeSet, b, defStyleAttr, defStyleRes);
    // This is 0 when the attribute is absent from the view, the default style and the default
    // resource.
    int resourceId = typedArrayObtainStyledAttributes.getResourceId(0, 0);
    typedArrayObtainStyledAttributes.recycle();
    return resourceId;
  }

  // Wraps the context in the overlay theme unless there is none or it is already applied.
  public static Context c(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
    int attrResourceId = b(context, attributeSet, defStyleAttr, defStyleRes);
    // Only the same overlay id counts as already applied; a different id wraps again on top.
    boolean alreadyWrapped = (context instanceof ContextThemeWrapper) && ((ContextThemeWrapper) context).getThemeResId() == attrResourceId;
    if (attrResourceId == 0 || alreadyWrapped) {
      return context;
    }
    ContextThemeWrapper wrapped = new ContextThemeWrapper(context, attrResourceId);
    int themeOverlayId = a(context, attributeSet);
    if (themeOverlayId != 0) {
      // Forced, so these values replace those from the overlay applied by the wrapper.
      wrapped.getTheme().applyStyle(themeOverlayId, true);
    }
    return wrapped;
  }
}
