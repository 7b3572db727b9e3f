/*
 * Holds a single post id, read back only through its getter.
 */
package com.lorvotra.dropshipping;

@SuppressWarnings("WeakerAccess")
public class PostsID {
    private int id;

    public int getId() {
        return id;
    }
}
