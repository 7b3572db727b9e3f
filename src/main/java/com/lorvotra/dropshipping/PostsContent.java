package com.lorvotra.dropshipping;

/**
 * One post of the WordPress posts API; title, content and excerpt hold their text under "rendered".
 */
@SuppressWarnings("WeakerAccess")
public class PostsContent {
    /**
     * Field names equal the JSON member names (id, title, fimg_url, rendered), so a post read by
     * name fills them, and a renamed field stays at its default.
     */
    private int id;
    private rendered title;
    private rendered content;
    private rendered excerpt;
    private String fimg_url;

    public int getId() {
        return id;
    }

    public rendered getTitle() {
        return title;
    }

    public rendered getContent() {
        return content;
    }

    public rendered getExcerpt() {
        return excerpt;
    }

    public String getFimg_url() {
        return fimg_url;
    }

    /**
     * Holder of a field whose text sits under "rendered"; title, content and excerpt share it.
     */
    class rendered {
        private String rendered;

        public String getRendered() {
            return rendered;
        }
    }
}
