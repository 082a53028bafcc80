// Stand-in for Firebase Realtime Database that reads a local JSON file (for running under
// Robolectric), not the real client.
package com.google.firebase.database;

/**
 * Tells a listener that the store file could not be read or parsed.
 */
public class DatabaseError {

    /**
     * Carries no code or message here; the real class offers getCode and getMessage.
     */
    DatabaseError() {
    }
}
