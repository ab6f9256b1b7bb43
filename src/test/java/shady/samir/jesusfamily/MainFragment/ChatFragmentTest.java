/*
 * Checks that the Chats page lists just the users who exchanged a message with the signed-in user,
 * and that the list grows when a new message arrives. message writes a record with sender and
 * receiver keys under Message/.
 */
package shady.samir.jesusfamily.MainFragment;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;
import java.util.TreeSet;

import shady.samir.jesusfamily.AppTest;
import shady.samir.jesusfamily.MainActivities.HomeActivity;
import shady.samir.jesusfamily.R;

public class ChatFragmentTest extends AppTest {
    private static void message(String id, String sender, String receiver) {
        write("Message/" + id, Map.of("userSender", sender, "userReceiver", receiver, "message", "Peace"));
    }

    @Test
    public void chatsPageListsOnlyTheUsersTalkedWith() throws Exception {
        profile(PHONE, "Mina");
        profile("01000000001", "Bishoy");
        profile("01000000002", "Carol");
        profile("01000000003", "Demiana");
        // M1 and M3 repeat the same pair, and M4 doesn't involve the signed-in user, so two users
        // are expected, each listed once.
        message("M1", PHONE, "01000000001");
        message("M2", "01000000002", PHONE);
        message("M3", PHONE, "01000000001");
        message("M4", "01000000001", "01000000003");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.nav_chats);
        idle();

        RecyclerView list = home.findViewById(R.id.userslist);
        // Laying out the list creates the view holders that findViewHolderForAdapterPosition looks
        // up.
        list.layout(0, 0, 1000, 3000);
        // A sorted set makes the check independent of row order.
        TreeSet<String> names = new TreeSet<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            names.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.userName)).getText().toString());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("[Bishoy, Carol]", names.toString());

        int listeners = listeners();
        message("M5", "01000000003", PHONE);
        // The list updates through a listener that is already attached, and no new listener is
        // added.
        assertEquals(3, ((RecyclerView) home.findViewById(R.id.userslist)).getAdapter().getItemCount());
        assertEquals(listeners, listeners());
    }
}
