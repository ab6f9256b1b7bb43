/*
 * Opens a post that has one comment from the home list and checks the post header and the comment
 * row. It then checks that an empty send is refused. Finally it checks that a typed comment is
 * stored under the signed-in user and sends one push request to a local endpoint, addressed to the
 * post's author.
 */
package shady.samir.jesusfamily.PostActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import fcm.FcmEndpoint;
import shady.samir.jesusfamily.MainActivities.HomeActivity;
import shady.samir.jesusfamily.Model.Comment;
import shady.samir.jesusfamily.R;

public class CommentsTest extends shady.samir.jesusfamily.AppTest {
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void postShowsWithCommentsAndNewCommentNotifiesTheAuthor() throws Exception {
        profile(PHONE, "Mina");
        profile(PostsTest.OTHER, "Abanoub");
        PostsTest.post("POST_1", PostsTest.OTHER, "Feast", true, 1000);
        // The comment is dated after the post (1500 against 1000) and written by the post's
        // author, so the row's name must come from that user's profile.
        write("Comments/POST_1/COM_1", new Comment("COM_1", "POST_1", "Amen", PostsTest.OTHER, new Date(1500)).getHashMap());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        PostsTest.row(home, R.id.postsList, 0).performClick();
        AddCommentActivity screen = follow(home);
        View page = screen.getWindow().getDecorView();
        assertEquals("Feast", text(page, R.id.title));
        assertEquals("Text of Feast", text(page, R.id.body));
        assertEquals("Abanoub", text(page, R.id.userPost));
        // The expected date is formatted with the same pattern in the test JVM's default time zone
        // rather than written as a fixed string, so the check holds wherever it runs.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy hh:mm a").format(new Date(1000)), text(page, R.id.datePost));
        View comment = PostsTest.row(screen, R.id.comment_list, 0);
        // The row stores only a phone number, so the looper is idled to let the queued work that
        // fills in the name run before the name is read.
        idle();
        assertEquals("Amen", text(comment, R.id.commentText));
        assertEquals("Abanoub", text(comment, R.id.userName));
        assertEquals("online", read("User/" + PHONE + "/status"));

        screen.findViewById(R.id.btnSend).performClick();
        assertEquals("Enter Your Comment", ShadowToast.getTextOfLatestToast());
        try (FcmEndpoint fcm = new FcmEndpoint()) {
            screen.URL = fcm.url();
            screen.findViewById(R.id.txtcomm).performClick();
            ((TextView) screen.findViewById(R.id.edt_comment)).setText("Glory be");
            screen.findViewById(R.id.btnSend).performClick();
            // Runs the main looper every 20 ms, for up to 10 seconds of real time, until the
            // success toast shows; if it never shows, the next assert fails.
            for (long end = SystemClock.uptimeMillis() + 10000; !"Succeeded Notification".equals(ShadowToast.getTextOfLatestToast())
                    && SystemClock.uptimeMillis() < end; Thread.sleep(20))
                idle();

            assertEquals("Succeeded Notification", ShadowToast.getTextOfLatestToast());
            assertEquals(1, fcm.bodies.size());
            JSONObject sent = new JSONObject(fcm.bodies.get(0));
            // The topic is built from the post author's phone, not the commenter's.
            assertEquals("/topics/User_" + PostsTest.OTHER, sent.getString("to"));
            assertEquals("Feast", sent.getJSONObject("data").getString("title"));
            assertEquals("You have a comment from : Mina", sent.getJSONObject("data").getString("message"));
        }
        // There are two comments: the seeded one and the new one. The new one's key is generated,
        // so it is found by its text and user rather than by key.
        Map<?, ?> comments = (Map<?, ?>) read("Comments/POST_1");
        assertEquals(2, comments.size());
        boolean found = false;
        for (Object value : comments.values())
            found |= ((Map<?, ?>) value).get("CommentText").equals("Glory be") && ((Map<?, ?>) value).get("CommentUser").equals(PHONE);
        assertTrue(found);

        // The screen must keep the header it filled in even after the post is removed from the
        // database.
        write("Posts/POST_1", null);
        assertEquals("Feast", text(page, R.id.title));
    }
}
