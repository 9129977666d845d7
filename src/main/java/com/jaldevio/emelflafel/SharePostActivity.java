/*
 * Screen where the signed-in user writes a post, picks a category from a spinner and can attach an
 * image, then saves it under the Posts node of Firebase Realtime Database. The send button calls
 * uploadImage, which either uploads the picked file to Firebase Storage and calls CreatePost with
 * its download URL on success, or calls CreatePost at once without an image. CreatePost pushes a
 * new post, or, when EditPost (triggered by the edit_post broadcast) has changed the button label,
 * overwrites fields of postObjectEdit. The session's userIsAdmin value decides what is listed: "2"
 * sees the latest 100 posts of everyone plus an add-category icon, anyone else sees their own last
 * 30 posts. For "0" users a live count of their posts sets userIsAdmin to "1" in the User node
 * once five are active. Persistent database listeners are kept in the listeners map and removed in
 * onDestroy, together with the broadcast receiver.
 */
package com.jaldevio.emelflafel;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.jaldevio.emelflafel.Adapters.MyResycelViewAdapter;
import com.jaldevio.emelflafel.Dialogs.DialogCategoryFragment;
import com.jaldevio.emelflafel.Models.Category;
import com.jaldevio.emelflafel.Models.Posts;
import com.jaldevio.emelflafel.Models.User;
import com.jaldevio.emelflafel.Usersession.UserSessionManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SharePostActivity extends AppCompatActivity {
Button btn_send;
    FirebaseDatabase database = FirebaseDatabase.getInstance();
    /**
     * Root of all posts: new posts are pushed here, edits update children of one key, and
     * getAllPosts queries it. The methods getCountPostsofUserLogin and getUserPosts use their own
     * local reference with the same name.
     */
    DatabaseReference myRef = database.getReference("Posts");
    DatabaseReference myRefCat = database.getReference("Category");

    EditText edit_massage;
    Spinner spinnercategory;
    TextView text_note;
    ImageView image_post_up,imageview_add_new_cat;
/**
 * Category chosen in the spinner; it stays null until onItemSelected fires, and the send handler
 * refuses to post while it is null.
 */
Category cat;
   List<Category> ArrayCates;
    ArrayAdapter<Category> categoryArrayAdapter;

    UserSessionManager session;
    User user;
    /**
     * Post loaded by EditPost. Its key is the update target in CreatePost, which only reads it
     * when the button shows the edit label.
     */
    Posts postObjectEdit =new Posts();
    ProgressDialog progressDialog;
    /**
     * Starts as "0" and is later compared against "0", "1" and "2" to choose the listing, the note
     * text and whether new posts start active.
     */
    String userIsAdmin="0";
    RecyclerView recyclerViewPosts;
List<Posts> ArrayPosts;
RequestManager requestManager;
/**
 * Image picked in onActivityResult. A non-null value makes uploadImage upload it; CreatePost
 * resets it to null after each post.
 */
private  Uri filePath;
private  final  int PICK_IMAGE_REQUEST=71;
static final int REQUST_CODE=1000;

    private AdView mAdView;

    private StorageReference mStorageRef;
/**
 * The text is kept in a field so that the upload success callback, which runs after the edit box
 * has been cleared, can still pass it to CreatePost.
 */
String URL_Image="",massage="";
    /**
     * Both counts are refreshed by the listener in getCountPostsofUserLogin. CreatePost reads
     * countPostOfUser to decide whether to show the policy dialog.
     */
    int countpostActive=0;
     Long countPostOfUser=Long.parseLong("0");
/**
 * Text shown in text_note. The click handler and uploadImage both set it, and the last value
 * written is the one displayed.
 */
String messageNoteCreate=" ";
    // persistent listeners, removed when the activity is destroyed
    Map<Query, ValueEventListener> listeners = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
setContentView(R.layout.activity_share_post);
        //TODO :RequestManager
        requestManager = Glide.with(this);
        // TODO Get Category Posts
       getCatePosts();

btn_send=findViewById(R.id.button_send_post);
edit_massage=findViewById(R.id.editText_post);
spinnercategory=findViewById(R.id.spinnercategory);
text_note=findViewById(R.id.text_note_sendpost);
image_post_up=findViewById(R.id.image_post_up);
imageview_add_new_cat=findViewById(R.id.imageview_add_new_cat);

        //TODO :AdBannerView
        mAdView = findViewById(R.id.adView_createpost);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


// TODO: Array Posts
        ArrayPosts=new ArrayList<>();
        recyclerViewPosts = (RecyclerView) findViewById(R.id.recyclerViewPosts);



        // Storage root; uploadImage stores each picture under imgposts/ with a random name.
        mStorageRef = FirebaseStorage.getInstance().getReference();

        //TODO: Upload Image Posts
        image_post_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the image picker directly when storage permissions are already granted;
                // otherwise it asks for them first.
                requstRunTimePermction();
            }
        });

        //TODO: check if  user id Admin or no
        session=new UserSessionManager(getApplicationContext());
        user = session.getObjectUser();
        // A session user without userIsAdmin gets "0" written into the matching User record in the
        // database, is saved back to the session, and is treated as "0" locally.
        if(user.getUserIsAdmin()==null){
            getUserObject(user.getUserId());
            session.createUserLoginSession(user);
            userIsAdmin="0";

        }else {
            userIsAdmin=user.getUserIsAdmin();
        }
        // Only "2" gets the add-category icon and the global list of posts; every other value
        // lists just the user's own posts.
        if(userIsAdmin.equals("2")){
            imageview_add_new_cat.setVisibility(View.VISIBLE);
            //todo: Dialog Category
            imageview_add_new_cat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogCategoryFragment dialogCategoryFragment=new DialogCategoryFragment(getApplicationContext());
                    dialogCategoryFragment.show(getFragmentManager(),"List Category");
                }
            });
            getAllPosts();

        }else {
            getUserPosts();
        }

        //TODO: Check if the user had reached of posts create ...
        if(userIsAdmin.equals("0")){
            getCountPostsofUserLogin();
        }
        //TODO: Edit Posts
        LocalBroadcastManager.getInstance(this).registerReceiver(mPostEdit, new IntentFilter("edit_post"));

        ArrayCates=new ArrayList<>();
        spinnercategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes ArrayCates directly because the spinner adapter is built over
                // that same list in getCatePosts.
                cat = ArrayCates.get(i);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                massage =edit_massage.getText().toString().trim();
                // Validation comes first, so a missing text, category or user shows the
                // check-input note and nothing is written.
                if (massage.isEmpty() || cat==null || user==null ) {
                    text_note.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                    messageNoteCreate=getResources().getString(R.string.Makesure_correct);
                    text_note.setText(messageNoteCreate);
                }
                else if (massage.length()>15){
                    // Clearing the edit box right after is harmless, because uploadImage and its
                    // callbacks read the massage field, not the view. For "2" neither branch below
                    // runs, so the note keeps whatever messageNoteCreate already held.
                    uploadImage();
                    edit_massage.setText("");
                    text_note.setTextColor(getResources().getColor(R.color.colorgreen));
                    if(userIsAdmin.equals("0")){
                        messageNoteCreate=getResources().getString(R.string.soon_opening_yourpost);
                    }else if (userIsAdmin.equals("1")){
                        messageNoteCreate=getResources().getString(R.string.YourPost_published);

                    }
                    text_note.setText(messageNoteCreate);

                }else if (massage.length()<=15){
                    text_note.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                    text_note.setText(getResources().getString(R.string.Short_words));
                    messageNoteCreate=getResources().getString(R.string.Short_words);

                }
            }
        });

    }
    /**
     * Fills the form with an existing post and switches the button to the edit label. That label
     * is what sends the next click into the update branch of CreatePost.
     */
    private void EditPost(Posts post) {
        postObjectEdit=post;
        // "010" is the value CreatePost stores when a post has no image, so the placeholder
        // drawable is shown instead of loading a URL.
        if(!post.getImagePost().equals("010")){
            requestManager.load(post.getImagePost()).into(image_post_up);
        }else {
            image_post_up.setImageResource(R.drawable.a222);

        }
        edit_massage.setText(""+post.getMessagePost());
        btn_send.setText(getResources().getString(R.string.btn_editPost));
        //TODO  // Spinner Update
        ArrayAdapter myAdap = (ArrayAdapter) spinnercategory.getAdapter();
        // ArrayAdapter.getItemId returns the position, so this selects the position equal to
        // categoryId - 1. For example, categoryId 3 selects index 2. If no position matches, the
        // selection is left unchanged.
        for (int i=0;i<myAdap.getCount();i++){
            if(myAdap.getItemId(i)==post.getCategory().getCategoryId()-1){
                spinnercategory.setSelection(i);
                return;
            }
        }
    }
    /**
     * Expects the post as a Parcelable extra named "EditPost" on the "edit_post" action registered
     * in onCreate.
     */
    public BroadcastReceiver mPostEdit = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Posts post = intent.getParcelableExtra("EditPost");
            EditPost(post);
        }

    };

    @Override
    protected void onStart() {
        super.onStart();
    }

    //TODO: Methode request Permission run time
    private  void  requstRunTimePermction(){
        // Below API 23, permissions are granted at install time, so the picker opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //Yes
            if ((this.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) && (this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {

                chooseImage();

            } else {
                //No
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUST_CODE);
            }
        } else {
            //android version under 6
            chooseImage();
        }
    }

    /**
     * Any image content provider can answer. The chosen Uri comes back in onActivityResult under
     * PICK_IMAGE_REQUEST.
     */
    private void chooseImage() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent,"Select Picture"),PICK_IMAGE_REQUEST);

    }
    /**
     * With a picked file, the post is created only inside the upload success callback, so a failed
     * upload creates no post. Without a file, the post is created immediately.
     */
    private void uploadImage() {
        if(filePath != null){
            //displaying progress dialog while image is uploading
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setTitle(getResources().getString(R.string.Downloading));
                progressDialog.setCancelable(false);
            }
            progressDialog.show();

            //getting the storage reference
            StorageReference sRef = mStorageRef.child("imgposts/" + UUID.randomUUID().toString());
            //adding the file to reference
            sRef.putFile(filePath)
                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            //dismissing the progress dialog
                            CloseDialog();

                            //displaying success toast
                            Toasty.success(SharePostActivity.this, getResources().getString(R.string.YourPost_published), Toast.LENGTH_SHORT, true).show();
                            messageNoteCreate=getResources().getString(R.string.YourPost_published);

                            // The download URL becomes the imagePost value. massage, cat and user
                            // are read from the fields at callback time.
                            URL_Image = taskSnapshot.getDownloadUrl().toString();
                            CreatePost(massage, cat, user, URL_Image);



                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            CloseDialog();
                            Toasty.error(SharePostActivity.this, getResources().getString(R.string.Unexpected_error), Toast.LENGTH_SHORT, true).show();
                        }
                    }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                    //displaying the upload progress
                    double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                    // An IllegalArgumentException while updating the message is ignored, so the
                    // progress display simply stops updating.
                    try {
                        //while the progress dialog is showing, just change the percentage
                        if(progressDialog!=null && progressDialog.isShowing()){
                            progressDialog.setMessage(getResources().getString(R.string.Downloading) +" "+ (int)progress + "%");

                        }

                    }catch (IllegalArgumentException e){
                    }
                }
            });
        }
        else{
            // Here URL_Image is the field, which CreatePost resets to "" after every post.
            // CreatePost therefore stores "010" for this post.
            CreatePost(massage, cat, user, URL_Image);
            messageNoteCreate=getResources().getString(R.string.YourPost_published);
            text_note.setText(messageNoteCreate);
        }
        // This runs right after the upload starts, before any callback, so on the upload path it
        // shows the note that was current beforehand.
        text_note.setText(messageNoteCreate);
    }

    /**
     * The URL_Image parameter shadows the field of the same name, which is why the reset below
     * uses this.URL_Image.
     */
    private void CreatePost(String massage, Category cat, User user, String URL_Image) {
        // An empty URL is stored as "010"; EditPost checks for that value to tell that a post has
        // no image.
        if(URL_Image.isEmpty()){
            URL_Image ="010";
        }
        // Posts from "0" users start inactive (0); posts from "1" or "2" users start active (1).
        Long noactive=Long.parseLong("0");
        if(userIsAdmin.equals("1")||userIsAdmin.equals("2"))
            noactive=Long.parseLong("1");
        if (user != null && !user.getUserId().isEmpty()) {

            // The button label is the only thing that tells a new post from an edit. EditPost sets
            // the edit label and the edit branch restores the add label.
            if (btn_send.getText().equals(getResources().getString(R.string.addpost))) {
                myRef.push().setValue(new Posts(massage, 0, 0, 0, noactive, cat, user, URL_Image));
            } else {
                //TODO : Edit Post
                myRef.child(postObjectEdit.getKey()).child("messagePost").setValue(massage);
                myRef.child(postObjectEdit.getKey()).child("category").setValue(cat);
                // The stored image is replaced only when a new one was uploaded, so editing
                // without picking a picture keeps the old image.
                if(!URL_Image.equals("010")){
                    myRef.child(postObjectEdit.getKey()).child("imagePost").setValue(URL_Image);
                }
                btn_send.setText(getResources().getString(R.string.addpost));

            }
                // Resets the picture state so the next post does not reuse this image.
                filePath=null;
                image_post_up.setImageResource(R.drawable.a555);
                this.URL_Image = "";

            if (userIsAdmin.equals("0")){
                // The policy dialog appears only for "0" users when the last count seen by the
                // listener was zero.
                if(countPostOfUser==0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.PolicyPostShareMessage).setTitle(R.string.PolicyPostShare);
                    builder.setPositiveButton(R.string.thanks, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User clicked OK button
                            dialog.dismiss();

                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A null intent or Uri, such as when the picker is backed out of, leaves filePath
        // unchanged.
        if(requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            filePath = data.getData();
            try {
                // A decode failure is only printed. filePath is already set, so the image is still
                // uploaded even without a preview.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);
                image_post_up.setImageBitmap(bitmap);
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUST_CODE: {
                //If request is cancelled, the result arrays are empty
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //permission was granted
                    Toasty.success(this, getResources().getString(R.string.thanks), Toast.LENGTH_SHORT, true).show();
                    chooseImage();
                }
                else {
                    //permission denied
                    Toasty.error(this, getResources().getString(R.string.application_required), Toast.LENGTH_SHORT, true).show();
                }
            }
        }
    }

    /**
     * One-time lookup of every User node whose userId matches. Each match is rewritten whole with
     * userIsAdmin set to "0". It is not stored in listeners because a single-value listener
     * detaches after its one call.
     */
    private void getUserObject(String UserId) {
        final DatabaseReference myRef;
        myRef = database.getReference("User");
        if (UserId != null && !UserId.isEmpty()) {
            Query query = myRef.orderByChild("userId").equalTo(UserId);
            query.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    if (snapshot.exists()) {
                        for (DataSnapshot appleSnapshot : snapshot.getChildren()) {
                            String nodeId = appleSnapshot.getKey();
                            User user = appleSnapshot.getValue(User.class);
                            DatabaseReference updateuser = database.getReference("User").child(nodeId);
                            user.setUserIsAdmin("0");
                            updateuser.setValue(user);

                        }

                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    /**
     * finish() removes this screen, so going back from HomeActivity does not return here.
     */
    public  void  GotoHome(){
        Intent intent=new Intent(getApplicationContext(),HomeActivity.class);
        startActivity(intent);
        finish();

    }
    //TODO: Close Dialog
    private void CloseDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {

        } finally {
            progressDialog = null;
        }
    }

    private void getAllPosts() {


        // The query takes the 100 posts with the highest messageTime in ascending order; the
        // reverse below lists the newest first.
        Query query = myRef.orderByChild("messageTime").limitToLast(100);
        listeners.put(query, query.addValueEventListener(new ValueEventListener() {
            int refConut = 0, IsLode = 1;

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Each callback delivers the whole result set, so the list is rebuilt from scratch
                // rather than patched.
                ArrayPosts.clear();

                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    Log.e("countchild", "" + dataSnapshot.getChildrenCount());

                    String nodekey = snapshot.getKey();
                    Posts posts = snapshot.getValue(Posts.class);
                    posts.setKey(nodekey);

                    if(posts.getImagePost()!=null ){
                        posts.setImagePost(snapshot.getValue(Posts.class).getImagePost());
                    }


                    if (ArrayPosts != null) {
                        // Whether a post replaces an existing entry here depends on how Posts
                        // defines equals.
                        if (ArrayPosts.contains(posts)) {
                            int index = ArrayPosts.indexOf(posts);
                            ArrayPosts.set(index, posts);

                        } else {
                            ArrayPosts.add(posts);

                        }
                    } else {
                        ArrayPosts.add(posts);
                    }

                }

                Collections.reverse(ArrayPosts);
                recyclerViewPosts.setHasFixedSize(true);
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
                // A new adapter is built on every change, so the list redraws completely each time
                // any of the 100 posts changes.
                MyResycelViewAdapter adapter = new MyResycelViewAdapter(SharePostActivity.this, ArrayPosts, SharePostActivity.this, R.layout.item_post_row_active, "SharePostActivity",requestManager);

                if (IsLode == 1) {
                    if (refConut == 0) {
                        recyclerViewPosts.setLayoutManager(mLayoutManager);
                        recyclerViewPosts.setAdapter(adapter);
                        refConut++;

                    } else {
                        recyclerViewPosts.setLayoutManager(mLayoutManager);
                        recyclerViewPosts.setAdapter(adapter);
                    }


                }


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        }));
    }

    //todo: ///////////   Category////////

    private void getCatePosts() {

        // Keyed by the Category reference itself so onDestroy can detach it. Every change rebuilds
        // ArrayCates and installs a new spinner adapter.
        listeners.put(myRefCat, myRefCat.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                ArrayCates.clear();
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    Category category = snapshot.getValue(Category.class);
                    ArrayCates.add(category);

                }
                categoryArrayAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.simple_list_item_spinner, ArrayCates);

                spinnercategory.setAdapter(categoryArrayAdapter);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        }));
    }

