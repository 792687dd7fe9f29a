/*
 * Shows one paged feed of posts from the blog API, chosen by PageType (recent, category, author,
 * tag or taxonomy) and an id and name passed in through newInstance. onCreateView reads those
 * arguments, sets up the list, the adapter over the shared posts list and the ad banner, then
 * loads page 1. Scrolling to the last row loads the next page while currentPage is below the
 * totalPages reported by the server. loadPage builds the page URL and either queues a Volley
 * request or, when offline, replays the response cached under that URL. Each successful response
 * is cached, then parsed by addPosts, which appends a "Page N" separator and the page's posts. The
 * loading flag and the currentPage and totalPages counters are shared between the scroll listener
 * and both load paths, and both decrement currentPage when a later page fails.
 */
package com.app.saud.blogpress.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.saud.blogpress.activities.PostViewActivity;
import com.app.saud.blogpress.adapter.PostAdapter;
import com.app.saud.blogpress.app.AppConfig;
import com.app.saud.blogpress.app.AppController;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostListFragment extends Fragment {

    /**
     * Serves both as the analytics screen name and, through getLogTag, as the log tag inside
     * callbacks.
     */
    private static final String screenName = "c";
    Context context;
    private List<Post> posts;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private LinearLayoutManager layoutManager;
    private ProgressBar progressBar;
    private TextView noInternetView;
    private TextView noResultView;
    private SwipeRefreshLayout swipeRefresh;
    private String categoryId;
    private String categoryName;
    /**
     * Set from the arguments in onCreateView, with RECENT as the default; it selects the URL path
     * in loadPage.
     */
    private PageType pageType;
    /**
     * The page URL without the timestamp query, used as the cache key; the success callback reads
     * this field when the response arrives.
     */
    private String currentUrl;
    private ConnectionDetector connectionDetector;
    /**
     * Starts at 1 and is incremented by the scroll listener before each next-page request;
     * addPosts uses it to title the separator.
     */
    private int currentPage;
    /**
     * Overwritten with the server's total_pages on every parsed response.
     */
    private int totalPages;
    private AdView adView;
    /**
     * Stays true while a request is pending, so the scroll listener cannot queue a second page at
     * the same time.
     */
    private boolean loading = true;
    private CoordinatorLayout coordinatorLayout;

    /**
     * Stores the page type as a Serializable along with the two strings; onCreateView reads them
     * back through getArguments.
     */
    public static PostListFragment newInstance(PageType pageType, String categoryId, String categoryName) {
        PostListFragment fragment = new PostListFragment();
        Bundle args = new Bundle();
        args.putSerializable("pageType", pageType);
        args.putString("categoryId", categoryId);
        args.putString("categoryName", categoryName);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Static, so the anonymous Volley listeners can log under the same tag as the fragment.
     */
    static String getLogTag() {
        return screenName;
    }

    /**
     * The Snackbar stays up until dismissed; its action retries the exact page that failed.
     */
    private void showNoInternet(final int page) {
        Snackbar snackbar = Snackbar.make(coordinatorLayout, R.string.no_internet, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.recheck, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // currentPage is restored before the retry, because addPosts titles the separator
                // from currentPage and not from the requested page.
                currentPage = page;
                loadPage(page);
            }
        });
        snackbar.show();
    }

    /**
     * The catch covers calls made while swipeRefresh is still unassigned, such as the offline
     * branch of the first load, which runs before onCreateView finds the layout.
     */
    private void showRefreshing(Boolean show) {
        try {
            this.swipeRefresh.setRefreshing(show);
        } catch (Exception ignored) {
        }
    }

    // adds the posts of a feed response to the list
    private void addPosts(JSONObject responseObj) {
        try {
            // A missing total_pages aborts parsing through the catch below, so no posts from that
            // response are added.
            totalPages = responseObj.getInt("total_pages");
            Log.d(screenName, "No Of Pages: " + totalPages);
            JSONArray feedArray = responseObj.getJSONArray("feed");
            // every page after the first starts with a page header item
            if (feedArray.length() > 0 && currentPage > 1) {
                Post separator = new Post();
                separator.setSeparator(true);
                // The title comes from the currentPage field; for example, loading page 3 appends
                // a separator titled "Page 3" before that page's posts.
                separator.setSeparatorTitle("Page " + currentPage);
                posts.add(separator);
            }

            for (int i = 0; i < feedArray.length(); i++) {
                JSONObject feedObj = (JSONObject) feedArray.get(i);
                Post post = new Post();
                post.setId(feedObj.getInt("id"));
                post.setName(feedObj.getString("name"));
                post.setCategory(feedObj.getString("category"));
                String postImg = null;
                // The list-layout preference picks the image: "title-overlay" and "large" use
                // image_big, "small" uses image, and any other value leaves the post without an
                // image.
                switch (AppController.getInstance().getPrefManager().getListLayout()) {
                    case "title-overlay":
                    case "large":
                        if (!feedObj.isNull("image_big")) postImg = feedObj.getString("image_big");
                        break;
                    case "small":
                        if (!feedObj.isNull("image")) postImg = feedObj.getString("image");
                        break;
                }
                post.setImage(postImg);
                post.setProfilePic(feedObj.getString("profilePic"));
                post.setTimeStamp(feedObj.getString("timeStamp"));
                post.setDescription(feedObj.getString("description"));
                String postUrl = null;
                if (!feedObj.isNull("url")) postUrl = feedObj.getString("url");
                post.setUrl(postUrl);
                // The flag is read as a JSON boolean, unlike the bookmark table, which stores it
                // as text.
                post.setProtected(feedObj.getBoolean("is_protected"));
                post.setPostPassword(feedObj.getString("post_password"));
                posts.add(post);
            }
        } catch (JSONException e) {
            // Posts parsed before a failing field stay in the list; if item 5 lacks "id", items 0
            // to 4 remain added.
            e.printStackTrace();
        }
        // The adapter refresh and view switch sit outside the try, so they run even when parsing
        // fails partway.
        refreshAdapter();
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    // starts loading posts
    private void startLoading() {
        // Shared by the first load and swipe refresh; always begins at page 1.
        connectionDetector = new ConnectionDetector(getActivity());
        loadPage(1);
    }

    // loads a page from the API, or from the cache when offline
    private void loadPage(final int page) {
        // Builds the path per page type; for CATEGORY with categoryId "7" and page 3, the URL is
        // API_URL followed by "category/7/3".
        String url = AppConfig.API_URL;
        loading = true;
        if (pageType == PageType.RECENT) {
            url += "latest/_PAGE_NO_".replace("_PAGE_NO_", page + "");
            AnalyticsHelper.trackEvent(getActivity(), getString(R.string.recently_added), "View", "");
        } else if (pageType == PageType.AUTHOR) {
            url += "author/_AUTHOR_ID_/_PAGE_NO_".replace("_AUTHOR_ID_",
                    categoryId).replace("_PAGE_NO_", page + "");
            AnalyticsHelper.trackEvent(getActivity(), categoryName, "Author Post", "");
        } else if (pageType == PageType.TAXONOMY) {
            url += "taxonomy/_TAX_ID_/_PAGE_NO_".replace("_TAX_ID_",
                    categoryId).replace("_PAGE_NO_", page + "");
            AnalyticsHelper.trackEvent(getActivity(), categoryName, "Taxonomy Post", "");
        } else if (pageType == PageType.POST_TAG) {
            url += "post_tag/_TAG_ID_/_PAGE_NO_".replace("_TAG_ID_",
                    categoryId).replace("_PAGE_NO_", page + "");
            AnalyticsHelper.trackEvent(getActivity(), categoryName, "Tag Post", "");
        } else if (pageType == PageType.CATEGORY) {
            url += "category/_CAT_ID_/_PAGE_NO_".replace("_CAT_ID_", categoryId).replace("_PAGE_NO_", page + "");
            AnalyticsHelper.trackEvent(getActivity(), categoryName, "View", "");
        }
        currentUrl = url;
        // The timestamp makes each request URL different, while the cache key in currentUrl stays
        // stable so an offline lookup matches the earlier save.
        String endPoint = currentUrl + "?t=" + System.currentTimeMillis();
        Log.d(screenName, endPoint);
        // When offline, the last cached response for this URL is shown in place of a network
        // request.
        if (!connectionDetector.isConnected()) {
            String cache = Utils.loadString(getActivity(), currentUrl, "cache");
            if (cache.isEmpty() || cache == null || cache.equals("")) {
                // Rolling currentPage back lets a later scroll ask for the same page again; for
                // example, a failed page 3 returns currentPage to 2. loading stays true on this
                // branch, so the Snackbar's recheck is the retry path.
                if (page > 1) {
                    currentPage--;
                }
                showRefreshing(false);
                showNoInternet(page);
            } else {
                showRefreshing(false);
                try {
                    // loading is cleared before addPosts so the scroll listener can request
                    // further pages after the cached page is shown.
                    loading = false;
                    addPosts(new JSONObject(cache));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // The response arrives later on the main thread, which is why both listeners re-check
            // that the fragment is still attached.
            JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET, endPoint, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Once the fragment is detached, getActivity and getString are unusable, so
                    // late responses are dropped.
                    if (!isAdded()) return;
                    showRefreshing(false);
                    if (response != null) {
                        // Any non-null response ends the load, including error and empty-feed
                        // replies.
                        loading = false;
                        try {
                            String keyErrorName = "error";
                            // The server reports failures in an "error" key of a normal response;
                            // that text is shown as a toast and nothing is added.
                            if (response.has(keyErrorName)) {
                                String errorResponse = response.getString("error");
                                Toast.makeText(getActivity().getApplicationContext(), errorResponse, Toast.LENGTH_LONG).show();
                            } else {
                                String keyName = "feed";
                                // A null feed means no posts, so the empty-result view replaces
                                // the list.
                                if (response.isNull(keyName)) {
                                    progressBar.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.GONE);
                                    noResultView.setVisibility(View.VISIBLE);
                                } else {
                                    // SUCCESSFULLY RETRIEVED
                                    Utils.saveString(getActivity(), currentUrl, response.toString(), "cache");
                                    // The raw response was cached under currentUrl just before
                                    // this parse, so an offline visit to the same page can replay
                                    // it.
                                    addPosts(response);
                                }
                            }
                        } catch (JSONException e) {
                            // Reached when the error key is present but is not a string; other
                            // parse failures are caught inside addPosts.
                            e.printStackTrace();
                            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // A null response body is treated the same way as an empty feed.
                        progressBar.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        noResultView.setVisibility(View.VISIBLE);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Same attached-fragment guard as the success path, since the code below shows
                    // toasts and reads resources.
                    if (!isAdded()) return;
                    showRefreshing(false);
                    progressBar.setVisibility(View.GONE);
                    loading = false;
                    // The failed page is handed back, as in the offline branch, so the next scroll
                    // retries it.
                    if (page > 1) {
                        currentPage--;
                    }
                    NetworkResponse networkResponse = error.networkResponse;
                    String errorMsg = "";
                    String contentType = "";
                    // Content-Type is read only when headers exist, so contentType stays empty for
                    // responses without it.
                    if (networkResponse != null && networkResponse.headers.size() > 0 && networkResponse.headers.containsKey("Content-Type")) {
                        contentType = networkResponse.headers.get("Content-Type");
                    }
                    // A JSON error body is shown as its "code" and "message" fields joined by ":
                    // ".
                    if (networkResponse != null && networkResponse.data != null && contentType.contains("application/json")) {
                        String jsonError = new String(networkResponse.data);
                        Log.d(getLogTag(), jsonError);
                        try {
                            JSONObject jsonResponse = new JSONObject(jsonError);
                            Toast.makeText(getContext(),
                                    jsonResponse.getString("code") + ": " + jsonResponse.getString("message"), Toast.LENGTH_LONG).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (networkResponse != null) {
                        // Responses that are not JSON show the HTTP status code and the Volley
                        // message on separate lines.
                        errorMsg = error.networkResponse.statusCode + "\n" + error.getMessage();
                        Toast.makeText(getContext(), "Status Code: " + errorMsg, Toast.LENGTH_LONG).show();
                    } else {
                        // With no network response at all, only the server-unavailable string is
                        // shown.
                        errorMsg = getString(R.string.server_unavailable);
                        Toast.makeText(getContext(), errorMsg, Toast.LENGTH_LONG).show();
                    }
                    VolleyLog.e(getLogTag(), "Error: " + error.getMessage());
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json");
                    headers.put("Authorization", Utils.getAuthorizationHeader());
                    return headers;
                }
            };
            // The request runs on the app-wide Volley queue held by AppController.
            AppController.getInstance().addToRequestQueue(jsonReq);
        }
    }

    /**
     * Posts the notify to the current thread's looper, so it runs after addPosts has finished
     * switching the progress bar and list visibility.
     */
    private void refreshAdapter() {
        new Handler().post(new Runnable() {
            public void run() {
                PostListFragment.this.adapter.notifyDataSetChanged();
            }
        });
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_grid, viewGroup, false);
        this.coordinatorLayout = inflate.findViewById(R.id.lv);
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
        // Starting both counters at 1 means the first page gets no separator, and the scroll
        // listener stays idle until the server reports more pages.
        this.currentPage = this.totalPages = 1;
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.adView = inflate.findViewById(R.id.adView);
        this.adView.setVisibility(View.VISIBLE);
        this.adView.loadAd(new AdRequest.Builder().addTestDevice("YOUR_ADMOB_ID").build());
        this.adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                PostListFragment.this.adView.setVisibility(View.VISIBLE);
            }
        });
        this.posts = new ArrayList<>();
        // The two-argument PostAdapter constructor is used here, and it receives the same posts
        // list that addPosts appends to.
        this.adapter = new PostAdapter(getActivity(), this.posts);
        this.recyclerView.setAdapter(this.adapter);
        this.layoutManager = new LinearLayoutManager(getActivity());
        // When AppConfig asks for it, the list is drawn from the bottom up.
        if (AppConfig.REVERSE_LAYOUT == Boolean.TRUE) {
            this.layoutManager.setReverseLayout(true);
        }
        this.recyclerView.setLayoutManager(this.layoutManager);
        // Arguments must be read before startLoading, because loadPage builds its URL from
        // pageType and categoryId.
        this.pageType = (PageType) getArguments().getSerializable("pageType");
        if (this.pageType == null) {
            this.pageType = PageType.RECENT;
        }
        // Both values end up null when the argument is absent; only the non-RECENT page types put
        // categoryId into the URL.
        if (getArguments().getString("categoryId") != null) {
            this.categoryId = getArguments().getString("categoryId");
        } else {
            this.categoryId = null;
        }
        if (getArguments().getString("categoryName") != null) {
            this.categoryName = getArguments().getString("categoryName");
        } else {
            this.categoryName = null;
        }
        // Called before swipeRefresh is assigned, which the catch in showRefreshing absorbs on the
        // offline path.
        startLoading();
        this.swipeRefresh = inflate.findViewById(R.id.swipeRefreshLayout);
        this.swipeRefresh.setColorSchemeResources(R.color.primary, R.color.primary_dark);
        this.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The adapter is cleared and notified first, and the counters reset to 1, so the
                // reloaded page 1 gets no separator.
                PostListFragment.this.posts.clear();
                PostListFragment.this.adapter.notifyDataSetChanged();
                PostListFragment.this.currentPage = PostListFragment.this.totalPages = 1;
                PostListFragment.this.startLoading();
            }
        });
        RecyclerTouchListener.ClickListener clickListener = new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Position indexes posts directly, so separator rows count as positions and are
                // skipped by the check below.
                Post post = PostListFragment.this.posts.get(position);
                if (!post.isSeparator()) {
                    Intent intent = new Intent();
                    intent.setClass(PostListFragment.this.getActivity(), PostViewActivity.class);
                    intent.putExtra("post_id", "P" + post.getId());
                    intent.putExtra("post_title", post.getName());
                    if (post.isProtected()) {
                        Utils.openProtectedPost(PostListFragment.this.context, post.getPostPassword(), intent);
                    } else {
                        PostListFragment.this.startActivity(intent);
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
                int itemCount = PostListFragment.this.layoutManager.getItemCount();
                int lastVisibleItem = PostListFragment.this.layoutManager.findLastVisibleItemPosition();
                // With totalPages 4 and currentPage 2, reaching the last row sets currentPage to
                // 3, shows the spinner and loads page 3.
                if (!PostListFragment.this.loading && lastVisibleItem == itemCount - 1) {
                    Log.d(getLogTag(), currentPage + "<" + totalPages);
                    if (currentPage < totalPages) {
                        currentPage++;
                        showRefreshing(true);
                        loadPage(currentPage);
                    }
                }
            }
        });
        return inflate;
    }

    /**
     * The action bar title follows categoryName, so each feed shows the name it was created with.
     */
    public void onResume() {
        super.onResume();
        AnalyticsHelper.trackScreen(getActivity(), screenName);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(categoryName);
    }

    /**
     * Selects the URL path built in loadPage; RECENT is the only type that does not put categoryId
     * into the URL.
     */
    public enum PageType {
        RECENT,
        CATEGORY,
        AUTHOR,
        POST_TAG,
        TAXONOMY
    }
}
