/*
 * Checks HomeActivity's page switching, its shared fab and its redirect to ProfileActivity. page
 * selects a navigation item and returns the fragment now in the container. fabOpens clicks the fab
 * and returns the class of the activity it started, or null when it started none.
 */
package shady.samir.jesusfamily.MainActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;

import shady.samir.jesusfamily.AppTest;
import shady.samir.jesusfamily.MainActivities.ui.gallery.GalleryFragment;
import shady.samir.jesusfamily.MainFragment.ChatFragment;
import shady.samir.jesusfamily.MainFragment.PostsFragment;
import shady.samir.jesusfamily.PostActivities.AddPostActivity;
import shady.samir.jesusfamily.R;

public class HomeActivityTest extends AppTest {
    private static Fragment page(HomeActivity home, int item) {
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(item);
        idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static String fabOpens(HomeActivity home) {
        HomeActivity.fab.performClick();
        android.content.Intent next = shadowOf(home).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void startShowsPostsFirstAndSwitchesPages() throws Exception {
        profile(PHONE, "Mina");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PostsFragment);
        assertEquals("Mina", HomeActivity.user.getName());
        assertEquals(AddPostActivity.class.getName(), fabOpens(home));
        // Counted once the first page is up. Getting the same count after a full round of pages
        // shows that switching pages adds no database listeners.
        int listeners = listeners();

        assertTrue(page(home, R.id.nav_chats) instanceof ChatFragment);
        assertEquals(AddPostActivity.class.getName(), fabOpens(home));
        assertTrue(page(home, R.id.nav_profile) instanceof GalleryFragment);
        // On the profile page the fab no longer opens AddPostActivity, and no activity is expected
        // to start at all.
        assertNull(fabOpens(home));
        assertTrue(page(home, R.id.nav_posts) instanceof PostsFragment);
        assertEquals(AddPostActivity.class.getName(), fabOpens(home));
        assertEquals(listeners, listeners());
    }

    @Test
    public void userWithoutFullProfileIsSentOnceToProfile() {
        // A record holding only a status is not a full profile, so HomeActivity must redirect.
        write("User/" + PHONE + "/status", "online");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        assertEquals(ProfileActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // This write fires the lasting listener again, and profileOpened stops a second
        // ProfileActivity from starting.
        write("User/" + PHONE + "/status", "offline");
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
