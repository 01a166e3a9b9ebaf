// Replacement for the unserved bindroid library, written from its callers.
package bindroid.converters;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Feeds a ListView ("Adapter" view property) from a model list of maps: each map is a row, and
 * the values under {@code from} go to the row views {@code to} of the {@code resource} layout.
 * The same list instance keeps its adapter and only notifies it of the change.
 */
public class ListViewSimpleAdapterConverter extends ValueConverter {

    private final Context context;
    private final int resource;
    private final String[] from;
    private final int[] to;
    private Object lastList;
    private SimpleAdapter lastAdapter;

    public ListViewSimpleAdapterConverter(Context context, int resource, String[] from, int[] to) {
        this.context = context;
        this.resource = resource;
        this.from = from;
        this.to = to;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object convertToTarget(Object sourceValue, Class<?> targetType) {
        if (sourceValue != null && sourceValue == lastList) {
            lastAdapter.notifyDataSetChanged();
            return lastAdapter;
        }
        List<? extends Map<String, ?>> rows = sourceValue == null
                ? Collections.<Map<String, ?>>emptyList()
                : (List<? extends Map<String, ?>>) sourceValue;
        lastList = sourceValue;
        lastAdapter = new SimpleAdapter(context, rows, resource, from, to);
        return lastAdapter;
    }
}
