/*
 * Shows the saved bookmarks from the local database as a scrolling list of posts, alongside a
 * banner ad. onCreateView builds the views and a PostAdapter over the shared posts list, then
 * calls startLoading. startLoading runs loadPosts, which has loadFromDatabase read every bookmark
 * row and append it to that list before the adapter is notified through a posted Handler task. A
 * swipe refresh clears the list and repeats the same load. Tapping a row that is not a separator
 * opens PostViewActivity for that post, and protected posts go through Utils.openProtectedPost
 * instead.
 */
package com.app.saud.blogpress.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.saud.blogpress.activities.PostViewActivity;
import com.app.saud.blogpress.adapter.PostAdapter;
import com.app.saud.blogpress.model.Post;
import com.app.saud.blogpress.utils.AnalyticsHelper;
import com.app.saud.blogpress.utils.ConnectionDetector;
import com.app.saud.blogpress.utils.RecyclerTouchListener;
import com.app.saud.blogpress.utils.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.sami.wacall.R;

import java.util.ArrayList;
import java.util.List;

public class BookmarkFragment extends Fragment {

    /**
     * Passed to AnalyticsHelper.trackScreen as this screen's name on every resume.
     */
    private static final String screenName = "b";
    Context context;
    /**
     * The same list instance is handed to the adapter, so rows appended here appear once
     * notifyDataSetChanged runs, and click positions index straight into it.
     */
    private List<Post> posts;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private LinearLayoutManager layoutManager;
    private ProgressBar progressBar;
    private TextView noInternetView;
    private TextView noResultView;
    private SwipeRefreshLayout swipeRefresh;
    private ConnectionDetector connectionDetector;
    /**
     * The scroll listener compares currentPage with totalPages; onRefresh resets both to 1.
     */
    private int currentPage;
    private int totalPages;
    private AdView adView;
    /**
     * Blocks the scroll listener while true; loadPosts clears it before the database read.
     */
    private boolean loading = true;
    private CoordinatorLayout coordinatorLayout;

    /**
     * Runs both for the first load from onCreateView and for each swipe refresh, always starting
     * at page 1.
     */
    private void startLoading() {
        connectionDetector = new ConnectionDetector(getActivity());
        loadPosts(1);
    }

    /**
     * Stops the refresh spinner and sets loading to false before the synchronous database read, so
     * the scroll listener is unblocked by the time rows are added.
     */
    private void loadPosts(int i) {
        loading = true;
        showRefreshing(false);
        this.loading = false;
        loadFromDatabase();
    }

    /**
     * The catch absorbs the failure raised while swipeRefresh is still unassigned, which happens
     * on the first load because onCreateView calls startLoading before finding the
     * SwipeRefreshLayout.
     */
    private void showRefreshing(Boolean show) {
        try {
            this.swipeRefresh.setRefreshing(show);
        } catch (Exception ignored) {
        }
    }

