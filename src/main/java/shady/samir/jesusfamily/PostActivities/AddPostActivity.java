/*
 * Lets the signed-in user write a new post or edit or delete an existing one, keeping the text
 * under "Posts" in Realtime Database and an optional picture in Firebase Storage. onCreate picks
 * the mode from the "ID" extra. With it, the post is read once and Save runs saveUpdate while
 * Delete removes the post and its comments; without it, Save runs saveData. When an image was
 * picked, uploadImage returns the storage path at once, and its success callback later calls
 * update or save depending on isEdit; both close the activity once the write succeeds. The post
 * field and mImageUri carry state between the picker result, the save handlers and the upload
 * callbacks, while the lifecycle hooks write the user's online or offline status and start or stop
 * the ads.
 */
package shady.samir.jesusfamily.PostActivities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.util.Date;
import java.util.HashMap;

import shady.samir.jesusfamily.Admob.AdManage;
import shady.samir.jesusfamily.Image.Image;
import shady.samir.jesusfamily.Model.Post;
import shady.samir.jesusfamily.Model.User;
import shady.samir.jesusfamily.R;

/**
 * The post field is null until loadPost's read answers in edit mode or saveData builds a new Post
 * in create mode.
 */
public class AddPostActivity extends AppCompatActivity {
    FloatingActionButton fabAddImage, fabSave, fabDelete;
    ImageView imageView, imageuser;
    TextView titleBar;
    Post post;
    /**
     * Set in onCreate when an "ID" extra is present; the upload callback reads it to choose
     * between update() and save() and to decide whether the previously stored image is deleted.
     */
    boolean isEdit = false;
    TextInputEditText edt_title, edt_body;
    AdView adView;
    AdManage adManage;
    /**
     * Request code passed to startActivityForResult in imageSelect and matched in
     * onActivityResult.
     */
    private static final int PICK_IMAGE_REQUEST = 0;
    /**
     * Content URI of the picked image; it stays null until the picker returns a result, and a
     * non-null value makes the next save upload it first.
     */
    private Uri mImageUri;
    /**
     * Computed when the activity is constructed, so a user must already be signed in by then.
     * The first two characters of the phone number are dropped, so "+15550001111" becomes
     * "5550001111". That string is the key under "User" and is stored as the post's author.
     */
    private final String userPhone = FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber().substring(2);
    /**
     * Kept so onDestroy can detach exactly the listener that loadUser attached.
     */
    ValueEventListener userListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_post);
        fabAddImage = findViewById(R.id.fabAddImage);
        fabSave = findViewById(R.id.fabSave);
        fabDelete = findViewById(R.id.fabDelete);

        imageView = findViewById(R.id.imageView);
        imageuser = findViewById(R.id.imageuser);

        // The preview stays hidden until a loaded post has an image or the user picks one.
        imageView.setVisibility(View.GONE);

        edt_title = findViewById(R.id.edt_title);
        edt_body = findViewById(R.id.edt_body);
        titleBar = findViewById(R.id.titleBar);
        // loadUser needs userPhone, which was already computed when the activity was constructed.
        loadUser();

        fabAddImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageSelect();
            }
        });

        // The "ID" extra decides the mode: present means editing that post, absent means creating
        // a new one.
        if (getIntent().getStringExtra("ID") != null) {
            // The read is asynchronous, so post stays null until it answers; until then saveUpdate
            // validates the text but writes nothing, because of its post != null check.
            loadPost(getIntent().getStringExtra("ID"));
            isEdit = true;
            fabSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveUpdate();
                }
            });
            fabDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteFun(getIntent().getStringExtra("ID"));
                }
            });
            titleBar.setText(getString(R.string.up_post));
        } else {
            fabSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveData();
                }
            });
            titleBar.setText(getString(R.string.add_post));
            // Create mode has no stored post to delete, so the delete button is hidden.
            fabDelete.hide();
        }
        // onResume and onPause call methods on adManage, so it has to be created here in onCreate,
        // which runs before them.
        intiADS();
    }

    /**
     * Removes the post, then the "Comments" branch under the same ID, then closes the screen;
     * neither callback checks task.isSuccessful(), so the second removal and finish() run whatever
     * the first result was.
     */
    private void deleteFun(String id) {
        FirebaseDatabase.getInstance().getReference("Posts").child(id).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                FirebaseDatabase.getInstance().getReference("Comments").child(id).removeValue()
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                finish();
                            }
                        });
            }
        });
    }

    private void loadUser() {
        // The listener stays attached until onDestroy, so the avatar reloads on every change to the
        // user's record.
        userListener = FirebaseDatabase.getInstance().getReference("User").child(userPhone).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                User user = dataSnapshot.getValue(User.class);
                if (user != null) {
                    Image image = new Image(AddPostActivity.this);
                    image.getimage(imageuser, user.getProfile());
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Binds the banner view to AdManage and starts it; onResume and onPause start and stop it
     * again as the screen comes and goes.
     */
    private void intiADS() {
        adView = findViewById(R.id.adView);
        adManage = new AdManage(adView, this);
        adManage.startAll();
    }

    /**
     * Edit-mode save: the trimmed title and body are checked in that order, so a title of "   "
     * trims to "" and only the title toast is shown, with nothing written.
     */
    private void saveUpdate() {
        String title;
        String body;
        title = edt_title.getText().toString().trim();
        body = edt_body.getText().toString().trim();
        if (title.equals(""))
            Toast.makeText(this, "Enter Title of Post", Toast.LENGTH_SHORT).show();
        else if (body.equals(""))
            Toast.makeText(this, "Enter Body of Post", Toast.LENGTH_SHORT).show();
        else if (post != null) {
            post.setPostText(body);
            post.setPostTitle(title);
            // The literal string "null" marks a post without an image. Such a post is updated with
            // text only unless a new image was picked.
            if (post.getPostImage().equals("null") && mImageUri == null) {
                update();
            } else {
                if (mImageUri != null) {
                    // uploadImage returns the new storage path at once, while the upload keeps
                    // running. The path is set on the post here so the update call from the
                    // upload's success callback writes it.
                    post.setPostImage(uploadImage());
                } else {
                    // The post already has an image and none was picked, so only the text changes
                    // and the stored image path is written back unchanged.
                    update();
                }
            }
        }

    }

    private void loadPost(String postID) {
        // Read once, so later changes don't overwrite the user's edits.
        FirebaseDatabase.getInstance().getReference("Posts").child(postID)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        Post loaded = dataSnapshot.getValue(Post.class);
                        // the post may have been removed (e.g. on another device)
                        if (loaded == null)
                            return;
                        post = loaded;
                        // A post stored without an image key is given the "null" marker, so the
                        // equals calls here and in saveUpdate never run on a null string.
                        if (post.getPostImage() == null)
                            post.setPostImage("null");
                        edt_body.setText(post.getPostText());
                        edt_title.setText(post.getPostTitle());
                        if (!post.getPostImage().equals("null")) {
                            imageView.setVisibility(View.VISIBLE);
                            Image image = new Image(AddPostActivity.this);
                            image.getimage(imageView, post.getPostImage());
                        } else
                            imageView.setVisibility(View.GONE);

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
    }

    /**
     * New-post save: the ID is "POST_" followed by the millisecond clock, such as "POST_123456",
     * and the author is userPhone.
     */
    private void saveData() {
        String title, body;
        title = edt_title.getText().toString().trim();
        body = edt_body.getText().toString().trim();
        if (title.equals(""))
            Toast.makeText(this, "Enter Title of Post", Toast.LENGTH_SHORT).show();
        else if (body.equals(""))
            Toast.makeText(this, "Enter Body of Post", Toast.LENGTH_SHORT).show();
        else {
            // With an image, the Post is built with the path uploadImage returns and saving is
            // left to the upload's success callback, which reads the post field assigned on this
            // line before it can run.
            if (mImageUri != null) {
                post = new Post("POST_" + System.currentTimeMillis(),
                        body,
                        uploadImage(), userPhone, title, new Date());
            } else {
                post = new Post("POST_" + System.currentTimeMillis(), body,
                        "null",
                        userPhone, title, new Date());
                save();
            }
        }
    }

    // Starts the upload and returns the storage path; the post is saved once the upload succeeds.
    private String uploadImage() {
        // The dialog shows the percentage from the progress listener and is dismissed on both
        // success and failure.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Uploading...");
        progressDialog.setCancelable(true);
        progressDialog.show();
        // The storage object is named "POST_" plus the clock at upload time under "Post"; this
        // name is taken separately from the database post ID, so the two can differ.
        StorageReference imageStorage = FirebaseStorage.getInstance().getReference("Post")
                .child("POST_" + System.currentTimeMillis());
        // The image an edited post points at now, kept until the new one is stored.
        final String oldImage = post != null ? post.getPostImage() : null;
        if (mImageUri == null)
            return post.getPostImage();
        // putFile runs in the background; the listeners below fire later, after this method has
        // already returned the path.
        imageStorage.putFile(mImageUri)
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {

                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        // Dismissed first so the dialog is gone before the screen may close in
                        // save() or update().
                        progressDialog.dismiss();
                        // replace the old stored image with the newly picked one
                        if (isEdit && !oldImage.equals("null"))
                            FirebaseStorage.getInstance().getReference().child(oldImage).delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {

                                }
                            });
                        // update() merges into the existing post and save() writes a new one; each
                        // closes the activity only if the database write succeeds.
                        if (isEdit)
                            update();
                        else
                            save();
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                progressDialog.dismiss();
                // Nothing was saved: the stored post keeps its image.
                post.setPostImage(oldImage);
                Toast.makeText(AddPostActivity.this, "Upload Failed", Toast.LENGTH_SHORT).show();
            }
        }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(@NonNull UploadTask.TaskSnapshot taskSnapshot) {
                // Share of bytes sent: 512 of 2048 bytes gives 25.0, and the int cast shows it as
                // "Done 25%".
                double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                progressDialog.setMessage("Done " + (int) progress + "%");
            }
        });

        // The object's storage path, not a download URL, is what the post stores; it is also the
        // value later passed to getReference().child(oldImage) when that image is replaced.
        return imageStorage.getPath();
    }

    private void save() {
        // setValue replaces everything stored under this post ID. The activity closes once the
        // write succeeded; a failed write is shown and the screen stays open.
        FirebaseDatabase.getInstance().getReference("Posts").child(post.getPostID()).setValue(post.getHashMap())
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful())
                            finish();
                        else
                            Toast.makeText(AddPostActivity.this, "Post Not Saved", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void update() {
        // updateChildren changes only the keys in the map and leaves other children of the post as
        // they are. The activity closes once the update succeeded; a failure is shown.
        FirebaseDatabase.getInstance().getReference("Posts").child(post.getPostID()).updateChildren(post.getHashMap())
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful())
                            finish();
                        else
                            Toast.makeText(AddPostActivity.this, "Post Not Saved", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void imageSelect() {
        Intent intent;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
        } else {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
        }
        // Limits the picker to image MIME types.
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);
    }

    private void imageSelectWithCrop() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick or another request code leaves mImageUri as it was, so an image picked
        // earlier stays selected.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK) {
            if (data == null) {
                return;
            }
            // The image is only remembered here; nothing is uploaded until Save is pressed.
            mImageUri = data.getData();
            // The URI string is also written under "image" in the default shared preferences;
            // commit() writes it synchronously.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
            editor.putString("image", String.valueOf(mImageUri));
            editor.commit();
            imageView.setVisibility(View.VISIBLE);
            // Shows the picked file directly from its URI, replacing any image loaded by loadPost.
            imageView.setImageURI(mImageUri);
            imageView.invalidate();
        }
    }

    /**
     * Merges a single "status" child into the current user's record under "User", keyed the same
     * way as userPhone (the phone number without its first two characters); nothing is written
     * when no user is signed in.
     */
    private void status(String status) {
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();

        DatabaseReference reference = FirebaseDatabase.getInstance().getReference("User");

        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("status", status);

        final FirebaseUser user = firebaseAuth.getCurrentUser();
        if (user != null) {
            reference.child(user.getPhoneNumber().substring(2)).updateChildren(hashMap);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause, so the stored status is "online" exactly while this screen is in
        // the foreground.
        status("online");
        adManage.startAll();
    }

    @Override
    protected void onPause() {
        super.onPause();
        status("offline");
        adManage.stopAll(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the loadUser listener through the same reference path; without it, changes to
        // the user's record would keep arriving after the activity is gone.
        FirebaseDatabase.getInstance().getReference("User").child(userPhone).removeEventListener(userListener);
    }
}
