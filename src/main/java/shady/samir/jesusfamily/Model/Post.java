/*
 * Data record for one post: ID, text, optional image reference, author ID, title and creation
 * time. getHashMap gives the map form for writing, and the empty constructor with the setters lets
 * Firebase fill it from a snapshot.
 */
package shady.samir.jesusfamily.Model;

import java.util.Date;
import java.util.HashMap;

public class Post {
    private  String PostID;
    private  String PostText;
    /**
     * May be null or the literal text null when a post has no picture; AddCommentActivity hides
     * the image view in both cases.
     */
    private  String PostImage;
    private  String  PostUser;
    private  String  PostTitle;
    /**
     * Holds the creation time; PostsFragment sorts on it and AddCommentActivity measures elapsed
     * time from it.
     */
    private Date PostData;

    /**
     * Keys are the field names as written, PostData included, so readers of the stored node must
     * use those exact names.
     */
    public HashMap<String,Object> getHashMap(){
        HashMap<String,Object> hashMap=new HashMap<>();
        hashMap.put("PostID",PostID);
        hashMap.put("PostText",PostText);
        hashMap.put("PostImage",PostImage);
        hashMap.put("PostUser",PostUser);
        hashMap.put("PostTitle",PostTitle);
        hashMap.put("PostData",PostData);
        return hashMap;
    }

    public Post(String postID, String postText, String postImage, String postUser, String postTitle, Date postData) {
        PostID = postID;
        PostText = postText;
        PostImage = postImage;
        PostUser = postUser;
        PostTitle = postTitle;
        PostData = postData;
    }

    public Post() {
    }

    public String getPostID() {
        return PostID;
    }

    public void setPostID(String postID) {
        PostID = postID;
    }

    public String getPostText() {
        return PostText;
    }

    public void setPostText(String postText) {
        PostText = postText;
    }

    public String getPostImage() {
        return PostImage;
    }

    public void setPostImage(String postImage) {
        PostImage = postImage;
    }

    public String getPostUser() {
        return PostUser;
    }

    public void setPostUser(String postUser) {
        PostUser = postUser;
    }

    public String getPostTitle() {
        return PostTitle;
    }

    public void setPostTitle(String postTitle) {
        PostTitle = postTitle;
    }

    public Date getPostData() {
        return PostData;
    }

    public void setPostData(Date postData) {
        PostData = postData;
    }
}
