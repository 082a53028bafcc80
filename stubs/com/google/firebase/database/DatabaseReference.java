// Stand-in for Firebase Realtime Database that reads a local JSON file (for running under
// Robolectric), not the real client.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * A node of the store, named by its '/'-separated path from the root ("" is the root).
 * Listeners are always called later, on the main thread; the store file is read afresh at
 * each call.
 */
public class DatabaseReference {

    private static final String FILE_PROPERTY = "firebase.database.file";

    private static Handler handler;

    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    /**
     * No check of the path here, unlike the real child(), which throws DatabaseException on
     * characters such as '.', '#', '$', '[' or ']'.
     */
    public DatabaseReference child(String pathString) {
        StringBuilder childPath = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                if (childPath.length() > 0) {
                    childPath.append('/');
                }
                childPath.append(segment);
            }
        }
        return new DatabaseReference(childPath.toString());
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        // Fires only once here; the real client calls the listener again on every later change
        // until it is removed.
        post(listener);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        post(listener);
    }

    /**
     * Drops every call to the listener not yet made.
     */
    public void removeEventListener(ValueEventListener listener) {
        mainHandler().removeCallbacksAndMessages(listener);
    }

    /**
     * Posts the call with the listener as token, so removeEventListener can drop it.
     */
    private void post(final ValueEventListener listener) {
        Runnable call = new Runnable() {
            @Override
            public void run() {
                JsonElement node;
                try {
                    node = readNode();
                } catch (IOException | JsonParseException e) {
                    listener.onCancelled(new DatabaseError());
                    return;
                }
                listener.onDataChange(new DataSnapshot(node));
            }
        };
        mainHandler().postAtTime(call, listener, SystemClock.uptimeMillis());
    }

    /**
     * Reads the store file and walks down to this node; null when the node is missing.
     */
    private JsonElement readNode() throws IOException {
        String file = System.getProperty(FILE_PROPERTY);
        if (file == null) {
            throw new IOException("system property " + FILE_PROPERTY + " is not set");
        }
        JsonElement node;
        try (Reader reader = new InputStreamReader(new FileInputStream(file),
                StandardCharsets.UTF_8)) {
            node = JsonParser.parseReader(reader);
        }
        for (String segment : path.split("/")) {
            if (segment.isEmpty() || node == null) {
                continue;
            }
            if (node.isJsonObject()) {
                node = node.getAsJsonObject().get(segment);
            } else if (node.isJsonArray() && segment.matches("\\d{1,9}")
                    && Integer.parseInt(segment) < node.getAsJsonArray().size()) {
                node = node.getAsJsonArray().get(Integer.parseInt(segment));
            } else {
                node = null;
            }
        }
        return node;
    }

    /**
     * One handler for all references, so removal finds calls posted by any of them. It is made
     * again if the main looper was replaced (between Robolectric tests).
     */
    private static synchronized Handler mainHandler() {
        if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }
}
