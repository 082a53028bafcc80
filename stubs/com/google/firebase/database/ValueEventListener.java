// Stand-in for Firebase Realtime Database that reads a local JSON file (for running under
// Robolectric), not the real client.
package com.google.firebase.database;

/**
 * Receives the value of a node, or the reason it could not be read.
 */
public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
