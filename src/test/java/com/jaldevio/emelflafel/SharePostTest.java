/*
 * Exercises SharePostActivity: refusing short or blank text, saving a post pending or published by
 * the user's admin value, uploading a picked image, and promoting a user after active posts. It
 * also covers editing one's own post from the list, the admin category dialog, and toggling and
 * deleting posts from the list rows. open() signs in with the given admin value and seeds
 * categories 1 Wisdom and 2 Poems before starting, so the spinner holds those two. send() fills
 * the text, taps send and idles, and note() reads the status text the activity sets after a send.
 */
package com.jaldevio.emelflafel;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaldevio.emelflafel.Models.Category;
import com.jaldevio.emelflafel.Models.Posts;
import com.jaldevio.emelflafel.Models.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SharePostTest extends AppTest {

    private SharePostActivity open(String admin) {
        signIn("u1", "Writer One", admin);
        push("Category", new Category(1, "Wisdom"));
        push("Category", new Category(2, "Poems"));
        return start(SharePostActivity.class);
    }

    private static void send(SharePostActivity share, String text) {
        ((EditText) share.findViewById(R.id.editText_post)).setText(text);
        share.findViewById(R.id.button_send_post).performClick();
        idle();
    }

    private static String note(SharePostActivity share) {
        return ((TextView) share.findViewById(R.id.text_note_sendpost)).getText().toString();
    }

    @Test
    public void emptyAndShortTextsAreRefused() {
        SharePostActivity share = open("0");
        send(share, "   ");
        assertEquals(share.getString(R.string.Makesure_correct), note(share));
        // "fifteen chars!!" is exactly 15 characters and is refused as too short; every accepted
        // text in these tests is longer.
        send(share, "fifteen chars!!");
        assertEquals(share.getString(R.string.Short_words), note(share));
        assertTrue(readAll("Posts", Posts.class).isEmpty());
    }

    @Test
    public void newUsersPostIsSavedPendingWithThePolicyDialog() {
        // With admin value "0" the post is stored with messageIsActive 0 in the first spinner
        // category, with "010" as imagePost when no image was picked, and an AlertDialog is shown.
        SharePostActivity share = open("0");
        send(share, "my first post, sixteen+ chars");
        List<Posts> posts = readAll("Posts", Posts.class);
        assertEquals(1, posts.size());
        assertEquals(0, posts.get(0).getMessageIsActive());
        assertEquals("Wisdom", posts.get(0).getCategory().getCategoryName());
        assertEquals("u1", posts.get(0).getUser().getUserId());
        assertEquals("010", posts.get(0).getImagePost());
        assertEquals(share.getString(R.string.soon_opening_yourpost), note(share));
        assertTrue(((AlertDialog) ShadowDialog.getLatestDialog()).isShowing());
    }

    @Test
    public void trustedAndAdminPostsArePublished() {
        // Spinner index 1 is the second seeded category, so the post is stored with category id 2,
        // and admin value "1" publishes it with no dialog at all.
        SharePostActivity share = open("1");
        ((Spinner) share.findViewById(R.id.spinnercategory)).setSelection(1);
        idle();
        send(share, "a trusted user's post is published");
        Posts post = readAll("Posts", Posts.class).get(0);
        assertEquals(1, post.getMessageIsActive());
        assertEquals(2, post.getCategory().getCategoryId());
        assertEquals(share.getString(R.string.YourPost_published), note(share));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void imageIsUploadedAndItsUrlSaved() throws Exception {
        // With admin value "2" the post is published, its image URL points into
        // firebase-storage/imgposts/, and the uploaded file must match the picked bytes exactly.
        SharePostActivity share = open("2");
        File image = File.createTempFile("picked", ".png");
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4};
        Files.write(image.toPath(), bytes);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        share.findViewById(R.id.image_post_up).performClick();
        Intent picker = shadowOf(share).getNextStartedActivityForResult().intent;
        shadowOf(share).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));

        send(share, "a post with a picture attached");
        Posts post = readAll("Posts", Posts.class).get(0);
        File uploaded = new File(Uri.parse(post.getImagePost()).getPath());
        assertContains(post.getImagePost(), "firebase-storage/imgposts/");
        assertEquals(1, post.getMessageIsActive());
        assertArrayEquals(bytes, Files.readAllBytes(uploaded.toPath()));
    }

    @Test
    public void fiveActivePostsPromoteAUser() {
        User me = signIn("u1", "Writer One", "0");
        // Four active posts and a fifth with a last argument of 0; opening the activity leaves the
        // admin value at "0".
        for (int i = 0; i < 4; i++) post("an active post number " + i, 1, me, 1);
        String fifth = post("the fifth post, waiting review", 1, me, 0);
        start(SharePostActivity.class);
        assertEquals("0", readAll("User", User.class).get(0).getUserIsAdmin());
        // Setting the fifth post active while the activity is open, then idling, must raise the
        // user's admin value to "1".
        db.getReference("Posts").child(fifth).child("messageIsActive").setValue(1);
        idle();
        assertEquals("1", readAll("User", User.class).get(0).getUserIsAdmin());
    }

    @Test
    public void ownPostIsEditedFromTheList() {
        User me = signIn("u1", "Writer One", "1");
        push("Category", new Category(1, "Wisdom"));
        push("Category", new Category(2, "Poems"));
        String key = push("Posts", new Posts("the text before the edit", 0, 0, 0, 1, new Category(2, "Poems"), me, "file:///kept.png"));
        SharePostActivity share = start(SharePostActivity.class);

        // A long press on the row loads the post into the form: its text, the edit label on the
        // send button and spinner index 1 for the Poems category.
        row((RecyclerView) share.findViewById(R.id.recyclerViewPosts), 0).findViewById(R.id.ly_post_item).performLongClick();
        idle();
        assertEquals("the text before the edit", ((EditText) share.findViewById(R.id.editText_post)).getText().toString());
        assertEquals(share.getString(R.string.btn_editPost), ((Button) share.findViewById(R.id.button_send_post)).getText().toString());
        assertEquals(1, ((Spinner) share.findViewById(R.id.spinnercategory)).getSelectedItemPosition());

        // Sending in edit mode overwrites the same key, so there is still one post; the text
        // changes, the image URL is kept, the row shows the new text and the button returns to the
        // add label.
        send(share, "the text after the edit, longer");
        List<Posts> posts = readAll("Posts", Posts.class);
        assertEquals(1, posts.size());
        Posts edited = read(db.getReference("Posts").child(key)).getValue(Posts.class);
        assertEquals("the text after the edit, longer", edited.getMessagePost());
        assertEquals("file:///kept.png", edited.getImagePost());
        assertEquals("the text after the edit, longer", text(row((RecyclerView) share.findViewById(R.id.recyclerViewPosts), 0), R.id.TextView_post_massage));
        assertEquals(share.getString(R.string.addpost), ((Button) share.findViewById(R.id.button_send_post)).getText().toString());
    }

    @Test
    public void adminAddsAndRenamesACategory() {
        SharePostActivity share = open("2");
        View add = share.findViewById(R.id.imageview_add_new_cat);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        idle();
        View dialog = ((DialogFragment) share.getFragmentManager().findFragmentByTag("List Category")).getView();
        EditText name = dialog.findViewById(R.id.add_edit_cat_name);
        Button button = dialog.findViewById(R.id.btn_add_edit_cat);
        Spinner spinner = dialog.findViewById(R.id.dialog_spinnercategory);

        // An empty name only shows a toast; Stories and Fables are then added with ids 3 and 4,
        // bringing the list and the dialog spinner to 4.
        button.performClick();
        assertEquals(share.getString(R.string.Category_empty), toast());
        name.setText("Stories");
        button.performClick();
        idle();
        name.setText("Fables");
        button.performClick();
        idle();
        List<Category> categories = readAll("Category", Category.class);
        assertEquals(4, categories.size());
        assertEquals(3, categories.get(2).getCategoryId());
        assertEquals("Stories", categories.get(2).getCategoryName());
        assertEquals(4, categories.get(3).getCategoryId());
        assertEquals(4, spinner.getCount());

        for (String rename : new String[]{"Short poems", "Long poems"}) {
            // The selection moves to 0 and then to 1 so a change is made each round, which puts
            // the dialog into edit mode for Poems; saving renames it and returns the button to the
            // add label. Two rounds show that a second rename also works.
            spinner.setSelection(0);
            idle();
            spinner.setSelection(1);
            idle();
            assertEquals(share.getString(R.string.dialog_text_btn_cat_edit), button.getText().toString());
            name.setText(rename);
            button.performClick();
            idle();
            assertEquals(rename, readAll("Category", Category.class).get(1).getCategoryName());
            assertEquals(share.getString(R.string.dialog_text_btn_cat), button.getText().toString());
        }
        // Selecting Wisdom fills the name field. The click with that unchanged name must not add a
        // category, since the final count of 5 is the previous four plus Proverbs with id 5.
        spinner.setSelection(1);
        idle();
        spinner.setSelection(0);
        idle();
        assertEquals("Wisdom", name.getText().toString());
        button.performClick();
        idle();
        name.setText("Proverbs");
        button.performClick();
        idle();
        categories = readAll("Category", Category.class);
        assertEquals(5, categories.size());
        assertEquals("Long poems", categories.get(1).getCategoryName());
        assertEquals(5, categories.get(4).getCategoryId());
    }

    @Test
    public void adminActivatesDeactivatesAndDeletesPosts() {
        SharePostActivity share = open("2");
        User author = user("u2", "Author Two");
        // The pending post is added first and the active one second, and the list shows the later
        // post in row 0.
        String pending = post("a pending post from author", 1, author, 0);
        String active = post("an active post from author", 1, author, 1);
        RecyclerView list = share.findViewById(R.id.recyclerViewPosts);

        // Tapping the pending post's icon stores it active and switches its icon to the active
        // drawable.
        row(list, 1).findViewById(R.id.img_row_post_active).performClick();
        idle();
        assertEquals(1, read(db.getReference("Posts").child(pending)).getValue(Posts.class).getMessageIsActive());
        assertEquals(R.drawable.ic_check_active, activeIcon(list, 1));
        ImageView icon = row(list, 0).findViewById(R.id.img_row_post_active);
        // Each tap flips the icon and shows a toast at once, and two taps with no idle between
        // leave the stored value at 1. A single tap followed by idle() then stores 0.
        icon.performClick();
        assertEquals(R.drawable.ic_check_disactive, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertContains(toast(), "الغاء");
        icon.performClick();
        assertEquals(R.drawable.ic_check_active, shadowOf(icon.getDrawable()).getCreatedFromResId());
        idle();
        assertEquals(1, read(db.getReference("Posts").child(active)).getValue(Posts.class).getMessageIsActive());
        row(list, 0).findViewById(R.id.img_row_post_active).performClick();
        idle();
        assertEquals(0, read(db.getReference("Posts").child(active)).getValue(Posts.class).getMessageIsActive());
        assertEquals(R.drawable.ic_check_disactive, activeIcon(list, 0));

        // Admin rows show the delete icon, and tapping it removes the post record.
        View delete = row(list, 0).findViewById(R.id.img_row_post_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        idle();
        assertTrue(!read(db.getReference("Posts").child(active)).exists());
    }

    /**
     * Returns the drawable resource that the row's active icon was created from, read through its
     * Robolectric shadow.
     */
    private static int activeIcon(RecyclerView list, int i) {
        return shadowOf(((ImageView) row(list, i).findViewById(R.id.img_row_post_active)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void normalUserCannotReactivateAPost() {
        User me = signIn("u1", "Writer One", "0");
        String key = post("my post that was deactivated", 1, me, 0);
        SharePostActivity share = start(SharePostActivity.class);
        View row = row((RecyclerView) share.findViewById(R.id.recyclerViewPosts), 0);
        // For a user with admin value "0", the delete icon is hidden on their own post.
        assertEquals(View.GONE, row.findViewById(R.id.img_row_post_delete).getVisibility());
        ImageView icon = row.findViewById(R.id.img_row_post_active);
        // Tapping the icon of one's own inactive post leaves it at 0, shows a refusal toast and
        // keeps the inactive icon.
        icon.performClick();
        idle();
        assertEquals(0, read(db.getReference("Posts").child(key)).getValue(Posts.class).getMessageIsActive());
        assertContains(toast(), "ليس لديك صلاحيات");
        assertEquals(R.drawable.ic_check_disactive, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}
