/*
 * Lets the signed-in user view and edit their profile, which is stored at User/<phone> in Firebase
 * Realtime Database. onCreate binds the views, wires the date label to a date picker and the
 * picture to an image chooser, and starts a value listener that fills the header and form from the
 * stored record. The chooser's result is held in mImageUri and the picked date in DOB until Save
 * is pressed. Save checks the fields, then updates the loaded user or builds a new one. A chosen
 * picture is uploaded to Storage under Profile first, and the record is written once the upload
 * succeeds; without a picture an existing record is written at once. onDestroy removes the
 * listener.
 */
package shady.samir.jesusfamily.MainActivities;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import shady.samir.jesusfamily.Image.Image;
import shady.samir.jesusfamily.Model.User;
import shady.samir.jesusfamily.R;

public class ProfileActivity extends AppCompatActivity {
    /**
     * Picked picture, null until the chooser returns one; saveUpdate uploads it when set.
     */
    private Uri mImageUri;
    ImageView user_profile, img_user;
    TextInputEditText user_nameA, user_email, user_age, user_about;
    Button btn_save;
    /**
     * Record last delivered by the listener, or a new one built by saveUpdate; null while no
     * record has arrived.
     */
    User user;
    /**
     * Birth date sent on save, taken from the stored record or from the date picker.
     */
    Date DOB;
    TextView user_name, user_dob;
    /**
     * Evaluated when the activity object is built, so a signed-in user with a phone number must
     * already exist; the first two characters are dropped and the rest keys this user's record
     * under User.
     */
    private String phone = FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber().substring(2);
    /**
     * Calendar the open picker's callback writes into; replaced each time selectDate runs.
     */
    Calendar cDate;
    /**
     * Kept so onDestroy can remove exactly this listener.
     */
    ValueEventListener userListener;

    /**
     * Request code matched in onActivityResult to recognise the chooser's answer.
     */
    private final static int PICK_IMAGE_REQUEST = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        user_profile = findViewById(R.id.user_profile);
        img_user = findViewById(R.id.img_user);
        user_name = findViewById(R.id.user_name);
        user_nameA = findViewById(R.id.user_nameA);
        user_email = findViewById(R.id.user_email);
        user_age = findViewById(R.id.user_age);
        user_about = findViewById(R.id.user_about);
        btn_save = findViewById(R.id.btn_save);
        user_dob = findViewById(R.id.user_dob);

