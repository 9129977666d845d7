/*
 * Binds a list of Posts to RecyclerView rows whose layout resource is passed in, filling text,
 * counters, a random placeholder avatar and an optional Glide-loaded image. Each bind wires that
 * row's listeners, which read the post at the captured position from the shared MyData list and
 * write counters, likes and status under the Firebase node Posts/<key>. nameActivity decides which
 * extra behaviour a row gets: "SharePostActivity" adds status toggling, admin deletion and
 * long-press editing, while "ProfileActivity" stops rows from opening the profile screen again.
 * Sharing with an image goes through a storage permission check and then a Glide bitmap download
 * before the chooser opens.
 */
package com.jaldevio.emelflafel.Adapters;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jaldevio.emelflafel.Models.Heart;
import com.jaldevio.emelflafel.Models.Posts;
import com.jaldevio.emelflafel.R;
import com.jaldevio.emelflafel.Units.Counter;
import com.jaldevio.emelflafel.Units.ImageDownlode.LocalBitmapUri;
import com.jaldevio.emelflafel.Units.getTimeFun;
import com.jaldevio.emelflafel.Usersession.UserSessionManager;
import com.jaldevio.emelflafel.ViewPostActivity;
import com.jaldevio.emelflafel.profileActivity;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Adapter over a caller-owned list; MyData is kept by reference, so changes the caller makes to it
 * are seen here once the RecyclerView is notified.
 */
public class MyResycelViewAdapter extends RecyclerView.Adapter<CustomViewHodler>  {
    Context context;
    /**
     * Needed as an Activity, not just a Context, for requesting permissions and for runOnUiThread
     * in the image share path.
     */
    Activity activity;
    List<Posts> MyData;
    /**
     * Layout resource id inflated for every row, so all rows share one layout.
     */
    int row;
    /**
     * Nine placeholder drawables, indexed 0 to 8 by the random avatar pick in onBindViewHolder.
     */
    int[]LogoArray={R.drawable.a111,R.drawable.a222,R.drawable.a333,R.drawable.a444,R.drawable.a555,
            R.drawable.a666,R.drawable.a777,R.drawable.a888,R.drawable.a999};
    /**
     * Glide request manager used for post images, user avatars and the share bitmap.
     */
    RequestManager requestManager;
    static final int REQUST_CODE = 1000;
    /**
     * Compared only against "ProfileActivity" and "SharePostActivity"; any other value gets the
     * default row behaviour.
     */
    String nameActivity;
    /**
     * Recreated on every bind and used only inside that bind.
     */
    getTimeFun  funTime;

    public MyResycelViewAdapter(Context context, List<Posts> myData, Activity activity, int Row, String nameActivity, RequestManager requestManager) {
        this.context = context;
        MyData = myData;
        this.activity = activity;
        this.nameActivity = nameActivity;
        this.row = Row;
        this.requestManager=requestManager;
    }

    @Override
    public CustomViewHodler onCreateViewHolder(@NonNull ViewGroup parent, int i) {
       // attachToRoot is false because the RecyclerView attaches the row itself.
       View view = LayoutInflater.from(parent.getContext()).inflate(row, parent, false);
        CustomViewHodler customViewHodler = new CustomViewHodler(view);


        return customViewHodler;
    }

