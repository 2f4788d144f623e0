/*
 * Text field that draws a fixed prefix string before the typed text. The prefix comes from a
 * styled attribute or from setPrefix. On the first measure pass with a prefix set, the left
 * padding is widened by the prefix's rendered width, and onDraw paints the prefix in the space
 * this frees.
 */
package app.norvator.tv.norvator.tvapi.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputEditText;

import res.Styleable;

public class PrefixEditText extends TextInputEditText {
  /**
   * -1 means the padding has not been adjusted yet; afterwards it holds the x position where
   * onDraw draws the prefix.
   */
  float prefixWidth = -1;

  @Nullable
  private String prefix;

  public PrefixEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
    readPrefixAttributes(context, attrs);
  }

  private void applyPrefixPadding() {
    // This runs only once, because later measure passes skip it; a null prefix leaves the field at
    // -1, so a later pass tries again.
    if (prefixWidth != -1) {
      return;
    }
    if (prefix == null) {
      return;
    }

    final int prefixLength = prefix.length();
    final float[] widths = new float[prefixLength];
    getPaint().getTextWidths(prefix, widths);

    float prefixWidth = 0;
    for (int i = 0; i < prefixLength; i++) {
      prefixWidth += widths[i];
    }

    // The prefix is drawn at the original left padding; the text starts after it.
    this.prefixWidth = getCompoundPaddingLeft();
    // With a prefix 12px wide and a compound left padding of 16px, the field becomes 16 and the
    // new left padding becomes 28.
    setPadding((int) (prefixWidth + this.prefixWidth), getPaddingTop(), getPaddingRight(), getPaddingBottom());
  }

  private void readPrefixAttributes(Context context, @Nullable AttributeSet attrs) {
    TypedArray a = context.obtainStyledAttributes(attrs, Styleable.PrefixEditText);
    prefix = a.getString(Styleable.PrefixEditText_prefix);
    a.recycle();
  }

  @Override protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (prefix != null) {
      canvas.drawText(prefix, prefixWidth, getLineBounds(0, null), getPaint());
    }
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    applyPrefixPadding();
  }

  public void setPrefix(String prefix) {
    this.prefix = prefix;
  }
}