        user_dob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A full loaded record with a stored date opens the picker at that date; every
                // other case opens it at today.
                if (user != null && user.isNotNull()) {
                    if (user.getBOD() != null)
                        selectDate(user_dob, user.getBOD());
                    else
                        selectDate(user_dob, null);
                } else {
                    selectDate(user_dob, null);
                }
            }
        });

        user_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageSelect();
            }
        });
        /////////////////////get user data
        getUserInfo();
        //////////////////////// save changes
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveUpdate();

            }
        });


    }

    /**
     * Reads the form, then checks name, e-mail, about text and age in that order and shows a toast
     * for the first that fails; nothing is written in that case.
     */
    private void saveUpdate() {
        String name, email, about;
        int age;
        ///////////////////////////////////////////////////////////get data from TextInputEditText
        name = user_nameA.getText().toString().trim();
        email = user_email.getText().toString().trim();
        about = user_about.getText().toString().trim();
        try {
            // Text that is not a whole number gives age 0, which fails the age check below: "abc"
            // gives 0 and the "Enter Your Age" toast.
            age = Integer.parseInt(user_age.getText().toString().trim());
        } catch (NumberFormatException e) {
            age = 0;
        }

        ////////////////////////////////////////check data
        if (!name.equals("")) {
            if (!email.equals("")) {
                if (!about.equals("")) {
                    // Ages up to 5 are refused: 5 fails, 6 passes.
                    if (age > 5) {
                        if (user != null && user.isNotNull()) {
                            user.setName(name);
                            user.setAge(age);
                            user.setAbout(about);
                            user.setEmail(email);
                            user.setBOD(DOB);
                            // The old picture is deleted only once the new one is stored.
                            if (mImageUri != null) {
                                // uploadImage returns the new path before the upload ends, so the
                                // profile field already holds it when save() runs in the success
                                // callback; the failure callback puts the old path back.
                                user.setProfile(uploadImage());
                            } else
                                save();
                        } else if (mImageUri != null) {
                            // No full record yet, so a new one is built with status "online" and
                            // the upload path. Upload callbacks run on the main thread after this
                            // method returns, so user is assigned before save() reads it.
                            user = new User(name, email, phone, uploadImage(), about, "online", age, DOB);
                        } else {
                            // With no full record and no chosen picture, nothing is created.
                            Toast.makeText(ProfileActivity.this, "Enter Your Profile Image", Toast.LENGTH_SHORT).show();

                        }
                    } else {
                        Toast.makeText(ProfileActivity.this, "Enter Your Age", Toast.LENGTH_SHORT).show();

                    }
                } else {
                    Toast.makeText(ProfileActivity.this, "Enter Text About You", Toast.LENGTH_SHORT).show();

                }
            } else {
                Toast.makeText(ProfileActivity.this, "Enter Your E-Mail", Toast.LENGTH_SHORT).show();

            }
        } else {
            Toast.makeText(ProfileActivity.this, "Enter Your Name", Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Starts an asynchronous upload and returns its storage path immediately, before any bytes are
     * sent. The progress dialog is closed by the success or failure callback; a failure is shown.
     */
    private String uploadImage() {
        // Cancelling only closes the dialog; no cancel listener is attached, so the upload
        // continues.
        final ProgressDialog progressDialog = new ProgressDialog(ProfileActivity.this);
        progressDialog.setTitle("Uploading...");
        progressDialog.setCancelable(true);
        progressDialog.show();

        // The object name is "Profile_" plus the device's current milliseconds, so two uploads
        // from this device in different milliseconds get different names.
        final StorageReference ref = FirebaseStorage.getInstance().getReference("Profile").child("Profile_" + System.currentTimeMillis());
        // The picture a full profile points at now, kept until the new one is stored.
        final String oldProfile = user != null && user.isNotNull() ? user.getProfile() : null;

        if (mImageUri == null) return user.getProfile();
        ref.putFile(mImageUri)
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        progressDialog.dismiss();
                        // The record is written only after the bytes are stored, with its profile
                        // field already set to the new path.
                        save();
                        // A new profile has no old path, so nothing is deleted then.
                        if (oldProfile != null)
                            //////////////////////////////////DELete old Profile image
                            FirebaseStorage.getInstance().getReference().child(oldProfile)
                                    .delete()
                                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                                        // The delete result is not used.
                                        @Override
                                        public void onSuccess(Void unused) {

                                        }
                                    });

                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        progressDialog.dismiss();
                        // Nothing was saved: the record still points at the old picture.
                        user.setProfile(oldProfile);
                        Toast.makeText(ProfileActivity.this, "Upload Failed", Toast.LENGTH_SHORT).show();
                    }
                })
                .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                        // Percentage of bytes sent, truncated for display: 512 of 2048 bytes gives
                        // 25.0 and "Done 25%".
                        double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                        progressDialog.setMessage("Done " + (int) progress + "%");
                    }
                });


        // Path of the object being uploaded, returned at once; the caller stores it as the
        // profile.
        return ref.getPath();

    }

    /**
     * updateChildren writes only the keys in the user's map under User/<phone>; no completion
     * listener is attached, so a failed write is not reported here.
     */
    private void save() {
        FirebaseDatabase.getInstance().getReference("User").child(phone).updateChildren(user.getHashMap());

    }


    private void getUserInfo() {

        // This listener fires on every change, including the one caused by this screen's own
        // save(). Each time it replaces user and refills the fields. onDestroy removes it.
        userListener = FirebaseDatabase.getInstance().getReference("User").child(phone).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // A missing record gives null, and one failing isNotNull leaves the form as it
                // was; both still replace user, so saveUpdate then takes the new-profile branch.
                user = snapshot.getValue(User.class);
                if (user != null && user.isNotNull()) {
                    Image image = new Image(ProfileActivity.this);
                    // Both the editable picture and the header picture load the same stored path.
                    image.getimage(user_profile, user.getProfile());
                    image.getimage(img_user, user.getProfile());
                    user_nameA.setText(user.getName());
                    user_email.setText(user.getEmail());
                    user_name.setText(user.getName());
                    user_age.setText("" + user.getAge());
                    user_about.setText(user.getAbout());
                    // With a stored date, DOB and the label are reset to it, replacing any date
                    // picked but not yet saved; without one, DOB keeps its value.
                    if (user.getBOD() != null) {
                        DOB = user.getBOD();
                        // dd/MM/yyyy: 5 March 1990 shows as 05/03/1990.
                        Format formatter = new SimpleDateFormat("dd/MM/yyyy");
                        user_dob.setText(formatter.format(user.getBOD()));

                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the same User/<phone> path the listener was added on in onCreate.
        FirebaseDatabase.getInstance().getReference("User").child(phone).removeEventListener(userListener);
    }

    private void imageSelect() {
        Intent intent;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
        } else {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
        }
        intent.setType("image/*");
        // setAction replaces the action chosen above, so the intent always uses
        // ACTION_GET_CONTENT; only the openable category depends on the version.
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick with data for this request is taken; a cancelled chooser leaves
        // mImageUri as it was.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null) {
            mImageUri = data.getData();
            // The URI is also stored as text under "image" in the default preferences; commit
            // writes synchronously.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
            editor.putString("image", String.valueOf(mImageUri));
            editor.commit();

            // Shows the picture locally only; nothing is uploaded until Save.
            user_profile.setImageURI(mImageUri);
            user_profile.invalidate();

        }
    }

    private void selectDate(TextView dateView, Date openDate) {



        Calendar cal = Calendar.getInstance();
        // The picker opens at openDate, or at today when it is null.
        if (openDate != null)
            cal.setTime(openDate);
        // A fresh calendar for each dialog; only year, month and day are replaced later, so the
        // time of day stays that of when the dialog opened.
        cDate = Calendar.getInstance();

        DatePickerDialog datePickerDialog = new DatePickerDialog(ProfileActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                // The picker's month is zero-based, as Calendar expects: March arrives as 2.
                cDate.set(year, month, dayOfMonth);
                Format formatter = new SimpleDateFormat("dd/MM/yyyy");
                dateView.setText(formatter.format(cDate.getTime()));
                // DOB is only held here; saveUpdate writes it with the record.
                DOB = cDate.getTime();

            }

        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.show();
    }
}