// TODO :Get Count of Posts
    private void getCountPostsofUserLogin(){
        FirebaseDatabase  database=FirebaseDatabase.getInstance();
        DatabaseReference myRef=database.getReference("Posts");

        // Filters on the nested user/userId field, so it counts every post this user has written,
        // active or not.
        Query query=myRef.orderByChild("user/userId").equalTo(user.getUserId());
        listeners.put(query, query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                countPostOfUser=dataSnapshot.getChildrenCount();
                countpostActive=0;
                // Active posts are counted only when there are at least five in total. For
                // example, 7 posts with 5 active triggers the update; 4 posts skips the loop and
                // leaves countpostActive at 0.
                if(countPostOfUser>=5){
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        Posts posts = snapshot.getValue(Posts.class);
                        if(posts.getMessageIsActive()==1){
                            countpostActive++;
                        }
                    }
                }
                if(countpostActive>=5){
                    // Because the listener is persistent, this runs again on each later change
                    // while the condition holds, and each run writes "1" again.
                    getUserUpdateAfterFivePost(user.getUserId());
                }
                Log.e("countPostOfUser", countPostOfUser+"" );
                Log.e("countPostOfUser",countpostActive+" countpostActive" );
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        }));
    }

    /**
     * Sets userIsAdmin to "1" on every User node with this userId and writes each object back
     * whole. The userIsAdmin field of this activity is not changed.
     */
    private  void  getUserUpdateAfterFivePost(String UserId){
        FirebaseDatabase  database=FirebaseDatabase.getInstance();
        DatabaseReference reference;
        reference=database.getReference("User");
        Query query=reference.orderByChild("userId").equalTo(UserId);
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if(snapshot.exists()){
                    for (DataSnapshot appleSnapshot: snapshot.getChildren()) {
                        String nodeId = appleSnapshot.getKey();
                        User user=appleSnapshot.getValue(User.class);
                        DatabaseReference updateuser=database.getReference("User").child(nodeId);
                        user.setUserIsAdmin("1");
                        updateuser.setValue(user);

                    }

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }
    private void getUserPosts() {

        FirebaseDatabase database=FirebaseDatabase.getInstance();
        DatabaseReference myRef=database.getReference("Posts");
        // The query keeps the user's last 30 matches. Among equal values Firebase orders by key,
        // and push keys follow creation order.
        Query query=myRef.orderByChild("user/userId").equalTo(user.getUserId()).limitToLast(30);
        listeners.put(query, query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
               // Cleared on every callback because the snapshot always holds the full result set
               // of up to 30 posts.
               ArrayPosts.clear();
                Log.e("user/userId", dataSnapshot.getChildrenCount() +" ssss");


                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    String nodekey=snapshot.getKey();
                    Posts posts=snapshot.getValue(Posts.class);
                    posts.setKey(nodekey);
                    if(posts.getImagePost()!=null){
                        posts.setImagePost(snapshot.getValue(Posts.class).getImagePost());
                    }

                    ArrayPosts.add(posts);

                }

                // Reversing puts the newest post at the top, matching getAllPosts.
                Collections.reverse(ArrayPosts);
                recyclerViewPosts.setHasFixedSize(true);
                LinearLayoutManager mLayoutManager =new LinearLayoutManager(getApplicationContext());
                MyResycelViewAdapter adapter = new MyResycelViewAdapter(SharePostActivity.this, ArrayPosts, SharePostActivity.this, R.layout.item_post_row_active,"SharePostActivity",requestManager);
                recyclerViewPosts.setLayoutManager(mLayoutManager);
                recyclerViewPosts.setAdapter(adapter);



            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        }));
    }
    @Override
    public void onPause() {
        super.onPause();
        // Dismisses the progress dialog when the screen leaves the foreground. The upload itself
        // continues, and its callbacks call CloseDialog again on a null dialog without effect.
        CloseDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver and every persistent query listener must be detached here, or their
        // callbacks would keep touching this destroyed activity's views.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPostEdit);
        for (Map.Entry<Query, ValueEventListener> listener : listeners.entrySet()) {
            listener.getKey().removeEventListener(listener.getValue());
        }
    }
}
