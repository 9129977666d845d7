/*
 * Looks up, in one read, the User records whose userId field equals the given id. For each record
 * that accepts notifications and has a non-empty token, it builds a JSON body with "to" and a
 * notification holding the title, body and image. That body is POSTed on a new thread to the URL
 * and key held in string resources. The database read is asynchronous, so SendNoticationMessage
 * returns before anything is sent. HTTP results and failures are only logged.
 */
package com.jaldevio.emelflafel.FCM.Services;

import android.content.Context;
import android.util.Log;

import com.jaldevio.emelflafel.Models.User;
import com.jaldevio.emelflafel.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

// Sends an FCM message to a user's token, when that user receives notifications
public class NoticationMessage {

    /**
     * Used only to read the send URL and server key resources.
     */
    Context context;

    public NoticationMessage(Context context) {
        this.context = context;
    }

    public void SendNoticationMessage(String userId, final String title, final String body, final String imageUrl) {
        FirebaseDatabase.getInstance().getReference("User").orderByChild("userId").equalTo(userId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        for (DataSnapshot userSnapshot : dataSnapshot.getChildren()) {
                            User user = userSnapshot.getValue(User.class);
                            // Users who turned notifications off or have no token get nothing. If
                            // several records match the id, each one that passes gets its own
                            // message.
                            if (user.isReciveNotifications() && user.getUserToken() != null && !user.getUserToken().isEmpty()) {
                                sendMessage(user.getUserToken(), title, body, imageUrl);
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
    }

    private void sendMessage(String token, String title, String body, String imageUrl) {
        // Resources are read on the calling thread, before the worker thread starts.
        final String sendUrl = context.getString(R.string.fcm_send_url);
        final String serverKey = context.getString(R.string.fcm_server_key);
        final byte[] message;
        try {
            JSONObject notification = new JSONObject();
            notification.put("title", title);
            notification.put("body", body);
            notification.put("image", imageUrl);
            // The payload is built before the thread starts, so a JSONException returns without
            // opening any connection.
            message = new JSONObject().put("to", token).put("notification", notification).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            Log.e("NoticationMessage", "message", e);
            return;
        }
        // Network I/O runs on a separate thread because Android forbids it on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(sendUrl).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    // The server key goes in the Authorization header in the form key=<server
                    // key>.
                    connection.setRequestProperty("Authorization", "key=" + serverKey);
                    connection.setRequestProperty("Content-Type", "application/json");
                    OutputStream out = connection.getOutputStream();
                    out.write(message);
                    out.close();
                    // Reading the response code completes the request. The code is only logged, so
                    // a rejected message goes unnoticed by callers.
                    Log.e("NoticationMessage", "FCM answered " + connection.getResponseCode());
                    connection.disconnect();
                } catch (IOException e) {
                    Log.e("NoticationMessage", "FCM send failed", e);
                }
            }
        }).start();
    }
}
