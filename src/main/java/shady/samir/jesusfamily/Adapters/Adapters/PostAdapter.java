/*
 * Binds posts to rows of item_post and wires each row to the post screens. A tap on a row opens
 * AddCommentActivity. The edit button shows only on the signed-in user's own posts and opens
 * AddPostActivity. Both screens receive the post's ID under the extra "ID". The author's name and
 * picture come from UserAdapter.showUser, and the post picture comes from Image.
 */
package shady.samir.jesusfamily.Adapters.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;

import java.text.SimpleDateFormat;
import java.util.List;

import shady.samir.jesusfamily.Image.Image;
import shady.samir.jesusfamily.Model.Post;
import shady.samir.jesusfamily.PostActivities.AddCommentActivity;
import shady.samir.jesusfamily.PostActivities.AddPostActivity;
import shady.samir.jesusfamily.R;

public class PostAdapter extends RecyclerView.Adapter<PostAdapter.ViewHolder> {
    private final Context context;
    private final List<Post> posts;
    /**
     * Read once, when the adapter is built, so a user must be signed in with a phone number by
     * then. substring(2) drops the first two characters, so "+2" followed by the key gives back
     * the key used under User/.
     */
    private final String phone = FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber().substring(2);

    public PostAdapter(Context context, List<Post> posts) {
        this.context = context;
        this.posts = posts;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_post, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Post post = posts.get(position);
        holder.title.setText(post.getPostTitle());
        holder.body.setText(post.getPostText());
        // Uses the same 12-hour pattern as the comments, for example 09/05/2004 02:05 PM.
        holder.date.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm a").format(post.getPostData()));
        // The literal string "null" marks a post without a picture.
        if (post.getPostImage() != null && !post.getPostImage().equals("null")) {
            // Visibility is set in both branches because a recycled row may still carry the
            // previous post's state.
            holder.image.setVisibility(View.VISIBLE);
            new Image(context).getimage(holder.image, post.getPostImage());
        } else
            holder.image.setVisibility(View.GONE);
        UserAdapter.showUser(context, post.getPostUser(), holder.userName, holder.userImage);
        // Listeners are set again on every bind, so a recycled row opens the post it now shows,
        // not the one it held before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(context, AddCommentActivity.class).putExtra("ID", post.getPostID()));
            }
        });
        // postUser holds the author's key, so comparing it with phone decides whether the
        // signed-in user owns the post.
        holder.edit.setVisibility(post.getPostUser().equals(phone) ? View.VISIBLE : View.GONE);
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(context, AddPostActivity.class).putExtra("ID", post.getPostID()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title, body, userName, date;
        ImageView image, userImage;
        Button edit;

        ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            body = view.findViewById(R.id.body);
            userName = view.findViewById(R.id.userName);
            date = view.findViewById(R.id.date);
            image = view.findViewById(R.id.image);
            userImage = view.findViewById(R.id.userImage);
            edit = view.findViewById(R.id.btnEdit);
        }
    }
}
