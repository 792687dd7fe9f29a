/*
 * A plain data holder for either a blog post or a separator row in a list. The two flags are
 * stored as nullable Boolean, and their is-getters treat null as false, so a post built without
 * setProtected or setSeparator counts as an ordinary, unprotected post. PostViewActivity fills it
 * from JSON and Utils.addBookmark copies it into the bookmarks table. PostAdapter reads the
 * display fields, or only separatorTitle for a separator.
 */
package com.app.saud.blogpress.model;

public class Post {

    private int id;
    private String name;
    private String category;
    private String image;
    private String content;
    private String profilePic;
    private String timeStamp;
    private String description;
    private String url;
    private String postPassword;
    private String separatorTitle;
    private Boolean isProtected;
    private Boolean isSeparator;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPostPassword() {
        return postPassword;
    }

    public void setPostPassword(String postPassword) {
        this.postPassword = postPassword;
    }

    public String getSeparatorTitle() {
        return separatorTitle;
    }

    public void setSeparatorTitle(String separatorTitle) {
        this.separatorTitle = separatorTitle;
    }

    public boolean isProtected() {
        // Boolean.TRUE.equals avoids unboxing a null, which would throw; both null and FALSE give
        // false.
        return Boolean.TRUE.equals(isProtected);
    }

    public void setProtected(Boolean isProtected) {
        this.isProtected = isProtected;
    }

    public boolean isSeparator() {
        // PostAdapter calls this on every bind, so a post whose flag was never set binds as a
        // normal row.
        return Boolean.TRUE.equals(isSeparator);
    }

    public void setSeparator(Boolean isSeparator) {
        this.isSeparator = isSeparator;
    }
}
