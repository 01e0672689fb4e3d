/*
 * Loads news headlines from a web news service and shows them as cards in a RecyclerView with
 * pull-to-refresh. onCreate reads the service address and key from preferences and starts
 * DownloadNews. DownloadNews fetches one source, clears the static dataList, parses the response's
 * article array into string maps and shows them. Its onPostExecute then starts DownloadESPN, which
 * fetches a second source, appends its maps to dataList and rebuilds the shown list from all of
 * dataList. Each network call runs in doInBackground off the main thread, and parsing and view
 * updates run in onPostExecute on the main thread, so the two fetches of one load run one after
 * the other.
 */
package com.zalvevan.launcher.news;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.zalvevan.launcher.R;
import com.zalvevan.launcher.settings.SettingsProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsActivity extends Activity {

    /**
     * Key appended to every request; onCreate passes this value as the default when it reads the
     * news_api_key preference.
     */
    String API_KEY = "YOUR_NEWS_API_KEY";

    /** Base address of the news service; the news_api_url preference overrides it. */
    String API_URL = "https://newsapi.org/v2/";

    /**
     * Source id for DownloadNews' top-headlines query; the response for this source replaces
     * dataList.
     */
    String NEWS_SOURCE = "google-news";

    /**
     * Source id for DownloadESPN's top-headlines query; its articles are placed after those from
     * NEWS_SOURCE.
     */
    String ESPN_SOURCE = "espn";

    /**
     * JSON field names read from each element of the response's articles array. The same strings
     * key each map in dataList, so both the parse loop and the Article-building loop depend on
     * them.
     */
    static final String KEY_AUTHOR = "author";
    static final String KEY_TITLE = "title";
    static final String KEY_DESCRIPTION = "description";
    static final String KEY_URL = "url";
    static final String KEY_URLTOIMAGE = "urlToImage";
    static final String KEY_PUBLISHEDAT = "publishedAt";

    /**
     * Static, so it outlives any one activity instance. DownloadNews clears it when its response
     * arrives, whatever that holds; DownloadESPN only appends.
     */
    public static ArrayList<HashMap<String, String>> dataList = new ArrayList<>();
    private RecyclerView mNewsRecycler;
    /**
     * List handed to the adapter. Each task replaces it with a fresh list while parsing and then
     * fills it from dataList. If a response yields no articles it keeps its previous value, which
     * is null before the first success; NewsAdapter counts null as zero rows.
     */
    private List<Article> mNews;
    /**
     * A new adapter is built after every response rather than updating this one in place.
     */
    private NewsAdapter mNewsAdapter;
    private SwipeRefreshLayout mSwipeRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_main_layout);
        // Preferences are read before any request is built, and each falls back to the field's
        // initial value. Requests join paths straight onto API_URL, so a stored address must end
        // with a slash, as the default does.
        API_URL = SettingsProvider.getString(this, "news_api_url", API_URL);
        API_KEY = SettingsProvider.getString(this, "news_api_key", API_KEY);
        mSwipeRefresh = findViewById(R.id.news_swiperefresh);
        mNewsRecycler = findViewById(R.id.news_recycler);
        mNewsRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // A pull starts DownloadNews directly, without the network check made at startup. The
        // layout shows its own spinner during a pull, and onPostExecute turns it off.
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new DownloadNews().execute();
            }
        });

        // The first load runs only with a connection. Without one a toast is shown, and the list
        // stays empty until the user pulls to refresh.
        if (Function.isNetworkAvailable(getApplicationContext())) {
            new DownloadNews().execute();
        } else {
            Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * First stage of a load: fetches NEWS_SOURCE headlines, replaces dataList with them, then
     * starts DownloadESPN.
     */
    private class DownloadNews extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {

            Function.executeGet(
                    API_URL + "everything?q=tigerwoods&" + API_KEY, "");

            return Function.executeGet(
                    API_URL + "top-headlines?sources=" + NEWS_SOURCE + "&sortBy=top&apiKey=" + API_KEY, "");
        }

        @Override
        protected void onPostExecute(String response) {
            // Stops the spinner before anything else, so it is cleared whatever the response
            // holds.
            mSwipeRefresh.setRefreshing(false);
            // Cleared before the length check, so an empty or unparsable response also drops the
            // previous load's entries.
            dataList.clear();
            JSONObject json;
            // An empty body skips parsing and only shows a toast.
            if (response.length() > 0) {
                try {
                    json = new JSONObject(response);
                    // optJSONArray gives null when the key is absent or is not an array, so such a
                    // response leaves mNews unchanged instead of throwing.
                    JSONArray jArticles = json.optJSONArray("articles");
                    if (jArticles != null && jArticles.length() != 0) {
                        for (int i = 0; i < jArticles.length(); i++) {
                            // getJSONObject throws JSONException for an element that is not an
                            // object. That ends the loop and shows the error toast, and the maps
                            // added before it stay in dataList.
                            JSONObject jsonChildNode = jArticles.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<>();
                            // Recreated for each article, so after the loop mNews is a fresh empty
                            // list that the next loop fills. Fields missing from an article come
                            // back from optString as empty strings.
                            mNews = new ArrayList<>();
                            String author = jsonChildNode.optString(KEY_AUTHOR);
                            String title = jsonChildNode.optString(KEY_TITLE);
                            String description = jsonChildNode.optString(KEY_DESCRIPTION);
                            String url = jsonChildNode.optString(KEY_URL);
                            String urlToImage = jsonChildNode.optString(KEY_URLTOIMAGE);
                            String publishedAt = jsonChildNode.optString(KEY_PUBLISHEDAT);
                            map.put(KEY_AUTHOR, author);
                            map.put(KEY_TITLE, title);
                            map.put(KEY_DESCRIPTION, description);
                            map.put(KEY_URL, url);
                            map.put(KEY_URLTOIMAGE, urlToImage);
                            map.put(KEY_PUBLISHEDAT, publishedAt);

                            dataList.add(map);
                        }
                        // Walks dataList, which now holds just this response. Each map
                        // becomes an Article whose stored VIEW intent points at its url.
                        for (int i = 0; i < dataList.size(); i++) {
                            Article article = new Article();
                            article.setAuthor(dataList.get(i).get(KEY_AUTHOR));
                            article.setTitle(dataList.get(i).get(KEY_TITLE));
                            article.setDescription(dataList.get(i).get(KEY_DESCRIPTION));
                            article.setUrl(dataList.get(i).get(KEY_URL));
                            article.setUrlToImage(dataList.get(i).get(KEY_URLTOIMAGE));
                            article.setPublishedAt(dataList.get(i).get(KEY_PUBLISHEDAT));
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(dataList.get(i).get(KEY_URL)));
                            article.setIntent(intent);
                            mNews.add(article);
                        }
                    }
                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), "Unexpected error", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "No news found", Toast.LENGTH_SHORT).show();
            }
            // Runs on every path, errors and empty responses included, so the adapter shows
            // whatever mNews holds here. A null mNews gives zero rows.
            mNewsAdapter = new NewsAdapter(NewsActivity.this, mNews);
            mNewsRecycler.setAdapter(mNewsAdapter);
            // The espn articles are appended to this response's list.
            new DownloadESPN().execute();
        }
    }

    /**
     * Second stage of a load, started only from DownloadNews.onPostExecute. It fetches ESPN_SOURCE
     * headlines, appends them to dataList without clearing it and rebuilds the whole list.
     */
    private class DownloadESPN extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the spinner again for this second request, since DownloadNews has just turned
            // it off.
            mSwipeRefresh.setRefreshing(true);
        }

        @Override
        protected String doInBackground(String... args) {

            return Function.executeGet(
                    API_URL + "top-headlines?sources=" + ESPN_SOURCE + "&sortBy=top&apiKey=" + API_KEY, "");
        }

        @Override
        protected void onPostExecute(String response) {
            mSwipeRefresh.setRefreshing(false);
            JSONObject json;
            // With an empty body the adapter is still rebuilt below from the unchanged mNews, so
            // the first stage's list stays on screen.
            if (response.length() > 0) {
                try {
                    json = new JSONObject(response);
                    JSONArray jArticles = json.optJSONArray("articles");
                    if (jArticles != null && jArticles.length() != 0) {
                        for (int i = 0; i < jArticles.length(); i++) {
                            JSONObject jsonChildNode = jArticles.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<>();
                            // Recreated per article, as in DownloadNews; the loop below then
                            // refills it from all of dataList.
                            mNews = new ArrayList<>();
                            String author = jsonChildNode.optString(KEY_AUTHOR);
                            String title = jsonChildNode.optString(KEY_TITLE);
                            String description = jsonChildNode.optString(KEY_DESCRIPTION);
                            String url = jsonChildNode.optString(KEY_URL);
                            String urlToImage = jsonChildNode.optString(KEY_URLTOIMAGE);
                            String publishedAt = jsonChildNode.optString(KEY_PUBLISHEDAT);
                            map.put(KEY_AUTHOR, author);
                            map.put(KEY_TITLE, title);
                            map.put(KEY_DESCRIPTION, description);
                            map.put(KEY_URL, url);
                            map.put(KEY_URLTOIMAGE, urlToImage);
                            map.put(KEY_PUBLISHEDAT, publishedAt);

                            dataList.add(map);
                        }
                        // Walks all of dataList, not just this response, so mNews holds the
                        // NEWS_SOURCE entries followed by these. For example, 10 articles from the
                        // first request and 5 here give 15 rows.
                        for (int i = 0; i < dataList.size(); i++) {
                            Article article = new Article();
                            article.setAuthor(dataList.get(i).get(KEY_AUTHOR));
                            article.setTitle(dataList.get(i).get(KEY_TITLE));
                            article.setDescription(dataList.get(i).get(KEY_DESCRIPTION));
                            article.setUrl(dataList.get(i).get(KEY_URL));
                            article.setUrlToImage(dataList.get(i).get(KEY_URLTOIMAGE));
                            article.setPublishedAt(dataList.get(i).get(KEY_PUBLISHEDAT));
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(dataList.get(i).get(KEY_URL)));
                            article.setIntent(intent);
                            mNews.add(article);
                        }
                    }
                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), "Unexpected error", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "No news found", Toast.LENGTH_SHORT).show();
            }
            // Replaces the adapter that DownloadNews installed, so the combined list is what stays
            // on screen.
            mNewsAdapter = new NewsAdapter(NewsActivity.this, mNews);
            mNewsRecycler.setAdapter(mNewsAdapter);
        }
    }
}
