/*
 * Seeds the optional profile in the stub storage and database, then sets up each activity named by
 * the intent the previous one started. It idles the main looper after each one so queued callbacks
 * can start the next screen, stopping when a screen starts none. The last screen's decor view is
 * then drawn into a bitmap and written as a PNG.
 */
package shady.samir.jesusfamily;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import shady.samir.jesusfamily.Model.User;

/**
 * The README's start command, not a test: starts the manifest's launcher activity for the user that
 * -Dauth.phone signs in, follows the activity it opens, prints the one showing and writes a
 * screenshot of it to target/start.png. With -Dstart.profile=NAME that user already has a profile.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        String name = System.getProperty("start.profile");
        if (name != null) {
            // auth.phone must be set whenever start.profile is; its first two characters, the "+2"
            // prefix, are dropped to get the stored phone.
            String phone = System.getProperty("auth.phone").substring(2);
            FirebaseStorage.getInstance().getReference("Profile").child(phone)
                    .putFile(Uri.fromFile(new File("src/main/res/drawable/ic_profile.png")));
            FirebaseDatabase.getInstance().getReference("User").child(phone).setValue(
                    new User(name, name + "@mail.com", phone, "/Profile/" + phone, "", "offline", 30, new Date()).getHashMap());
        }
        Context app = RuntimeEnvironment.getApplication();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity showing = null;
        while (next != null) {
            // setup() runs the activity through create, start and resume, with the intent that
            // started it.
            showing = Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity consumes the intent it returns, so each started activity is
            // followed only once.
            next = shadowOf(showing).getNextStartedActivity();
        }
        System.out.println("Showing: " + showing.getClass().getName());
        View root = showing.getWindow().getDecorView();
        // createBitmap throws for a zero width or height, so the decor view must have been laid
        // out by the setup above.
        Bitmap screenshot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screenshot));
        // The target folder must already exist, or opening the stream throws.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }
}
