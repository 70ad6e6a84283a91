package com.lenovo.leos.appstore.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * ArrayAdapter over a list of items and a parallel list of their lower-case forms (the search
 * hints and their lower-case copies): the filter matches the typed text, lower-cased, against the
 * start of each lower-case form and shows the items at those places. The given lists are only
 * read, never changed.
 */
public class AppstoreArrayAdapter<T> extends ArrayAdapter<T> {
    private final List<T> allObjects;
    private final List<T> lowerObjects;
    private Filter filter;

    public AppstoreArrayAdapter(Context context, int resource, int textViewResourceId, List<T> objects,
            List<T> originalObjects) {
        super(context, resource, textViewResourceId, new ArrayList<T>(objects));
        allObjects = objects;
        lowerObjects = originalObjects;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    List<T> values = new ArrayList<T>();
                    String prefix = constraint == null ? "" : constraint.toString().toLowerCase();
                    synchronized (allObjects) {
                        for (int i = 0; i < allObjects.size() && i < lowerObjects.size(); i++) {
                            if (String.valueOf(lowerObjects.get(i)).startsWith(prefix)) {
                                values.add(allObjects.get(i));
                            }
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = values;
                    results.count = values.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    setNotifyOnChange(false);
                    clear();
                    addAll((List<T>) results.values);
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }
}
