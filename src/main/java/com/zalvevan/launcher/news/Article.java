/*
 * A mutable holder for one news article. All fields start null and are set one by one, the text
 * fields as strings exactly as received and the intent separately from the URL.
 */
package com.zalvevan.launcher.news;

import android.content.Intent;

/**
 * One headline as parsed from the news service, plus the VIEW intent that opens its page.
 */
public class Article {

    private String mAuthor;
    private String mTitle;
    private String mDescription;
    private String mUrl;
    private String mUrlToImage;
    /**
     * Kept as the raw string, with no date parsing here.
     */
    private String mPublishedAt;
    /**
     * Set separately from mUrl: changing the URL later does not update the intent, so set both
     * together to open the right page.
     */
    private Intent mIntent;

    public String getAuthor() {
        return mAuthor;
    }

    public void setAuthor(String author) {
        mAuthor = author;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getUrlToImage() {
        return mUrlToImage;
    }

    public void setUrlToImage(String urlToImage) {
        mUrlToImage = urlToImage;
    }

    public String getPublishedAt() {
        return mPublishedAt;
    }

    public void setPublishedAt(String publishedAt) {
        mPublishedAt = publishedAt;
    }

    public Intent getIntent() {
        return mIntent;
    }

    public void setIntent(Intent intent) {
        mIntent = intent;
    }
}
