/*
 * Holds a notification's title, body and date, with the id and type of the post it points to, all
 * as strings; the post type can be set but not read here.
 */
package com.sybenex.motivationalthoughts.model;

public class Notification {
    private String title, body, date, postId, postType;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getBody() { return body; }
    public void setBody(String body) { this.body = body; }

    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }

    public String getPostId() { return postId; }
    public void setPostId(String postId) { this.postId = postId; }

    public void setPostType(String postType) { this.postType = postType; }
}
