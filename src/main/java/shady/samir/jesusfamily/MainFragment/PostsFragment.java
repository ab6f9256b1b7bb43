/*
 * Shows every post under Posts, newest first. A live listener registered when the view is created
 * refills the shared list on each change, and sortList orders it and installs a new adapter.
 * onDestroyView detaches the listener.
 */
package shady.samir.jesusfamily.MainFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import shady.samir.jesusfamily.Adapters.Adapters.PostAdapter;
import shady.samir.jesusfamily.Model.Post;
import shady.samir.jesusfamily.R;

public class PostsFragment extends Fragment {
    RecyclerView recyclerView;
    PostAdapter adapter;
    List<Post> list;
    ValueEventListener listener;

    public PostsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_posts, container, false);

        list=new ArrayList<>();

        recyclerView=view.findViewById(R.id.postsList);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager=new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);


        readData();


        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // listener is assigned in readData, which onCreateView always calls, so it is set by the
        // time the view is destroyed.
        FirebaseDatabase.getInstance().getReference("Posts").removeEventListener(listener);
    }

    private void readData(){
        listener = FirebaseDatabase.getInstance().getReference("Posts").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                list.clear();
                for (DataSnapshot dr:dataSnapshot.getChildren()){

                    Post post=dr.getValue(Post.class);
                    list.add(post);

                }
               sortList(list);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }
    /**
     * Sorts oldest first by PostData and then reverses, which yields newest first: posts from days
     * 1, 3 and 2 become 1, 2, 3 and then 3, 2, 1.
     */
    private void sortList(List<Post> posts) {
        Collections.sort(posts, new Comparator<Post>() {
            @Override
            public int compare(Post o1, Post o2) {
                // Relies on Date.compareTo, so every post needs a PostData value.
                return o1.getPostData().compareTo(o2.getPostData());
            }
        });
        Collections.reverse(posts);
        // The same list object is handed to each new adapter, so the next clear in onDataChange
        // also empties what the previous adapter held.
        adapter=new PostAdapter(getContext(),posts);

        recyclerView.setAdapter(adapter);
    }
}