    @Override
    public void onBindViewHolder(@NonNull final CustomViewHodler holder, final int position) {


        // set postText

        String post = MyData.get(position).getMessagePost();
        // Concatenating with "" turns a null message into the text "null" instead of failing.
        holder.text_post.setText(""+post);

        // set timeMessage
        funTime=new getTimeFun(context);
        long times=MyData.get(position).getMessageTime();
        // The stored message time is turned into a relative time string by getTimeFun.
        holder.TextView_post_date.setText(""+funTime.calculateDifference(times));

        // set countLike
        holder.text_post_like.setText(""+MyData.get(position).getMessageLike());

        // set countCopy
        holder.text_post_copy.setText(""+MyData.get(position).getMessageCopy());

        // set countShare
        holder.text_post_share.setText(""+MyData.get(position).getMessageShare());

        // set category name
        holder.TextView_post_cate.setText(""+(MyData.get(position).getCategory().getCategoryName()).toString());


        // Enable Buttin Like Copy Share

        holder.text_post_like.setEnabled(true);
        holder.text_post_copy.setEnabled(true);
        holder.text_post_share.setEnabled(true);



        // User name stays hidden until the avatar is tapped
        holder.text_row_username.setText("");

         // random placeholder avatar
         int max = 9;
         int min = 0;
         Random random = new Random();
         // nextInt(max + min) + min is nextInt(9) + 0, so value is between 0 and 8 and always
         // indexes LogoArray; a recycled row can therefore show a different placeholder each time
         // it is bound.
         int value = random.nextInt(max + min) + min;

         Log.e("imgpost", ""+value);
         if (value>=0&&value<=8){
             holder.image_avater_logo.setImageResource(LogoArray[value]);

         }

        // set post image ("010" means no image)
        holder.img_row_post.layout(0,0,0,0);

        if(MyData.get(position).getImagePost() != null){
            String img_url = MyData.get(position).getImagePost();
            Log.e("imgpost",img_url);
           // Only a URL other than "010" is loaded; a null or "010" value hides the view with GONE
           // so it takes no space.
           if(!img_url.equals("010")) {
               holder.img_row_post.setVisibility(View.VISIBLE);
               requestManager.load(img_url).into(holder.img_row_post);

           }else{
               //visiblity 0x00000008 to hide it:
               holder.img_row_post.setVisibility(View.GONE);
           }
        }else{
            //visiblity 0x00000008 to hide it:
            holder.img_row_post.setVisibility(View.GONE);

        }

        // position is captured at bind time, so the click opens the post found at that index when
        // the row was last bound.
        holder.ly_post_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToViewPost(position);
            }
        });


        // first tap shows the user's avatar and name, later taps open the profile
        final int[] numberClickAvater = {0};
        // The counter array lives per bind, so rebinding the row resets it and the next tap again
        // reveals the avatar and name.
        holder.image_avater_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyData.get(position).getUser()!=null) {
                    String img_url = MyData.get(position).getUser().getUserImage();
                    if (img_url != null) {

                        if (numberClickAvater[0] == 0) {
                            requestManager.load(img_url).into(holder.image_avater_logo);
                            holder.text_row_username.setText("" + MyData.get(position).getUser().getUserName());
                        } else {
                            if (!nameActivity.equals("ProfileActivity")){
                                Intent intent = new Intent(context, profileActivity.class);
                                intent.putExtra("ProfileId",MyData.get(position).getUser().getUserId());
                                context.startActivity(intent);
                            }
                        }
                    }
                    // Incremented even when the user image is null, so a later tap still goes to
                    // the profile branch, which needs a non-null image to act.
                    numberClickAvater[0]++;
                }
            }
        });

        // The name text is empty until revealed but stays clickable; outside ProfileActivity a tap
        // opens the profile with the post's user id.
        if (!nameActivity.equals("ProfileActivity")) {

            holder.text_row_username.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context,profileActivity.class);
                    intent.putExtra("ProfileId",MyData.get(position).getUser().getUserId());
                    context.startActivity(intent);
                }
            });
        }

        // Firebase update
        final FirebaseDatabase database = FirebaseDatabase.getInstance();
        // Shared by the delete, status, like, copy and share handlers of this row, all writing
        // under Posts/<key>.
        final DatabaseReference myRef = database.getReference("Posts").child(MyData.get(position).getKey());

        // Post Active Or Delete
        if (nameActivity.equals("SharePostActivity")){
            // The share, copy and like areas are disabled in this screen, so their listeners set
            // below never fire here.
            holder.ly_share.setEnabled(false);
            holder.ly_copy.setEnabled(false);
            holder.ly_like.setEnabled(false);

            // a long press hands the post to the form of SharePostActivity to edit it
            holder.ly_post_item.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Posts is parcelable here, so the whole post travels in a local broadcast
                    // that only receivers in this app process can get.
                    Intent editIntent = new Intent("edit_post");
                    editIntent.putExtra("EditPost", MyData.get(position));
                    LocalBroadcastManager.getInstance(context).sendBroadcast(editIntent);
                    return true;
                }
            });

            if (MyData.get(position).getMessageIsActive()==1){

                holder.img_row_post_active.setImageResource(R.drawable.ic_check_active);
            }else{
                holder.img_row_post_active.setImageResource(R.drawable.ic_check_disactive);

            }

            // Admin level is read from the stored session user; the value "2" shows the delete
            // button and "0" limits status changes, any other value allows free toggling.
            UserSessionManager Userses=new UserSessionManager(context);
            final String UserIsAdmin=Userses.getObjectUser().getUserIsAdmin();
            if (UserIsAdmin.equals("2")){

                holder.img_row_post_delete.setVisibility(View.VISIBLE);

                holder.img_row_post_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deletePost( myRef);
                    }
                });

            }

            holder.img_row_post_active.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The new status is the opposite of the current one: 1 becomes 0 and anything
                    // else becomes 1.
                    Long IsActivePost=Long.parseLong("0");
                    if (MyData.get(position).getMessageIsActive()==1){
                        IsActivePost=Long.parseLong("0");
                        holder.img_row_post_active.setImageResource(R.drawable.ic_check_disactive);

                    }else{
                        holder.img_row_post_active.setImageResource(R.drawable.ic_check_active);

                        IsActivePost=Long.parseLong("1");

                    }

                    // Level "0" may only deactivate: turning 1 into 0 is written, but a try to
                    // turn 0 into 1 resets the icon and only shows a message, with nothing
                    // written.
                    if (UserIsAdmin.equals("0")){

                        if (IsActivePost==0){
                            myRef.child("messageIsActive").setValue(IsActivePost);
                            MyData.get(position).setMessageIsActive(IsActivePost);
                            Toasty.success(context, "\u062a\u0645  \u062a\u0641\u0639\u064a\u0644 \u0627\u0644\u0645\u0646\u0634\u0648\u0631", Toast.LENGTH_SHORT, true).show();

                        }else{
                            holder.img_row_post_active.setImageResource(R.drawable.ic_check_disactive);
                            Toasty.info(context, "\u0644\u064a\u0633 \u0644\u062f\u064a\u0643 \u0635\u0644\u0627\u062d\u064a\u0627\u062a \u0627\u0639\u0627\u062f\u0629 \u062a\u0641\u0639\u064a\u0644 \u0627\u0644\u0645\u0646\u0634\u0648\u0631", Toast.LENGTH_SHORT, true).show();

                        }



                    }else{
                        // For other levels the value goes to Firebase and to the local model, so
                        // the next tap toggles from the new state without reloading.
                        myRef.child("messageIsActive").setValue(IsActivePost);
                        MyData.get(position).setMessageIsActive(IsActivePost);

                        if (MyData.get(position).getMessageIsActive()==0){
                            Toasty.warning(context, "\u062a\u0645 \u0627\u0644\u063a\u0627\u0621 \u062a\u0641\u0639\u064a\u0644 \u0627\u0644\u0645\u0646\u0634\u0648\u0631", Toast.LENGTH_SHORT, true).show();
                        }else{
                            Toasty.success(context, "\u062a\u0645 \u0627\u0639\u0627\u062f\u0629 \u062a\u0641\u0639\u064a\u0644 \u0627\u0644\u0645\u0646\u0634\u0648\u0631", Toast.LENGTH_SHORT, true).show();

                        }

                    }

                }
            });


        }

        // Like: a heart is stored only if this user has not liked the post yet
        final int[] ItemLike = {0};
        holder.ly_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A 700 ms Tada animation repeated once gives feedback before the like is checked.
                YoYo.with(Techniques.Tada)
                        .duration(700)
                        .repeat(1)
                        .playOn(holder.ly_like);

                UserSessionManager userSes =new UserSessionManager(context);
                final String userGetLike = userSes.getObjectUser().getUserId();
                // Needs the current user id, the post key and the post owner's id to be non-null,
                // then non-empty; a null fails with "Empty Like !" and an empty one fails with
                // "Error !".
                if (userGetLike!=null &&
                        MyData.get(position).getKey() !=null &&
                        MyData.get(position).getUser() !=null &&
                        MyData.get(position).getUser().getUserId() !=null){

                    if ( !userGetLike.isEmpty() &&
                            !MyData.get(position).getKey().isEmpty() &&
                            !MyData.get(position).getUser().getUserId().isEmpty()){

                        Heart heart =new Heart(MyData.get(position).getKey(),MyData.get(position).getUser().getUserId(),userGetLike);
                        final DatabaseReference myRefHeart = FirebaseDatabase.getInstance().getReference("Heart");
                        // Looks up hearts whose postID_HeartUserSend equals "<postKey>_<userId>",
                        // e.g. "abc_u7", to find a like this user already gave the post.
                        myRefHeart.orderByChild("postID_HeartUserSend").equalTo(MyData.get(position).getKey()+"_"+userGetLike). addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {

                                Log.e("postID_HeartUserSend",  dataSnapshot.getChildrenCount()+"");

                                // Any matching heart means the user already liked the post, so
                                // nothing is written.
                                if (dataSnapshot.getChildrenCount()<1) {

                                    // Also blocks a second write from a repeat tap on the same
                                    // bound row after the first like went through.
                                    if (ItemLike[0] == 0){
                                        ItemLike[0]++;


                                        // push() makes a new unique key; it is stored inside the
                                        // Heart and also used as its node name.
                                        String idHeart = myRefHeart.push().getKey();
                                        heart.setHeartKey(idHeart);
                                        myRefHeart.child(idHeart).setValue(heart);
                                        // The displayed count is parsed back from the view and
                                        // raised by one locally, while Counter.addOne updates the
                                        // stored messageLike.
                                        int Like_int=Integer.parseInt(holder.text_post_like.getText().toString());
                                        holder.text_post_like.setText(""+(Like_int+1));

                                        Counter.addOne(myRef.child("messageLike"));

                                    }


                                }


                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });

                    }else{
                        Toast.makeText(context, "Error !", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(context, "Empty Like !", Toast.LENGTH_SHORT).show();
                }



            }
        });

        // Copy
        holder.ly_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                YoYo.with(Techniques.Tada)
                        .duration(700)
                        .repeat(1)
                        .playOn(holder.ly_copy);
                // Copying always counts: the text view goes up by one and messageCopy is updated,
                // with no check per user.
                onCopyText(""+MyData.get(position).getMessagePost());
                // parseInt needs the view to hold the plain number set during bind; other text
                // throws NumberFormatException.
                int Copy_int=Integer.parseInt(holder.text_post_copy.getText().toString());
                holder.text_post_copy.setText(""+(Copy_int+1));
                Counter.addOne(myRef.child("messageCopy"));
            }
        });

        // Share
        holder.ly_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.Tada)
                        .duration(700)
                        .repeat(1)
                        .playOn(holder.ly_share);
                // The count is raised as soon as sharing starts, even when the image path only
                // asks for permission and shares nothing on this tap.
                onShareItem(MyData.get(position).getImagePost(),MyData.get(position).getMessagePost());
                int Share_int=Integer.parseInt(holder.text_post_share.getText().toString());
                holder.text_post_share.setText(""+(Share_int+1));
                Counter.addOne(myRef.child("messageShare"));
            }
        });



    }


    @Override
    public int getItemCount() {
        // One row per post in the shared list.
        return MyData.size();
    }

    /**
     * Returns the post at that index; an index outside the list throws IndexOutOfBoundsException.
     */
    public Posts updateEvint(int postion) {

        return MyData.get(postion);
    }

    // Copy
    public void onCopyText(String text){
        // The copied text becomes the primary clip under the label "Copy", and a success toast
        // follows.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Copy", ""+text.toString() );
        clipboard.setPrimaryClip(clip);
        Toasty.success(context, "\u062a\u0645 \u0627\u0644\u0646\u0633\u062e", Toast.LENGTH_SHORT, true).show();

    }

    // Share
    public void onShareItem(String Url,String textMassage) {

        // A real image URL, meaning non-null, non-empty and not "010", takes the image path;
        // anything else shares the text alone.
        if (Url != null && !Url.isEmpty()&&!Url.equals("010")){
            requstRunTimePermction(Url,textMassage);

        }else{

            // The text goes both as subject and as body so apps that read only one of them still
            // get it.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, ""+textMassage);

            String share = ""+textMassage;

            sendIntent.putExtra(Intent.EXTRA_TEXT,share);
            context.startActivity(Intent.createChooser(sendIntent,"Share Post Text "));

        }

    }

    private void goToViewPost(int pos) {

        Intent intentview =new Intent(context,ViewPostActivity.class);
        // NEW_TASK lets startActivity work from a context that may not be an Activity.
        intentview.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Log.e("pos", pos+"");
        Log.e("MinPos", (MyData.size()-pos)+"");

        // At most 50 posts are handed to ViewPostActivity, taken from the tapped position toward
        // the end of the list, then reversed.
        int MAX_NUMBERPOST=50;
        int datasize=MyData.size();
        List<Posts> List_Posts_View_Item=new ArrayList<Posts>();

        // Lists of 50 or fewer are sent whole; longer ones are cut to a window starting at pos.
        if ((datasize)>MAX_NUMBERPOST){

            int count=0;
            int limit=(MyData.size()-pos);

            // Fewer than 50 posts remain from pos to the end, so the window runs to the last post;
            // e.g. size 60 and pos 55 give limit 5 and items 55 to 59.
            if (limit<MAX_NUMBERPOST){
                Log.e("limitXXX", "pos : "+limit+" datasize : "+MyData.size()+" Real|Pos : "+pos);
                while (true){


                    List_Posts_View_Item.add(MyData.get(pos+count));
                    // PostionPost ends as limit - 1, which after the reversal is the tapped post's
                    // index; with limit 1 the loop ends before PostionPost is set.
                    if (++count!=limit){
                        intentview.putExtra("PostionPost", List_Posts_View_Item.size());


                    }else{
                        //make Down ArrayList
                        Collections.reverse(List_Posts_View_Item);

                        // This branch starts the activity and returns itself, so the shared
                        // reverse-and-start code below runs only for the other two cases.
                        intentview.putParcelableArrayListExtra("DataPostList",new ArrayList<Posts>(List_Posts_View_Item));
                        context.startActivity(intentview);

                        return;
                    }

                }

            }else{


                // At least 50 posts remain from pos, so exactly 50 are taken, pos through pos +
                // 49.
                int counts=0;
                int limitpro=MAX_NUMBERPOST;

                Log.e("limitXXX", "Toobpos : "+limit+" datasize : "+MyData.size()+" Real|Pos : "+pos);

                do {

                    List_Posts_View_Item.add(MyData.get(pos+counts));

                } while (++counts!=limitpro);

                // Index 49 is the last item before the reversal and the tapped post after it.
                intentview.putExtra("PostionPost", (List_Posts_View_Item.size()-1));





            }




        }else{
            // For example size 10 and pos 3: all ten posts are sent and PostionPost is 10 - 3 - 1
            // = 6, which is where post 3 sits once the list is reversed.
            List_Posts_View_Item.addAll(MyData);

            intentview.putExtra("PostionPost", (List_Posts_View_Item.size()-pos-1));

        }



        // Reversal puts the window in the order ViewPostActivity gets it, which is why each
        // PostionPost above is counted from the end.
        Collections.reverse(List_Posts_View_Item);
        //put Ddata
        intentview.putParcelableArrayListExtra("DataPostList",new ArrayList<Posts>(List_Posts_View_Item));
        //start Activity
        context.startActivity(intentview);




    }

    //user Admin
    private void deletePost( DatabaseReference myRef1) {

        // Removes the whole Posts/<key> node; the success toast is shown right away without
        // waiting for the result.
        myRef1.removeValue();
        Toasty.success(context, "\u062a\u0645 \u0627\u0644\u062d\u0630\u0641 \u0628\u0646\u062d\u0627\u062d", Toast.LENGTH_SHORT, true).show();


    }

    //Share Image
    private void requstRunTimePermction(String URLIMAGE,String messagePost) {
        // Runtime checks are needed only on API 23 and above; older versions go straight to the
        // share.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED ||
                    context.checkSelfPermission(WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
                // If either storage permission is missing, both are requested with REQUST_CODE and
                // nothing is shared on this tap.
                activity.requestPermissions(new String[]{READ_EXTERNAL_STORAGE,WRITE_EXTERNAL_STORAGE},REQUST_CODE);
            }else{
                DoSharIMAGE(URLIMAGE,messagePost);
            }
        }else{
            DoSharIMAGE(URLIMAGE,messagePost);
        }
    }

    private void DoSharIMAGE(String URLIMAGE,String messagePost) {
        Toasty.info(context, "\u0627\u0646\u062a\u0638\u0631 ...", Toast.LENGTH_SHORT, true).show();

        // Starts the Glide load from the UI thread; the result comes back in onResourceReady.
        activity.runOnUiThread(new Runnable() {
            public void run() {



                requestManager.load(URLIMAGE).into(new SimpleTarget<Drawable>() {

                    @Override
                    public void onResourceReady(@NonNull Drawable drawable,  @Nullable Transition<? super Drawable> transition) {

                        // The cast needs Glide to deliver a BitmapDrawable; any other drawable
                        // type throws ClassCastException.
                        Bitmap src = ((BitmapDrawable) drawable).getBitmap();
                        // A mutable ARGB_8888 copy is passed on so the bitmap Glide holds is left
                        // untouched.
                        Bitmap bmp = src.copy(Bitmap.Config.ARGB_8888, true);
                        // A null URI means the bitmap could not be made shareable, so an error
                        // toast is shown instead of the chooser.
                        Uri uri = LocalBitmapUri.getLocalBitmapUriByBitmap(bmp);
                        if (uri != null) {
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                            // The post text goes with the image so apps that accept both show it
                            // as a caption.
                            sendIntent.putExtra(Intent.EXTRA_TEXT, messagePost);
                            sendIntent.setType("image/*");
                            context.startActivity(Intent.createChooser(sendIntent, "Share Image"));

                        } else {
                            Toasty.error(context, "\u0641\u0634\u0644 \u0645\u0634\u0627\u0631\u0643\u0629 \u0627\u0644\u0635\u0648\u0631\u0629", Toast.LENGTH_SHORT, true).show();

                        }

                    }

                });



            }
        });


    }
}
