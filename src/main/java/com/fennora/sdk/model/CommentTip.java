/*
 * Immutable pair of commenter name and comment text, set only through the constructor and read
 * back through the two getters.
 */
package com.fennora.sdk.model;

/**
 * One comment for {@link com.fennora.websdk.view.TipView}: who wrote it and what they said.
 */
public class CommentTip {
    private String com_name;
    private String com_talk;

    public CommentTip(String com_name, String com_talk) {
        this.com_name = com_name;
        this.com_talk = com_talk;
    }

    public String getCom_name() {
        return com_name;
    }

    public String getCom_talk() {
        return com_talk;
    }
}
