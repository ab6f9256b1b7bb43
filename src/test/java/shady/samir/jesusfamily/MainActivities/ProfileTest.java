/*
 * Drives profile editing both through ProfileActivity and through the profile page inside
 * HomeActivity, then checks what ends up in the database and in storage. type fills a field, save
 * clicks the save button and returns the latest toast, and record reads the signed-in user's map
 * under User/. replacePicture runs the same failed-then-good upload on either screen.
 */
package shady.samir.jesusfamily.MainActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Map;

import shady.samir.jesusfamily.AppTest;
import shady.samir.jesusfamily.MainActivities.ui.gallery.GalleryFragment;
import shady.samir.jesusfamily.R;

public class ProfileTest extends AppTest {
    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private static String save(Activity screen) {
        screen.findViewById(R.id.btn_save).performClick();
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static Map<?, ?> record() {
        return (Map<?, ?>) read("User/" + PHONE);
    }

    @Test
    public void newUserCreatesProfileWithPicture() throws Exception {
        // On an empty database HomeActivity redirects at once, so follow lands on ProfileActivity.
        ProfileActivity screen = follow(Robolectric.buildActivity(HomeActivity.class).setup().get());
        type(screen, R.id.user_nameA, "Mina");
        type(screen, R.id.user_email, "mina@mail.com");
        type(screen, R.id.user_age, "20");
        type(screen, R.id.user_about, "Choir");
        screen.findViewById(R.id.user_dob).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months count from zero, so 4 is May and the record's date formats as 09/05/2004.
        picker.updateDate(2004, 4, 9);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Hands over a picked picture without opening any picker.
        screen.onActivityResult(0, Activity.RESULT_OK, picked());
        save(screen);

        Map<?, ?> user = record();
        assertEquals("Mina", user.get("name"));
        assertEquals(PHONE, user.get("phone"));
        assertEquals(20, user.get("age"));
        assertEquals("09/05/2004", new SimpleDateFormat("dd/MM/yyyy").format(user.get("BOD")));
        // The new picture gets a fresh name under /Profile/ that starts with Profile_, not the
        // phone key.
        assertTrue(((String) user.get("profile")).startsWith("/Profile/Profile_"));
        assertTrue(stored((String) user.get("profile")));
        // HomeActivity's lasting listener has picked up the saved record.
        assertEquals("Mina", HomeActivity.user.getName());
    }

    @Test
    public void profileScreenLoadsEditsAndReplacesPicture() {
        profile(PHONE, "Mina");
        ProfileActivity screen = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        idle();
        assertEquals("Mina", ((TextView) screen.findViewById(R.id.user_name)).getText().toString());
        // profile stored Date(0), the epoch start.
        assertEquals("01/01/1970", ((TextView) screen.findViewById(R.id.user_dob)).getText().toString());
        type(screen, R.id.user_nameA, "Mina Adel");
        screen.onActivityResult(0, Activity.RESULT_OK, picked());
        save(screen);

        assertEquals("Mina Adel", record().get("name"));
        assertEquals("About Mina", record().get("about"));
        // Saving with a new picture points the record at a new path and removes the old file at
        // /Profile/<phone> from storage.
        assertNotEquals("/Profile/" + PHONE, record().get("profile"));
        assertTrue(stored((String) record().get("profile")));
        assertFalse(stored("/Profile/" + PHONE));
    }

    @Test
    public void profilePageOfHomeEditsTheRecord() {
        profile(PHONE, "Mina");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.nav_profile);
        idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof GalleryFragment);
        assertEquals("Mina@mail.com", ((TextView) home.findViewById(R.id.user_email)).getText().toString());
        type(home, R.id.user_about, "Deacon");
        type(home, R.id.user_age, "31");
        save(home);

        assertEquals("Deacon", record().get("about"));
        assertEquals(31, record().get("age"));
        // No picture was picked, so the path that profile stored stays.
        assertEquals("/Profile/" + PHONE, record().get("profile"));
    }

    /**
     * Lets replacePicture call onActivityResult on either a fragment or an activity through a
     * method reference.
     */
    private interface Picker {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    private static void replacePicture(Activity screen, Picker picker) {
        String old = (String) record().get("profile");
        // lost points at a file that can't be read, so the save that follows shows "Upload Failed"
        // and must change nothing.
        picker.onActivityResult(0, Activity.RESULT_OK, lost());
        assertEquals("Upload Failed", save(screen));
        assertEquals(old, record().get("profile"));
        assertTrue(stored(old));
        picker.onActivityResult(0, Activity.RESULT_OK, picked());
        save(screen);
        assertNotEquals(old, record().get("profile"));
        assertTrue(stored((String) record().get("profile")));
        // Only a successful replacement deletes the old picture.
        assertFalse(stored(old));
    }

    @Test
    public void failedUploadKeepsTheOldPictureOnBothProfileScreens() {
        profile(PHONE, "Mina");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.nav_profile);
        idle();
        // The fragment in the container is the profile page, so its onActivityResult receives the
        // pick.
        replacePicture(home, home.getSupportFragmentManager().findFragmentById(R.id.container)::onActivityResult);
        ProfileActivity screen = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        idle();
        replacePicture(screen, screen::onActivityResult);
    }

    @Test
    public void eachMissingFieldIsNamed() {
        ProfileActivity screen = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        idle();
        // The checks run in a fixed order, and each save names only the first field still missing.
        assertEquals("Enter Your Name", save(screen));
        type(screen, R.id.user_nameA, "Mina");
        assertEquals("Enter Your E-Mail", save(screen));
        type(screen, R.id.user_email, "mina@mail.com");
        assertEquals("Enter Text About You", save(screen));
        type(screen, R.id.user_about, "Choir");
        // An age of 5 is expected to be refused, and 6 to pass that check.
        type(screen, R.id.user_age, "5");
        assertEquals("Enter Your Age", save(screen));
        type(screen, R.id.user_age, "6");
        assertEquals("Enter Your Profile Image", save(screen));
        // None of the failed saves wrote anything, so the record is still absent.
        assertEquals(null, record());
    }
}
