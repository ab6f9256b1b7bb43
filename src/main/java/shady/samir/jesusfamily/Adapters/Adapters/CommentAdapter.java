/*
 * Binds a list of comments to rows of item_comment: each row shows the comment text, its date and,
 * through UserAdapter.showUser, the author's name and picture read from the database. The list is
 * held by reference, so its owner changes it and then notifies the adapter. Rows are recycled, and
 * every bind overwrites all four views.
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

import java.text.SimpleDateFormat;
import java.util.List;

import shady.samir.jesusfamily.Model.Comment;
import shady.samir.jesusfamily.R;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.ViewHolder> {
    private final List<Comment> comments;
    private final Context context;

    public CommentAdapter(List<Comment> comments, Context context) {
        this.comments = comments;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Comment comment = comments.get(position);
        holder.commentText.setText(comment.getCommentText());
        // The pattern gives a 12-hour clock with a marker, so 14:05 on 9 May 2004 shows as
        // 09/05/2004 02:05 PM.
        holder.date.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm a").format(comment.getCommentDate()));
        // The name and picture fill in later, once the one-time read returns.
        UserAdapter.showUser(context, comment.getCommentUser(), holder.userName, holder.userImage);
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView commentText, userName, date;
        ImageView userImage;

        ViewHolder(View view) {
            super(view);
            commentText = view.findViewById(R.id.commentText);
            userName = view.findViewById(R.id.userName);
            date = view.findViewById(R.id.date);
            userImage = view.findViewById(R.id.userImage);
        }
    }
}
