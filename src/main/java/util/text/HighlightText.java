package util.text;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Text with a colour over [start, end); with a colour in the constructor, over all of it.
 */
public class HighlightText {
    private final SpannableString mText;

    public HighlightText(String text) {
        mText = new SpannableString(text);
    }

    public HighlightText(String text, int color) {
        this(text);
        highlight(color, 0, text.length());
    }

    public HighlightText highlight(int color, int start, int end) {
        mText.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public CharSequence build() {
        return mText;
    }
}
