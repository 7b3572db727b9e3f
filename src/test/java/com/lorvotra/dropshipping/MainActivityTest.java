/*
 * Robolectric tests of MainActivity, run on a Posts.json cache written to the files directory the
 * way the splash screen leaves it. writeCache is shared with ArticleActivityTest. launch builds
 * the activity and drains the main looper so that posted layout and image work has run. The tests
 * cover the list rows and the intent a row starts, the ad card over three launches against the
 * local HTTPS server and with no network, the rate and share menu items, and the padding kept
 * under the app bar. Glide is torn down after each test so its state does not carry over.
 */
package com.lorvotra.dropshipping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import wordpress.WordPressStub;

/** The main screen on a cache written here. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Writes Posts.json as SplashActivity leaves it: each entry with its featured image (5x3) and page. */
    static void writeCache(Context context, String... titles) throws IOException {
        // Ids start at 1 and file names at index 0. For titles One and Two that gives ids 1 and 2,
        // image0.jpg and image1.jpg, and page0.html and page1.html.
        ArrayList<PostsLocalContent> posts = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            PostsLocalContent post = new PostsLocalContent();
            post.setId(i + 1);
            post.setTitle(titles[i]);
            // The excerpt carries a tag so the row test can check that only its text shows: entry
            // 2 must read "Excerpt 2".
            post.setExcerpt("Excerpt <b>" + (i + 1) + "</b>");
            post.setFeaturedImage("image" + i + ".jpg");
            try (OutputStream out = new FileOutputStream(new File(context.getFilesDir(), post.getFeaturedImage()))) {
                // A 5x3 JPEG lets the row test recognise the loaded image by its width of 5.
                Bitmap.createBitmap(5, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
            File page = new File(context.getFilesDir(), "page" + i + ".html");
            Files.write(page.toPath(), Constant.HTML_TEMPLATE.getBytes());
            // Content is a file URL built from the page's path, the form the reader test expects
            // the web view to load.
            post.setContent("file:///" + page.getPath());
            posts.add(post);
        }
        // Posts.json is written last, after every image and page it names already exists.
        Files.write(new File(context.getFilesDir(), Constant.POSTS_JSON_FILE).toPath(), new Gson().toJson(posts).getBytes());
    }

    private static MainActivity launch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup leaves posted work queued on the main looper; idling runs it so rows and images
        // are in place before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    @Test
    public void listShowsEachCachedPostAndOpensItsArticle() throws Exception {
        // The escaped ampersand checks that titles are shown with HTML entities decoded, as "Tips
        // & tricks".
        writeCache(app, "Tips &amp; tricks", "Second");
        MainActivity main = launch();

        RecyclerView list = main.findViewById(R.id.articlesRecyclerView);
        assertEquals(2, list.getChildCount());
        assertEquals("Tips & tricks", ((TextView) list.getChildAt(0).findViewById(R.id.articleTitle)).getText().toString());
        View row = list.getChildAt(1);
        assertEquals("Second", ((TextView) row.findViewById(R.id.articleTitle)).getText().toString());
        assertEquals("Excerpt 2", ((TextView) row.findViewById(R.id.articleDescription)).getText().toString());
        ImageView image = row.findViewById(R.id.articleImage);
        assertEquals(5, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        row.performClick();
        Intent article = shadowOf(main).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
        // The extra is the clicked row's position, 1 for the second row, not the post id, which
        // would be 2.
        assertEquals(1, article.getIntExtra(Constant.ARTICLE_POSITION, -1));
    }

    @Test
    public void adCardAlternatesTheBannersAcrossLaunchesAndHidesOffline() throws Exception {
        writeCache(app, "Only");
        // The local HTTPS server serves stubs/site for the banner downloads and also answers the
        // connectivity check.
        HttpsServer site = WordPressStub.start(new File("stubs/site"));
        try {
            // Over three launches the expected pixel and link go first, second, first, so the
            // choice must alternate from one launch to the next. The pixel values are only
            // compared.
            int[] colors = {0xFFEF6C00, 0xFF2E7D32, 0xFFEF6C00};
            String[] links = {Constant.AD_LINK_1, Constant.AD_LINK_2, Constant.AD_LINK_1};
            for (int launch = 0; launch < 3; launch++) {
                MainActivity main = launch();
                assertEquals(View.VISIBLE, main.findViewById(R.id.ad_cardView).getVisibility());
                ImageView ad = main.findViewById(R.id.adImage);
                // The banner loads asynchronously, so the test waits until the image holds a
                // bitmap before reading its first pixel.
                SplashActivityTest.waitFor(() -> ad.getDrawable() instanceof BitmapDrawable);
                assertEquals(colors[launch], ((BitmapDrawable) ad.getDrawable()).getBitmap().getPixel(0, 0));
                ad.performClick();
                Intent view = shadowOf(main).getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, view.getAction());
                assertEquals(links[launch], view.getDataString());
            }
        } finally {
            site.stop(0);
        }

        // With no active network the card must be hidden, even though a cache exists.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(View.GONE, launch().findViewById(R.id.ad_cardView).getVisibility());
    }

    @Test
    public void menuRatesAndSharesTheStorePage() throws Exception {
        writeCache(app, "Only");
        MainActivity main = launch();
        Menu menu = ((Toolbar) main.findViewById(R.id.mainToolbar)).getMenu();
        String store = "https://play.google.com/store/apps/details?id=" + app.getPackageName();

        // With activity checks still off, any intent counts as startable, so rating starts the
        // market link first.
        main.onOptionsItemSelected(menu.findItem(R.id.rateMenuItem));
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());

        main.onOptionsItemSelected(menu.findItem(R.id.shareMenuItem));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared text is the store's web page, read from the intent wrapped inside the
        // chooser.
        assertEquals(store, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // with no store app only the web page can be opened
        shadowOf(app).checkActivities(true);
        // With checks on, an intent without a resolver fails to start. Only the web store URL gets
        // one, so the market link fails and rating must fall back to the web page.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(store)), new ResolveInfo());
        main.onOptionsItemSelected(menu.findItem(R.id.rateMenuItem));
        assertEquals(store, shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void footerBehaviorPadsTheContentByTheAppBarScrollRange() throws Exception {
        writeCache(app, "Only");
        MainActivity main = launch();
        // The padded view is the list's parent, so that is where the bottom padding is read.
        View content = (View) main.findViewById(R.id.articlesRecyclerView).getParent();
        AppBarLayout appBar = (AppBarLayout) main.findViewById(R.id.mainToolbar).getParent();

        assertTrue(appBar.getTotalScrollRange() > 0);
        // Padding equals the scroll range plus the app bar's top. Fully expanded, top is 0 and the
        // padding is the whole range; collapsed, top is minus the range and the padding falls to
        // 0.
        assertEquals(appBar.getTotalScrollRange() + appBar.getTop(), content.getPaddingBottom());

        appBar.setExpanded(false, false);
        // Idling lets the collapse reach the view that updates the padding before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-appBar.getTotalScrollRange(), appBar.getTop());
        assertEquals(0, content.getPaddingBottom());
    }
}
