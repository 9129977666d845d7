/*
 * Opens NotificationsActivity from the home menu under Robolectric and checks what it shows
 * against records the tests write to the AppTest database. Each test signs in as u1, seeds hearts,
 * comments, LikeIt follows or users, and opens the page with page(). Where needed it switches the
 * ViewPager tab, then checks adapter counts, row text and the values read back from the database.
 * The same activity is opened from three menu items: notifications, my account and account
 * settings. The fields me and page carry the signed-in user and the activity controller from a
 * test body to its helpers and lifecycle calls.
 */
package com.jaldevio.emelflafel;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldevio.emelflafel.Models.Category;
import com.jaldevio.emelflafel.Models.Comment;
import com.jaldevio.emelflafel.Models.Heart;
import com.jaldevio.emelflafel.Models.LikeIt;
import com.jaldevio.emelflafel.Models.Posts;
import com.jaldevio.emelflafel.Models.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationsTest extends AppTest {

    private User me;
    /**
     * Set by page() and kept so a test can later drive the activity through pause, stop and
     * destroy.
     */
    private ActivityController<NotificationsActivity> page;

    /** Opens the page as the home menu does. */
    private NotificationsActivity page(int menuItem) {
        // HomeActivity is started first so the menu click records the intent the app itself would
        // send.
        HomeActivity home = start(HomeActivity.class);
        shadowOf(home).clickMenuItem(menuItem);
        // The recorded intent is handed to buildActivity, so the page gets the same extras the
        // menu sends; setup() runs create, start and resume, and idle() lets pending work finish
        // before the views are queried.
        page = Robolectric.buildActivity(NotificationsActivity.class, nextStarted()).setup();
        idle();
        return page.get();
    }

    @Test
    public void heartsOnMyPostsAreListedAndMarkedSeen() {
        me = signIn("u1", "Writer One", "0");
        user("u2", "Fan Two");
        String key = post("my post that was liked", 1, me, 1);
        Heart heart = heart(key, "u2");
        push("Heart", new Heart("other", "u3", "u2"));
        // The count of 2 checked below covers this heart and the one on the first post; the heart
        // pushed for u3 on post "other" must not be listed.
        heart(push("Posts", new Posts("my post with a picture", 0, 0, 0, 1, new Category(1, "cat1"), me, "file:///picture.png")), "u2");

        NotificationsActivity notifications = page(R.id.action_notifications);
        RecyclerView hearts = notifications.findViewById(R.id.recyclerViewHearts);
        assertEquals(2, hearts.getAdapter().getItemCount());
        // Binding row 0 is what the test expects to mark the heart seen: afterwards isSeen is 1
        // and userID_IsSeen is "u1_1", the receiving id, an underscore and the flag.
        View row = row(hearts, 0);
        idle();
        assertEquals("Fan Two", text(row, R.id.Text_username_heart_row));
        assertEquals("my post that was liked", text(row, R.id.Text_title_heart_row));
        Heart stored = read(db.getReference("Heart").child(heart.getHeartKey())).getValue(Heart.class);
        assertEquals(Long.valueOf(1), stored.getIsSeen());
        assertEquals("u1_1", stored.getUserID_IsSeen());

        // One ViewHolder is bound to position 1 and then to position 0, so the image shown for the
        // picture post must be hidden again on rebinding rather than carried over from the reused
        // view.
        RecyclerView.Adapter adapter = hearts.getAdapter();
        RecyclerView.ViewHolder reused = adapter.createViewHolder(hearts, 0);
        adapter.bindViewHolder(reused, 1);
        idle();
        assertEquals(View.VISIBLE, reused.itemView.findViewById(R.id.imageView_heart_post_row).getVisibility());
        adapter.bindViewHolder(reused, 0);
        idle();
        assertEquals(View.GONE, reused.itemView.findViewById(R.id.imageView_heart_post_row).getVisibility());

        // Once the page is destroyed, a heart added later must stay at isSeen 0.
        page.pause().stop().destroy();
        Heart later = heart(key, "u3");
        assertEquals(Long.valueOf(0), read(db.getReference("Heart").child(later.getHeartKey())).getValue(Heart.class).getIsSeen());
    }

    /**
     * Builds a heart addressed to u1 and takes the push key first, so the stored record carries
     * its own key and a test can read it back through getHeartKey(); idle() lets the write land
     * before returning.
     */
    private Heart heart(String postKey, String from) {
        Heart heart = new Heart(postKey, "u1", from);
        heart.setHeartKey(db.getReference("Heart").push().getKey());
        db.getReference("Heart").child(heart.getHeartKey()).setValue(heart);
        idle();
        return heart;
    }

    @Test
    public void commentsOnMyPostsAreListedAndOpenThePost() {
        me = signIn("u1", "Writer One", "0");
        user("u2", "Fan Two");
        String soup = post("my lentil soup post", 1, me, 1);
        String key = post("my post that was commented", 1, me, 1);
        push("Comments", new Comment(soup, "u1", "u2", "soup was good"));
        push("Comments", new Comment(key, "u1", "u2", "nice words"));
        // This comment belongs to a post of u3, so the comments list counts 2 and not 3.
        push("Comments", new Comment("other", "u3", "u2", "not on my post"));

        NotificationsActivity notifications = page(R.id.action_notifications);
        ((android.support.v4.view.ViewPager) notifications.findViewById(R.id.container)).setCurrentItem(1);
        idle();
        RecyclerView comments = notifications.findViewById(R.id.recyclerViewComments);
        assertEquals(2, comments.getAdapter().getItemCount());
        View row = row(comments, 1), soupRow = row(comments, 0);
        row(comments, 1);
        idle();
        assertEquals("nice words", text(row, R.id.Text_user_comment_row));
        assertEquals("my post that was commented", text(row, R.id.Text_titlepost_comment_row));
        // Taps alternate between the two rows for two rounds, so each row must keep opening its
        // own post however many posts were opened before.
        for (int tap = 0; tap < 2; tap++) {
            row.performClick();
            assertEquals(key, opened());
            soupRow.performClick();
            assertEquals(soup, opened());
        }
    }

    /** The post that the viewer started last opens on. */
    private static String opened() {
        Intent view = nextStarted();
        assertEquals(ViewPostActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(2, view.getParcelableArrayListExtra("DataPostList").size());
        return view.<Posts>getParcelableArrayListExtra("DataPostList").get(view.getIntExtra("PostionPost", -1)).getKey();
    }

    @Test
    public void followersAreListed() {
        me = signIn("u1", "Writer One", "0");
        user("u2", "Fan Two");
        // LikeIt takes the sender first and the followed user second, so this is u2 following u1.
        push("LikeIt", new LikeIt("u2", "u1"));
        NotificationsActivity notifications = page(R.id.action_notifications);
        ((android.support.v4.view.ViewPager) notifications.findViewById(R.id.container)).setCurrentItem(2);
        idle();
        RecyclerView followers = notifications.findViewById(R.id.recyclerViewusers);
        assertEquals(1, followers.getAdapter().getItemCount());
        assertEquals("Fan Two", text(row(followers, 0), R.id.Text_user_name));

        // The refresh runs before the new follow, and the count must still go from 1 to 2 when u3
        // follows.
        pullToRefresh(followers);
        user("u3", "Fan Three");
        push("LikeIt", new LikeIt("u3", "u1"));
        assertEquals(2, followers.getAdapter().getItemCount());
    }

    /** What a pull on the list's SwipeRefreshLayout hands on. */
    private static void pullToRefresh(View list) {
        try {
            java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(list.getParent())).onRefresh();
        } catch (ReflectiveOperationException e) {
            // Reflection failures are rethrown unchecked so the test fails without declaring
            // checked exceptions.
            throw new AssertionError(e);
        }
        idle();
    }

    @Test
    public void newNameAndAvatarAreSaved() throws Exception {
        me = signIn("u1", "Writer One", "0");
        // The my-account menu item opens the name and avatar form on the same activity.
        NotificationsActivity settings = page(R.id.action_my_account);
        EditText name = settings.findViewById(R.id.editText_UserName_Up);
        assertEquals("Writer One", name.getText().toString());

        name.setText("Writer the First");
        settings.findViewById(R.id.button_user_up).performClick();
        idle();
        assertEquals("Writer the First", readAll("User", User.class).get(0).getUserName());

        File image = File.createTempFile("avatar", ".png");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        // Both storage permissions are granted before the tap, and the test then expects the tap
        // to start an activity for result.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        settings.findViewById(R.id.image_User_Up).performClick();
        Intent picker = shadowOf(settings).getNextStartedActivityForResult().intent;
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        settings.findViewById(R.id.button_user_up).performClick();
        idle();
        User stored = readAll("User", User.class).get(0);
        // The saved avatar URL must point into firebase-storage/images/ and resolve to a file that
        // exists on disk.
        assertContains(stored.getUserImage(), "firebase-storage/images/");
        assertTrue(new File(Uri.parse(stored.getUserImage()).getPath()).exists());
        assertEquals("Writer the First", stored.getUserName());

        // The name is edited and a new image is picked before the save, yet the stored name stays
        // "Writer the First" while the image URL changes to a new path; the toast checked last is
        // the one shown after the image is saved.
        name.setText("Ali");
        settings.findViewById(R.id.image_User_Up).performClick();
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        settings.findViewById(R.id.button_user_up).performClick();
        idle();
        User again = readAll("User", User.class).get(0);
        assertFalse(again.getUserImage().equals(stored.getUserImage()));
        assertEquals("Writer the First", again.getUserName());
        assertEquals("تم تعديل الصورة الشخصية", toast());
    }

    @Test
    public void eachSettingWritesItsFieldOnTheUser() {
        me = signIn("u1", "Writer One", "0");
        NotificationsActivity settings = page(R.id.action_setting_account);
        CheckBox block = settings.findViewById(R.id.checkBoxMessage);
        CheckBox email = settings.findViewById(R.id.checkBoxEmail);
        CheckBox notify = settings.findViewById(R.id.checkBoxNotifaction);
        // By default the email and notification boxes are checked and the block-chat box is not.
        assertTrue(email.isChecked() && notify.isChecked() && !block.isChecked());

        // Each click is followed by idle() so its write lands. The boxes map in order to
        // blockChat, showEmail and reciveNotifications, each stored as the flipped value.
        block.performClick();
        idle();
        email.performClick();
        idle();
        notify.performClick();
        idle();
        User stored = readAll("User", User.class).get(0);
        assertTrue(stored.isBlockChat());
        assertFalse(stored.isShowEmail());
        assertFalse(stored.isReciveNotifications());
    }
}
