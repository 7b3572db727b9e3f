/*
 * Robolectric tests of ArticleActivity, reached the way a user reaches it: a three-post cache is
 * written, MainActivity is built, a row is clicked, and the intent that click started builds the
 * reader. The first test follows the reader from the clicked post to the next one, through a
 * recreate, and out by the home button. The second checks that a position past the list's end, or
 * saved state restored after MainActivity's static list is gone, finishes the reader at once.
 */
package com.lorvotra.dropshipping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

/** The reader, opened from a row of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ArticleActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Relies on MainActivityTest.writeCache and on setup having laid out all three rows, so row
     * must be 0 to 2; getNextStartedActivity consumes the intent the click started.
     */
    private ActivityController<ArticleActivity> open(int row) throws Exception {
        MainActivityTest.writeCache(app, "One", "Two", "Three");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.articlesRecyclerView);
        list.getChildAt(row).performClick();
        return Robolectric.buildActivity(ArticleActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    private static String loadedUrl(ArticleActivity article) {
        return shadowOf((WebView) article.findViewById(R.id.articleWebView)).getLastLoadedUrl();
    }

    @Test
    public void readerShowsThePageAndMovesOnToTheLast() throws Exception {
        ActivityController<ArticleActivity> controller = open(1);
        ArticleActivity article = controller.get();
        // Row 1 is the second cached post, so the web view must have loaded that entry's file URL,
        // and the toolbar shows its title.
        assertEquals(MainActivity.mPostsLocalContent.get(1).getContent(), loadedUrl(article));
        assertEquals("Two", ((TextView) article.findViewById(R.id.toolbarText)).getText().toString());

        // From the middle post the button names the following title, "Three". On the last post it
        // is gone.
        Button next = article.findViewById(R.id.nextArticleButton);
        assertEquals(View.VISIBLE, next.getVisibility());
        assertEquals("Three", next.getText().toString());
        next.performClick();
        assertEquals(MainActivity.mPostsLocalContent.get(2).getContent(), loadedUrl(article));
        assertEquals("Three", ((TextView) article.findViewById(R.id.toolbarText)).getText().toString());
        assertEquals(View.GONE, next.getVisibility());

        // recreate goes through saved state, so the reader must come back on the post it moved to,
        // not on the one the intent named.
        article = controller.recreate().get();
        assertEquals(MainActivity.mPostsLocalContent.get(2).getContent(), loadedUrl(article));

        article.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(article.isFinishing());
    }

    @Test
    public void aPositionPastTheEndOrALostListClosesTheReader() throws Exception {
        ActivityController<ArticleActivity> reader = open(0);
        // Three posts give positions 0 to 2, so 3 is one past the end.
        Intent pastTheEnd = new Intent(app, ArticleActivity.class).putExtra(Constant.ARTICLE_POSITION, 3);
        assertTrue(Robolectric.buildActivity(ArticleActivity.class, pastTheEnd).create().get().isFinishing());

        // restored from saved state after the process was killed in the background
        Bundle saved = new Bundle();
        reader.saveInstanceState(saved);
        // Clearing the static list mimics a new process in which MainActivity never ran, while the
        // saved bundle still holds a position.
        MainActivity.mPostsLocalContent = null;
        assertTrue(Robolectric.buildActivity(ArticleActivity.class).create(saved).get().isFinishing());
    }
}
