/*
 * Prepares the local article cache, then opens MainActivity. onCreate starts a DataDownloader
 * task, which reads Posts.json, checks reachability, and then keeps the cache, downloads all posts
 * again when the server lists an id the cache lacks, or shows a retry snackbar. A download turns
 * each post into a local entry: the featured and inline images are saved as JPEG files in app
 * storage, the excerpt is taken from the first paragraph, and the content is wrapped in the HTML
 * template and written to an .html file whose location is stored. The entries are then written
 * back to Posts.json, which MainActivity reads.
 */
package com.lorvotra.dropshipping;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SplashActivity extends AppCompatActivity {

    ConstraintLayout splashConstraintLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        splashConstraintLayout = findViewById(R.id.splashConstraintLayout);

        // The network and file work runs in the task's background thread; its result decides in
        // onPostExecute whether MainActivity starts.
        new DataDownloader().execute();
    }

    private void startMainActivity() {
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        // Finishing removes the splash from the back stack, so Back from the list does not return
        // here.
        finish();
    }

    /**
     * Two steps: the active network must report connected, then a request to a fixed host must
     * answer HTTP 200. This is called from doInBackground, which keeps the blocking request off
     * the UI thread. The 1500 ms timeout covers only connection setup.
     */
    private boolean isConnected() {

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            return false;
        }

        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("https://www.example.com").openConnection();
            connection.setRequestProperty("User-Agent", "Test");
            connection.setRequestProperty("Connection", "close");
            connection.setConnectTimeout(1500);
            connection.connect();
            int responseCode = connection.getResponseCode();
            connection.disconnect();
            return responseCode == 200;
        } catch (IOException e) {
            Log.e("Connection", e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    private void showSnackbar(String text) {
        Snackbar snackbar = Snackbar.make(splashConstraintLayout, text, Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(R.string.retry), view -> new DataDownloader().execute());
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(Color.WHITE);
        // Recolors the Material snackbar's built-in text view to the accent color.
        TextView tv = sbView.findViewById(R.id.snackbar_text);
        tv.setTextColor(ContextCompat.getColor(SplashActivity.this, R.color.colorAccent));
        snackbar.show();
    }

    /**
     * Builds one cache entry from a downloaded post. An IOException from the featured image
     * download propagates to updatePosts, which then abandons the whole update.
     */
    private PostsLocalContent setPostsLocalContent(PostsContent postsContent) throws IOException {

        PostsLocalContent postsLocalContent = new PostsLocalContent();

        //save featured image and set to postsLocalContent
        String fIFileName = postsContent.getFimg_url().substring(postsContent.getFimg_url().lastIndexOf('/') + 1);
        // Stored on disk, and recorded in the entry, under the base name plus .jpg, whatever the
        // source format.
        String fIFileNameShort = fIFileName.substring(0, fIFileName.lastIndexOf("."));
        URL fIURL = new URL(postsContent.getFimg_url());
        Bitmap fIBitmap;
        try (InputStream fIStream = fIURL.openStream()) {
            // decodeStream yields null for data it cannot decode; saveImage then fails inside its
            // own catch and only logs.
            fIBitmap = BitmapFactory.decodeStream(fIStream);
        }
        saveImage(fIBitmap, fIFileNameShort);

        postsLocalContent.setFeaturedImage(fIFileNameShort + ".jpg");
        postsLocalContent.setId(postsContent.getId());
        postsLocalContent.setTitle(postsContent.getTitle().getRendered());



        //set excerpt to postsLocalContent
        Pattern excerptPattern = Pattern.compile("<p>(.+?)</p>", Pattern.DOTALL);
        Matcher excerptMatcher = excerptPattern.matcher(postsContent.getExcerpt().getRendered());
        excerptMatcher.find();
        postsLocalContent.setExcerpt(excerptMatcher.group(1));

        //save html file and set to postsLocalContent
        String htmlContent = postsContent.getContent().getRendered();
        // Matches http: or https: followed by slashes, dots, word characters, whitespace, hyphens
        // or |, ending in .jpg, .gif or .png.
        String imgRegExp = "(http(s?):)([/|.|\\w|\\s|-])*\\.(?:jpg|gif|png)";
        Pattern imgPattern = Pattern.compile(imgRegExp);
        Matcher imgMatcher = imgPattern.matcher(htmlContent);

        //download images and save them, change their urls in htmlContent
        while (imgMatcher.find()) {

            String imgURL = imgMatcher.group();
            String imgFileName = imgURL.substring(imgURL.lastIndexOf('/') + 1);
            String imgFileNameShort = imgFileName.substring(0, imgFileName.lastIndexOf("."));
            // The matcher still scans the original string, so rewriting htmlContent does not
            // disturb the search. The bare file name resolves against the HTML file's own folder,
            // which is the same app files folder the image is saved to.
            htmlContent = htmlContent.replace(imgURL, imgFileNameShort + ".jpg");

            // Glide loads asynchronously and the callback saves the file later, possibly after
            // Posts.json is already written; a failed inline image never reaches updatePosts.
            Glide.with(SplashActivity.this).asBitmap().load(imgURL).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    saveImage(resource, imgFileNameShort);
                }
            });
        }

        // Wraps the rewritten content in the page template so its style rules apply.
        htmlContent = Constant.HTML_TEMPLATE.replace("###", htmlContent);
        postsLocalContent.setContent(saveHtmlFile(htmlContent, postsContent.getTitle().getRendered()));
        return postsLocalContent;
    }

    /**
     * Always writes JPEG at quality 100 under imageName.jpg, replacing any file of that name.
     * Images with the same base name, e.g. a.png and a.gif, end in one a.jpg, and the last write
     * wins.
     */
    private void saveImage(Bitmap bitmap, String imageName) {
        String fname = imageName + ".jpg";
        File file = new File(getFilesDir(), fname);
        try {
            OutputStream fOut = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String saveHtmlFile(String html, String title) {

        // Keeps only ASCII letters, digits, hyphens and semicolons; e.g. "Top 10 Tips!" becomes
        // Top10Tips.html. Titles that reduce to the same string share one file.
        title = title.replaceAll("[^a-zA-Z0-9\\-;]+", "");
        String filename = title + ".html";
        File file = new File(getFilesDir(), filename);

        try {
            FileOutputStream myOutWriter = new FileOutputStream(file);
            myOutWriter.write(html.getBytes());
            myOutWriter.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // ArticleActivity passes this string to WebView.loadUrl.
        return "file:///" + file.getPath();

    }

    /**
     * Downloads every post, converts each in order, then writes all entries to Posts.json. The
     * JSON is written only after every entry is built, so a failure midway leaves earlier images
     * and HTML files on disk but no new list. Any exception deletes the cache file, old data
     * included, shows the problem snackbar and returns false.
     */
    private boolean updatePosts() {

        final File jsonFile = new File(getFilesDir(), Constant.POSTS_JSON_FILE);
        Gson gson = new Gson();

        try {
            ArrayList<PostsContent> postsContent;
            try (InputStreamReader postsReader = new InputStreamReader(new URL(Constant.API_POSTS_CONTENT).openStream())) {
                postsContent = gson.fromJson(postsReader,
                        new TypeToken<ArrayList<PostsContent>>() {
                        }.getType());
            }

            ArrayList<PostsLocalContent> postsLocalContent = new ArrayList<>();

            for (PostsContent p : postsContent) {
                postsLocalContent.add(setPostsLocalContent(p));
            }

            // FileWriter truncates the existing cache before the new list is written.
            FileWriter writer = new FileWriter(jsonFile);
            gson.toJson(postsLocalContent, writer);

            writer.flush();
            writer.close();
            return true;

        } catch (Exception e) {
            jsonFile.delete();
            // This runs on the background thread, so the snackbar is shown from the UI thread.
            runOnUiThread(() -> showSnackbar(getString(R.string.downloading_problem)));
            e.printStackTrace();
            return false;
        }

    }

    class DataDownloader extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(String... strings) {

            final File jsonFile = new File(getFilesDir(), Constant.POSTS_JSON_FILE);
            Gson gson = new Gson();
            ArrayList<PostsLocalContent> localContentArrayList = null;

            if (jsonFile.exists()) {
                try (FileReader jsonReader = new FileReader(jsonFile)) {
                    localContentArrayList = gson.fromJson(jsonReader,
                            new TypeToken<ArrayList<PostsLocalContent>>() {
                            }.getType());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            boolean isConnected = isConnected();

            // Four cases: connected with a cache compares ids; offline with a cache proceeds on
            // the cache; offline without a cache shows a snackbar and stays; connected without a
            // cache downloads everything.
            if (isConnected && (localContentArrayList != null)) {


                try {
                    ArrayList<Integer> localID = new ArrayList<>();
                    for (int i = 0; i < localContentArrayList.size(); i++) {
                        localID.add(localContentArrayList.get(i).getId());
                    }

                    boolean addNewContent = false;
                    ArrayList<PostsID> postsID;
                    try (InputStreamReader idReader = new InputStreamReader(new URL(Constant.API_POSTS_ID).openStream())) {
                        postsID = gson.fromJson(idReader,
                                new TypeToken<ArrayList<PostsID>>() {
                                }.getType());
                    }

                    // Only server ids missing locally trigger a reload; e.g. local 5 and 7 against
                    // server 5, 7 and 9 reloads all, while server 5 alone does not. Edited or
                    // removed posts do not trigger one.
                    for (int i = 0; i < postsID.size(); i++) {
                        if (!localID.contains(postsID.get(i).getId())) {
                            addNewContent = true;
                            break;
                        }
                    }

                    if (addNewContent){
                        return updatePosts();
                    }
                    else return true;

                } catch (Exception ignored) {
                    // Any failure while checking ids falls back to the existing cache.
                    return true;
                }

            } else if (!isConnected && (localContentArrayList != null)) {
                return true;

            } else if (!isConnected && (localContentArrayList == null)) {
                // The snackbar touches views, so it is posted to the UI thread; returning false
                // keeps the splash open for retry.
                runOnUiThread(() -> showSnackbar(getString(R.string.no_internet)));
                return false;

            } else if (isConnected && (localContentArrayList == null)) {
                return updatePosts();

            }

            return false;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean dataReady) {
            super.onPostExecute(dataReady);
            // On false, the splash stays with its snackbar, whose retry starts a new task.
            if (dataReady) startMainActivity();
        }
    }
}
