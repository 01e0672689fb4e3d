/*
 * Binds a list of Article objects to card rows in a RecyclerView, each showing time, title,
 * author, description and an image loaded with Picasso. NewsActivity builds one adapter per
 * response and passes the list it built. Tapping a card or its image starts a VIEW intent for the
 * article's address.
 */
package com.zalvevan.launcher.news;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvevan.launcher.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used to inflate rows, load images and start activities from the click listeners;
     * NewsActivity passes itself.
     */
    private Context mContext;
    public final int ITEM_VIEW_TYPE_HEADER = 0;
    public final int ITEM_VIEW_TYPE_ITEM = 1;

    /**
     * Holds the very list passed to the constructor, not a copy, and may be null when NewsActivity
     * has no articles yet.
     */
    private List<Article> mArticles = new ArrayList<>();

    private Article getItem(int position) {
        return mArticles.get(position);
    }

    public NewsAdapter(Context context, List<Article> articles) {
        mContext = context;
        mArticles = articles;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType){
        // Every row uses news_list_row, whatever viewType is passed.
        final View v = LayoutInflater.from(mContext).inflate(R.layout.news_list_row, parent,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        Article article = getItem(position);
        ViewHolder viewHolder = (ViewHolder) holder;

        // Listeners are set again on each bind, so a recycled row opens the article now at its
        // position. The card builds a fresh VIEW intent from the url, while the image reuses the
        // intent NewsActivity stored on the Article.
        viewHolder.mCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(article.getUrl()));
                mContext.startActivity(i);
            }
        });

        viewHolder.mTime.setText(article.getPublishedAt());
        viewHolder.mTitle.setText(article.getTitle());
        viewHolder.mAuthor.setText(article.getAuthor());
        viewHolder.mDescription.setText(article.getDescription());
        viewHolder.mGalleryImage.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                mContext.startActivity(article.getIntent());
            }
        });
        // Loading into a recycled holder's ImageView replaces the image left from its previous
        // position. Picasso refuses an empty path; null loads nothing and clears the image.
        Picasso.with(mContext).load(TextUtils.isEmpty(article.getUrlToImage())
                ? null : article.getUrlToImage()).into(viewHolder.mGalleryImage);

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder is never reached with a null
        // mArticles.
        return mArticles != null ? mArticles.size() : 0;
    }

    /**
     * Looks up the row's views once per inflated row. Each id must exist in news_list_row, or its
     * field is null and the setText calls in onBindViewHolder throw.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        final TextView mAuthor;
        final TextView mTitle;
        final TextView mDescription;
        final TextView mTime;
        final CardView mCardView;
        final ImageView mGalleryImage;

        public ViewHolder(View v) {
            super(v);
            mCardView = v.findViewById(R.id.rootview);
            mGalleryImage = v.findViewById(R.id.galleryImage);
            mAuthor = v.findViewById(R.id.author);
            mTitle = v.findViewById(R.id.title);
            mTime = v.findViewById(R.id.time);
            mDescription = v.findViewById(R.id.sdetails);
        }
    }
}
