/*
 * Shows the comments of one post in a dialog and lets the signed-in user add a comment and notify
 * the post's creator. The constructor receives the post, its id, the creator's user id and a
 * context. onCreateView wires the send button and starts getListCommetsPost, whose live query on
 * the "Comments" node rebuilds the RecyclerView each time a comment for this post changes.
 * sendComment writes a new Comment under a push key and sends a notification through
 * NoticationMessage. The query and its listener are kept as fields so onDestroyView can detach
 * them.
 */
package com.jaldevio.emelflafel.Dialogs;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.jaldevio.emelflafel.Adapters.ResycelCommetsAdapter;
import com.jaldevio.emelflafel.FCM.Services.NoticationMessage;
import com.jaldevio.emelflafel.Models.Comment;
import com.jaldevio.emelflafel.Models.Posts;
import com.jaldevio.emelflafel.R;
import com.jaldevio.emelflafel.Usersession.UserSessionManager;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class DialogCommentPostFragment extends DialogFragment {
    RecyclerView list_commet_post;
    /**
     * PostID filters the comments query; userCreatePost is the user id that new comments and
     * notifications are addressed to.
     */
    String  PostID = "",userCreatePost = "";
    ArrayList<Comment> comments = new ArrayList<>();
    /**
     * Post being commented on; only its image is read, for the notification.
     */
    Posts posts = new Posts();
    EditText edittext_write_comment;
    ImageView btn_send_comment;
    /**
     * Set only by the four-argument constructor and null with the no-argument one, yet used for
     * the session, toasts and adapter.
     */
    Context Mcontext;
    Query commentsQuery;
    ValueEventListener commentsListener;

    public DialogCommentPostFragment() {
    }

    @SuppressLint("ValidFragment")
    public DialogCommentPostFragment(Posts mPost, String mPostID, String mUserCreatePost,Context mcontext) {
        PostID = mPostID;
        userCreatePost = mUserCreatePost;
        posts = mPost;
        Mcontext = mcontext;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_list_commet, container, false);
        list_commet_post = view.findViewById(R.id.listview_commet_post_users);
        btn_send_comment = view.findViewById(R.id.btn_send_comment);
        edittext_write_comment = view.findViewById(R.id.edittext_write_comment);
        // Drops comments kept from an earlier view of this same fragment instance; the query
        // listener refills the list.
        comments.clear();
        btn_send_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sendComment(PostID,userCreatePost);

            }
        });
        if ( comments.size() > 0) {

            list_commet_post.setVisibility(View.VISIBLE);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            ResycelCommetsAdapter threadsAdapter = new ResycelCommetsAdapter(Mcontext, comments, getActivity(), R.layout.item_user_comment_dialog_row, "DialogCommentPostFragment");
            list_commet_post.setLayoutManager(mLayoutManager);
            list_commet_post.setAdapter(threadsAdapter);

        } else {

            list_commet_post.setVisibility(View.GONE);
        }
        // The live query starts last, after the views it updates exist.
        getListCommetsPost(PostID);

        return view;
    }

    private void sendComment(String postID, String commentUserSend) {
        // The sender's id and avatar come from the stored session user.
        UserSessionManager session = new UserSessionManager(Mcontext);
        String user = session.getObjectUser().getUserId();
        String useImage = session.getObjectUser().getUserImage();
                DatabaseReference myRefComment =  FirebaseDatabase.getInstance().getReference("Comments");
                String commentText = edittext_write_comment.getText().toString().trim();
                // All four must be non-empty: comment text, recipient, sender and post id;
                // otherwise only a toast is shown.
                if (!commentText.isEmpty() && !commentUserSend.isEmpty() && !user.isEmpty() && !postID.isEmpty()){
                    final Comment comment = new Comment(postID,commentUserSend,user,commentText);
                    // push() creates a unique key locally; storing it inside the comment before
                    // the write lets each record carry its own key.
                    String cmmetKey = myRefComment.push().getKey();
                    comment.setCommentKey(cmmetKey);
                    myRefComment.child(cmmetKey).setValue(comment);

                    // The label is built as a space, R.string.he, a space, the sender's name, a
                    // space and R.string.commenting_post, with the words taken from resources.
                    String label = " " + getResources().getString(R.string.he) + " "+ session.getObjectUser().getUserName() + " " +  getResources().getString(R.string.commenting_post);
                    String text =  edittext_write_comment.getText().toString().trim()+ " ";
                    String postImg = posts.getImagePost();
                    // The post's image is sent unless it equals "010", in which case the sender's
                    // avatar is sent instead.
                    if (posts != null && !posts.getImagePost().equals("010")) {
                        //nothing to do
                    }else {
                        postImg = useImage;
                    }
                    // The notification goes to the post creator's id; the field is cleared only
                    // afterwards, so the text read above is still the typed comment.
                    new NoticationMessage(Mcontext).SendNoticationMessage(commentUserSend,label,text,postImg);
                    edittext_write_comment.setText("");
                }else {
                    Toast.makeText(Mcontext, getResources().getString(R.string.Comment_mpty), Toast.LENGTH_SHORT).show();
                }




    }

    private void getListCommetsPost(String PostID) {
        DatabaseReference myRefHeart =  FirebaseDatabase.getInstance().getReference("Comments");
        // Matches every comment whose postID equals this post's id; kept in a field because the
        // listener must later be removed from this exact query.
        commentsQuery = myRefHeart.orderByChild("postID").equalTo(PostID);
        commentsListener = commentsQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Each callback carries the full current set, so the list is rebuilt from scratch.
                comments.clear();
                Log.e("HeartPost",""+  dataSnapshot.getChildrenCount());
                if (dataSnapshot.exists()) {
                    for (DataSnapshot singleSnapshot : dataSnapshot.getChildren()) {

                        String commetKey = singleSnapshot.getKey();
                        Comment comeetModel = singleSnapshot.getValue(Comment.class);
                        if (comeetModel != null) {
                            //remove comments stored without sender or text
                            if (comeetModel.getCommentUserSend() != null && comeetModel.getCommetText() != null  ) {
                                // A sender or text that is empty but not null is skipped without
                                // deleting the record.
                                if (!comeetModel.getCommentUserSend().isEmpty() && !comeetModel.getCommetText().isEmpty()){
                                    comments.add(comeetModel);
                                }


                            } else {

                                // Deletes the record by its key; this write fires the listener
                                // again with the reduced set.
                                myRefHeart.child(commetKey).removeValue();

                            }
                        }

                    }

                    UserSessionManager session = new UserSessionManager(Mcontext);
                    String user = session.getObjectUser().getUserId();

                    if ( comments.size() > 0) {
                        list_commet_post.setVisibility(View.VISIBLE);
                        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                        // A new adapter and layout manager are made on every change rather than
                        // notifying the old adapter.
                        ResycelCommetsAdapter threadsAdapter = new ResycelCommetsAdapter(Mcontext, comments, getActivity(), R.layout.item_user_comment_dialog_row, "DialogCommentPostFragment");
                        list_commet_post.setLayoutManager(mLayoutManager);
                        list_commet_post.setAdapter(threadsAdapter);
                    } else {
                        list_commet_post.setVisibility(View.GONE);
                    }

                } else {
                    // When no comment matches at all, the list is hidden as well.
                    list_commet_post.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }

        });


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removal has to use the same Query the listener was added to.
        commentsQuery.removeEventListener(commentsListener);
    }

}
