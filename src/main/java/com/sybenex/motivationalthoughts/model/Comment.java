/*
 * Holds one comment's id, date, text and author name as strings; the id has a setter but no
 * getter.
 */
package com.sybenex.motivationalthoughts.model;

public class Comment {
    private String commentId, commentDate, comment, name;

    public void setCommentId(String commentId) { this.commentId = commentId; }

    public String getCommentDate() { return commentDate; }
    public void setCommentDate(String commentDate) { this.commentDate = commentDate; }

    public String getComment() { return comment; }
    public void setComment(String comment) { this.comment = comment; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
