/*
 * Checks app pieces outside a full screen: the relative time texts of getTimeFun for posts,
 * messages and users, and a Parcel round trip of a Posts with its User. It also covers the
 * load-more and reach-top callbacks of EndlessRecyclerViewScrollListener on a plain RecyclerView,
 * and UserSessionManager login and logout. Expected texts are built from the app's string
 * resources through s(), so they follow the resources in use.
 */
package com.jaldevio.emelflafel;

import android.app.Activity;
import android.os.Parcel;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldevio.emelflafel.Adapters.EndlessRecyclerViewScrollListener;
import com.jaldevio.emelflafel.Models.Category;
import com.jaldevio.emelflafel.Models.Posts;
import com.jaldevio.emelflafel.Models.User;
import com.jaldevio.emelflafel.Units.getTimeFun;
import com.jaldevio.emelflafel.Usersession.UserSessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class RulesTest extends AppTest {

    private static final long MIN = 60 * 1000L, HOUR = 60 * MIN, DAY = 24 * HOUR;

    private String s(int id) {
        return app.getString(id);
    }

    /**
     * Five extra seconds put the moment just past each boundary: ago(5 * MIN) is 5 minutes 5
     * seconds back and must still read "5 min". This keeps the expected value stable if the clock
     * ticks between building and checking.
     */
    private static long ago(long millis) {
        return System.currentTimeMillis() - millis - 5000;
    }

    /** A moment of the last day as the lists show it: its clock time, hours past noon as PM. */
    private String clock(long time) {
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(time);
        int hour = at.get(Calendar.HOUR_OF_DAY);
        return String.format(Locale.US, "%02d:%02d %s", hour >= 12 ? hour - 12 : hour, at.get(Calendar.MINUTE), s(hour >= 12 ? R.string.PM : R.string.AM));
    }

    @Test
    public void postTimesGoFromNowToMinutesClockTimesDaysAndDates() {
        getTimeFun time = new getTimeFun(app);
        assertEquals(s(R.string.Now), time.calculateDifference(System.currentTimeMillis()));
        assertEquals("5 " + s(R.string.min), time.calculateDifference(ago(5 * MIN)));
        // Both 3 h 5 min and 15 h 30 min ago must show the clock time, whatever the current time
        // of day, so anything under a day shows the clock.
        for (long hours : new long[]{3 * HOUR + 5 * MIN, 15 * HOUR + 30 * MIN}) {
            assertEquals(clock(ago(hours)), time.calculateDifference(ago(hours)));
        }
        // 25 hours ago reads as yesterday, 5 days as "5 day", and 40 days as the full date and
        // time with two spaces before the date.
        assertEquals(s(R.string.yesterday), time.calculateDifference(ago(DAY + HOUR)));
        assertEquals("5 " + s(R.string.day), time.calculateDifference(ago(5 * DAY)));
        long old = ago(40 * DAY);
        assertEquals(DateFormat.format("HH:mm  yyyy/MM/dd", old).toString(), time.calculateDifference(old));
    }

    @Test
    public void messageTimesShowTheDateAfterADay() {
        getTimeFun time = new getTimeFun(app);
        assertEquals(s(R.string.Now), time.calculateDifferenceMessages(System.currentTimeMillis()));
        assertEquals("10 " + s(R.string.min), time.calculateDifferenceMessages(ago(10 * MIN)));
        assertEquals(clock(ago(13 * HOUR)), time.calculateDifferenceMessages(ago(13 * HOUR)));
        long day = ago(DAY + HOUR);
        // Unlike post times, message times skip "yesterday" and show the full date once a day has
        // passed.
        assertEquals(DateFormat.format("HH:mm  yyyy/MM/dd", day).toString(), time.calculateDifferenceMessages(day));
    }

    @Test
    public void userTimesSayOnlineThenTheClockTimeThenTheDate() {
        getTimeFun time = new getTimeFun(app);
        // User times start at Online instead of Now and have no minutes step: 2 h 15 min shows the
        // clock and 2 days shows the date.
        assertEquals(s(R.string.Online), time.calculateDifferenceUsers(System.currentTimeMillis()));
        assertEquals(clock(ago(2 * HOUR + 15 * MIN)), time.calculateDifferenceUsers(ago(2 * HOUR + 15 * MIN)));
        long day = ago(2 * DAY);
        assertEquals(DateFormat.format("HH:mm  yyyy/MM/dd", day).toString(), time.calculateDifferenceUsers(day));
    }

    @Test
    public void postAndOwnerCrossAParcelWhole() {
        User owner = new User("u2", "Owner Two", "u2@mail.example", "file:///a.png", "1", "token-u2");
        owner.setBlockChat(true);
        owner.setShowEmail(false);
        Posts post = new Posts("a post handed to the viewer", 7, 3, 4, 1, new Category(2, "Poems"), owner, "010");
        post.setKey("p1");
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(post, 0);
        // The read position is reset to 0 after writing; reading from the end would find no data.
        parcel.setDataPosition(0);
        Posts back = parcel.readParcelable(Posts.class.getClassLoader());
        assertEquals("p1 a post handed to the viewer 010 7 3 4 1", back.getKey() + " " + back.getMessagePost() + " " + back.getImagePost()
                + " " + back.getMessageLike() + " " + back.getMessageShare() + " " + back.getMessageCopy() + " " + back.getMessageIsActive());
        User user = back.getUser();
        // The last two flags, isOnline and isReciveNotifications, are not set by the test, so they
        // come through as the User was built; blockChat true and showEmail false are the values
        // set above.
        assertEquals("u2 Owner Two u2@mail.example file:///a.png 1 token-u2 true false true true", user.getUserId() + " " + user.getUserName()
                + " " + user.getUserEmail() + " " + user.getUserImage() + " " + user.getUserIsAdmin() + " " + user.getUserToken()
                + " " + user.isBlockChat() + " " + user.isShowEmail() + " " + user.isOnline() + " " + user.isReciveNotifications());
        assertEquals(owner.getLastLogin(), user.getLastLogin());
    }

    @Test
    public void endlessListLoadsMoreOnceNearTheEndUntilItGrows() {
        // Thirty TextViews 100 px high in a bare Activity give a list longer than the screen. The
        // listener records totalItemsCount for each onLoadMore call and every onReachTop flag.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        final List<String> items = new ArrayList<>();
        for (int i = 0; i < 30; i++) items.add("item " + i);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                TextView view = new TextView(parent.getContext());
                view.setHeight(100);
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(items.get(position));
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        list.setLayoutManager(layoutManager);
        final List<Integer> loads = new ArrayList<>();
        final List<Boolean> tops = new ArrayList<>();
        list.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                loads.add(totalItemsCount);
            }

            @Override
            public void onReachTop(boolean isReachTop) {
                tops.add(isReachTop);
            }
        });
        activity.setContentView(list);
        idle();

        // A 500 px scroll from the top is far from the end and must not load.
        list.scrollBy(0, 500);
        assertEquals(0, loads.size());
        // Jumping to the last item and then nudging by 10 px gives exactly one load, with 30
        // items.
        list.scrollToPosition(29);
        idle();
        list.scrollBy(0, 10);
        assertEquals(1, loads.size());
        assertEquals(Integer.valueOf(30), loads.get(0));
        // Scrolling back and forth while the count is still 30 must not load again.
        list.scrollBy(0, -10);
        list.scrollBy(0, 10);
        assertEquals(1, loads.size());

        // Growing the list to 40 lets the next nudge at the end load again, this time reporting
        // 40.
        for (int i = 30; i < 40; i++) items.add("item " + i);
        list.getAdapter().notifyDataSetChanged();
        idle();
        list.scrollToPosition(39);
        idle();
        list.scrollBy(0, 10);
        assertEquals(2, loads.size());
        assertEquals(Integer.valueOf(40), loads.get(1));

        // Back at position 0, the first reported top flag was false and the last one must be true.
        list.scrollToPosition(0);
        idle();
        assertEquals(Boolean.FALSE, tops.get(0));
        assertEquals(Boolean.TRUE, tops.get(tops.size() - 1));
    }

    @Test
    public void emptySessionGivesEmptyIdsAndLogoutEmptiesIt() {
        UserSessionManager session = new UserSessionManager(app);
        // An empty session yields a user whose id is an empty string rather than null, and a
        // details map with no "username".
        assertEquals("", session.getObjectUser().getUserId());
        assertNull(session.getUserDetails().get("username"));

        session.createUserLoginSession(new User("u1", "Writer One", "u1@mail.example", "file:///a.png", "1", "t1"));
        assertEquals("u1", session.getObjectUser().getUserId());
        assertEquals("1", session.getObjectUser().getUserIsAdmin());
        assertEquals("file:///a.png", session.getUserDetails().get("img"));

        session.logoutUser();
        // After logout the id is back to the empty string.
        assertEquals("", session.getObjectUser().getUserId());
    }
}
