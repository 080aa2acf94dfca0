package com.google.android.material.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.google.android.material.resources.TextAppearance;
import com.google.android.material.resources.TextAppearanceFontCallback;

import java.lang.ref.WeakReference;

/**
 * Measures text with a shared TextPaint and caches the last width until a font or appearance
 * change marks it dirty.
 */
public class n {

  // Marks the cached width dirty and notifies the callback when the font changes.
  private final TextAppearanceFontCallback b = new TextAppearanceFontCallback() {
    @Override
    public void onFontRetrievalFailed(int reason) {
      // This path marks the width dirty and notifies the callback, whatever the reason value.
      n.this.d = true;
      b_2 callback = (b_2) n.this.e.get();
      if (callback != null) {
        callback.a();
      }
    }

    @Override
    public void onFontRetrieved(Typeface typeface, boolean skipUpdate) {
      // With skipUpdate set, the cached width stays valid and the callback is not told.
      if (skipUpdate) {
        return;
      }
      n.this.d = true;
      b_2 callback = (b_2) n.this.e.get();
      if (callback != null) {
        callback.a();
      }
    }
  };
  private TextAppearance f;
  private final TextPaint a = new TextPaint(1);
  private float c;
  private boolean d = true;
  /**
   * A weak reference keeps this helper from holding the callback alive, so every get() may return
   * null.
   */
  private WeakReference<b_2> e = new WeakReference<>(null);

  public interface b_2 {
    int[] getState();

    void a();

    boolean onStateChange(int[] state);
  }

  public n(b_2 callback) {
    g(callback);
  }

  private float c(CharSequence charSequence) {
    if (charSequence == null) {
      // Null text measures as 0.
      return 0.0f;
    }
    return this.a.measureText(charSequence, 0, charSequence.length());
  }

  public TextAppearance d() {
    return this.f;
  }

  public TextPaint e() {
    return this.a;
  }

  // Returns the cached text width, measuring again only when it is marked dirty.
  public float f(String str) {
    // The argument is not compared with the last one, so after the text changes i(true) must be
    // called or the old width is returned.
    if (!this.d) {
      return this.c;
    }
    float measuredWidth = c(str);
    this.c = measuredWidth;
    this.d = false;
    return measuredWidth;
  }

  public void g(b_2 callback) {
    this.e = new WeakReference<>(callback);
  }

  public void h(TextAppearance appearance, Context context) {
    // Passing the same instance again does nothing, not even a callback. Null clears the
    // appearance and notifies without marking the width dirty.
    if (this.f != appearance) {
      this.f = appearance;
      if (appearance != null) {
        appearance.updateMeasureState(context, this.a, this.b);
        b_2 callback = this.e.get();
        if (callback != null) {
          // Draw state is set after updateMeasureState and before updateDrawState, so the latter
          // runs with the callback's current state.
          this.a.drawableState = callback.getState();
        }
        appearance.updateDrawState(context, this.a, this.b);
        this.d = true;
      }
      b_2 callback2 = this.e.get();
      if (callback2 != null) {
        callback2.a();
        callback2.onStateChange(callback2.getState());
      }
    }
  }

  public void i(boolean dirty) {
    this.d = dirty;
  }

  public void j(Context context) {
    // This needs a non-null appearance from h; with none set it throws NullPointerException.
    this.f.updateDrawState(context, this.a, this.b);
  }
}
