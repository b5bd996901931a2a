/*
 * Applies a number typed into a text field as the brush setting when the editor action fires. The
 * text is parsed as a decimal int, clamped to 1..100, and written to brushSeekBar as zero-based
 * progress. The controller then gets the same value through applyBrushProgress. Input focus is
 * dropped in every case.
 */
package app.draw;

import android.view.KeyEvent;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

public final class PageInputListener implements TextView.OnEditorActionListener {
    
    public final OverlayController panel;
public PageInputListener(OverlayController overlayController) {
    this.panel = overlayController;
}

@Override
public final boolean onEditorAction(TextView textView, final int actionId, final KeyEvent keyEvent) {
    final OverlayController this$0 = this.panel;
    Intrinsics.checkNotNullParameter(this$0, "this$0");
    final String string = textView.getText().toString();
    Intrinsics.checkNotNullParameter(string, "<this>");
    if (10 > new IntRange(2, 36).getLast()) {
        throw new IllegalArgumentException("radix 10 was not in valid range " + new IntRange(2, 36));
    }
    final int length = string.length();
    Integer clamp = null;
    Integer parsed;
    // Decimal parse of the typed text; null when it is empty, malformed or out of int range
    parse: {
        invalid: {
            if (length != 0) {
                final char firstChar = string.charAt(0);
                // Digits are summed as a negative number so that Integer.MIN_VALUE fits; limit is
                // the most negative total allowed, -Integer.MAX_VALUE unsigned or after '+', and
                // Integer.MIN_VALUE after '-'.
                int limit = -2147483647;
                int position;
                boolean negative;
                // A first character below '0' can only be a sign; a lone sign or any other symbol
                // makes the text invalid.
                if (firstChar < '0') {
                    if (length == 1) {
                        break invalid;
                    }
                    if (firstChar != '-') {
                        if (firstChar != '+') {
                            break invalid;
                        }
                        negative = false;
                        position = 1;
                    }
                    else {
                        limit = Integer.MIN_VALUE;
                        position = 1;
                        negative = true;
                    }
                }
                else {
                    position = 0;
                    negative = false;
                }
                int result = 0;
                // Coarse bound: the first time result falls below it, it is replaced once by limit
                // / 10, and falling below that too means the next multiply would overflow.
                int limitBeforeMul = -59652323;
                while (true) {
                    if (position >= length) {
                        if (negative) {
                            parsed = result;
                            break parse;
                        }
                        // result holds the negated value, e.g. "42" builds -4 then -42, and is
                        // returned as 42.
                        parsed = -result;
                        break parse;
                    }
                    final int digit = Character.digit((int)string.charAt(position), 10);
                    if (digit < 0) {
                        break;
                    }
                    if (result < limitBeforeMul) {
                        if (limitBeforeMul != -59652323) {
                            break;
                        }
                        limitBeforeMul = limit / 10;
                        if (result < limitBeforeMul) {
                            break;
                        }
                    }
                    final int multiplied = result * 10;
                    // Tests result*10 - digit >= limit without computing a value that could wrap
                    // past the int range.
                    if (multiplied < limit + digit) {
                        break;
                    }
                    result = multiplied - digit;
                    ++position;
                }
            }
        }
        parsed = null;
    }
    if (parsed != null) {
        // For example, "150" becomes 100 and "-5" becomes 1; the seek bar is zero-based, so
        // progress is one less than the value.
        clamp = RangesKt.coerceIn((int) parsed, 1, 100);
    }
    if (clamp != null) {
        final int progress = clamp - 1;
        this$0.brushSeekBar.setProgress(progress);
        this$0.applyBrushProgress(clamp - 1, true);
    }
    // Focus is dropped whether or not the text parsed, and returning true consumes the action for
    // every actionId.
    this$0.setInputFocus(false);
    return true;
}
}
