/*
 * Hosts one list fragment in the activity's content area, built from the intent extras "pageType",
 * "categoryId" and "categoryName". When those extras are absent it falls back to RECENT and the
 * recently_added string. The options menu adds a single item, and selecting it swaps in the
 * bookmarks fragment.
 */
package com.app.saud.blogpress.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.app.saud.blogpress.fragments.BookmarkFragment;
import com.app.saud.blogpress.fragments.PostListFragment;
import com.sami.wacall.R;

// the start: shows the list its intent names (the recent posts by default)
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the existing fragment itself, so adding a
        // new one here would throw away that restored state.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            PostListFragment.PageType pageType = (PostListFragment.PageType) intent.getSerializableExtra("pageType");
            String categoryName = intent.getStringExtra("categoryName");
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, PostListFragment.newInstance(
                    pageType == null ? PostListFragment.PageType.RECENT : pageType, intent.getStringExtra("categoryId"),
                    categoryName == null ? getString(R.string.recently_added) : categoryName)).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(R.string.my_bookmark);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item opens bookmarks because the menu holds only one; the back stack entry lets Back
        // return to the list.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new BookmarkFragment())
                .addToBackStack(null).commit();
        return true;
    }
}
