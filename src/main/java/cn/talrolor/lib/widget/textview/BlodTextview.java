/*
 * A TextView whose text is drawn with a fake bold stroke in every constructor path, so inflated
 * and code-created instances both render bold without a bold typeface.
 */
package cn.talrolor.lib.widget.textview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class BlodTextview extends TextView {
  public BlodTextview(Context context) {
    super(context);
    applyBoldStyle(context);
  }

  public BlodTextview(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    applyBoldStyle(context);
  }

  public BlodTextview(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    applyBoldStyle(context);
  }


  private void applyBoldStyle(Context context) {
    final TextPaint p = getPaint();
    p.setFakeBoldText(true);
  }
}
