/*
 * Runs the app's main screen, where a bottom navigation swaps one fragment at a time into
 * R.id.container. A lasting database listener keeps the static user current. The static fab is set
 * up here for the Posts and Chats pages and is left to the profile page otherwise. When the
 * listener finds no full profile, it opens ProfileActivity, at most once per screen.
 */
package shady.samir.jesusfamily.MainActivities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import shady.samir.jesusfamily.MainActivities.ui.gallery.GalleryFragment;
import shady.samir.jesusfamily.MainFragment.ChatFragment;
import shady.samir.jesusfamily.MainFragment.PostsFragment;
import shady.samir.jesusfamily.Model.User;
import shady.samir.jesusfamily.PostActivities.AddPostActivity;
import shady.samir.jesusfamily.R;

/**
 * The start: hosts the Posts, Chats and Profile pages behind a bottom navigation, and shares its fab
 * with them.
 */
public class HomeActivity extends AppCompatActivity {
    /**
     * Static so the pages can reach the button; it refers to the view of the most recently created
     * HomeActivity.
     */
    public static FloatingActionButton fab;
    /** The signed-in user's record under User/<phone>, kept current. */
    public static User user;
    /**
     * Guards the redirect, since the listener fires again on every change to the record.
     */
    private boolean profileOpened;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        fab = findViewById(R.id.fab);
        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                showPage(item.getItemId());
                return true;
            }
        });
        // On recreation the fragment manager restores the page already shown, so only a first
        // start picks Posts.
        if (savedInstanceState == null)
            showPage(R.id.nav_posts);
        watchUser();
    }

    private void showPage(int id) {
        Fragment page;
        if (id == R.id.nav_profile) {
            // GalleryFragment takes over the fab itself.
            page = new GalleryFragment();
        } else {
            // Any id other than Chats or Profile falls back to Posts.
            page = id == R.id.nav_chats ? new ChatFragment() : new PostsFragment();
            fab.setImageResource(R.drawable.ic_add);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(HomeActivity.this, AddPostActivity.class));
                }
            });
        }
        // replace drops whichever page was there before, so only one page lives in the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, page).commit();
    }

    private void watchUser() {
        // substring(2) drops the first two characters, so "+2" followed by the key yields the key
        // used under User/.
        String phone = FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber().substring(2);
        // addValueEventListener keeps firing, so user follows every later write to the record,
        // including the one ProfileActivity saves.
        FirebaseDatabase.getInstance().getReference("User").child(phone).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                user = snapshot.getValue(User.class);
                // A user with no full profile yet is sent, once, to create it.
                if ((user == null || !user.isNotNull()) && !profileOpened) {
                    profileOpened = true;
                    startActivity(new Intent(HomeActivity.this, ProfileActivity.class));
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }
}
