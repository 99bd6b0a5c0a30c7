/*
 * One post as HomeFragment builds it from a POSTS entry of the server reply, with the counts as
 * text and the liked and commented flags as ints.
 */
package com.sybenex.motivationalthoughts.model;

public class Post {
    /**
     * imgUrl holds the reply's OriginalFileName and fileName holds its DisplayFileName; fileName
     * can be set but not read. totalLikes and totalComments are numbers turned to strings, such as
     * "3".
     */
    private String postId, date, desc, imgUrl, fileName, postType, postedByUid, postedBy, totalLikes, totalComments;
    /**
     * Copied unchanged from the reply's IsLiked and IsCommented integers; they are 0 until set.
     */
    private int isLiked, isCommented;

    public String getPostId() { return postId; }
    public void setPostId(String postId) { this.postId = postId; }

    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }

    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }

    public String getImgUrl() { return imgUrl; }
    public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }

    public void setFileName(String fileName) { this.fileName = fileName; }

    public String getPostType() { return postType; }
    public void setPostType(String postType) { this.postType = postType; }

    public String getPostedByUid() { return postedByUid; }
    public void setPostedByUid(String postedByUid) { this.postedByUid = postedByUid; }

    public String getPostedBy() { return postedBy; }
    public void setPostedBy(String postedBy) { this.postedBy = postedBy; }

    public String getTotalLikes() { return totalLikes; }
    public void setTotalLikes(String totalLikes) { this.totalLikes = totalLikes; }

    public String getTotalComments() { return totalComments; }
    public void setTotalComments(String totalComments) { this.totalComments = totalComments; }

    public int getIsLiked() { return isLiked; }
    public void setIsLiked(int isLiked) { this.isLiked = isLiked; }

    public int getIsCommented() { return isCommented; }
    public void setIsCommented(int isCommented) { this.isCommented = isCommented; }
}
