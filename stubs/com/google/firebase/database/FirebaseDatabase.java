// Stand-in for Firebase Realtime Database that reads a local JSON file (for running under
// Robolectric), not the real client.
package com.google.firebase.database;

/**
 * The single database, whose store is the JSON file named by the system property
 * "firebase.database.file".
 */
public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        // Works without FirebaseApp here; the real getInstance throws IllegalStateException when
        // no default app was initialized.
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }
}
