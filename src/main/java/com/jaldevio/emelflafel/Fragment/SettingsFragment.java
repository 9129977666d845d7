/*
 * Lets the signed-in user change the display name and profile picture stored on their record in
 * the Firebase "User" list. When the view is created, it reads the user id from UserSessionManager
 * and keeps a live query on that record, which fills the name field and loads the picture with
 * Glide. Tapping the picture checks storage permissions and then opens a picker; the picked URI is
 * kept in filePath and previewed. Pressing the button uploads that file to Firebase Storage if one
 * was picked, then passes the download URL and the trimmed name to updateUser. updateUser rewrites
 * the matching record and the session's user object. onDestroyView removes the live listener.
 */
package com.jaldevio.emelflafel.Fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.jaldevio.emelflafel.Models.User;
import com.jaldevio.emelflafel.R;
import com.jaldevio.emelflafel.Usersession.UserSessionManager;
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
import java.util.UUID;

public class SettingsFragment extends Fragment  {

    FirebaseDatabase database;
    DatabaseReference myRefUser;
    /**
     * Latest record delivered by the live query; updateUser compares the typed name with its name
     * to spot an unchanged name. It starts as an empty User so that comparison has an object
     * before the first snapshot arrives.
     */
    User user;

    ImageView image_user;
    EditText edit_username;
    Button btn_user_up;

