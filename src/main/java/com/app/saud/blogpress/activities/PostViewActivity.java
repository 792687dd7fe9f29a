/*
 * Fetches a single post from the API's "post/" route through the shared Volley queue, parses the
 * JSON reply into a Post and renders its HTML content in the text view. The post field stays null
 * until a reply parses, and the bookmark menu item acts only once it is set, so bookmarking before
 * the load finishes does nothing. A network failure and a malformed reply each end in a different
 * toast.
 */
package com.app.saud.blogpress.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.saud.blogpress.app.AppConfig;
import com.app.saud.blogpress.app.AppController;
import com.app.saud.blogpress.model.Post;
import com.app.saud.blogpress.utils.Utils;
import com.sami.wacall.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// shows the post named by the extras "post_id" ("P" + id) and "post_title"
public class PostViewActivity extends AppCompatActivity {

    /**
     * Assigned only from a fully parsed reply and read by onOptionsItemSelected.
     */
    private Post post;
    private TextView contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_view);
        contentView = findViewById(R.id.post_content);
        getSupportActionBar().setTitle(getIntent().getStringExtra("post_title"));
        // The first character of the id extra is dropped, so an extra of "P42" requests API_URL
        // followed by "post/42"; the extra must be present.
        String url = AppConfig.API_URL + "post/" + getIntent().getStringExtra("post_id").substring(1);
        AppController.getInstance().addToRequestQueue(new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Any missing or mistyped key throws before post is assigned, so a bad
                            // reply leaves the previous value in place and shows unknown_error.
                            Post loaded = new Post();
                            loaded.setId(response.getInt("id"));
                            loaded.setName(response.getString("name"));
                            loaded.setCategory(response.getString("category"));
                            loaded.setContent(response.getString("content"));
                            // image and url may be JSON null; those are stored as Java null rather
                            // than read as text.
                            loaded.setImage(response.isNull("image") ? null : response.getString("image"));
                            loaded.setUrl(response.isNull("url") ? null : response.getString("url"));
                            loaded.setTimeStamp(response.getString("timeStamp"));
                            loaded.setProtected(response.getBoolean("is_protected"));
                            loaded.setPostPassword(response.getString("post_password"));
                            post = loaded;
                            contentView.setText(Html.fromHtml(loaded.getContent()));
                        } catch (JSONException e) {
                            Toast.makeText(PostViewActivity.this, R.string.unknown_error, Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any Volley failure, such as no connection or an HTTP error status, ends
                        // here.
                        Toast.makeText(PostViewActivity.this, R.string.server_unavailable, Toast.LENGTH_LONG).show();
                    }
                }) {
            // Every request carries the Basic credentials header built by Utils.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", Utils.getAuthorizationHeader());
                return headers;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(R.string.bookmark);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Before a reply has parsed, the tap is still consumed but nothing is saved.
        if (post != null) {
            Utils.addBookmark(this, post);
            Toast.makeText(this, R.string.bookmarked, Toast.LENGTH_SHORT).show();
        }
        return true;
    }
}
