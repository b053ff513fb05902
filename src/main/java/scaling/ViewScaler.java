/*
 * Changes each given view in place with one ratio, every result rounded to whole pixels; scaling a
 * view twice applies the ratio twice, e.g. 0.5 then 0.5 gives a quarter.
 */
package scaling;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Shrinks (or grows) views by a ratio: fixed sizes, margins, paddings and text sizes. */
public class ViewScaler {

    /** Null views are skipped; sizes such as MATCH_PARENT/WRAP_CONTENT are left as they are. */
    public static void scale(float ratio, View... views) {
        // A zero or negative ratio leaves every view unchanged.
        if (views == null || ratio <= 0f) {
            return;
        }
        for (View v : views) {
            if (v != null) {
                scaleView(ratio, v);
            }
        }
    }

    private static void scaleView(float ratio, View v) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        if (lp != null) {
            if (lp.width > 0) {
                // Math.round gives the nearest pixel, e.g. 101 at ratio 0.5 is 50.5 and becomes
                // 51.
                lp.width = Math.round(lp.width * ratio);
            }
            if (lp.height > 0) {
                lp.height = Math.round(lp.height * ratio);
            }
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) lp;
                mp.setMargins(Math.round(mp.leftMargin * ratio), Math.round(mp.topMargin * ratio),
                        Math.round(mp.rightMargin * ratio), Math.round(mp.bottomMargin * ratio));
            }
            // Setting the params again makes the view lay out with the changed sizes.
            v.setLayoutParams(lp);
        }
        v.setPadding(Math.round(v.getPaddingLeft() * ratio), Math.round(v.getPaddingTop() * ratio),
                Math.round(v.getPaddingRight() * ratio), Math.round(v.getPaddingBottom() * ratio));
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            // getTextSize is in pixels, so the size is set back in pixels; sp would apply the font
            // scale again.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() * ratio);
        }
    }
}
