/*
 * Shared base for the app's Robolectric tests. Before each test it resets the database and storage
 * singletons, so every test starts empty. Its helpers read, write and check those singletons, and
 * each one drains the main looper so callbacks have run before it returns. follow moves from one
 * activity to the one it started, and profile seeds a complete user with a stored picture.
 */
package shady.samir.jesusfamily;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;

import shady.samir.jesusfamily.Model.User;

/** Runs the app under Robolectric for the signed-in user +2<PHONE>, on an empty database and storage. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    /** The signed-in user's key under User/: the phone number without its first two characters. */
    protected static final String PHONE = "01001234567";
    /**
     * The file used as every picked picture; stored compares downloads against its length.
     */
    protected static final File PICTURE = new File("src/main/res/drawable/ic_profile.png");

    static {
        // Set in a static initializer so the value is in place before any test of a subclass runs.
        // Dropping the first two characters of "+2" plus PHONE gives PHONE back.
        System.setProperty("auth.phone", "+2" + PHONE);
    }

    @Before
    public void emptyFirebase() throws Exception {
        // The stand-ins live as long as the process does; a test is a new start of the app.
        for (Class<?> type : new Class<?>[]{FirebaseDatabase.class, FirebaseStorage.class}) {
            // Clearing the private static instance field makes the next getInstance build a new,
            // empty object.
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Builds, starts and shows the activity that from started last. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from) throws ClassNotFoundException {
        // getNextStartedActivity also removes the intent, so a later call sees only activities
        // started after this one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume with the started intent, so
        // its extras arrive.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    protected static Object read(String path) {
        // A one-slot array is used because the listener may only capture effectively final locals.
        // It stays null when the path holds nothing.
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The callback runs while the main looper drains, so value[0] is filled before the return.
        idle();
        return value[0];
    }

    protected static void write(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        idle();
    }

    protected static boolean stored(String path) {
        // 1 << 20 = 1,048,576 bytes. A missing object fails the task, and a length equal to
        // PICTURE's marks the uploaded picture.
        Task<byte[]> bytes = FirebaseStorage.getInstance().getReference().child(path).getBytes(1 << 20);
        idle();
        return bytes.isSuccessful() && bytes.getResult().length == PICTURE.length();
    }

    protected static Intent picked() {
        return new Intent().setData(Uri.fromFile(PICTURE));
    }

    /** A picked file that can't be read, so its upload fails. */
    protected static Intent lost() {
        return new Intent().setData(Uri.fromFile(new File("lost.png")));
    }

    /** How many listeners are attached to the database. */
    protected static int listeners() throws Exception {
        Field registrations = FirebaseDatabase.class.getDeclaredField("registrations");
        registrations.setAccessible(true);
        // Counts the private registrations list, so tests can tell whether a screen leaves extra
        // listeners attached.
        return ((List<?>) registrations.get(FirebaseDatabase.getInstance())).size();
    }

    /** A full profile under User/<phone>, its picture in Storage at Profile/<phone>. */
    protected static void profile(String phone, String name) {
        // The record points at "/Profile/" plus the phone, with its leading slash. Its Date(0) is
        // the epoch start, which ProfileTest expects to see shown as 01/01/1970.
        FirebaseStorage.getInstance().getReference("Profile").child(phone).putFile(picked().getData());
        write("User/" + phone, new User(name, name + "@mail.com", phone, "/Profile/" + phone, "About " + name,
                "offline", 30, new Date(0)).getHashMap());
    }
}
