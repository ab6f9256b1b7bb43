/*
 * Data record for one comment, with its own ID, the ID of its post, the text, the author's
 * identifier and the time it was written. getHashMap turns it into the map written to the
 * database, and the empty constructor with the setters lets Firebase build it back from a
 * snapshot.
 */
package shady.samir.jesusfamily.Model;

import java.util.Date;
import java.util.HashMap;

public class Comment {
    private  String CommentID;
    private  String PostID;
    private  String CommentText;
    private  String  CommentUser;
    private  Date CommentDate;
    /**
     * Keys are the field names exactly, capital first letter included; the Date object is put in
     * as is, not converted to text.
     */
    public HashMap<String,Object> getHashMap(){
        HashMap<String,Object> hashMap=new HashMap<>();
        hashMap.put("CommentID",CommentID);
        hashMap.put("PostID",PostID);
        hashMap.put("CommentText",CommentText);
        hashMap.put("CommentUser",CommentUser);
        hashMap.put("CommentDate",CommentDate);
        return hashMap;
    }

    public Comment(String commentID, String postID, String commentText, String commentUser, Date commentDate) {
        CommentID = commentID;
        PostID = postID;
        CommentText = commentText;
        CommentUser = commentUser;
        CommentDate = commentDate;
    }

    public Comment() {
    }

    public String getCommentID() {
        return CommentID;
    }

    public void setCommentID(String commentID) {
        CommentID = commentID;
    }

    public String getPostID() {
        return PostID;
    }

    public void setPostID(String postID) {
        PostID = postID;
    }

    public String getCommentText() {
        return CommentText;
    }

    public void setCommentText(String commentText) {
        CommentText = commentText;
    }

    public String getCommentUser() {
        return CommentUser;
    }

    public void setCommentUser(String commentUser) {
        CommentUser = commentUser;
    }

    public Date getCommentDate() {
        return CommentDate;
    }

    public void setCommentDate(Date commentDate) {
        CommentDate = commentDate;
    }
}
