/*
 * A base class for the Robolectric tests. Before each test class it launches a local Python API
 * server and keeps its URL, points AppConfig.API_URL at it before every test, and destroys every
 * server process afterwards. Helpers start MainActivity through its full lifecycle and pump the
 * main looper while Volley's threads deliver replies. Others read list rows by binding them into
 * fresh holders and send a synthetic tap to a row.
 */
package com.app.saud.blogpress;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.app.saud.blogpress.activities.MainActivity;
import com.app.saud.blogpress.app.AppConfig;
import com.sami.wacall.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;

// starts the API stand-in (stubs/api_server.py) and the app's lists through MainActivity
public abstract class AppTest {

    /**
     * Holds every process that startServer launched, including extra servers a test starts, so
     * stopApi kills them all.
     */
    static final List<Process> servers = new ArrayList<>();
    static String apiUrl;

    @BeforeClass
    public static void startApi() throws Exception {
        apiUrl = startServer();
    }

    @AfterClass
    public static void stopApi() {
        for (Process server : servers) server.destroy();
    }

    @Before
    public void pointAppAtApi() {
        AppConfig.API_URL = apiUrl;
    }

    // starts the stand-in on a free port and returns the API URL it prints
    static String startServer(String... args) throws Exception {
        // Extra arguments follow the fixed ones, for example "--user" and "--password" for a
        // server that expects other credentials.
        List<String> command = new ArrayList<>(List.of("python3", "stubs/api_server.py", "--port", "0"));
        command.addAll(List.of(args));
        Process server = new ProcessBuilder(command).redirectError(new File("target/api_server.log")).start();
        servers.add(server);
        // Blocks until the script prints its first stdout line and drops everything before the
        // first "http" in it, so that line must contain the URL; stderr goes to
        // target/api_server.log.
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        return line.substring(line.indexOf("http"));
    }

    static MainActivity start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Runs up to 250 rounds of a 20 ms looper idle plus a 20 ms real sleep, about 10 s in all. The
     * sleep gives Volley's background threads time to post replies, and a condition still false
     * after that fails with "timed out".
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) return;
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }

    // row i of the list, as its adapter binds it
    static View row(Activity activity, int i) {
        RecyclerView list = activity.findViewById(R.id.list_view);
        // Binding into a new holder reaches positions that are not on screen.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, i);
        return holder.itemView;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static List<String> rows(Activity activity) {
        List<String> names = new ArrayList<>();
        RecyclerView list = activity.findViewById(R.id.list_view);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) names.add(text(row(activity, i), R.id.name));
        return names;
    }

    static List<String> waitForRows(final Activity activity, final int count) throws Exception {
        waitFor(() -> rows(activity).size() >= count);
        return rows(activity);
    }

    static void tap(Activity activity, int position) throws Exception {
        RecyclerView list = activity.findViewById(R.id.list_view);
        // A holder exists only after the row is laid out, hence the scroll and the wait.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the row's centre count as a single tap for the list's
        // touch listener.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
