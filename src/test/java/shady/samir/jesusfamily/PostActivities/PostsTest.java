/*
 * Covers the posts list on the home screen and the post editor: listing order and row contents,
 * opening comments or the editor from a row, required fields, optional and replaced pictures, the
 * author recorded at save time, a failed upload, deletion together with comments, and the online
 * flag. The static helpers post, row and OTHER are shared with CommentsTest, and save clicks the
 * editor's save button and returns the latest toast after idling.
 */
package shady.samir.jesusfamily.PostActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.storage.FirebaseStorage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.Map;

import shady.samir.jesusfamily.AppTest;
import shady.samir.jesusfamily.MainActivities.HomeActivity;
import shady.samir.jesusfamily.Model.Post;
import shady.samir.jesusfamily.R;

public class PostsTest extends AppTest {
    /**
     * Phone of a second user who is never signed in by default; the signed-in user is PHONE.
     */
    static final String OTHER = "01005550000";

    /** A post written as AddPostActivity writes it; a picture, when given, is stored at Post/<id>. */
    static void post(String id, String user, String title, boolean picture, long date) {
        // The stub upload runs only when the main looper idles, so the picture exists only after
        // the caller's next idle. Its stored path equals the /Post/<id> string written below.
        if (picture) FirebaseStorage.getInstance().getReference("Post").child(id).putFile(picked().getData());
        // A post without a picture stores the string "null", which the checks below compare
        // against.
        write("Posts/" + id, new Post(id, "Text of " + title, picture ? "/Post/" + id : "null", user, title, new Date(date)).getHashMap());
    }

    static View row(Activity screen, int list, int position) {
        RecyclerView rows = screen.findViewById(list);
        // RecyclerView binds no view holders before a layout pass, so a fixed 1000 by 3000 pass is
        // forced here. A position outside that area or past the adapter gives a null holder and a
        // NullPointerException.
        rows.layout(0, 0, 1000, 3000);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String save(AddPostActivity screen) {
        screen.findViewById(R.id.fabSave).performClick();
        idle();
        // If the click showed no new toast, this is still an earlier toast's text, so callers
        // ignore the value when the save succeeds.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void postsPageListsNewestFirstWithTheirRows() throws Exception {
        profile(PHONE, "Mina");
        profile(OTHER, "Abanoub");
        post("POST_1", OTHER, "Older", true, 1000);
        post("POST_2", PHONE, "Newer", false, 2000);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();

        // POST_2 has the later date (2000 against 1000), so it comes first even though its key
        // sorts after POST_1.
        View mine = row(home, R.id.postsList, 0), others = row(home, R.id.postsList, 1);
        // Bound rows fill some views later, such as names and pictures, so the looper is idled
        // again before they are read.
        idle();
        assertEquals("Newer", text(mine, R.id.title));
        assertEquals("Text of Newer", text(mine, R.id.body));
        assertEquals("Mina", text(mine, R.id.userName));
        // The signed-in user's own post has no picture, so its image is hidden and its edit button
        // shown; the other user's post shows its picture and no edit button.
        assertEquals(View.GONE, mine.findViewById(R.id.image).getVisibility());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.btnEdit).getVisibility());
        assertEquals("Abanoub", text(others, R.id.userName));
        assertNotNull(((ImageView) others.findViewById(R.id.image)).getDrawable());
        assertNotNull(((ImageView) others.findViewById(R.id.userImage)).getDrawable());
        assertFalse(text(others, R.id.date).isEmpty());
        assertEquals(View.GONE, others.findViewById(R.id.btnEdit).getVisibility());

