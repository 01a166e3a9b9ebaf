// Replacement for the unserved bindroid library, written from its callers.
package bindroid;

/**
 * Direction of a binding. ONE_WAY shows the model value in the view and follows its changes;
 * TWO_WAY also writes the user's edits back to the model.
 */
public enum BindingMode {
    ONE_WAY,
    TWO_WAY
}
