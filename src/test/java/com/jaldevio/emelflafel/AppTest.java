/*
 * Gives each Robolectric test a started application and a database handle, plus helpers to seed
 * records, read them back and inspect screens. Every test first runs startApp, which calls
 * AppStart.createProviders and then takes the FirebaseDatabase instance, so db is null until it
 * has run. Writes go through push, and reads go through a single-value listener. Both then drain
 * the main looper with idle, so database callbacks run on the test thread before the helper
 * returns. The screen helpers bind list rows through the list's own adapter and read toasts and
 * started intents from Robolectric shadows.
 */
package com.jaldevio.emelflafel;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jaldevio.emelflafel.Models.Category;
import com.jaldevio.emelflafel.Models.Posts;
import com.jaldevio.emelflafel.Models.User;
import com.jaldevio.emelflafel.Usersession.UserSessionManager;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import fcmserver.FcmSendServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What each test shares: the app started as a device starts it, and data seeded the way the console would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;
    protected FirebaseDatabase db;

    @Before
    public void startApp() throws Exception {
        // Set again before every test, so no application object carries over between tests.
        app = RuntimeEnvironment.getApplication();
        AppStart.createProviders();
        db = FirebaseDatabase.getInstance();
    }

    /** Runs the main looper, delayed work included. */
    protected static void idle() {
        // idleFor moves the looper clock forward one second. Tasks posted with delays up to that
        // length run as well as ready ones; a long-press timeout, for example, fires inside one
        // call.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Runs the main looper while work of other threads (image loads) comes back to it. */
    protected static void settle() throws InterruptedException {
        // Forty rounds of 50 ms give other threads about two seconds of real time. Each round
        // drains the looper so that results they post back are handled.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            idle();
        }
    }

    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup drives the activity through create, start, post-create, resume and visible. The
        // idle afterwards delivers database callbacks registered during those steps before the
        // test looks at any view.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    protected <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(app, cls));
    }

    /** Pushes a value under path, as the console would, and gives its key. */
    protected String push(String path, Object value) {
        // push makes a new unique child key on the client, so the key is known without waiting.
        // The idle lets listeners on path see the write before the caller continues.
        DatabaseReference ref = db.getReference(path).push();
        ref.setValue(value);
        idle();
        return ref.getKey();
    }

    protected User user(String id, String name) {
        User user = new User(id, name, id + "@mail.example", null, "0", "token-" + id);
        push("User", user);
        return user;
    }

    protected User signIn(String id, String name, String admin) {
        User user = new User(id, name, id + "@mail.example", null, admin, "token-" + id);
        push("User", user);
        // Also stores the user in the session, so activities started afterwards treat this user as
        // signed in. The admin string is passed through unchanged.
        new UserSessionManager(app).createUserLoginSession(user);
        return user;
    }

    protected String post(String text, int categoryId, User owner, long active) {
        // The category name is "cat" plus the id, so categoryId 2 gives "cat2", the toolbar title
        // HomeTest expects. Tests pass active 1 for posts meant to show in the feed and 0 for one
        // that must not.
        return push("Posts", new Posts(text, 0, 0, 0, active, new Category(categoryId, "cat" + categoryId), owner, "010"));
    }

    /** The current result of a query, read through the database's own listener. */
    protected static DataSnapshot read(Query query) {
        // A one-element array lets the anonymous listener hand the snapshot back, because a
        // captured local must be effectively final.
        final DataSnapshot[] result = new DataSnapshot[1];
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                result[0] = snapshot;
            }

            // On cancellation nothing is stored, so read returns null.
            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The listener is only called while the looper runs; without this idle, result[0] would
        // still be null here.
        idle();
        return result[0];
    }

    protected <T> List<T> readAll(String path, Class<T> cls) {
        List<T> list = new ArrayList<>();
        // Children arrive in the snapshot's key order, which for push keys follows push order.
        // Callers rely on that order when they index the list, such as get(3) for the fourth
        // message pushed.
        for (DataSnapshot child : read(db.getReference(path)).getChildren()) list.add(child.getValue(cls));
        return list;
    }

    /** Row i of a list, made and bound by the list's own adapter. */
    @SuppressWarnings("unchecked")
    protected static View row(RecyclerView list, int i) {
        // A fresh holder is made and bound on each call, so any position can be inspected, even
        // one the list has not laid out. The returned view is not attached to the list.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        return holder.itemView;
    }

    /** The text of the TextView with that id inside a view. */
    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static String toast() {
        // Null when no toast has been shown.
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Intent nextStarted() {
        // Each call takes one intent off the shadow's queue, so a second call returns the next
        // started activity, or null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the messages that the FCM stand-in receives. */
    protected static List<Map<String, String>> fcmMessages(FcmSendServer fcm, int count) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about five seconds, until at least count messages have
        // arrived. If fewer arrive it returns what it has, and the caller's index or assertion
        // then fails.
        for (int i = 0; i < 100 && fcm.messages().size() < count; i++) {
            Thread.sleep(50);
            idle();
        }
        return fcm.messages();
    }

    protected static void assertContains(String text, String part) {
        // A null text fails with this message rather than with a NullPointerException.
        assertTrue("'" + text + "' should contain '" + part + "'", text != null && text.contains(part));
    }
}
