package com.lorvotra.dropshipping;

/**
 * One post of the WordPress posts API; title, content and excerpt hold their text under "rendered".
 */
@SuppressWarnings("WeakerAccess")
public class PostsContent {
    private int id;
    private title title;
    private content content;
    private excerpt excerpt;
    private String fimg_url;

    public int getId() {
        return id;
    }

    public title getTitle() {
        return title;
    }

    public content getContent() {
        return content;
    }

    public excerpt getExcerpt() {
        return excerpt;
    }

    public String getFimg_url() {
        return fimg_url;
    }

    class title {
        private String rendered;

        public String getRendered() {
            return rendered;
        }
    }

    class content {
        private String rendered;

        public String getRendered() {
            return rendered;
        }
    }

    class excerpt {
        private String rendered;

        public String getRendered() {
            return rendered;
        }
    }
}
