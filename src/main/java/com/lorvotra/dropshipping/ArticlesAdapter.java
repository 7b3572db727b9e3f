/*
 * Binds the cached article list to RecyclerView rows: each row gets the featured image decoded
 * from app storage, plus a title and excerpt parsed as HTML. Rows are inflated from article_row.
 * Each holder forwards taps to the listener set through setOnItemClickListener, passing the
 * adapter position, which MainActivity hands to ArticleActivity as the list index.
 */
package com.lorvotra.dropshipping;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

@SuppressWarnings("WeakerAccess")
public class ArticlesAdapter extends RecyclerView.Adapter<ArticlesAdapter.MyViewHolder> {

    private Context mContext;
    /**
     * Held as passed in, so it is the same list object MainActivity created, and getItemCount
     * reads its current size.
     */
    private ArrayList<PostsLocalContent> mPostsLocalContent;
    /**
     * Stays null until setOnItemClickListener is called; taps before that are ignored in onClick.
     */
    private OnItemClickListener mListener;

    public ArticlesAdapter(Context context, ArrayList<PostsLocalContent> postsLocalContent) {
        mContext = context;
        mPostsLocalContent = postsLocalContent;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        return mPostsLocalContent.size();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.article_row, parent, false);
        return new MyViewHolder(view);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Featured image is read from the app files directory by the stored name; when the file is
        // absent the row shows the placeholder, not the image a recycled holder last showed.
        final File imageFile = new File(mContext.getFilesDir(), mPostsLocalContent.get(position).getFeaturedImage());
        if (imageFile.exists()) {
            // Decodes the full image on each bind; the name is the .jpg name SplashActivity
            // recorded for the entry.
            Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
            holder.articleImage.setImageBitmap(bitmap);
        } else {
            holder.articleImage.setImageResource(R.drawable.article_placeholder);
        }
        // API 24 and later use the flagged fromHtml; older versions use the one-argument form,
        // which the deprecation suppression covers. Both fields hold HTML from the server, so
        // entities and tags are rendered rather than shown raw.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.articleDescription.setText(Html.fromHtml(mPostsLocalContent.get(position).getExcerpt(), Html.FROM_HTML_MODE_COMPACT));
            holder.articleTitle.setText(Html.fromHtml(mPostsLocalContent.get(position).getTitle(), Html.FROM_HTML_MODE_COMPACT));
        } else {
            holder.articleDescription.setText(Html.fromHtml(mPostsLocalContent.get(position).getExcerpt()));
            holder.articleTitle.setText(Html.fromHtml(mPostsLocalContent.get(position).getTitle()));
        }
    }

    /**
     * Receives the tapped row view and its adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView articleTitle, articleDescription;
        ImageView articleImage;

        public MyViewHolder(View itemView) {
            super(itemView);
            // The whole row is clickable, not just the title or image.
            itemView.setOnClickListener(this::onClick);
            articleTitle = itemView.findViewById(R.id.articleTitle);
            articleDescription = itemView.findViewById(R.id.articleDescription);
            articleImage = itemView.findViewById(R.id.articleImage);
        }

        @Override
        public void onClick(View v) {
            // The position is read when the tap happens rather than captured at bind time, so it
            // matches the row the holder currently shows.
            if (mListener != null)
                mListener.onItemClick(v, getAdapterPosition());
        }
    }
}
