package com.lorvotra.dropshipping;

/**
 * One cached post as Posts.json keeps it: content is the file URL of the saved page and
 * featuredImage the name of the image saved in the files directory.
 */
@SuppressWarnings("WeakerAccess")
public class PostsLocalContent {
    /**
     * A later launch compares this id with the site's ids; only a new id makes the cache download
     * again.
     */
    private int id;
    private String title;
    private String excerpt;
    /**
     * A file URL of the saved page, which the reader's WebView loads as it stands.
     */
    private String content;
    private String featuredImage;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getExcerpt() {
        return excerpt;
    }

    public void setExcerpt(String excerpt) {
        this.excerpt = excerpt;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFeaturedImage() {
        return featuredImage;
    }

    public void setFeaturedImage(String featuredImage) {
        this.featuredImage = featuredImage;
    }
}
