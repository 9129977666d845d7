/*
 * Checks profileActivity for another user after opening it as the feed does, with a tap on the
 * author name in the first HomeActivity row. The tests cover the shown name, the email or its
 * mask, the post and follower counts, the posts list and the avatar dialog. They also cover
 * following, which stores a LikeIt, hides the button, updates the counts live and sends a push
 * message. The follow test starts a local FcmSendServer and stops it in finally, so a failed
 * assertion does not leave the port held.
 */
package com.jaldevio.emelflafel;

import android.app.DialogFragment;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jaldevio.emelflafel.Models.LikeIt;
import com.jaldevio.emelflafel.Models.User;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import fcmserver.FcmSendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class ProfileTest extends AppTest {

    /** Opens a user's profile the way the feed does: a tap on the author's name. */
    private profileActivity profileOf(User author) {
        // Adds one post by the author with a last argument of 1 so that the home feed has a row to
        // tap.
        post("a post that opens the profile", 1, author, 1);
        HomeActivity home = start(HomeActivity.class);
        row((RecyclerView) home.findViewById(R.id.recyclerViewPosts), 0).findViewById(R.id.text_row_username).performClick();
        Intent intent = nextStarted();
        assertEquals(profileActivity.class.getName(), intent.getComponent().getClassName());
        // The intent from the tap is reused to start the profile, so it carries the same extras
        // the feed sends.
        return start(profileActivity.class, intent);
    }

    @Test
    public void profileShowsTheUserTheirPostsAndFollowers() {
        signIn("u1", "Reader One", "0");
        User author = new User("u2", "Author Two", "u2@mail.example", "file:///avatar.png", "0", "token-u2");
        push("User", author);
        post("a pending post of the author", 1, author, 0);
        push("LikeIt", new LikeIt("u3", "u2"));
        profileActivity profile = profileOf(author);

        assertEquals("Author Two", text(profile.getWindow().getDecorView(), R.id.name_profile_text));
        assertEquals("u2@mail.example", text(profile.getWindow().getDecorView(), R.id.email_profile_text));
        // The author has two posts, this test's pending one and the one profileOf adds, and the
        // counter shows 2 while the list holds only 1.
        assertEquals("2", text(profile.getWindow().getDecorView(), R.id.countpost_text_profile));
        assertEquals("1", text(profile.getWindow().getDecorView(), R.id.loveit_text_profile));
        assertEquals(1, ((RecyclerView) profile.findViewById(R.id.recyclerViewPosts)).getAdapter().getItemCount());

        profile.findViewById(R.id.imageView_avatar_profile).performClick();
        idle();
        // Tapping the avatar must add a fragment tagged "ImageView".
        assertNotNull(profile.getFragmentManager().findFragmentByTag("ImageView"));
    }

    @Test
    public void hiddenEmailIsMasked() {
        signIn("u1", "Reader One", "0");
        User author = new User("u2", "Author Two", "u2@mail.example", null, "0", "token-u2");
        author.setShowEmail(false);
        push("User", author);
        // With showEmail false, the email field shows ten asterisks instead of the address.
        assertEquals("**********", text(profileOf(author).getWindow().getDecorView(), R.id.email_profile_text));
    }

    @Test
    public void followStoresALikeItHidesTheButtonAndNotifies() throws Exception {
        FcmSendServer fcm = FcmSendServer.start(FcmSendServer.DEFAULT_PORT);
        try {
            signIn("u1", "Reader One", "0");
            profileActivity profile = profileOf(user("u2", "Author Two"));
            View follow = profile.findViewById(R.id.btn_likeit);
            assertEquals(View.VISIBLE, follow.getVisibility());
            follow.performClick();
            idle();

            List<LikeIt> likes = readAll("LikeIt", LikeIt.class);
            assertEquals(1, likes.size());
            // The stored LikeIt has the signed-in reader as sender and the profile owner as the
            // followed user.
            assertEquals("u1", likes.get(0).getSendLike());
            assertEquals("u2", likes.get(0).getAplayLike());
            assertEquals(View.GONE, follow.getVisibility());
            assertEquals("1", text(profile.getWindow().getDecorView(), R.id.loveit_text_profile));
            // Exactly one push message must go to the followed user's token, with the follower's
            // name in its title.
            List<Map<String, String>> messages = fcmMessages(fcm, 1);
            assertEquals("token-u2", messages.get(0).get("token"));
            assertContains(messages.get(0).get("title"), "Reader One");

            // Tapping the follower count opens the "Heart It" dialog, which lists one follower,
            // the reader.
            profile.findViewById(R.id.loveit_text_profile).performClick();
            idle();
            View dialog = ((DialogFragment) profile.getFragmentManager().findFragmentByTag("Heart It")).getView();
            RecyclerView followers = dialog.findViewById(R.id.listview_like_post_users);
            assertEquals(1, followers.getAdapter().getItemCount());
            assertEquals("Reader One", ((TextView) row(followers, 0).findViewById(R.id.Text_user_name)).getText().toString());

            // A follow from another user must update both the profile count and the already open
            // dialog list to 2, with the follow button still hidden.
            user("u3", "Fan Three");
            push("LikeIt", new LikeIt("u3", "u2"));
            assertEquals(View.GONE, follow.getVisibility());
            assertEquals("2", text(profile.getWindow().getDecorView(), R.id.loveit_text_profile));
            assertEquals(2, followers.getAdapter().getItemCount());
        } finally {
            fcm.stop();
        }
    }
}
