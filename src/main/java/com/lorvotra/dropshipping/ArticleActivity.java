/*
 * Shows one article from the list that MainActivity keeps in its static field, loading the entry's
 * stored content location into a WebView and its title into the toolbar. The index comes from the
 * intent extra, or after recreation from the saved state, and onSaveInstanceState writes it back
 * under the same key. A next button, shown while a later entry exists, advances the index,
 * relabels itself with the following title or hides, scrolls to the top and reloads.
 */
package com.lorvotra.dropshipping;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

public class ArticleActivity extends AppCompatActivity {

    NestedScrollView articleScrollView;
    WebView articleWebView;
    Button nextArticleButton;
    TextView toolbarText;
    private int position;
    private String name;
    private String file;
    /**
     * Key for the current index in the saved state; onCreate reads it back with the same key.
     */
    private String POSITION_KEY = "POSITION_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);

        Toolbar articleToolbar = findViewById(R.id.articleToolbar);
        setSupportActionBar(articleToolbar);

        toolbarText = findViewById(R.id.toolbarText);
        articleWebView = findViewById(R.id.articleWebView);
        // Lets scripts inside the loaded article pages run.
        articleWebView.getSettings().setJavaScriptEnabled(true);
        nextArticleButton = findViewById(R.id.nextArticleButton);
        articleScrollView = findViewById(R.id.articleScrollView);

        // On recreation the saved position wins over the intent extra, so the article reached
        // through the next button survives rotation.
        // A missing list (also after the process was killed in the background) or an out-of-range
        // position throws here; the activity closes instead of showing an empty page.
        try {
            if (savedInstanceState != null) {
                position = savedInstanceState.getInt(POSITION_KEY);
                loadArticle();
            } else {
                position = getIntent().getIntExtra(Constant.ARTICLE_POSITION, 0);
                loadArticle();
            }
        } catch (Exception e) {
            finish();
            return;
        }

        if (hasNextArticle()) {
            nextArticleButton.setText(MainActivity.mPostsLocalContent.get(position + 1).getTitle());
            nextArticleButton.setVisibility(View.VISIBLE);
            // Each click moves one entry forward; e.g. with 3 entries at position 0, the first
            // click sets 1 and labels the button with entry 2's title, and the second click sets
            // 2, where 2 + 1 < 3 fails and the button hides.
            nextArticleButton.setOnClickListener(v -> {

                position++;
                if (hasNextArticle()) {
                    nextArticleButton.setText(MainActivity.mPostsLocalContent.get(position + 1).getTitle());
                } else {
                    nextArticleButton.setVisibility(View.GONE);
                }

                articleScrollView.scrollTo(0, 0);
                loadArticle();

            });
        }

        // The action bar exists because the toolbar was installed above; its title is set once
        // from the first load, while later loads through the button only update toolbarText.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(name);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The Up arrow acts like Back and returns to the list.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    private boolean hasNextArticle() {
        // E.g. with 5 entries, position 3 gives 4 < 5, true; position 4 gives 5 < 5, false.
        return position + 1 < MainActivity.mPostsLocalContent.size();
    }

    /**
     * The content value is the file location SplashActivity recorded for the saved HTML page,
     * passed straight to loadUrl. An index past the list end throws, which onCreate catches; the
     * button path never reaches that, because it advances only while hasNextArticle holds.
     */
    private void loadArticle() {
        if (MainActivity.mPostsLocalContent.get(position) != null) {
            file = MainActivity.mPostsLocalContent.get(position).getContent();
            name = MainActivity.mPostsLocalContent.get(position).getTitle();
            articleWebView.loadUrl(file);
            toolbarText.setText(name);
        } else {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the index reached through the next button, so recreation reopens that article.
        outState.putInt(POSITION_KEY, position);
    }
}