    /**
     * Appends one Post per cursor row and never clears the list, so callers must clear it first;
     * with 3 bookmarks, a refresh clears and re-adds 3 rather than showing 6.
     */
    private void loadFromDatabase() {
        Cursor cursor = Utils.getBookmarks(this.context);
        // The check is needed because the do-while reads a row before testing moveToNext, which
        // would fail on an empty cursor.
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            do {
                Post post = new Post();
                post.setId(cursor.getInt(1));
                post.setName(cursor.getString(2));
                post.setCategory(cursor.getString(3));
                // A null image column leaves the post without an image instead of storing a
                // string.
                post.setImage(cursor.isNull(5) ? null : cursor.getString(5));
                // Column 4 feeds both the content here and the description below.
                post.setContent(cursor.getString(4));
                post.setProfilePic(null);
                post.setTimeStamp(cursor.getString(7));
                post.setDescription(cursor.getString(4));
                post.setUrl(cursor.getString(6));
                Boolean isProtected = false;
                // The flag is stored as text, and only the exact string "1" marks a post as
                // protected; any other value such as "0" leaves it unprotected.
                if (cursor.getString(cursor.getColumnIndex("is_protected")).equals("1")) {
                    isProtected = true;
                }
                post.setProtected(isProtected);
                post.setPostPassword(cursor.getString(cursor.getColumnIndex("post_password")));
                this.posts.add(post);
            } while (cursor.moveToNext());
        }
        // The cursor is closed before the adapter refresh and view switch, because every row is
        // already copied into posts.
        cursor.close();
        refreshAdapter();
        this.progressBar.setVisibility(View.GONE);
        this.recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * new Handler() binds to the calling thread's looper, so the notify runs on a later pass of
     * that loop, after the caller has finished changing visibility.
     */
    private void refreshAdapter() {
        new Handler().post(new Runnable() {
            public void run() {
                BookmarkFragment.this.adapter.notifyDataSetChanged();
            }
        });
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_grid, viewGroup, false);
        this.coordinatorLayout = inflate.findViewById(R.id.lv);
        // Kept for the Utils calls in loadFromDatabase and in the click handler.
        this.context = getActivity();
        Utils.getBookmarks(getActivity()).close();
        this.recyclerView = inflate.findViewById(R.id.list_view);
        this.recyclerView.setVisibility(View.GONE);
        this.progressBar = inflate.findViewById(R.id.pbLoader);
        this.progressBar.setVisibility(View.VISIBLE);
        this.noInternetView = inflate.findViewById(R.id.pbNoInternet);
        this.noInternetView.setVisibility(View.GONE);
        this.noResultView = inflate.findViewById(R.id.pbNoResult);
        this.noResultView.setVisibility(View.GONE);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.adView = inflate.findViewById(R.id.adView);
        this.adView.setVisibility(View.VISIBLE);
        this.adView.loadAd(new AdRequest.Builder().addTestDevice("YOUR_ADMOB_ID").build());
        this.adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                BookmarkFragment.this.adView.setVisibility(View.VISIBLE);
            }
        });
        // Created before the adapter, because the adapter must receive this exact list instance.
        this.posts = new ArrayList<>();
        this.adapter = new PostAdapter(getActivity(), this.posts, R.layout.listview_item);
        this.recyclerView.setAdapter(this.adapter);
        this.layoutManager = new LinearLayoutManager(getActivity());
        this.recyclerView.setLayoutManager(this.layoutManager);
        // Runs before swipeRefresh is assigned below, so the showRefreshing call inside this load
        // goes through its catch.
        startLoading();
        this.swipeRefresh = inflate.findViewById(R.id.swipeRefreshLayout);
        this.swipeRefresh.setColorSchemeResources(R.color.primary, R.color.primary_dark);
        this.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears and notifies before reloading, so the adapter never shows stale rows
                // while the new rows are appended.
                BookmarkFragment.this.posts.clear();
                BookmarkFragment.this.adapter.notifyDataSetChanged();
                BookmarkFragment.this.totalPages = 1;
                BookmarkFragment.this.currentPage = 1;
                BookmarkFragment.this.startLoading();
            }
        });
        RecyclerTouchListener.ClickListener clickListener = new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Position maps directly to posts because the adapter is backed by the same list.
                Post post = BookmarkFragment.this.posts.get(position);
                if (!post.isSeparator()) {
                    Intent intent = new Intent();
                    intent.setClass(BookmarkFragment.this.getActivity(), PostViewActivity.class);
                    // The id is sent as text with a "P" prefix; for example, id 42 becomes "P42".
                    intent.putExtra("post_id", "P" + post.getId());
                    intent.putExtra("post_title", post.getName());
                    // For protected posts, the password and the prepared intent are handed to
                    // Utils.openProtectedPost instead of starting the activity here.
                    if (post.isProtected()) {
                        Utils.openProtectedPost(BookmarkFragment.this.context, post.getPostPassword(), intent);
                    } else {
                        BookmarkFragment.this.startActivity(intent);
                    }
                }
            }

            @Override
            public void onLongClick(View view, int i) {
            }
        };
        this.recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), clickListener));
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrolled(RecyclerView recyclerView, int i, int i2) {
                super.onScrolled(recyclerView, i, i2);
                int itemCount = BookmarkFragment.this.layoutManager.getItemCount();
                int lastVisibleItem = BookmarkFragment.this.layoutManager.findLastVisibleItemPosition();
                // Requests more only when no load is running, the last row is visible, and
                // currentPage is still below totalPages.
                if (!BookmarkFragment.this.loading && lastVisibleItem == itemCount - 1 && BookmarkFragment.this.currentPage < BookmarkFragment.this.totalPages) {
                    BookmarkFragment.this.currentPage++;
                    BookmarkFragment.this.showRefreshing(true);
                    BookmarkFragment.this.loadPosts(BookmarkFragment.this.currentPage);
                }
            }
        });
        return inflate;
    }

    public void onResume() {
        super.onResume();
        // The screen is tracked on every resume, not only on creation, and the action bar title is
        // set to the bookmarks string each time.
        AnalyticsHelper.trackScreen(getActivity(), screenName);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.my_bookmark);
    }
}
