/*
 * Exercises HomeActivity with a signed-in user and posts seeded through AppTest. The tests cover
 * feed order and filtering, the banner for posts that arrive while the feed is open, paging,
 * drawer categories and links, the row actions, leaving the screen, signing out, the panel toggle,
 * toolbar badge counts, and propagation of token and name changes. Each test signs in u1, seeds
 * data, starts the screen, and checks views, started intents and records read back from the
 * database.
 */
package com.jaldevio.emelflafel;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.jaldevio.emelflafel.Models.Category;
import com.jaldevio.emelflafel.Models.ChatMessage;
import com.jaldevio.emelflafel.Models.ChatRel;
import com.jaldevio.emelflafel.Models.Heart;
import com.jaldevio.emelflafel.Models.Posts;
import com.jaldevio.emelflafel.Models.User;
import com.jaldevio.emelflafel.Units.BagdeDrawable;
import com.jaldevio.emelflafel.Usersession.UserSessionManager;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTest {

    /**
     * The user signed in by the current test.
     */
    private User me;

    private HomeActivity home() {
        return start(HomeActivity.class);
    }

    private static RecyclerView list(HomeActivity home) {
        return home.findViewById(R.id.recyclerViewPosts);
    }

    private static List<String> texts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each row is made and bound by the adapter, so every position is read even if not
            // laid out.
            texts.add(((TextView) row(list, i).findViewById(R.id.TextView_post_massage)).getText().toString());
        }
        return texts;
    }

    @Test
    public void feedShowsActivePostsNewestFirstWithTheCount() {
        me = signIn("u1", "Reader One", "0");
        User author = user("u2", "Author Two");
        post("first post of the feed", 1, author, 1);
        // The one post with active 0 must stay out of the feed.
        post("hidden post waiting review", 1, author, 0);
        post("second post of the feed", 2, author, 1);
        post("third post of the feed", 1, author, 1);

        HomeActivity home = home();
        // The newest post comes first, the reverse of push order, and the inactive post is absent.
        assertEquals(java.util.Arrays.asList("third post of the feed", "second post of the feed", "first post of the feed"), texts(list(home)));
        // The subtitle counts all four pushed posts, the inactive one included, even though the
        // list shows three.
        assertEquals("4 / 30", ((Toolbar) home.findViewById(R.id.toolbar)).getSubtitle().toString());
    }

    @Test
    public void aPostPushedWhileTheFeedIsOpenBringsTheBanner() {
        me = signIn("u1", "Reader One", "0");
        User author = user("u2", "Author Two");
        post("the post already in the feed", 1, author, 1);
        HomeActivity home = home();
        View banner = home.findViewById(R.id.ly_refresh_home);
        assertEquals(View.GONE, banner.getVisibility());

        // push idles, so the feed's listener sees the new post while the screen is open. The post
        // shows only the banner; clicking the banner reloads the list with it at the top.
        post("a post pushed while reading", 1, author, 1);
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        idle();
        assertEquals(java.util.Arrays.asList("a post pushed while reading", "the post already in the feed"), texts(list(home)));
    }

    @Test
    public void scrollingToTheEndAppendsOlderPostsOnce() {
        me = signIn("u1", "Reader One", "0");
        // %02d zero-pads the number, so i = 7 gives "post number 07 of the feed" and all 40 texts
        // differ.
        for (int i = 1; i <= 40; i++) post(String.format("post number %02d of the feed", i), 1, me, 1);

        HomeActivity home = home();
        RecyclerView list = list(home);
        // The first page holds 30 of the 40 posts; scrolling past the last row loads the other 10.
        assertEquals(30, list.getAdapter().getItemCount());
        list.scrollToPosition(29);
        idle();
        list.scrollBy(0, 100);
        idle();

        List<String> texts = texts(list);
        assertEquals(40, texts.size());
        assertEquals(40, new HashSet<>(texts).size());
        // Newest first over both pages: index 0 is post 40 and index 39 is post 01, with no
        // repeats.
        for (int i = 0; i < 40; i++) assertEquals(String.format("post number %02d of the feed", 40 - i), texts.get(i));
    }

    @Test
    public void categoryFromTheDrawerShowsItsPostsAndName() {
        me = signIn("u1", "Reader One", "0");
        post("a post in category one", 1, me, 1);
        post("a post in category two", 2, me, 1);
        HomeActivity home = home();

        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_cat2, 0);
        idle();
        assertEquals(java.util.Collections.singletonList("a post in category two"), texts(list(home)));
        assertEquals("cat2", ((Toolbar) home.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void likeCopyShareAndOpenFromTheFeed() {
        me = signIn("u1", "Reader One", "0");
        User author = user("u2", "Author Two");
        // An owner-less post pushed first, so it sits below the other post at index 1.
        push("Posts", new Posts("a post stored without its owner", 0, 0, 0, 1, new Category(1, "cat1"), null, "010"));
        String key = post("a post to like copy and share", 1, author, 1);
        HomeActivity home = home();
        RecyclerView list = list(home);

        // Three like clicks follow: two on the same row view, the second without idle, and one on
        // a freshly bound row. Only one Heart is stored, keyed by post key plus "_u1" and carrying
        // the post owner's id "u2".
        View row = row(list, 0);
        row.findViewById(R.id.ly_like).performClick();
        idle();
        row.findViewById(R.id.ly_like).performClick();
        row(list, 0).findViewById(R.id.ly_like).performClick();
        idle();
        List<Heart> hearts = readAll("Heart", Heart.class);
        assertEquals(1, hearts.size());
        assertEquals(key + "_u1", hearts.get(0).getPostID_HeartUserSend());
        assertEquals("u2", hearts.get(0).getUserID());
        // The original row's like count shows 1, and the post's stored like counter is 1.
        assertEquals("1", ((TextView) row.findViewById(R.id.text_post_like)).getText().toString());
        assertEquals(1, read(db.getReference("Posts").child(key)).getValue(Posts.class).getMessageLike());

        row.findViewById(R.id.ly_copy).performClick();
        idle();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the post text on the clipboard and adds 1 to the stored copy counter.
        assertEquals("a post to like copy and share", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(1, read(db.getReference("Posts").child(key)).getValue(Posts.class).getMessageCopy());

        row.findViewById(R.id.ly_share).performClick();
        idle();
        // Share starts a chooser wrapping an intent whose text is the post's text, and adds 1 to
        // the share counter.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("a post to like copy and share", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(1, read(db.getReference("Posts").child(key)).getValue(Posts.class).getMessageShare());

        row.findViewById(R.id.ly_post_item).performClick();
        Intent view = nextStarted();
        assertEquals(ViewPostActivity.class.getName(), view.getComponent().getClassName());
        // The extra list holds the clicked post at index 1, though it sits at position 0 in the
        // feed.
        ArrayList<Posts> posts = view.getParcelableArrayListExtra("DataPostList");
        assertEquals(key, posts.get(1).getKey());

        // Liking the owner-less post only shows a toast; the Heart count stays at one.
        row(list, 1).findViewById(R.id.ly_like).performClick();
        idle();
        assertEquals("Empty Like !", toast());
        assertEquals(1, readAll("Heart", Heart.class).size());
    }

    @Test
    public void backOnALoadedFeedAsksBeforeLeaving() {
        me = signIn("u1", "Reader One", "0");
        post("a post so the feed is loaded", 1, me, 1);
        HomeActivity home = home();

        // Back shows a confirm dialog instead of finishing, and only the positive button finishes
        // the activity.
        home.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(home.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void drawerSharesAndRatesTheApp() {
        me = signIn("u1", "Reader One", "0");
        HomeActivity home = home();
        NavigationView nav = home.findViewById(R.id.nav_view);

        // The send item starts a chooser around an ACTION_SEND whose text holds the package id.
        nav.getMenu().performIdentifierAction(R.id.nav_send, 0);
        Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertContains(send.getStringExtra(Intent.EXTRA_TEXT), "id=com.jaldevio.emelflafel");

        // The share item opens the market details URI for the package.
        nav.getMenu().performIdentifierAction(R.id.nav_share, 0);
        Intent rate = nextStarted();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.jaldevio.emelflafel", rate.getDataString());
    }

    @Test
    public void signOutClearsTheSessionAndReturnsToSignIn() {
        me = signIn("u1", "Reader One", "0");
        HomeActivity home = home();
        // Signing out leaves an empty user id in the session, starts LoginActivity and finishes
        // home.
        shadowOf(home).clickMenuItem(R.id.action_logout_account);
        assertEquals("", new UserSessionManager(app).getObjectUser().getUserId());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void adsToggleShowsAndHidesThePanel() {
        me = signIn("u1", "Reader One", "0");
        HomeActivity home = home();
        View panel = home.findViewById(R.id.ly_option);
        View toggle = home.findViewById(R.id.img_top);
        // The panel starts visible, and each click on the toggle flips it between visible and
        // gone.
        assertEquals(View.VISIBLE, panel.getVisibility());
        toggle.performClick();
        assertEquals(View.GONE, panel.getVisibility());
        toggle.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
    }

    @Test
    public void toolbarBadgesCountUnseenHeartsAndMessages() throws Exception {
        me = signIn("u1", "Reader One", "0");
        User other = user("u2", "Writer Two");
        // Two unseen hearts for u1 and one marked seen through isSeen and UserID_IsSeen "u1_1", so
        // the notifications badge shows "2".
        push("Heart", new Heart("p1", "u1", "u2"));
        push("Heart", new Heart("p2", "u1", "u2"));
        Heart seen = new Heart("p3", "u1", "u2");
        seen.setIsSeen(1L);
        seen.setUserID_IsSeen("u1_1");
        push("Heart", seen);
        db.getReference("ChatRel").child("u1").push().setValue(new ChatRel("u1", "room1"));
        // Two messages from u2 and one of u1's own, so the mail badge counts "2".
        String[][] messages = {{"hello", "u2"}, {"are you there", "u2"}, {"my own message", "u1"}};
        for (int i = 0; i < messages.length; i++) {
            ChatMessage message = new ChatMessage(messages[i][0], messages[i][1]);
            // Offsets of 3000, 2000 and 1000 ms put the three messages in order before "one more",
            // which keeps its current time.
            message.setMessageTime(message.getMessageTime() - 1000 * (messages.length - i));
            push("ChatMessage/room1/messages", message);
        }

        HomeActivity home = home();
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        assertEquals("2", badge(toolbar, R.id.action_notifications, R.id.ic_badge));
        assertEquals("2", badge(toolbar, R.id.action_mail_home, R.id.ic_badge_mail));

        // One more unseen Heart and one more message from u2 while the screen is open raise both
        // badges to "3".
        push("Heart", new Heart("p4", "u1", "u2"));
        push("ChatMessage/room1/messages", new ChatMessage("one more", "u2"));
        assertEquals("3", badge(toolbar, R.id.action_notifications, R.id.ic_badge));
        assertEquals("3", badge(toolbar, R.id.action_mail_home, R.id.ic_badge_mail));
    }

    private static String badge(Toolbar toolbar, int item, int layer) throws Exception {
        LayerDrawable icon = (LayerDrawable) toolbar.getMenu().findItem(item).getIcon();
        BagdeDrawable badge = (BagdeDrawable) icon.findDrawableByLayerId(layer);
        // The count is read by reflection from the private mCount field, which holds a String.
        Field count = BagdeDrawable.class.getDeclaredField("mCount");
        count.setAccessible(true);
        return (String) count.get(badge);
    }

    @Test
    public void changedPushTokenAndNameReachTheRecordAndTheSession() {
        me = signIn("u1", "Reader One", "0");
        HomeActivity home = home();
        // The instance token ends up in both the stored User record and the session copy.
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, readAll("User", User.class).get(0).getUserToken());
        assertEquals(token, new UserSessionManager(app).getObjectUser().getUserToken());

        String key = read(db.getReference("User")).getChildren().iterator().next().getKey();
        // Renaming the record in the database reaches the session and the drawer header without
        // restarting the screen.
        db.getReference("User").child(key).child("userName").setValue("Renamed Reader");
        idle();
        assertEquals("Renamed Reader", new UserSessionManager(app).getObjectUser().getUserName());
        assertEquals("Renamed Reader", text(((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0), R.id.textview_nav_username));
    }
}
