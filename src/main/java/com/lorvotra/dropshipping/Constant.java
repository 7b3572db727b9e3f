/*
 * App-wide constants: server addresses built by appending paths to DOMAIN, the two ad image and
 * link pairs MainActivity alternates between, the two post queries SplashActivity uses to compare
 * ids and to download full posts, the cache file name, the intent extra key, and an HTML page
 * wrapper.
 */
package com.lorvotra.dropshipping;

public class Constant {

    public static final String DOMAIN = "https://articles.example/";
    public static final String AD_IMAGE_1 = DOMAIN + "wp-content/uploads/sites/2/banner_1.png";
    public static final String AD_IMAGE_2 = DOMAIN + "wp-content/uploads/sites/2/banner_2.png";
    public static final String AD_LINK_1 = DOMAIN + "sponsor_1";
    public static final String AD_LINK_2 = DOMAIN + "sponsor_2";

    /**
     * Asks only for post ids, so SplashActivity can detect new posts without downloading content.
     */
    public static final String API_POSTS_ID = DOMAIN + "wp-json/wp/v2/posts?fields=id&per_page=100";
    public static final String API_POSTS_CONTENT = DOMAIN + "wp-json/wp/v2/posts?fields=id,title,content,excerpt,fimg_url&per_page=100";
    public static final String POSTS_JSON_FILE = "Posts.json";
    public static final String ARTICLE_POSITION = "ARTICLE_POSITION";
    /**
     * SplashActivity replaces the ### marker with each post's rendered content. The img rule keeps
     * images within the screen width.
     */
    public static final String HTML_TEMPLATE = "<html xmlns=\"http://www.w3.org/1999/xhtml\">\n" +
            "    <head>\n" +
            "        <title>WordPress</title>\n" +
            "        <style>img{max-width: 100%; width:auto; height: auto;}</style>\n" +
            "        <style>body {background-color: #ffffff;} body {color: #333333;} h2 {color: #333333;} h3 {color: #333333;}</style>\n" +
            "    </head>\n" +
            "    <body>\n" +
            "    ###\n" +
            "    </body>\n" +
            "</html>";

}
