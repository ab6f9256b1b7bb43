/*
 * Lists the people the signed-in user has exchanged messages with. Creating the view starts a
 * chain of three database reads: a one-time query finds the current user's record by phone, a live
 * listener on Message collects the phone numbers of everyone on the other side of a message, and
 * each time that set changes a live listener on User turns those numbers into User records for the
 * list. The lists users and userList and the two listener fields are shared by these callbacks,
 * and cruser must be set before the messages listener runs. Both live listeners are removed when
 * the view is destroyed.
 */
package shady.samir.jesusfamily.MainFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import shady.samir.jesusfamily.Adapters.Adapters.UserAdapter;
import shady.samir.jesusfamily.Model.Messages;
import shady.samir.jesusfamily.Model.User;
import shady.samir.jesusfamily.R;

public class ChatFragment extends Fragment {
    RecyclerView userslist;
    List<User> userList;
    User cruser;
    UserAdapter adapter;
    List<String> users;
    /**
     * Kept so onDestroyView and readChat can detach the live listeners they registered.
     */
    ValueEventListener messagesListener, usersListener;

    public ChatFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_chat, container, false);
        userslist = v.findViewById(R.id.userslist);
        userslist.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        userslist.setLayoutManager(layoutManager);
        userList = new ArrayList<>();
        users=new ArrayList<>();



        // Needs a signed-in user with a phone number; the first two characters are dropped so the
        // value matches the phone field stored on User records.
        getuserraw(FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber().substring(2));


        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (messagesListener != null)
            FirebaseDatabase.getInstance().getReference("Message").removeEventListener(messagesListener);
        if (usersListener != null)
            FirebaseDatabase.getInstance().getReference("User").removeEventListener(usersListener);
    }

    /**
     * Every message in the Message node is scanned, not only this user's; a message counts when
     * the current user is sender or receiver, and the other party's phone is recorded. A number is
     * added once per message, so users can hold duplicates, which readChat filters.
     */
    private void getUsers() {
        messagesListener = FirebaseDatabase.getInstance().getReference("Message").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                users.clear();
                for (DataSnapshot dr:dataSnapshot.getChildren()){
                    Messages m=dr.getValue(Messages.class);
                    if (m.getUserSender().equals(cruser.getPhone())){
                        users.add(m.getUserReceiver());
                    }else if (m.getUserReceiver().equals(cruser.getPhone())){
                        users.add(m.getUserSender());
                    }




                }
                // The user lookup is redone on every message change so a new conversation partner
                // shows up.
                readChat();

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }


    private void readChat() {
        // One users listener at a time: each change of the messages replaces it.
        if (usersListener != null)
            FirebaseDatabase.getInstance().getReference("User").removeEventListener(usersListener);
        usersListener = FirebaseDatabase.getInstance().getReference("User").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {


                userList.clear();
                for (DataSnapshot dr:dataSnapshot.getChildren()){
                    User u=dr.getValue(User.class);
                    if (u.isNotNull()) for (String userid : users) {


                        // The equals check keeps the current user out of the list, and the
                        // contains check below stops one person being added once per message, both
                        // as far as User.equals tells records apart.
                        if (u.getPhone().equals(userid) && !u.equals(cruser)) {

                            if (userList.size() != 0) {
                                if (!userList.contains(u)) {

                                    userList.add(u);
                                }


                            }else {
                                userList.add(u);
                            }
                        }
                    }


                }
                // A fresh adapter is built on each change instead of updating the old one.
                adapter=new UserAdapter(getContext(),userList,false);
                userslist.setAdapter(adapter);

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }




    /**
     * Reads the matching User records once, so the current user is not refreshed afterwards; the
     * message listener starts only after a match is found.
     */
    private void getuserraw(String user) {

        FirebaseDatabase.getInstance().getReference("User").orderByChild("phone").equalTo(user).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                for (DataSnapshot dr : dataSnapshot.getChildren()) {

                    if (dr.getValue() != null) {

                        // the first matching user is taken as the current user
                        Iterator<DataSnapshot> iterator = dataSnapshot.getChildren().iterator();
                        if (iterator.hasNext()) {

                            cruser = iterator.next().getValue(User.class);

                            getUsers();

                        }

                    } else {
                        // Shown when a matching child has no value; an empty result shows nothing,
                        // and the message chain never starts.
                        Toast.makeText(getContext(), "not found user name", Toast.LENGTH_LONG).show();
                    }
                }


            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Toast.makeText(getContext(), "not found user name", Toast.LENGTH_LONG).show();
            }
        });

    }


}
