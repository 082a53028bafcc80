// Stand-in for Firebase Realtime Database that reads a local JSON file (for running under
// Robolectric), not the real client.
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

/**
 * The value of one node at the time it was read. A missing node has a null value.
 */
public class DataSnapshot {

    private static final Gson GSON = new Gson();

    private final JsonElement value;

    DataSnapshot(JsonElement value) {
        this.value = value;
    }

    public boolean exists() {
        return value != null && !value.isJsonNull();
    }

    /**
     * The children in key order: sorted keys of an object, index order of an array (nulls
     * skipped). As with the real client, every iterator() call of the result returns a fresh
     * iterator from the first child.
     */
    public Iterable<DataSnapshot> getChildren() {
        Iterable<JsonElement> nodes = Collections.emptyList();
        if (exists() && value.isJsonObject()) {
            // Keys sort as plain strings here, so "10" comes before "2"; the real client puts
            // integer-like keys first, in numeric order.
            nodes = new TreeMap<>(value.getAsJsonObject().asMap()).values();
        } else if (exists() && value.isJsonArray()) {
            nodes = value.getAsJsonArray();
        }
        List<DataSnapshot> children = new ArrayList<>();
        for (JsonElement child : nodes) {
            if (!child.isJsonNull()) {
                children.add(new DataSnapshot(child));
            }
        }
        return children;
    }

    /**
     * Maps the node onto the class by field name (Gson); keys the class lacks are ignored.
     */
    public <T> T getValue(Class<T> valueType) {
        if (!exists()) {
            return null;
        }
        return GSON.fromJson(value, valueType);
    }
}
