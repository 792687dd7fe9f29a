/*
 * Exercises the post list through MainActivity against the local API server. It covers filtering
 * by each page type, loading further pages on scroll with a retry after a failure, and
 * pull-to-refresh. It also covers behaviour with no network, dropping replies after the screen is
 * gone, and the messages shown for an empty list, a bad id, rejected credentials and an
 * unreachable server.
 */
package com.app.saud.blogpress;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.RequestQueue;
import com.app.saud.blogpress.activities.MainActivity;
import com.app.saud.blogpress.app.AppConfig;
import com.app.saud.blogpress.app.AppController;
import com.app.saud.blogpress.fragments.PostListFragment.PageType;
import com.sami.wacall.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PostListFragmentTest extends AppTest {

    static Intent list(PageType pageType, String id, String name) {
        return new Intent().putExtra("pageType", pageType).putExtra("categoryId", id).putExtra("categoryName", name);
    }

    /**
     * The real active network, saved by setOnline(false) and restored by setOnline(true), so the
     * offline call must come first.
     */
    static NetworkInfo connected;

    static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!online) connected = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(online ? connected : null);
    }

    static void pullToRefresh(MainActivity activity) {
        SwipeRefreshLayout swipeRefresh = activity.findViewById(R.id.swipeRefreshLayout);
        // Calls the listener stored in SwipeRefreshLayout's private mListener field directly,
        // which has the same effect as a pull gesture.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipeRefresh, "mListener").onRefresh();
    }

    static String toastAfter(Intent intent) throws Exception {
        // Clears earlier toasts so that one left from a previous start cannot end the wait.
        ShadowToast.reset();
        start(intent);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void eachPageTypeListsWhatItsRouteFilters() throws Exception {
        // Each case gives a page type, the id sent as categoryId, and the first two titles the
        // server returns for it; the name extra must become the action bar title.
        Object[][] cases = {
                {PageType.CATEGORY, "3", List.of("Autumn soup", "Baking bread")},
                {PageType.AUTHOR, "2", List.of("Summer trip", "Members only")},
                {PageType.POST_TAG, "8", List.of("Summer trip", "Baking bread")},
                {PageType.TAXONOMY, "9", List.of("Summer trip", "Hello world")}};
        for (Object[] c : cases) {
            MainActivity activity = start(list((PageType) c[0], (String) c[1], "List " + c[1]));
            assertEquals(c[2], waitForRows(activity, 2));
            assertEquals("List " + c[1], activity.getSupportActionBar().getTitle());
        }
    }

    @Test
    public void scrollingLoadsNextPagesUntilTheLastAndRefreshStartsOver() throws Exception {
        MainActivity activity = start(new Intent());
        waitForRows(activity, 3);
        View row = row(activity, 1);
        assertEquals("Travel 2026-06-20 18:45:00 By the sea", text(row, R.id.category) + " "
                + text(row, R.id.timestamp) + " " + text(row, R.id.description));
        RecyclerView list = activity.findViewById(R.id.list_view);
        // a page that fails loads on the next scroll
        AppConfig.API_URL = "http://127.0.0.1:9/";
        list.scrollToPosition(2);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        AppConfig.API_URL = apiUrl;
        // Scrolling to the top and back down reaches the end again, which starts another load of
        // the failed page.
        list.scrollToPosition(0);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.scrollToPosition(2);
        // The first page's three titles, a row titled "Page 2", then the second page's two titles.
        assertEquals(List.of("Autumn soup", "Summer trip", "Baking bread", "Page 2", "Members only", "Hello world"),
                waitForRows(activity, 6));
        list.scrollToPosition(5);
        waitFor(() -> list.findViewHolderForAdapterPosition(5) != null);
        // The count staying at six after waiting at the end shows that no further page is added.
        Thread.sleep(500);
        assertEquals(6, waitForRows(activity, 6).size());

        // Refresh drops the loaded pages and starts again from the first page.
        pullToRefresh(activity);
        waitFor(() -> rows(activity).size() == 3);
        assertEquals(List.of("Autumn soup", "Summer trip", "Baking bread"), rows(activity));
    }

    @Test
    public void offlineShowsCachedPageOrSnackbarWithRecheck() throws Exception {
        MainActivity activity = start(new Intent());
        waitForRows(activity, 3);
        setOnline(false);
        // Refreshing with no network still shows the first page's three rows.
        pullToRefresh(activity);
        assertEquals(List.of("Autumn soup", "Summer trip", "Baking bread"), waitForRows(activity, 3));

        ((RecyclerView) activity.findViewById(R.id.list_view)).scrollToPosition(2);
        // Reaching the end while offline shows a snackbar with the no_internet text instead of
        // loading page two.
        waitFor(() -> activity.findViewById(R.id.snackbar_text) != null);
        assertEquals(activity.getString(R.string.no_internet), text(activity.findViewById(R.id.lv), R.id.snackbar_text));
        setOnline(true);
        // The snackbar action rechecks the connection and, now online, loads the second page.
        activity.findViewById(R.id.snackbar_action).performClick();
        assertEquals("Page 2", waitForRows(activity, 6).get(3));
    }

    @Test
    public void replyAfterLeavingTheListIsDropped() throws Exception {
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        // With the queue stopped, the request stays pending while the activity is destroyed.
        // Restarting the queue delivers the reply afterwards, and the test passes if idling the
        // looper throws nothing.
        queue.stop();
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        queue.start();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void errorsAreShown() throws Exception {
        MainActivity empty = start(list(PageType.CATEGORY, "99", "None"));
        // Category 99 is expected to have no posts, which shows the pbNoResult view.
        waitFor(() -> empty.findViewById(R.id.pbNoResult).getVisibility() == View.VISIBLE);

        // A non-numeric id is expected to yield the server's error message as the toast.
        assertEquals("Invalid ID: x/1", toastAfter(list(PageType.CATEGORY, "x", "Bad")));

        // A second server expecting other credentials rejects the app's header; the toast shows
        // the error code and message joined by a colon.
        AppConfig.API_URL = startServer("--user", "someone", "--password", "else");
        assertEquals("rest_forbidden: Sorry, you are not allowed to do that.", toastAfter(new Intent()));

        // A local address where the request is expected to fail, giving the server_unavailable
        // toast.
        AppConfig.API_URL = "http://127.0.0.1:9/";
        assertEquals(empty.getString(R.string.server_unavailable), toastAfter(new Intent()));
    }
}
