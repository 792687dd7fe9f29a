/*
 * Checks the default start: the recent list titled "Recently added" with "Autumn soup" first, then
 * the menu item swapping in the bookmark list.
 */
package com.app.saud.blogpress;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.app.saud.blogpress.activities.MainActivity;
import com.app.saud.blogpress.fragments.BookmarkFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

    @Test
    public void startsOnRecentListAndOpensBookmarks() throws Exception {
        MainActivity activity = start(new Intent());
        assertEquals("Recently added", activity.getSupportActionBar().getTitle());
        assertEquals("Autumn soup", waitForRows(activity, 3).get(0));

        // Index 0 is the only menu item MainActivity adds.
        shadowOf(activity).clickMenuItem(0);
        // The fragment transaction commits asynchronously, so the test waits for the fragment
        // before checking the title.
        waitFor(() -> activity.getSupportFragmentManager().getFragments().get(0) instanceof BookmarkFragment);
        assertEquals("My bookmarks", activity.getSupportActionBar().getTitle());
        // No bookmark was saved in this test, so the list is expected to be empty.
        assertEquals(0, rows(activity).size());
        // each list reports its screen
        assertEquals(2, ShadowLog.getLogsForTag("Analytics").stream().filter(l -> l.msg.startsWith("screen")).count());
    }
}
