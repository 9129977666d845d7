/*
 * Robolectric tests that open ViewPostActivity the way the feed does and check its likes,
 * comments, copying, sharing and image download against the test database and a local FCM send
 * server. The viewer helper signs in u1 (the reader), creates u2 (the owner) and a post by u2,
 * then opens the viewer from row 0 of HomeActivity's list, leaving the owner and post key in
 * fields for the assertions. Tests that check notifications start an FcmSendServer first and stop
 * it in a finally block. The sheet helper and assertCountsShown are reused across tests for
 * bottom-sheet options and the like and comment counts under the pager.
 */
package com.jaldevio.emelflafel;

import android.Manifest;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldevio.emelflafel.Models.Category;
import com.jaldevio.emelflafel.Models.Comment;
import com.jaldevio.emelflafel.Models.Heart;
import com.jaldevio.emelflafel.Models.Posts;
import com.jaldevio.emelflafel.Models.User;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import java.util.List;
import java.util.Map;

import fcmserver.FcmSendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ViewPostTest extends AppTest {

    /**
     * Set by viewer(String) for every test that uses it; key is the database key of the pushed
     * post, which hearts and comments must point at.
     */
    private User owner;
    private String key;

    /**
     * Opens a post whose image value is "010"; the copy test expects the download option to show
     * its no-image toast for this post.
     */
    private ViewPostActivity viewer() {
        return viewer("010");
    }

    /** Opens the viewer the way the feed does, on a post of u2 seen by u1. */
    private ViewPostActivity viewer(String image) {
        // The reader is signed in before the post exists, so the feed and viewer act as u1 on u2's
        // post.
        signIn("u1", "Reader One", "0");
        owner = user("u2", "Owner Two");
        key = push("Posts", new Posts("a post in the full viewer", 0, 0, 0, 1, new Category(1, "cat1"), owner, image));
        HomeActivity home = start(HomeActivity.class);
        // The intent HomeActivity fires from the row click is fed to start(), so the viewer is
        // launched with the same extras the feed passes.
        row((RecyclerView) home.findViewById(R.id.recyclerViewPosts), 0).findViewById(R.id.ly_post_item).performClick();
        return start(ViewPostActivity.class, nextStarted());
    }

    /**
     * Clicks a toolbar item, takes the newest dialog as the bottom sheet, clicks one of its
     * options, then idles so the option's work runs before the caller asserts; returns the option
     * view.
     */
    private static View sheet(ViewPostActivity viewer, int menuItem, int option) {
        shadowOf(viewer).clickMenuItem(menuItem);
        Dialog sheet = ShadowDialog.getLatestDialog();
        View view = sheet.findViewById(option);
        view.performClick();
        idle();
        return view;
    }

    @Test
    public void likeFromTheToolbarStoresAHeartAndNotifiesTheOwner() throws Exception {
        FcmSendServer fcm = FcmSendServer.start(FcmSendServer.DEFAULT_PORT);
        try {
            ViewPostActivity viewer = viewer();
            // A single post in the feed gives position 1 of 1.
            assertEquals("1/1", viewer.toolbar.getSubtitle().toString());
            // Starting the like count at 4 lets the later check of 5 show that the like adds one
            // to the stored count.
            db.getReference("Posts").child(key).child("messageLike").setValue(4);
            idle();
            shadowOf(viewer).clickMenuItem(R.id.toolbar_heart_menu);
            idle();
            List<Heart> hearts = readAll("Heart", Heart.class);
            assertEquals(1, hearts.size());
            // The heart is keyed by post key plus "_" plus the liker's id.
            assertEquals(key + "_u1", hearts.get(0).getPostID_HeartUserSend());
            assertEquals(5, read(db.getReference("Posts").child(key)).getValue(Posts.class).getMessageLike());

            List<Map<String, String>> messages = fcmMessages(fcm, 1);
            assertEquals(1, messages.size());
            // The message goes to the owner's token, not the liker's.
            assertEquals("token-u2", messages.get(0).get("token"));
            assertContains(messages.get(0).get("title"), "Reader One");
            assertContains(messages.get(0).get("body"), "a post in the full viewer");
        } finally {
            fcm.stop();
        }
    }

    @Test
    public void noNotificationWhenTheOwnerTurnedThemOff() throws Exception {
        FcmSendServer fcm = FcmSendServer.start(FcmSendServer.DEFAULT_PORT);
        try {
            ViewPostActivity viewer = viewer(null);
            // Looks up the owner's record by userId to get its database key, then turns its
            // notification flag off before the like.
            String ownerKey = read(db.getReference("User").orderByChild("userId").equalTo("u2")).getChildren().iterator().next().getKey();
            db.getReference("User").child(ownerKey).child("reciveNotifications").setValue(false);
            shadowOf(viewer).clickMenuItem(R.id.toolbar_heart_menu);
            idle();
            assertEquals(1, readAll("Heart", Heart.class).size());
            // The heart is stored anyway; the pause gives any notification time to reach the
            // server before asserting that none arrived.
            Thread.sleep(300);
            assertTrue(fcm.messages().isEmpty());
        } finally {
            fcm.stop();
        }
    }

    /** Both counts under the pager are laid out wide enough to read their text. */
    private static void assertCountsShown(ViewPostActivity viewer) {
        for (int id : new int[]{R.id.text_count_like_fullview, R.id.text_count_commet_fullview}) {
            TextView count = viewer.findViewById(id);
            assertTrue(count.getText().length() > 0);
            assertTrue(count.getWidth() >= count.getPaint().measureText(count.getText().toString()));
        }
    }

    @Test
    public void swipingToTheFirstPostActsOnIt() throws Exception {
        FcmSendServer fcm = FcmSendServer.start(FcmSendServer.DEFAULT_PORT);
        try {
            signIn("u1", "Reader One", "0");
            owner = user("u2", "Owner Two");
            String first = post("the oldest post of the owner", 1, owner, 1);
            post("the middle post of the owner", 1, owner, 1);
            String last = post("the newest post, liked before", 1, owner, 1);
            // u1 already liked the newest post, so the viewer opened from row 0 starts with the
            // heart item disabled.
            push("Heart", new Heart(last, "u2", "u1"));
            HomeActivity home = start(HomeActivity.class);
            row((RecyclerView) home.findViewById(R.id.recyclerViewPosts), 0).findViewById(R.id.ly_post_item).performClick();
            ViewPostActivity viewer = start(ViewPostActivity.class, nextStarted());
            MenuItem heart = viewer.toolbar.getMenu().findItem(R.id.toolbar_heart_menu);
            assertFalse(heart.isEnabled());
            assertCountsShown(viewer);

            ViewPager pager = viewer.findViewById(R.id.viewpager_galary);
            // Moving to page 1 and back to page 0 makes the viewer handle a page change; page 0
            // then shows "3/3", re-enables the heart, and the later heart key and notification
            // body show it belongs to the oldest post.
            pager.setCurrentItem(1);
            idle();
            pager.setCurrentItem(0);
            idle();
            assertEquals("3/3", viewer.toolbar.getSubtitle().toString());
            assertTrue(heart.isEnabled());
            assertCountsShown(viewer);
            // A comment on the post seen first must not change the count, which belongs to the
            // page now shown.
            push("Comments", new Comment(last, "u2", "u1", "a comment on the post seen before"));
            assertEquals("0 " + viewer.getString(R.string.Comments), ((TextView) viewer.findViewById(R.id.text_count_commet_fullview)).getText().toString());
            shadowOf(viewer).clickMenuItem(R.id.toolbar_heart_menu);
            idle();
            // Exactly one heart is stored for the oldest post by u1.
            assertEquals(1, read(db.getReference("Heart").orderByChild("postID_HeartUserSend").equalTo(first + "_u1")).getChildrenCount());
            assertContains(fcmMessages(fcm, 1).get(0).get("body"), "the oldest post of the owner");
        } finally {
            fcm.stop();
        }
    }

    @Test
    public void copySharesAndDownloadFromTheViewer() {
        ViewPostActivity viewer = viewer();
        shadowOf(viewer).clickMenuItem(R.id.toolbar_copy_menu);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("a post in the full viewer", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        sheet(viewer, R.id.toolbar_share_menu, R.id.Sharetext_sheet);
        // Text shares are wrapped in a chooser, so the real share intent is read from
        // EXTRA_INTENT.
        Intent text = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("a post in the full viewer", text.getStringExtra(Intent.EXTRA_TEXT));

        sheet(viewer, R.id.toolbar_share_menu, R.id.imageview_share_whatsapp);
        Intent whatsapp = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertEquals("a post in the full viewer", whatsapp.getStringExtra(Intent.EXTRA_TEXT));

        sheet(viewer, R.id.toolbar_share_menu, R.id.imageview_share_fb);
        // The Facebook option starts its activity directly, with no chooser around it.
        Intent facebook = nextStarted();
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());

        sheet(viewer, R.id.toolbar_more_menu, R.id.downlodeiamgeonly);
        assertContains(toast(), "لا يوجد صورة");

        // The long click opens the pager's context menu before its copy item is chosen.
        viewer.findViewById(R.id.viewpager_galary).performLongClick();
        viewer.onContextItemSelected(new RoboMenuItem(R.id.action_copy_post));
        assertEquals("a post in the full viewer", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void imageIsSharedAndDownloadedAsAFile() throws Exception {
        // A real 20x20 PNG on disk gives the post an image URI that share and download can read.
        File file = File.createTempFile("post", ".png");
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Storage permissions are granted before the viewer opens.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ViewPostActivity viewer = viewer(Uri.fromFile(file).toString());

        sheet(viewer, R.id.toolbar_share_menu, R.id.Shareimage_sheet);
        settle();
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        // The shared stream must point at a non-empty file.
        assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);

        sheet(viewer, R.id.toolbar_more_menu, R.id.downlodeiamgeonly);
        settle();
        // Download writes exactly one file into an emelflafel folder under the public Pictures
        // directory.
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "emelflafel").listFiles();
        assertEquals(1, saved.length);
        assertContains(toast(), "تم تنزيل الصورة");
    }

    @Test
    public void likesListShowsTheUsersWhoLiked() {
        ViewPostActivity viewer = viewer();
        user("u3", "Fan Three");
        push("Heart", new Heart(key, "u2", "u3"));
        push("Heart", new Heart(key, "u2", "u1"));
        // A heart from an id with no user record is left out of the list, so three hearts give two
        // rows, with Fan Three first.
        push("Heart", new Heart(key, "u2", "a user whose record is gone"));
        viewer.findViewById(R.id.Linear_count_like_fullview).performClick();
        idle();
        View dialog = ((DialogFragment) viewer.getFragmentManager().findFragmentByTag("List Like")).getView();
        RecyclerView list = dialog.findViewById(R.id.listview_like_post_users);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Fan Three", ((TextView) row(list, 0).findViewById(R.id.Text_user_name)).getText().toString());
        // A heart added while the dialog is open grows the list to three without reopening it.
        user("u4", "Fan Four");
        push("Heart", new Heart(key, "u2", "u4"));
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void commentIsStoredListedAndTheOwnerNotified() throws Exception {
        FcmSendServer fcm = FcmSendServer.start(FcmSendServer.DEFAULT_PORT);
        try {
            ViewPostActivity viewer = viewer();
            viewer.findViewById(R.id.Linear_count_commet_fullview).performClick();
            idle();
            View dialog = ((DialogFragment) viewer.getFragmentManager().findFragmentByTag("List Comment")).getView();
            EditText field = dialog.findViewById(R.id.edittext_write_comment);

            // Sending with an empty field shows the empty-comment toast and stores nothing.
            dialog.findViewById(R.id.btn_send_comment).performClick();
            assertEquals(viewer.getString(R.string.Comment_mpty), toast());
            assertTrue(readAll("Comments", Comment.class).isEmpty());

            field.setText("what a fine post");
            dialog.findViewById(R.id.btn_send_comment).performClick();
            idle();
            List<Comment> comments = readAll("Comments", Comment.class);
            assertEquals(1, comments.size());
            // The comment stores the post key, the owner's id as userID and the sender's id.
            assertEquals(key, comments.get(0).getPostID());
            assertEquals("u2", comments.get(0).getUserID());
            assertEquals("u1", comments.get(0).getCommentUserSend());
            RecyclerView list = dialog.findViewById(R.id.listview_commet_post_users);
            assertEquals("what a fine post", ((TextView) row(list, 0).findViewById(R.id.Text_user_comment_row)).getText().toString());
            // After one comment the count text is exactly "1", two spaces, then the label.
            assertEquals("1  " + viewer.getString(R.string.Comments), ((TextView) viewer.findViewById(R.id.text_count_commet_fullview)).getText().toString());
            // Tapping the commenter's picture opens profileActivity with that commenter's id in
            // the ProfileId extra.
            row(list, 0).findViewById(R.id.img_user_row).performClick();
            Intent profile = nextStarted();
            assertEquals(profileActivity.class.getName(), profile.getComponent().getClassName());
            assertEquals("u1", profile.getStringExtra("ProfileId"));

            List<Map<String, String>> messages = fcmMessages(fcm, 1);
            assertEquals("token-u2", messages.get(0).get("token"));
            // The owner's notification body carries the comment text.
            assertContains(messages.get(0).get("body"), "what a fine post");
        } finally {
            fcm.stop();
        }
    }
}
