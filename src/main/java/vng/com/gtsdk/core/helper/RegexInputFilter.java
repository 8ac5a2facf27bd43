package vng.com.gtsdk.core.helper;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Input filter that rejects an edit when the resulting text would not match the pattern. An empty
 * result is always allowed, so a field can be cleared.
 */
public class RegexInputFilter implements InputFilter {

    private final Pattern pattern;

    public RegexInputFilter(String regex) {
        pattern = Pattern.compile(regex);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The text as it would read after the edit: dest before dstart, then the new source range,
        // then dest after dend. For example, inserting "x" at 1 in "ab" gives "axb".
        String result = dest.subSequence(0, dstart).toString()
                + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        if (result.isEmpty() || pattern.matcher(result).matches()) {
            // Null accepts the source as typed.
            return null;
        }
        // Keeps the replaced part of dest, so the edit has no effect.
        return dest.subSequence(dstart, dend);
    }
}
