/*
 * Robolectric tests of SplashActivity against a local HTTPS server that serves a temporary site
 * folder. Each test writes that folder's posts.json and may seed the app's own Posts.json before
 * launching. launch waits until the splash either starts an activity or shows a snackbar, and
 * mainStarted consumes that intent and checks that it opens MainActivity. The tests cover the
 * first full download, a later launch that refreshes only for a new id, the offline and retry
 * paths, and a conversion failure that deletes the cache.
 */
package com.lorvotra.dropshipping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import wordpress.WordPressStub;

/** SplashActivity against the WordPress stand-in, on a site folder written here. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Rule
    public TemporaryFolder site = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private final File postsJson = new File(app.getFilesDir(), Constant.POSTS_JSON_FILE);
    private HttpsServer server;

    /** Idles the main looper until done holds, or for ten seconds. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 200 passes of 50 ms make the ten seconds. The condition is checked before each pass, so
        // one already true returns at once; on timeout the method just returns and leaves the
        // assertion to the caller.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Before
    public void startSite() throws Exception {
        // The three sample images are copied under short names into folder i, so the posts' image
        // URLs end in /i/a.png, /i/b.jpg and /i/c.png.
        String images = "stubs/site/wp-content/uploads/2026/12/";
        File folder = site.newFolder("i");
        Files.copy(Paths.get(images + "supplier.png"), folder.toPath().resolve("a.png"));
        Files.copy(Paths.get(images + "pricing.jpg"), folder.toPath().resolve("b.jpg"));
        Files.copy(Paths.get(images + "chart.png"), folder.toPath().resolve("c.png"));
        // The server reads the temporary root on every request, so posts.json can be rewritten or
        // deleted between launches within one test.
        server = WordPressStub.start(site.getRoot());
    }

    @After
    public void stopSite() {
        server.stop(0);
        Glide.tearDown();
    }

    private void sitePosts(String... posts) throws IOException {
        // The posts are joined into one JSON array, the shape the posts endpoint answers with.
        Files.write(new File(site.getRoot(), "posts.json").toPath(), ("[" + String.join(",", posts) + "]").getBytes());
    }

    private static String post(int id, String title, String excerpt, String featuredImage) {
        // Every post's content is one paragraph holding c.png, and the featured image is named by
        // its file in folder i.
        return "{\"id\":" + id + ",\"title\":{\"rendered\":\"" + title + "\"},"
                + "\"content\":{\"rendered\":\"<p><img src='https://articles.example/i/c.png'></p>\"},"
                + "\"excerpt\":{\"rendered\":\"" + excerpt + "\"},\"fimg_url\":\"https://articles.example/i/" + featuredImage + "\"}";
    }

    /**
     * Writes a one-entry Posts.json with only id and title: enough for the splash to compare ids,
     * and for the test to see whether the entry was replaced.
     */
    private void cache(int id, String title) throws IOException {
        PostsLocalContent entry = new PostsLocalContent();
        entry.setId(id);
        entry.setTitle(title);
        Files.write(postsJson.toPath(), new Gson().toJson(Collections.singletonList(entry)).getBytes());
    }

    private ArrayList<PostsLocalContent> cached() throws IOException {
        try (FileReader reader = new FileReader(postsJson)) {
            return new Gson().fromJson(reader, new TypeToken<ArrayList<PostsLocalContent>>() {
            }.getType());
        }
    }

    static String snackbarText(Activity activity) {
        TextView text = activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        // null means no snackbar has been shown yet, which launch and Start use as "still
        // waiting".
        return text == null ? null : text.getText().toString();
    }

    private static SplashActivity launch() throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Either outcome ends the wait: an activity was started, or a snackbar carries a message.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null || snackbarText(splash) != null);
        return splash;
    }

    private static boolean mainStarted(Activity splash) {
        // getNextStartedActivity removes the intent, so a second call for the same launch sees
        // null.
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next != null && next.getComponent().getClassName().equals(MainActivity.class.getName());
    }

    @Test
    public void firstLaunchDownloadsEveryPostAndOpensTheList() throws Exception {
        // The Java \\n reaches the JSON as an escape, so the excerpt holds a newline between two
        // paragraphs. Only the first paragraph's inner HTML is expected in the cache.
        sitePosts(post(1, "One", "<p>First <b>one</b></p>\\n<p>more</p>", "a.png"), post(2, "Two", "<p>Second</p>", "b.jpg"));

        assertTrue(mainStarted(launch()));
        ArrayList<PostsLocalContent> posts = cached();
        assertEquals(2, posts.size());
        PostsLocalContent one = posts.get(0);
        assertEquals("One", one.getTitle());
        assertEquals("First <b>one</b>", one.getExcerpt());
        // The page file is named after the title, One.html, and the entry keeps its file URL.
        File page = new File(app.getFilesDir(), "One.html");
        assertEquals("file:///" + page.getPath(), one.getContent());
        // The content replaces the template's ###, with the image's URL changed to the local name
        // c.jpg.
        assertEquals(Constant.HTML_TEMPLATE.replace("###", "<p><img src='c.jpg'></p>"), new String(Files.readAllBytes(page.toPath())));
        // the .png featured image is saved as a JPEG, and the entry names the saved file
        for (PostsLocalContent post : posts) {
            assertNotNull(BitmapFactory.decodeFile(new File(app.getFilesDir(), post.getFeaturedImage()).getPath()));
        }
        // The content image is saved after the list has been opened, so the test waits for the
        // file.
        File contentImage = new File(app.getFilesDir(), "c.jpg");
        waitFor(contentImage::isFile);
        assertTrue(contentImage.isFile());
    }

    @Test
    public void laterLaunchRedownloadsOnlyForANewId() throws Exception {
        // The cached id 1 matches the site's only id, so nothing is downloaded and the cached
        // title stays.
        cache(1, "Cached");
        sitePosts(post(1, "One", "<p>1</p>", "a.png"));
        assertTrue(mainStarted(launch()));
        assertEquals("Cached", cached().get(0).getTitle());

        // A second post with the new id 2 makes this launch download, and the cache grows to two
        // entries.
        sitePosts(post(1, "One", "<p>1</p>", "a.png"), post(2, "Two", "<p>2</p>", "b.jpg"));
        assertTrue(mainStarted(launch()));
        assertEquals(2, cached().size());
        assertEquals("Two", cached().get(1).getTitle());

        // a failing id request opens the cache as it is
        new File(site.getRoot(), "posts.json").delete();
        assertTrue(mainStarted(launch()));
        assertEquals(2, cached().size());
    }

    @Test
    public void withoutASiteOrNetworkTheCacheOpensOrRetryIsOffered() throws Exception {
        sitePosts(post(1, "One", "<p>1</p>", "a.png"));
        // Stopping the server leaves a network up but nothing answering the connectivity check.
        server.stop(0);

        // a network whose check host does not answer counts as offline
        SplashActivity splash = launch();
        assertEquals(app.getString(R.string.no_internet), snackbarText(splash));
        assertFalse(mainStarted(splash));

        // Reassigned so that stopSite stops this new server rather than the stopped one.
        server = WordPressStub.start(site.getRoot());
        TextView retry = splash.getWindow().getDecorView().findViewById(R.id.snackbar_action);
        assertEquals(app.getString(R.string.retry), retry.getText().toString());
        // Retry runs the launch again. No cache was written in this test, so the one post is
        // downloaded.
        retry.performClick();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertTrue(mainStarted(splash));
        assertEquals(1, cached().size());

        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // With no active network, the cache written by the retry is enough for the list to open.
        connectivity.setActiveNetworkInfo(null);
        assertTrue(mainStarted(launch()));
    }

    @Test
    public void aPostThatCannotBeConvertedDeletesTheCache() throws Exception {
        cache(1, "Cached");
        // Post 2's excerpt has no paragraph, which the test expects to fail conversion.
        sitePosts(post(1, "One", "<p>1</p>", "a.png"), post(2, "Two", "no paragraph", "b.jpg"));

        SplashActivity splash = launch();
        assertEquals(app.getString(R.string.downloading_problem), snackbarText(splash));
        // The failure removes even the previously cached Posts.json, and no activity is started.
        assertFalse(postsJson.exists());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
