/*
 * Stand-in for Firebase Realtime Database's DatabaseReference (see FirebaseDatabase).
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path);
    }

    public DatabaseReference child(String childPath) {
        List<String> childList = new ArrayList<>(path);
        for (String key : childPath.split("/")) {
            if (!key.isEmpty()) childList.add(key);
        }
        return new DatabaseReference(database, childList);
    }

    /** A child with a new key; keys sort in the order they were made. */
    public DatabaseReference push() {
        return child(FirebaseDatabase.pushKey());
    }

    public String getKey() {
        return lastKey();
    }

    public void setValue(Object value) {
        database.write(path, value);
    }

    public void removeValue() {
        database.write(path, null);
    }

    public void runTransaction(Transaction.Handler handler) {
        database.transaction(this, handler);
    }

    public void keepSynced(boolean keepSynced) {
        // the data is always here
    }

    @Override
    public String toString() {
        StringBuilder url = new StringBuilder("firebase-stand-in:/");
        for (String key : path) url.append('/').append(key);
        return url.toString();
    }
}
