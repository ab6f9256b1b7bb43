/*
 * Shows one post with its comments and lets the signed-in user add a comment. The post ID arrives
 * as the ID intent extra; loadPost and loadComment then keep live listeners on that post and on
 * its comments, redrawing the header and the list on each change. saveComment writes the new
 * comment under Comments, keyed by post and comment ID, and only after the write succeeds does
 * sendNotify post a push message to the post author's topic through Volley. The user's status
 * field is set online on resume and offline on pause, and ads are started and stopped alongside.
 */
package shady.samir.jesusfamily.PostActivities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import shady.samir.jesusfamily.Adapters.Adapters.CommentAdapter;
import shady.samir.jesusfamily.Admob.AdManage;
import shady.samir.jesusfamily.ChatActivities.Notify.MySingleton;
import shady.samir.jesusfamily.Image.Image;
import shady.samir.jesusfamily.MainActivities.HomeActivity;
import shady.samir.jesusfamily.MainActivities.MainActivity;
import shady.samir.jesusfamily.Model.Comment;
import shady.samir.jesusfamily.Model.Post;
import shady.samir.jesusfamily.Model.User;
import shady.samir.jesusfamily.R;

public class AddCommentActivity extends AppCompatActivity {
 RecyclerView comment_list;
TextView body,title,userPost,datePost,txtcomm;
    FloatingActionButton btnSend;
    TextInputEditText edt_comment;
    ImageView imageuser,image;
    Post post;
    /**
     * Both are set only when the intent carries an ID; user is the signed-in phone number without
     * its first two characters, the same key User records use.
     */
    String postID,user;
List<Comment> list;
CommentAdapter adapter;
    /**
     * Firebase Cloud Messaging send endpoint used by sendNotify.
     */
    String URL = "https://fcm.googleapis.com/fcm/send";
    RequestQueue requestQueue;
    AdManage adManage;
    AdView adView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_comment);
        requestQueue = Volley.newRequestQueue(AddCommentActivity.this);
        title=findViewById(R.id.title);
        body=findViewById(R.id.body);
        image=findViewById(R.id.image);
        userPost=findViewById(R.id.userPost);
        datePost=findViewById(R.id.datePost);
        imageuser=findViewById(R.id.imageuser);

        btnSend=findViewById(R.id.btnSend);
        comment_list=findViewById(R.id.comment_list);
        edt_comment=findViewById(R.id.edt_comment);
        txtcomm=findViewById(R.id.txtcomm);
        // The input field stays hidden until the prompt text is tapped, which swaps one for the
        // other.
        txtcomm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtcomm.setVisibility(View.GONE);
                edt_comment.setVisibility(View.VISIBLE);
            }
        });


        if (getIntent().getStringExtra("ID") !=null){
            //load the post and its comments
            loadPost(getIntent().getStringExtra("ID"));
            loadComment(getIntent().getStringExtra("ID"));

            postID=getIntent().getStringExtra("ID");
            user= FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber().substring(2);

        }
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveComment();
            }
        });
        // Ads start here and again in onResume, and stop in onPause.
        intiADS();
    }

    private void intiADS() {

        adView = findViewById(R.id.adView);
        adManage = new AdManage(adView,this);
        adManage.startAll();

    }

    /**
     * An empty or whitespace-only entry only shows a hint. The comment ID is the prefix plus the
     * clock in milliseconds, so two comments written on one post in the same millisecond share a
     * key and the second replaces the first.
     */
    private void saveComment() {

        String commentText=edt_comment.getText().toString().trim();
        if (!commentText.equals("")){
            Comment comment=new Comment(
                    "COM_"+System.currentTimeMillis(),
                    postID,
                    commentText,
                    user,
                    new Date()
            );
            // Stored at Comments/postID/commentID, so all comments of a post sit under the one
            // node that loadComment listens to.
            FirebaseDatabase.getInstance().getReference("Comments")
                    .child(comment.getPostID())
                    .child(comment.getCommentID())
                    .setValue(comment.getHashMap()).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful())
                        sendNotify();
                    else
                        Toast.makeText(AddCommentActivity.this, "Comment Not Saved", Toast.LENGTH_SHORT).show();
                }
            });
            // Cleared at once, before the write finishes, so after a failed save the typed text is
            // gone and only the toast reports it.
            edt_comment.setText("");
        }else {
            Toast.makeText(this, "Enter Your Comment", Toast.LENGTH_LONG).show();
        }


    }
    /**
     * Also sets up the list's layout, so it runs once per activity; every later change to the
     * post's comments rebuilds list and adapter from scratch, in key order, which for these
     * time-based IDs is creation order.
     */
    private void loadComment(String postid){

        comment_list.setHasFixedSize(true);
        LinearLayoutManager layoutManager=new LinearLayoutManager(AddCommentActivity.this);
        comment_list.setLayoutManager(layoutManager);

        list=new ArrayList<>();

   FirebaseDatabase.getInstance().getReference("Comments")
           .child(postid).addValueEventListener(new ValueEventListener() {
       @Override
       public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
           list.clear();
           for (DataSnapshot dr:dataSnapshot.getChildren()){
               Comment comment=dr.getValue(Comment.class);

            list.add(comment);

           }
           adapter=new CommentAdapter(list,AddCommentActivity.this);
           comment_list.setAdapter(adapter);
       }

       @Override
       public void onCancelled(@NonNull DatabaseError databaseError) {

       }
   });
    }
    /**
     * The user parameter hides the field of the same name here. The image is set whenever the
     * record exists; the name only when a TextView is passed.
     */
    private void findUser(ImageView imageView, TextView user,String userID) {

     // Read once: loadPost calls this again on each change of the post.
     FirebaseDatabase.getInstance().getReference("User").child(userID).addListenerForSingleValueEvent(new ValueEventListener() {
         @Override
         public void onDataChange(@NonNull DataSnapshot snapshot) {
             User u=snapshot.getValue(User.class);
             if (u !=null){
                 new Image(AddCommentActivity.this).getimage(imageView,u.getProfile());
                 if (user !=null){
                     user.setText(u.getName());
                 }
             }
         }

         @Override
         public void onCancelled(@NonNull DatabaseError error) {

         }
     });
    }
    private void loadPost(String postID) {
        FirebaseDatabase.getInstance().getReference("Posts").child(postID).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // Replaces post on every change, so sendNotify uses the latest title and author.
                Post loaded=dataSnapshot.getValue(Post.class);
                // the post may have been removed while it is open
                if (loaded == null)
                    return;
                post=loaded;
                body.setText(post.getPostText());
                title.setText(post.getPostTitle());
                findUser(imageuser,userPost,post.getPostUser());
                setDateView(datePost,post.getPostData());
                // A missing picture may be stored as null or as the text null; both hide the image
                // view.
                if (post.getPostImage() != null && !post.getPostImage().equals("null")){
                    image.setVisibility(View.VISIBLE);
                    new Image(AddCommentActivity.this).getimage(image,post.getPostImage());
                }else {
                    image.setVisibility(View.GONE);
                }


            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }


    /**
     * Writes only the status child of the user's record, leaving its other fields as they are;
     * nothing is written when no one is signed in.
     */
    private void status(String status){

        FirebaseAuth firebaseAuth=FirebaseAuth.getInstance();
        DatabaseReference reference=FirebaseDatabase.getInstance().getReference("User");
        HashMap<String,Object> hashMap=new HashMap<>();
        hashMap.put("status",status);

        if (firebaseAuth.getCurrentUser() !=null){
            reference.child(firebaseAuth.getCurrentUser().getPhoneNumber().substring(2)).updateChildren(hashMap);
        }

    }
    /**
     * Posts under 24 hours old (86,400,000 ms) show the elapsed time; older ones show the post's
     * own date in the device's time zone with a 12-hour clock.
     */
    private void setDateView(TextView date,Date date_post) {
        Date date1=new Date();
        long dif=date1.getTime()-date_post.getTime();
        if (dif < (1000 * 60 * 60 * 24) ){
            // The elapsed time, formatted in UTC so no time zone shifts it.
            SimpleDateFormat format=new SimpleDateFormat("HH:mm");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            // The difference is read as a time after the epoch: 2 h 5 min is 7,500,000 ms, which
            // formats as 02:05 and is shown as 02:05 age.
            Date date2=new Date(dif);
            date.setText(format.format(date2) + " "+"age");

        }else {
            SimpleDateFormat format=new SimpleDateFormat("dd/MM/yyyy hh:mm a");
            date.setText(format.format(date_post));


        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause, so the status follows whether this screen is in front.
        status("online");
        adManage.startAll();
    }
    @Override
    protected void onPause() {
        super.onPause();
        status("offline");
        adManage.stopAll(false);

    }

    /**
     * Needs post to be loaded; title here is the post's title string, hiding the TextView field.
     * Sends a data message carrying title and message fields to the topic named User_ plus the
     * post author's ID, and takes the sender's name from HomeActivity.user.
     */
    private void sendNotify(){


          String title=post.getPostTitle();
        String messageNotify="You have a comment from : " + HomeActivity.user.getName();

        JSONObject object = new JSONObject();
        try {
            object.put("to","/topics/" +"User_"+post.getPostUser());
            JSONObject msg = new JSONObject();
            msg.put("title", title);
            msg.put("message", messageNotify );

            object.put("data",msg);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL, object, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    Toast.makeText(AddCommentActivity.this,"Succeeded Notification",Toast.LENGTH_SHORT).show();

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(AddCommentActivity.this,"UnSucceeded notification",Toast.LENGTH_SHORT).show();

                }
            })
            {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String,String> map = new HashMap<>();
                    map.put("contant-type","application/json");
                    // The authorization header carries the key held in MainActivity.KEY.
                    map.put("authorization","key=" + MainActivity.KEY);
                    return map;
                }
            };

            // Queued on the shared queue from MySingleton; the outcome only produces a toast.
            MySingleton.getInstance(AddCommentActivity.this).addToRequestQueue(jsonObjectRequest);


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
