/*
 * addOne runs a Firebase transaction that reads the number at the reference and writes it back
 * plus one. Firebase reruns doTransaction with fresh data if another client changed the value
 * first.
 */
package com.jaldevio.emelflafel.Units;

import android.support.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;

// Adds one to a stored count in a transaction, so that counts added by other users are kept
public class Counter {

    public static void addOne(DatabaseReference count) {
        count.runTransaction(new Transaction.Handler() {
            @NonNull
            @Override
            public Transaction.Result doTransaction(@NonNull MutableData currentData) {
                // A missing node reads as null and is treated as zero, so the first increment
                // writes 1.
                Long value = currentData.getValue(Long.class);
                currentData.setValue(value == null ? 1 : value + 1);
                return Transaction.success(currentData);
            }

            // The result is ignored, so a failed or aborted increment is not reported.
            @Override
            public void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData) {
            }
        });
    }
}
