// Stand-in for Firebase Realtime Database that reads a local JSON file (for running under
// Robolectric), not the real client.
package com.google.firebase.database;

/**
 * Why a read failed (the store file could not be read or parsed).
 */
public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
