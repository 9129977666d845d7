package com.jaldevio.emelflafel;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldevio.emelflafel.Adapters.EndlessRecyclerViewScrollListener;
import com.jaldevio.emelflafel.Models.User;
import com.jaldevio.emelflafel.Units.getTimeFun;
import com.jaldevio.emelflafel.Usersession.UserSessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class RulesTest extends AppTest {

    private static final long MIN = 60 * 1000L, HOUR = 60 * MIN, DAY = 24 * HOUR;

    private String s(int id) {
        return app.getString(id);
    }

    private static long ago(long millis) {
        return System.currentTimeMillis() - millis - 5000;
    }

    @Test
    public void postTimesGoFromNowToMinutesHoursDaysAndDates() {
        getTimeFun time = new getTimeFun(app);
        assertEquals(s(R.string.Now), time.calculateDifference(System.currentTimeMillis()));
        assertEquals("5 " + s(R.string.min), time.calculateDifference(ago(5 * MIN)));
        assertEquals("03:05 " + s(R.string.AM), time.calculateDifference(ago(3 * HOUR + 5 * MIN)));
        assertEquals("03:25 " + s(R.string.AM), time.calculateDifference(ago(3 * HOUR + 25 * MIN)));
        assertEquals("12:07 " + s(R.string.AM), time.calculateDifference(ago(12 * HOUR + 7 * MIN)));
        assertEquals("03:30 " + s(R.string.PM), time.calculateDifference(ago(15 * HOUR + 30 * MIN)));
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
        assertEquals("01:00 " + s(R.string.PM), time.calculateDifferenceMessages(ago(13 * HOUR)));
        long day = ago(DAY + HOUR);
        assertEquals(DateFormat.format("HH:mm  yyyy/MM/dd", day).toString(), time.calculateDifferenceMessages(day));
    }

    @Test
    public void userTimesSayOnlineAndTurnToPmAtTwelveHours() {
        getTimeFun time = new getTimeFun(app);
        assertEquals(s(R.string.Online), time.calculateDifferenceUsers(System.currentTimeMillis()));
        assertEquals("02:15 " + s(R.string.AM), time.calculateDifferenceUsers(ago(2 * HOUR + 15 * MIN)));
        assertEquals("00:07 " + s(R.string.PM), time.calculateDifferenceUsers(ago(12 * HOUR + 7 * MIN)));
        long day = ago(2 * DAY);
        assertEquals(DateFormat.format("HH:mm  yyyy/MM/dd", day).toString(), time.calculateDifferenceUsers(day));
    }

    @Test
    public void endlessListLoadsMoreOnceNearTheEndUntilItGrows() {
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

        list.scrollBy(0, 500);
        assertEquals(0, loads.size());
        list.scrollToPosition(29);
        idle();
        list.scrollBy(0, 10);
        assertEquals(1, loads.size());
        assertEquals(Integer.valueOf(30), loads.get(0));
        list.scrollBy(0, -10);
        list.scrollBy(0, 10);
        assertEquals(1, loads.size());

        for (int i = 30; i < 40; i++) items.add("item " + i);
        list.getAdapter().notifyDataSetChanged();
        idle();
        list.scrollToPosition(39);
        idle();
        list.scrollBy(0, 10);
        assertEquals(2, loads.size());
        assertEquals(Integer.valueOf(40), loads.get(1));

        list.scrollToPosition(0);
        idle();
        assertEquals(Boolean.FALSE, tops.get(0));
        assertEquals(Boolean.TRUE, tops.get(tops.size() - 1));
    }

    @Test
    public void emptySessionGivesEmptyIdsAndLogoutEmptiesIt() {
        UserSessionManager session = new UserSessionManager(app);
        assertEquals("", session.getObjectUser().getUserId());
        assertNull(session.getUserDetails().get("username"));

        session.createUserLoginSession(new User("u1", "Writer One", "u1@mail.example", "file:///a.png", "1", "t1"));
        assertEquals("u1", session.getObjectUser().getUserId());
        assertEquals("1", session.getObjectUser().getUserIsAdmin());
        assertEquals("file:///a.png", session.getUserDetails().get("img"));

        session.logoutUser();
        assertEquals("", session.getObjectUser().getUserId());
    }
}
