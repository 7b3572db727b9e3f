/*
 * Plain data holder for an ad entry: an integer id and alt text, each with a getter and setter,
 * plus an inner class guid that holds one rendered string. No logic runs here.
 */
package com.lorvotra.dropshipping;

@SuppressWarnings("WeakerAccess")
public class AdContent {
    private int id;
    private String alt_text;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAlt_text() {
        return alt_text;
    }

    public void setAlt_text(String alt_text) {
        this.alt_text = alt_text;
    }

    class guid{
        private String rendered;

        public String getRendered() {
            return rendered;
        }

        public void setRendered(String rendered) {
            this.rendered = rendered;
        }
    }
}
