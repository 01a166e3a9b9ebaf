// Replacement for the unserved bindroid library, written from its callers.
package bindroid.converters;

/**
 * Common type of the converters accepted by {@code UiBinder.bind(..., converter)}: turns a model
 * value into the view property's value and, for TWO_WAY bindings, back.
 */
public abstract class ValueConverter {

    /** Model value to the value given to the view property (of type {@code targetType}). */
    public abstract Object convertToTarget(Object sourceValue, Class<?> targetType);

    /**
     * View value to the model value; {@code sourceType} is the model setter's parameter type.
     * Throws IllegalArgumentException when the view value cannot be converted.
     */
    public Object convertToSource(Object targetValue, Class<?> sourceType) {
        return targetValue;
    }
}
