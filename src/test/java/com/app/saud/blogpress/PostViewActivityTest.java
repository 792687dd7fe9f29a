/*
 * Robolectric tests that drive the main list and the post screen together. A tapped row must start
 * the post screen with that row's id and title, and the post screen must show the post's text.
 * Clicking the post screen's first menu item must make the post the one row listed after the main
 * screen's first menu item is clicked. A protected post in a category opens only after the right
 * password is typed into a dialog, and an unknown post id ends in a toast.
 */
package com.app.saud.blogpress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.app.saud.blogpress.activities.MainActivity;
import com.app.saud.blogpress.activities.PostViewActivity;
import com.app.saud.blogpress.fragments.PostListFragment.PageType;
import com.sami.wacall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PostViewActivityTest extends AppTest {

    /**
     * Taps the row at the given position and returns the intent it started, failing unless that
     * intent targets the post screen. getNextStartedActivity removes the intent it returns, so
     * each call sees the next launch.
     */
    static Intent tapped(MainActivity activity, int position) throws Exception {
        tap(activity, position);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostViewActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void tappedPostOpensAndItsBookmarkIsListed() throws Exception {
        MainActivity main = start(new Intent());
        waitForRows(main, 3);
        Intent intent = tapped(main, 1);
        assertEquals("P4", intent.getStringExtra("post_id"));
        assertEquals("Summer trip", intent.getStringExtra("post_title"));

        PostViewActivity post = Robolectric.buildActivity(PostViewActivity.class, intent).setup().get();
        assertEquals("Summer trip", post.getSupportActionBar().getTitle());
        TextView content = post.findViewById(R.id.post_content);
        // The content is filled in after setup, so the check waits until the text is non-empty
        // before comparing it.
        waitFor(() -> content.getText().length() > 0);
        assertEquals("Two weeks by the sea.", content.getText().toString().trim());
        shadowOf(post).clickMenuItem(0);

        shadowOf(main).clickMenuItem(0);
        assertEquals("Summer trip", waitForRows(main, 1).get(0));
        assertEquals("P4", tapped(main, 0).getStringExtra("post_id"));
    }

    @Test
    public void protectedPostOpensOnlyWithItsPassword() throws Exception {
        MainActivity main = start(new Intent().putExtra("pageType", PageType.CATEGORY).putExtra("categoryId", "2"));
        assertEquals("Members only", waitForRows(main, 2).get(0));
        // The wrong password is tried first. After both tries the latest toast must be the
        // wrong-password message, and exactly one activity must have started.
        for (String password : new String[]{"wrong", "open sesame"}) {
            tap(main, 0);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(android.R.id.edit)).setText(password);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(() -> true);
        }
        assertEquals(main.getString(R.string.wrong_password), ShadowToast.getTextOfLatestToast());
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("P2", intent.getStringExtra("post_id"));
        // Null here shows that the wrong password started no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void missingPostToastsServerUnavailable() throws Exception {
        // The intent has a post id but no title, and "P99" matches no listed post, so only the
        // error toast is checked.
        Robolectric.buildActivity(PostViewActivity.class, new Intent().putExtra("post_id", "P99")).setup();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Server unavailable, try again later", ShadowToast.getTextOfLatestToast());
    }
}