        others.performClick();
        AddCommentActivity comments = follow(home);
        // The comments screen receives the clicked post's key.
        assertEquals("POST_1", comments.postID);
        mine.findViewById(R.id.btnEdit).performClick();
        AddPostActivity edit = follow(home);
        assertEquals("Newer", ((TextView) edit.findViewById(R.id.edt_title)).getText().toString());
    }

    @Test
    public void newPostNeedsTitleAndBodyAndTakesAnOptionalPicture() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        HomeActivity.fab.performClick();
        AddPostActivity screen = follow(home);
        assertEquals("Add Post", ((TextView) screen.findViewById(R.id.titleBar)).getText().toString());
        assertFalse(screen.findViewById(R.id.fabDelete).isShown());
        // The title is checked before the body, so with both empty the title message is the one
        // shown.
        assertEquals("Enter Title of Post", save(screen));
        ((TextView) screen.findViewById(R.id.edt_title)).setText("Feast");
        assertEquals("Enter Body of Post", save(screen));
        ((TextView) screen.findViewById(R.id.edt_body)).setText("Sunday at ten");
        save(screen);
        assertTrue(screen.isFinishing());

        HomeActivity.fab.performClick();
        screen = follow(home);
        ((TextView) screen.findViewById(R.id.edt_title)).setText("Trip");
        ((TextView) screen.findViewById(R.id.edt_body)).setText("Photos");
        // The picker result is delivered directly with request code 0 instead of launching a
        // picker.
        screen.onActivityResult(0, Activity.RESULT_OK, picked());
        save(screen);
        assertTrue(screen.isFinishing());

        // Both posts are credited to PHONE. Only Trip has a stored picture; the other keeps
        // "null".
        Map<?, ?> posts = (Map<?, ?>) read("Posts");
        assertEquals(2, posts.size());
        for (Object value : posts.values()) {
            Map<?, ?> post = (Map<?, ?>) value;
            assertEquals(PHONE, post.get("PostUser"));
            boolean trip = post.get("PostTitle").equals("Trip");
            assertEquals(trip ? "Photos" : "Sunday at ten", post.get("PostText"));
            assertEquals(trip, stored((String) post.get("PostImage")));
            assertEquals(!trip, post.get("PostImage").equals("null"));
        }
    }

    @Test
    public void editedPostKeepsItsIdAndReplacesItsPicture() {
        post("POST_1", PHONE, "Feast", true, 1000);
        // An ID extra opens the editor on that existing post, whose fields are filled on the next
        // idle.
        AddPostActivity screen = Robolectric.buildActivity(AddPostActivity.class, new Intent().putExtra("ID", "POST_1")).setup().get();
        idle();
        assertEquals("Update Post", ((TextView) screen.findViewById(R.id.titleBar)).getText().toString());
        assertEquals("Text of Feast", ((TextView) screen.findViewById(R.id.edt_body)).getText().toString());
        ((TextView) screen.findViewById(R.id.edt_title)).setText("Great Feast");
        screen.onActivityResult(0, Activity.RESULT_OK, picked());
        save(screen);

        Map<?, ?> post = (Map<?, ?>) read("Posts/POST_1");
        assertEquals("Great Feast", post.get("PostTitle"));
        // The new picture is stored under a different path, and the old /Post/POST_1 file is
        // deleted.
        assertNotEquals("/Post/POST_1", post.get("PostImage"));
        assertTrue(stored((String) post.get("PostImage")));
        assertFalse(stored("/Post/POST_1"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void postIsCreditedToTheUserSignedInWhenItIsWritten() {
        // A first editor is set up while PHONE is signed in and then left unused. An author read
        // once and reused would therefore credit the post to PHONE instead of OTHER.
        Robolectric.buildActivity(AddPostActivity.class).setup();
        // The stub FirebaseAuth reads this property on every call; the stored user is the number
        // without its "+2" prefix.
        System.setProperty("auth.phone", "+2" + OTHER);
        try {
            AddPostActivity screen = Robolectric.buildActivity(AddPostActivity.class).setup().get();
            ((TextView) screen.findViewById(R.id.edt_title)).setText("Feast");
            ((TextView) screen.findViewById(R.id.edt_body)).setText("Sunday at ten");
            save(screen);
        } finally {
            // Restored even when the test fails, so later tests run as PHONE again.
            System.setProperty("auth.phone", "+2" + PHONE);
        }
        // Only one post exists because the first editor never saved.
        assertEquals(OTHER, ((Map<?, ?>) ((Map<?, ?>) read("Posts")).values().iterator().next()).get("PostUser"));
    }

    @Test
    public void editAddsAPictureAndAFailedReplacementKeepsIt() {
        // The post starts without a picture, so the first save adds one rather than replacing it.
        post("POST_1", PHONE, "Feast", false, 1000);
        AddPostActivity screen = Robolectric.buildActivity(AddPostActivity.class, new Intent().putExtra("ID", "POST_1")).setup().get();
        idle();
        screen.onActivityResult(0, Activity.RESULT_OK, picked());
        save(screen);
        String image = (String) ((Map<?, ?>) read("Posts/POST_1")).get("PostImage");
        assertTrue(stored(image));

        screen = Robolectric.buildActivity(AddPostActivity.class, new Intent().putExtra("ID", "POST_1")).setup().get();
        idle();
        // With this result the upload fails: save shows "Upload Failed", the post keeps its
        // earlier picture path and file, and the editor stays open.
        screen.onActivityResult(0, Activity.RESULT_OK, lost());
        assertEquals("Upload Failed", save(screen));
        assertEquals(image, ((Map<?, ?>) read("Posts/POST_1")).get("PostImage"));
        assertTrue(stored(image));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void deletedPostTakesItsCommentsWithIt() {
        post("POST_1", PHONE, "Feast", false, 1000);
        post("POST_2", OTHER, "Trip", false, 2000);
        write("Comments/POST_1/COM_1/CommentText", "Amen");
        write("Comments/POST_2/COM_2/CommentText", "Nice");
        AddPostActivity screen = Robolectric.buildActivity(AddPostActivity.class, new Intent().putExtra("ID", "POST_1")).setup().get();
        idle();
        // Deleting POST_1 must remove only its post and comment nodes, leaving POST_2's in place.
        screen.findViewById(R.id.fabDelete).performClick();
        idle();

        assertNull(read("Posts/POST_1"));
        assertNull(read("Comments/POST_1"));
        assertNotNull(read("Posts/POST_2"));
        assertNotNull(read("Comments/POST_2"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void postScreenMarksTheUserOnlineWhileShown() {
        ActivityController<AddPostActivity> screen = Robolectric.buildActivity(AddPostActivity.class).setup();
        idle();
        assertEquals("online", read("User/" + PHONE + "/status"));
        // Pausing the editor is what sets the status back to offline.
        screen.pause();
        idle();
        assertEquals("offline", read("User/" + PHONE + "/status"));
    }
}
