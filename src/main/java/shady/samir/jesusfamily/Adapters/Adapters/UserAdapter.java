/*
 * Lists users as rows of item_user with a name, a picture and, when the adapter was built with
 * showStatus, a status line. Its static showUser is the shared lookup that the comment and post
 * adapters use. It does one read of User/<phone>, and the name and picture views are filled when
 * that read returns.
 */
package shady.samir.jesusfamily.Adapters.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.List;

import shady.samir.jesusfamily.Image.Image;
import shady.samir.jesusfamily.Model.User;
import shady.samir.jesusfamily.R;

public class UserAdapter extends RecyclerView.Adapter<UserAdapter.ViewHolder> {
    private final Context context;
    private final List<User> users;
    /**
     * Decides for the whole list whether the status line shows; the status text is set either way.
     */
    private final boolean showStatus;

    public UserAdapter(Context context, List<User> users, boolean showStatus) {
        this.context = context;
        this.users = users;
        this.showStatus = showStatus;
    }

    /** Shows the name and picture of the user stored under User/<phone>. */
    static void showUser(Context context, String phone, TextView name, ImageView picture) {
        // A single read, not a lasting listener, so later profile changes don't reach rows already
        // shown.
        FirebaseDatabase.getInstance().getReference("User").child(phone).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                User user = snapshot.getValue(User.class);
                // A missing record leaves both views as the layout drew them. A failed read does
                // the same, because onCancelled does nothing.
                if (user != null) {
                    name.setText(user.getName());
                    new Image(context).getimage(picture, user.getProfile());
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_user, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        User user = users.get(position);
        holder.userName.setText(user.getName());
        // The picture arrives asynchronously, and a null profile path leaves the view unchanged.
        new Image(context).getimage(holder.userImage, user.getProfile());
        holder.status.setText(user.getStatus());
        // Set on every bind, so recycled rows follow the flag.
        holder.status.setVisibility(showStatus ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView userName, status;
        ImageView userImage;

        ViewHolder(View view) {
            super(view);
            userName = view.findViewById(R.id.userName);
            status = view.findViewById(R.id.status);
            userImage = view.findViewById(R.id.userImage);
        }
    }
}