    /**
     * Set by onActivityResult and not cleared anywhere in this class, so once a picture is picked,
     * every later press of the button uploads it again under a new name.
     */
    private Uri filePath;
    /**
     * Passed as the request code when the picker starts; onActivityResult does not compare against
     * it.
     */
    private final int PICK_IMAGE_REQUEST = 71;
    /**
     * Wraps an ACTION_GET_CONTENT request for any image type in a system chooser; the picked URI
     * comes back through onActivityResult.
     */
    private void chooseImage() {
        final Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);
    }
    /**
     * Reassigned to the storage root at the start of each upload.
     */
    private StorageReference mStorageRef;

    /**
     * Holds the download URL of the last successful upload and stays empty until then; updateUser
     * chooses its branch by whether this is empty.
     */
    String URL_Image="";
    /**
     * Read and trimmed when the button is pressed, before the asynchronous upload starts, so the
     * name sent on is the one typed at press time.
     */
    String UserName="";

    UserSessionManager session;
    String UserSessionID;
    private static final String ARG_SECTION_NUMBER = "section_number";
    RequestManager requestManager;
    String KEYUSERTOP;
    /**
     * Kept so onDestroyView can detach the listener; getuserSession sets both at once and leaves
     * them null when the session id is empty.
     */
    Query userQuery;
    ValueEventListener userListener;


    /**
     * Gets the database and the "User" reference at construction, before any view exists, so
     * getuserSession and updateUser can use them later.
     */
    public SettingsFragment() {
        // Required empty public constructor
        database = FirebaseDatabase.getInstance();
        myRefUser = database.getReference("User");

        user=new User();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_settings_user, container, false);

        image_user= (ImageView) view.findViewById(R.id.image_User_Up);
        edit_username= (EditText)  view.findViewById(R.id.editText_UserName_Up);
        btn_user_up  = (Button)view.findViewById(R.id.button_user_up);

        session = new UserSessionManager(getActivity());
        // A Glide manager bound to this fragment, so image loads follow the fragment's lifecycle.
        requestManager=Glide.with(this);
         // The views and requestManager must be set before this call, because the query callback
         // writes into them.
         UserSessionID=session.getObjectUser().getUserId();
        getuserSession(UserSessionID);


        image_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // The picker opens at once only when the permissions are already granted;
                 // otherwise it opens from onRequestPermissionsResult.
                 requstRunTimePermction();
            }
        });

        btn_user_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only logs the path of this user's node; uploadImage does the actual work.
                DatabaseReference refernce = database.getReference("User").child(UserSessionID);
              Log.e("userKEY",refernce.toString());
              uploadImage();
            }
        });


        return view;
    }

    /**
     * Stores the section number under ARG_SECTION_NUMBER in the fragment's arguments.
     */
    public static SettingsFragment newInstance(int sectionNumber) {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * An empty id attaches no listener, so the form stays blank.
     */
    private void getuserSession(final String userSessionID) {
        if(!userSessionID.isEmpty()) {
        // startAt and endAt with the same value match only children whose userId equals the id.
        userQuery = myRefUser.orderByChild("userId").startAt(userSessionID).endAt(userSessionID);
        // A value listener stays attached and fires again on every change to the matching data,
        // which keeps the form in step with the database.
        userListener = userQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {

                // Each match overwrites user and refills the form, so if several records share the
                // id, the last one delivered is what remains.
                for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                    user = dataSnapshot.getValue(User.class);

                    // Concatenating with "" turns a null name into the text "null" instead of
                    // throwing.
                    edit_username.setText(""+user.getUserName());
                    String linkimage=user.getUserImage();
                    // With no stored link, the image view keeps whatever it showed before,
                    // including a freshly picked preview.
                    if (linkimage!=null){
                        requestManager.load(linkimage).into(image_user);
                    }

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(getActivity(), "Error !", Toast.LENGTH_SHORT).show();
            }
        });
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching stops later callbacks from writing into views that no longer exist;
        // userListener is only non-null when userQuery was set too.
        if (userListener != null) userQuery.removeEventListener(userListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any OK result that carries a URI is taken as the picked picture.
        if (resultCode == getActivity().RESULT_OK && data.getData() != null) {
            filePath = data.getData();
            try {
                // Decodes the full bitmap only for the preview; on IOException the preview is
                // skipped but filePath stays set, so the upload still happens.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), filePath);
                image_user.setImageBitmap(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Without a picked file, the name goes straight to updateUser; with one, updateUser runs only
     * after the upload succeeds, and a failed upload changes nothing.
     */
    private void uploadImage() {
        UserName=edit_username.getText().toString().trim();
        if(filePath != null)
        {
            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle("التحميل...");
            progressDialog.setCancelable(false);
            // The dialog cannot be dismissed by the user, so both the success and the failure
            // listener dismiss it.
            progressDialog.show();

            mStorageRef = FirebaseStorage.getInstance().getReference();

            // A random UUID name gives every upload a new object under images/, so earlier uploads
            // are never overwritten.
            final StorageReference ref = mStorageRef.child("images/"+ UUID.randomUUID().toString());
            ref.putFile(filePath)
                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            progressDialog.dismiss();
                            Toast.makeText(getActivity(), "رفع الصورة الشخصية", Toast.LENGTH_SHORT).show();
                            // The URL is stored in the field as well as passed on.
                            URL_Image=taskSnapshot.getDownloadUrl().toString();
                            Log.e("urlimage"," "+URL_Image);
                            updateUser(URL_Image,UserName);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            progressDialog.dismiss();
                            Toast.makeText(getActivity(), "Failed "+e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    })
                    .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                            // The percentage is bytes sent over total bytes; for example, 512 of
                            // 2048 bytes gives 25.0, which the cast below shows as 25.
                            double progress = (100.0 * taskSnapshot.getBytesTransferred()/taskSnapshot.getTotalByteCount());
                            progressDialog.setMessage("تحميل "+(int)progress+"%");
                        }
                    });
        }else {
            // Reached only while no picture has been picked, so URL_Image is still empty here and
            // only the name can change.
            updateUser(URL_Image,UserName);
        }

    }

    /**
     * Picks one of three writes. A URL with a name of 8 characters or fewer, or with the current
     * name, sets only the image. A URL with a longer new name sets both. No URL with a longer new
     * name sets only the name. For example, "Ali" with no picture matches none of these branches
     * and writes nothing.
     */
    private void updateUser(final String url_image, final String userName) {
        /////////////////////// في حالة لم تقم بتغير شيء لا الاسم ولا الصورة
        if (url_image.isEmpty() && userName.isEmpty()&&userName.length()<8) {
            Toast.makeText(getActivity()  , KEYUSERTOP+"تاكد من البيانات ", Toast.LENGTH_SHORT).show();
        }

        /////////////////////// في حالة تم تغير الصورة الشخصية والاسم
        // a name of eight letters or fewer is not taken: the picture alone changes
        if (!url_image.isEmpty()) {

            if (userName.equals(""+user.getUserName()) || userName.length()<=8){
                // A one-time read by userId equality finds the record's key, because records are
                // stored under keys other than the user id.
                myRefUser.orderByChild("userId").equalTo(UserSessionID).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            for (DataSnapshot issue : snapshot.getChildren()) {
                                String key = issue.getKey();
                                User entity = issue.getValue(User.class);
                                DatabaseReference refernce = database.getReference("User").child(key);
                                entity.setUserImage(url_image);
                                // setValue replaces the whole node with the entity just read plus
                                // the changed field, so any write to that node in between is
                                // overwritten.
                                refernce.setValue(entity);
                                // Changes the object returned by the session as well, so the
                                // session copy matches the database.
                                session.getObjectUser().setUserImage(url_image);
                                Toast.makeText(getActivity()  , "تم تعديل الصورة الشخصية"  , Toast.LENGTH_SHORT).show();

                            }
                        }
                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError) {    }
                });

            }else {
                // Same lookup as above, but both the image and the name are written.
                myRefUser.orderByChild("userId").equalTo(UserSessionID).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            for (DataSnapshot issue : snapshot.getChildren()) {
                                String key = issue.getKey();
                                User entity = issue.getValue(User.class);
                                DatabaseReference refernce = database.getReference("User").child(key);
                                entity.setUserImage(url_image);
                                entity.setUserName(userName);
                                refernce.setValue(entity);
                                session.getObjectUser().setUserImage(url_image);
                                session.getObjectUser().setUserName(userName);

                                Toast.makeText(getActivity()  , "تم تعديل اسم المستخدم والصورة الشخصية"  , Toast.LENGTH_SHORT).show();

                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

            }

        }

        // Name-only change; it needs no new picture and a name longer than 8 characters, for
        // example 9 or more.
        if (url_image.isEmpty() && !userName.isEmpty()&&userName.length()>8) {

            // Compared against the record from the live query, so an unchanged name causes no
            // write.
            if (userName.equals(""+user.getUserName())){
                Toast.makeText(getActivity(),"شكرا لم تقم بتغير شىء",Toast.LENGTH_SHORT).show();
            }else {
                myRefUser.orderByChild("userId").equalTo(UserSessionID).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            for (DataSnapshot issue : snapshot.getChildren()) {
                                String key = issue.getKey();
                                User entity = issue.getValue(User.class);
                                DatabaseReference refernce = database.getReference("User").child(key);
                                entity.setUserName(userName);
                                refernce.setValue(entity);
                                session.getObjectUser().setUserName(userName);
                                Toast.makeText(getActivity()  , "تم تعديل اسم المستخدم بنجاح"  , Toast.LENGTH_SHORT).show();

                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

            }

        }

    }


    /**
     * On API 23 and later, both storage permissions must be granted at runtime before the picker
     * opens; older versions grant them at install time, so the picker opens directly.
     */
    private void requstRunTimePermction(){
        //ask for permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                chooseImage();
            } else {
                String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                // The answer arrives in onRequestPermissionsResult under REQUST_CODE.
                requestPermissions(permissions, REQUST_CODE);
            }
        } else {
            chooseImage();
        }
    }


    /**
     * Request code for the storage-permission request, matched in onRequestPermissionsResult.
     */
    static final int REQUST_CODE = 1000;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUST_CODE: {
                // an interrupted request delivers an empty result array
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toasty.success(getActivity(), "شكرا :)  ", Toast.LENGTH_SHORT, true).show();
                    chooseImage();
                } else {
                    Toasty.error(getActivity(), "يجب اعطاء التطبيق الصلاحية المطلوبة للوصول :( ", Toast.LENGTH_SHORT, true).show();
                }
            }
        }
    }


    private void setNotificationsEnabled(boolean enabled) {
    }


}
