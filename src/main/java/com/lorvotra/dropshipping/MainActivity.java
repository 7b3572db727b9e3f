/*
 * Shows the article list from the JSON cache that SplashActivity writes, publishing it through the
 * static mPostsLocalContent so ArticleActivity can read entries by index. When a network is
 * available it reveals an ad card and alternates between two banners across launches, storing the
 * next banner number in shared preferences. Tapping a row starts ArticleActivity with the row
 * index as an extra; the menu opens the app's store page for rating or shares its link.
 */
package com.lorvotra.dropshipping;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {

    /**
     * Static, so ArticleActivity reads the same list; each onCreate here replaces it from the
     * cache file.
     */
    public static ArrayList<PostsLocalContent> mPostsLocalContent;
    RecyclerView articlesRecyclerView;
    ArticlesAdapter mAdapter;
    CardView ad_cardView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ad_cardView = findViewById(R.id.ad_cardView);
        ImageView adImage = findViewById(R.id.adImage);

        final File jsonFile = new File(getFilesDir(), Constant.POSTS_JSON_FILE);
        Gson gson = new Gson();

        // When the file is missing or reading fails, the field keeps whatever value it already had
        // in this process.
        if (jsonFile.exists()) {
            try (FileReader jsonReader = new FileReader(jsonFile)) {
                mPostsLocalContent = gson.fromJson(jsonReader,
                        new TypeToken<ArrayList<PostsLocalContent>>() {
                        }.getType());
            } catch (IOException e) {
                // A read failure is only logged, and the screen is still built.
                e.printStackTrace();
            }
        }

        // This check looks only at the active network, with no request to a server; offline, the
        // card keeps the visibility the layout gives it.
        if (isConnected()) {
            ad_cardView.setVisibility(View.VISIBLE);

            // Trace: on a first launch nothing is stored, so the default 1 shows banner 1 and
            // stores 2; the next launch shows banner 2 and stores 1. A stored value other than 1
            // or 2 matches no case, so no banner loads and the value stays.
            switch (getLastAdNumber()) {

                case 1:
                    Glide.with(MainActivity.this).load(Constant.AD_IMAGE_1).into(adImage);
                    adImage.setOnClickListener(v ->
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constant.AD_LINK_1))));
                    setLastAdNumber(2);
                    break;

                case 2:
                    Glide.with(MainActivity.this).load(Constant.AD_IMAGE_2).into(adImage);
                    adImage.setOnClickListener(v ->
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constant.AD_LINK_2))));
                    setLastAdNumber(1);
                    break;
            }
        }

        Toolbar mainToolbar = findViewById(R.id.mainToolbar);
        setSupportActionBar(mainToolbar);

        // Passes the static list itself, so the adapter and ArticleActivity index the same
        // entries.
        mAdapter = new ArticlesAdapter(MainActivity.this, mPostsLocalContent);
        articlesRecyclerView = findViewById(R.id.articlesRecyclerView);

        mAdapter.setOnItemClickListener((view, position) -> {
            Intent articleIntent = new Intent(MainActivity.this, ArticleActivity.class);
            // The adapter position is the index ArticleActivity reads from the shared list.
            articleIntent.putExtra(Constant.ARTICLE_POSITION, position);
            startActivity(articleIntent);
        });

        articlesRecyclerView.setLayoutManager(new LinearLayoutManager(MainActivity.this));
        articlesRecyclerView.setAdapter(mAdapter);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_items, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        switch (item.getItemId()) {

            case R.id.rateMenuItem:
                String appPackageName = getPackageName();
                try {
                    // The market scheme opens the store app; with no app to handle it,
                    // ActivityNotFoundException is thrown and the store web page opens instead.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                break;

            case R.id.shareMenuItem:
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=" + getPackageName());
                // The chooser lets the user pick the target app each time.
                startActivity(Intent.createChooser(intent, "Share via"));
                break;

            default:
                break;
        }

        // Every item, handled or not, returns the superclass result.
        return super.onOptionsItemSelected(item);
    }

    private boolean isConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Returns 1 when nothing is stored yet, so the first launch shows banner 1.
     */
    private int getLastAdNumber() {
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.last_ad), Context.MODE_PRIVATE);
        return sharedPref.getInt(getString(R.string.last_ad_number), 1);
    }

    private void setLastAdNumber(int number) {
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.last_ad), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(getString(R.string.last_ad_number), number);
        // apply updates the in-memory value at once and writes to disk in the background.
        editor.apply();
    }
}
