package com.google.android.material.internal;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.google.android.material.resources.TextAppearance;
import com.google.android.material.resources.TextAppearanceFontCallback;

import java.lang.ref.WeakReference;

/**
 * Measures text with a shared TextPaint and caches the last width until a font or appearance
 * change marks it dirty.
 */
public class TextDrawableHelper {

  // Marks the cached width dirty and notifies the callback when the font changes.
  private final TextAppearanceFontCallback fontCallback = new TextAppearanceFontCallback() {
    @Override
    public void onFontRetrievalFailed(int reason) {
      // This path marks the width dirty and notifies the callback, whatever the reason value.
      textWidthDirty = true;
      TextDrawableDelegate callback = delegate.get();
      if (callback != null) {
        callback.onTextSizeChange();
      }
    }

    @Override
    public void onFontRetrieved(Typeface typeface, boolean skipUpdate) {
      // With skipUpdate set, the cached width stays valid and the callback is not told.
      if (skipUpdate) {
        return;
      }
      textWidthDirty = true;
      TextDrawableDelegate callback = delegate.get();
      if (callback != null) {
        callback.onTextSizeChange();
      }
    }
  };
  private TextAppearance textAppearance;
  private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
  private float textWidth;
  private boolean textWidthDirty = true;
  /**
   * A weak reference keeps this helper from holding the callback alive, so every get() may return
   * null.
   */
  private WeakReference<TextDrawableDelegate> delegate = new WeakReference<>(null);

  public interface TextDrawableDelegate {
    int[] getState();

    void onTextSizeChange();

    boolean onStateChange(int[] state);
  }

  public TextDrawableHelper(TextDrawableDelegate callback) {
    setDelegate(callback);
  }

  private float calculateTextWidth(CharSequence charSequence) {
    if (charSequence == null) {
      // Null text measures as 0.
      return 0.0f;
    }
    return this.textPaint.measureText(charSequence, 0, charSequence.length());
  }

  public TextAppearance getTextAppearance() {
    return this.textAppearance;
  }

  public TextPaint getTextPaint() {
    return this.textPaint;
  }

  // Returns the cached text width, measuring again only when it is marked dirty.
  public float getTextWidth(String str) {
    // The argument is not compared with the last one, so after the text changes
    // setTextWidthDirty(true) must be called or the old width is returned.
    if (!this.textWidthDirty) {
      return this.textWidth;
    }
    float measuredWidth = calculateTextWidth(str);
    this.textWidth = measuredWidth;
    this.textWidthDirty = false;
    return measuredWidth;
  }

  public void setDelegate(TextDrawableDelegate callback) {
    this.delegate = new WeakReference<>(callback);
  }

  public void setTextAppearance(TextAppearance appearance, Context context) {
    // Passing the same instance again does nothing, not even a callback. Null clears the
    // appearance and notifies without marking the width dirty.
    if (this.textAppearance != appearance) {
      this.textAppearance = appearance;
      if (appearance != null) {
        appearance.updateMeasureState(context, this.textPaint, this.fontCallback);
        TextDrawableDelegate callback = this.delegate.get();
        if (callback != null) {
          // Draw state is set after updateMeasureState and before updateDrawState, so the latter
          // runs with the callback's current state.
          this.textPaint.drawableState = callback.getState();
        }
        appearance.updateDrawState(context, this.textPaint, this.fontCallback);
        this.textWidthDirty = true;
      }
      TextDrawableDelegate callback2 = this.delegate.get();
      if (callback2 != null) {
        callback2.onTextSizeChange();
        callback2.onStateChange(callback2.getState());
      }
    }
  }

  public void setTextWidthDirty(boolean dirty) {
    this.textWidthDirty = dirty;
  }

  public void updateTextPaintDrawState(Context context) {
    // This needs a non-null appearance from setTextAppearance; with none set it throws
    // NullPointerException.
    this.textAppearance.updateDrawState(context, this.textPaint, this.fontCallback);
  }
}
