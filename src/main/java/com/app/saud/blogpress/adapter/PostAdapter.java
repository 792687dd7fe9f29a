/*
 * Binds a caller-owned list of posts to rows inflated from a chosen layout, and loads each row's
 * picture through the application's shared Volley image loader. A separator entry shows only its
 * title in the name view and hides the other four views. The adapter keeps the list it was given,
 * so the count and contents it reports follow that list.
 */
package com.app.saud.blogpress.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.app.saud.blogpress.app.AppController;
import com.app.saud.blogpress.model.Post;
import com.sami.wacall.R;

import java.util.List;

public class PostAdapter extends RecyclerView.Adapter<PostAdapter.ViewHolder> {

    private final Context context;
    private final List<Post> posts;
    private final int itemLayout;
    /**
     * Needs AppController.onCreate to have run, since getInstance returns null before it.
     */
    private final ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    public PostAdapter(Context context, List<Post> posts) {
        this(context, posts, R.layout.listview_item);
    }

    /**
     * The layout must contain all five ids that ViewHolder looks up, because binding calls methods
     * on each view without a null check.
     */
    public PostAdapter(Context context, List<Post> posts, int itemLayout) {
        this.context = context;
        this.posts = posts;
        this.itemLayout = itemLayout;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(itemLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Post post = posts.get(position);
        // a separator row shows only its title
        int visibility = post.isSeparator() ? View.GONE : View.VISIBLE;
        // Visibility is set on every bind because holders are reused: a holder last bound as a
        // separator must show its fields again when it is bound to a normal post.
        holder.category.setVisibility(visibility);
        holder.timeStamp.setVisibility(visibility);
        holder.description.setVisibility(visibility);
        holder.image.setVisibility(visibility);
        if (post.isSeparator()) {
            holder.name.setText(post.getSeparatorTitle());
            return;
        }
        holder.name.setText(post.getName());
        holder.category.setText(post.getCategory());
        holder.timeStamp.setText(post.getTimeStamp());
        holder.description.setText(post.getDescription());
        holder.image.setImageUrl(post.getImage(), imageLoader);
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    /**
     * Looks the child views up once for each inflated row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name, category, timeStamp, description;
        final NetworkImageView image;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            category = view.findViewById(R.id.category);
            timeStamp = view.findViewById(R.id.timestamp);
            description = view.findViewById(R.id.description);
            image = view.findViewById(R.id.image);
        }
    }
}
