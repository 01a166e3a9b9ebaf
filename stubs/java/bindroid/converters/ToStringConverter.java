// Replacement for the unserved bindroid library, written from its callers.
package bindroid.converters;

import java.text.Format;
import java.text.ParseException;

/**
 * Shows a model value as text: with the given Format (a DecimalFormat, DateFormat, ...) when
 * there is one, otherwise with String.valueOf. Null shows as an empty text. For TWO_WAY the text
 * is parsed back with the same Format.
 */
public class ToStringConverter extends ValueConverter {

    private final Format format;

    public ToStringConverter() {
        this(null);
    }

    public ToStringConverter(Format format) {
        this.format = format;
    }

    @Override
    public Object convertToTarget(Object sourceValue, Class<?> targetType) {
        if (sourceValue == null) {
            return "";
        }
        if (format != null) {
            try {
                return format.format(sourceValue);
            } catch (IllegalArgumentException e) {
                // A value the format does not handle (e.g. a date kept as a String) is shown as is.
            }
        }
        return String.valueOf(sourceValue);
    }

    @Override
    public Object convertToSource(Object targetValue, Class<?> sourceType) {
        String text = targetValue == null ? "" : targetValue.toString().trim();
        if (text.isEmpty()) {
            return null;
        }
        if (format == null) {
            return text;
        }
        try {
            return format.parseObject(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Cannot parse \"" + text + "\"", e);
        }
    }
}
