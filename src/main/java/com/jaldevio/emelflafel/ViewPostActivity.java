/*
 * Shows a swipeable pager of the posts passed in the launching intent, and keeps the toolbar
 * subtitle, a progress bar and the like and comment counters in step with the page in view. Each
 * page change runs OnPager, which reloads the counters from the current post, asks Firebase again
 * whether the session user already hearted it, and restores toolbar icons the user had tapped.
 * Toolbar items, a context menu and two bottom sheets start the copy, heart, share and download
 * actions. Image actions pass through a storage permission check and are resumed from the
 * ActionReqyest, ActionTypeIntent and URLIMG fields. An interstitial ad loaded at start is shown
 * when the user leaves.
 */
package com.jaldevio.emelflafel;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jaldevio.emelflafel.Adapters.PostPagerAdapter;
import com.jaldevio.emelflafel.Dialogs.DialogCommentPostFragment;
import com.jaldevio.emelflafel.Dialogs.DialogLikePostFragment;
import com.jaldevio.emelflafel.FCM.Services.NoticationMessage;
import com.jaldevio.emelflafel.Models.Heart;
import com.jaldevio.emelflafel.Models.Posts;
import com.jaldevio.emelflafel.Units.Counter;
import com.jaldevio.emelflafel.Units.ImageDownlode.LocalBitmapUri;
import com.jaldevio.emelflafel.Usersession.UserSessionManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

public class ViewPostActivity extends AppCompatActivity implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener ,PostPagerAdapter.OnPagerListener,View.OnClickListener{
    /**
     * Replaced in onCreate by the intent's "DataPostList" extra; its indices match the pager
     * pages, so arrayPosts.get(position) is the post on that page.
     */
    ArrayList<Posts> arrayPosts = new ArrayList<>();
    Toolbar toolbar ;
    ViewPager viewpager_galary;
    /**
     * The post on the current page, reset in OnPager and read by every copy, like, share and
     * download action and by the comment-list click.
     */
    Posts objectPost = new Posts();
    ProgressBar progressBar;RequestManager requestManager;
    TextView text_count_commet_fullview  , text_count_like_fullview;
    LinearLayout Linear_count_commet_fullview , Linear_count_like_fullview;
    /**
     * Counts taps that switched a toolbar icon to its clicked drawable; any value above zero makes
     * OnPager restore the normal icons on the next page change.
     */
    int isClickActionToolbar = 0 ;
    /**
     * Filled in onPrepareOptionsMenu; the icon changes made elsewhere rely on the menu having been
     * prepared before they run.
     */
    MenuItem ItemHeart , ItemCopy , ItemShare;
    /**
     * Image URL kept in a field because the permission result arrives in a later callback that
     * still needs it.
     */
    String URLIMG = "";
    /**
     * 1 means share the image and 2 means save it to the gallery; both the permission check and
     * the permission result read it to pick the action.
     */
    int ActionReqyest = 0;
    /**
     * Target of an image share: 1 is the system chooser, 2 the Facebook share dialog, 3 WhatsApp;
     * only onShareItem sets it.
     */
    int ActionTypeIntent = 0 ;
    private BottomSheetDialog bottomSheetDialog;
    private BottomSheetDialog bottomSheetDialogShare;
    private InterstitialAd mInterstitialAd;
    // the comment count of the post shown: its listener is replaced on each page
    Query commentsCountQuery;
    /**
     * Kept so that the exact listener instance can later be removed from commentsCountQuery.
     */
    ValueEventListener commentsCountListener;

    private static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_post);
        viewpager_galary = findViewById(R.id.viewpager_galary);
        toolbar = findViewById(R.id.toolbar);
        progressBar= findViewById(R.id.progressBar);
        requestManager = Glide.with(this);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(AD_UNIT_ID);
        AdRequest adRequest = new AdRequest.Builder().build();
        // Start loading the ad now so that it is ready by the time the user goes back.
        mInterstitialAd.loadAd(adRequest);

        Drawable draw = getResources().getDrawable(R.drawable.custom_progressbar);
        progressBar.setProgressDrawable(draw);
        setSupportActionBar(toolbar);
        Intent intent = getIntent();
        arrayPosts = intent.getParcelableArrayListExtra("DataPostList");
        // With no "PostionPost" extra the pager opens on the first post.
        Integer   position = intent.getIntExtra("PostionPost" , 0) ;
        PostPagerAdapter adapter=new PostPagerAdapter(this,arrayPosts,this,this,requestManager);
        viewpager_galary.setAdapter(adapter);
        // The page-change listener is added after this jump, so the move to the starting page is
        // not reported through it.
        viewpager_galary.setCurrentItem(position);
        // Keeps one built page on each side of the visible one.
        viewpager_galary.setOffscreenPageLimit( 1  );
        viewpager_galary.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // OnPager reads the pager's current item itself, so it refreshes the counters,
                // title and heart state for the newly selected post.
                OnPager(arrayPosts.get(position), position);
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // This listener only matters when the ad finishes loading after the tap;
                    // onBackPressed below already shows an ad that is loaded at that moment.
                    mInterstitialAd.setAdListener(new AdListener(){
                        @Override
                        public void onAdLoaded() {
                            if (mInterstitialAd.isLoaded()) {
                                mInterstitialAd.show();
                            }

                        }

                        @Override
                        public void onAdFailedToLoad(int i) {

                        }

                        @Override
                        public void onAdOpened() {

                        }
                    });
                    onBackPressed();

            }
        });
        registerForContextMenu(viewpager_galary);
        // A long press opens the option_post_menu context menu, whose copy item is handled in
        // onContextItemSelected.
        viewpager_galary.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                registerForContextMenu(v);
                openContextMenu(v);
                return false;
            }
        });
    }

    @Override
    public void OnPager(Posts posts, int position) {
        // The post is taken from the pager's current item and not from the arguments, so the
        // adapter callback and the page listener both settle on the visible post.
        objectPost = arrayPosts.get(viewpager_galary.getCurrentItem()) ;
        Log.e("postObject",  position + " $$$");
        LikeView(objectPost);
        CommnetView(objectPost);
        // Updates the subtitle and progress bar for the new page; see CounterNumberOfData for the
        // numbers.
        CounterNumberOfData(objectPost,viewpager_galary.getCurrentItem());
        /// change heart icon
        if (isClickActionToolbar > 0) {
            /// return icons to normal without click
            ItemCopy.setIcon(R.drawable.ic_toolbar_copy);
            ItemShare.setIcon(R.drawable.ic_toobar_share);
            ItemHeart.setIcon(R.drawable.ic_toobar_heart);
            isClickActionToolbar = 0;
        }
        // Runs after the icon reset, so the heart icon ends up matching the database rather than
        // the reset default.
        chickIsLikePost();
    }
    /////////////////////Like/////////////
    private void LikeView(final Posts postObject) {////// only create Like Into postView
        text_count_like_fullview = findViewById(R.id.text_count_like_fullview);
        Linear_count_like_fullview = findViewById(R.id.Linear_count_like_fullview);
        text_count_like_fullview.setText("0  " + getResources().getString(R.string.Like));
        // The count shown is the messageLike value carried in the post object; unlike the comment
        // count, no database listener updates it here.
        text_count_like_fullview.setText(postObject.getMessageLike()+" "+getResources().getString(R.string.Like));
        Linear_count_like_fullview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /// open the likes dialog
                String keyPost = postObject.getKey();
                // The likes dialog gets only the post key and loads its list from that.
                DialogLikePostFragment DialogList =  new DialogLikePostFragment(keyPost);
                DialogList.show(getFragmentManager(),"List Like");
            }
        });
    }

    /////////////////// Commnet//////////
    private void CommnetView(final Posts postObject) {
        ///// THEN GET COUNT COMMENT ///////CREATE COMMET
        final String PostId = postObject.getKey();
        text_count_commet_fullview = findViewById(R.id.text_count_commet_fullview);
        Linear_count_commet_fullview = findViewById(R.id.Linear_count_commet_fullview);
        // Reset to zero before the query, so the previous page's count never shows; onDataChange
        // writes only counts above zero, so a post with no comments keeps showing 0.
        text_count_commet_fullview.setText("0 " + getResources().getString(R.string.Comments));
        final FirebaseDatabase databaseCountComment = FirebaseDatabase.getInstance();
        DatabaseReference myRefCount = databaseCountComment.getReference("Comments");
        // Selects the Comments children whose postID equals this post's key; the count is the
        // number of matching children.
        Query QueryResult = myRefCount.orderByChild("postID").equalTo(PostId);
        // Removes the previous page's listener so that only one comment-count listener is live at
        // a time; on the first call there is none to remove.
        if (commentsCountListener != null) commentsCountQuery.removeEventListener(commentsCountListener);
        commentsCountQuery = QueryResult;
        // A value listener fires once with the current data and again on every change, so the
        // count follows new comments while the page is shown.
        commentsCountListener = QueryResult.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Long Countchild = dataSnapshot.getChildrenCount();
                Log.e("HeartPost", dataSnapshot.getChildrenCount() + "");
                /// set comment counter
                if (Countchild > 0) {
                    text_count_commet_fullview.setText(Countchild + "  " + getResources().getString(R.string.Comments));
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        /////////// GOTO COMMNET LIST
        Linear_count_commet_fullview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the objectPost field at click time, which holds the post of the current
                // page.
                DialogCommentPostFragment DialogList =  new DialogCommentPostFragment(objectPost , PostId ,objectPost.getUser().getUserId(),getApplicationContext());
                DialogList.show(getFragmentManager(),"List Comment");
            }
        });
    }
    //////////////////CounterNumberOfData///////////////////
    private void  CounterNumberOfData(Posts postObject, int position) {
        toolbar.setTitle(R.string.app_name);
         // Counts down from the first page: with 5 posts, item 0 shows "5/5" and item 4 shows
         // "1/5".
         toolbar.setSubtitle(  (arrayPosts.size() - viewpager_galary.getCurrentItem()) +  "/" +  arrayPosts.size());
        progressBar.setMax(arrayPosts.size());
        // Progress is the zero-based position, so with 5 posts the first page shows an empty bar
        // and the last page shows 4 of 5.
        progressBar.setProgress(position);
    }
     ////////  NEW TOOLBAR  ///// /////////
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
         //////////////////// SHOW MENU
        getMenuInflater().inflate(R.menu.menu_viewimage, menu);
        return true;
    }
    ///////// option menu selected
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int i = item.getItemId();
        if (i == R.id.toolbar_copy_menu) {
            // Copies the current post's message; onCopyText takes its text from objectPost.
            onCopyText((TextView) findViewById(R.id.TextView_post_massage_notImage));
            return true;
        }else if (i == R.id.toolbar_heart_menu) {
            SetLikePost();
            return true;
        }else if (i == R.id.toolbar_share_menu) {
            // A new sheet is built on each tap; its four buttons go to onClick, and onShareItem
            // dismisses the sheet stored in this field, so the field must hold the sheet that is
            // showing.
            bottomSheetDialogShare = new BottomSheetDialog(ViewPostActivity.this);
            View view = LayoutInflater.from(ViewPostActivity.this).inflate(R.layout.share_bottom_sheet, null, false);
            view.findViewById(R.id.Shareimage_sheet).setOnClickListener(this);
            view.findViewById(R.id.Sharetext_sheet).setOnClickListener(this);
            view.findViewById(R.id.imageview_share_fb).setOnClickListener(this);
            view.findViewById(R.id.imageview_share_whatsapp).setOnClickListener(this);
            bottomSheetDialogShare.setContentView(view);
            bottomSheetDialogShare.setOnDismissListener(this);
            bottomSheetDialogShare.setOnCancelListener(this);
            bottomSheetDialogShare.show();
            return true;
        } else if (i == R.id.toolbar_more_menu) {
            // Built the same way as the share sheet; DownlodeIamge dismisses the sheet stored in
            // this field.
            bottomSheetDialog = new BottomSheetDialog(ViewPostActivity.this);
            View view = LayoutInflater.from(ViewPostActivity.this).inflate(R.layout.downlode_bottom_sheet, null, false);
            view.findViewById(R.id.downlodeiamgeonly).setOnClickListener(this);
            view.findViewById(R.id.downlodeiamgetext).setOnClickListener(this);
            bottomSheetDialog.setContentView(view);
            bottomSheetDialog.setOnDismissListener(this);
            bottomSheetDialog.setOnCancelListener(this);
            bottomSheetDialog.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The ad opens as its own screen, and the activity still finishes through
        // super.onBackPressed.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the comment-count listener so it no longer writes into this activity's views after
        // destruction.
        if (commentsCountListener != null) commentsCountQuery.removeEventListener(commentsCountListener);
    }

    @Override
    public boolean onSupportNavigateUp() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }
        // onBackPressed repeats the isLoaded check and then finishes the activity.
        onBackPressed();
        return true;
    }

    /**
     * Used by every share button of the share sheet; action picks image or text, and TypeAction
     * picks the target for image shares.
     */
    public void onShareItem(ImageView imageviewPost, final Context context, String action, int TypeAction) {
        /// Show icon click
        ItemShare.setIcon(R.drawable.ic_click_share);
        isClickActionToolbar++;

        // With a usable image URL the share waits for the storage permission check; without one,
        // the post text goes to the chosen target instead.
        if (action.equals("share_image")) {
            final String IMAGEPOST = objectPost.getImagePost();
            // The URL counts as usable only when it is non-null, differs from the fixed value
            // "010" and is not empty; DownlodeIamge applies the same test.
            if (IMAGEPOST != null &&  !IMAGEPOST.equals("010")  && !IMAGEPOST.isEmpty()) {
                //Only for image
                ActionReqyest = 1 ;
                // A TypeAction outside 1 to 3 leaves ActionTypeIntent at whatever the previous
                // share set.
                if (TypeAction == 1 ){
                    ActionTypeIntent = 1;
                }else if (TypeAction == 2 ){
                    ActionTypeIntent = 2;
                }else if (TypeAction == 3 ){
                    ActionTypeIntent = 3;
                }
                URLIMG = IMAGEPOST ;
                // The action runs now if permission is already granted, or later from
                // onRequestPermissionsResult.
                requstRunTimePermction(IMAGEPOST);
            }else {
                ActionReqyest = 1 ;
                if (TypeAction == 1 ){
                    final Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, objectPost.getMessagePost());
                    intent.putExtra(Intent.EXTRA_TEXT,   objectPost.getMessagePost());
                    startActivity(Intent.createChooser(intent, "Share Post Text "));
                }else if (TypeAction == 2 ){
                    // If the share dialog cannot show link content, nothing happens and no message
                    // is shown.
                    if (ShareDialog.canShow(ShareLinkContent.class)) {
                        final ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                .setQuote(""+objectPost.getMessagePost())
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.jaldevio.emelflafel"))
                                .build();
                        final ShareDialog shareDialog = new ShareDialog(ViewPostActivity.this);
                        shareDialog.show(linkContent);
                    }
                }else if (TypeAction == 3 ){
                    final Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    // setPackage limits the send to WhatsApp; an ActivityNotFoundException from
                    // startActivity becomes an error toast.
                    shareIntent.setPackage("com.whatsapp");
                    shareIntent.putExtra(Intent.EXTRA_TEXT,objectPost.getMessagePost() );
                    shareIntent.setType("text/plain");
                    try {
                        startActivity(Intent.createChooser(shareIntent, "Share Image"));
                    } catch (android.content.ActivityNotFoundException ex) {
                        Toasty.error(ViewPostActivity.this, "Whatsapp have not been installed.", Toast.LENGTH_SHORT, true).show();
                    }
                }
            }
        }
        // A separate if, not an else-if; "share_text" ignores TypeAction and always uses the
        // system chooser.
        if (action.equals("share_text")) {
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, objectPost.getMessagePost());
            intent.putExtra(Intent.EXTRA_TEXT,   objectPost.getMessagePost());
            startActivity(Intent.createChooser(intent, "Share Post Text "));
        }
        // Runs for every action, including image shares whose work starts later, so the sheet
        // closes before the image loads.
        bottomSheetDialogShare.dismiss();
    }

    public void onCopyText(TextView textPost) {
        /// Show icon click
        ItemCopy.setIcon(R.drawable.ic_click_copy);
        isClickActionToolbar++;
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // The text comes from the current post object; the passed TextView is not read.
        ClipData clip = ClipData.newPlainText("Copy", "" +objectPost.getMessagePost().toString());
        clipboard.setPrimaryClip(clip);
        Toasty.success(getApplicationContext(), "تم النسخ", Toast.LENGTH_SHORT, true).show();
    }

    private void ShareImageReal(final String IMAGEPOST, final int TypeShare) {
        Toasty.info(ViewPostActivity.this, "انتظر ...", Toast.LENGTH_SHORT, true).show();
        // Glide's into() is called on the main thread; runOnUiThread runs the block at once when
        // the caller is already on it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                requestManager.load(IMAGEPOST).into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        // Assumes Glide delivers a BitmapDrawable.
                        Bitmap bitmappost = ((BitmapDrawable) resource).getBitmap();
                        // copy() creates a new mutable ARGB_8888 bitmap, separate from the one
                        // Glide holds.
                        bitmappost = bitmappost.copy(Bitmap.Config.ARGB_8888, true);
                        // A null Uri leads to the error toast in the else branch, and no share
                        // starts.
                        Uri bmpUri = LocalBitmapUri.getLocalBitmapUriByBitmap(bitmappost);
                        if (bmpUri != null) {
                            //// Post  and copy text
                            if (TypeShare == 1) {
                                final Intent shareIntent = new Intent();
                                shareIntent.setAction(Intent.ACTION_SEND);
                                shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                                shareIntent.putExtra(Intent.EXTRA_TEXT, objectPost.getMessagePost());
                                shareIntent.setType("image/*");
                                startActivity(Intent.createChooser(shareIntent, "Share Image"));
                            }else
                            if (TypeShare == 2) {
                                // The photo share takes the bitmap itself, not the Uri; the post
                                // text is not placed in the photo content, so it is copied to the
                                // clipboard for the user to paste.
                                final SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmappost)
                                        .build();
                                final SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo)
                                        .build();
                                final ShareDialog shareDialog = new ShareDialog(ViewPostActivity.this);
                                shareDialog.show(content);
                                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText("Copy", "" +objectPost.getMessagePost());
                                clipboard.setPrimaryClip(clip);
                                Toasty.success(getApplicationContext(), "تم نسخ المنشور اذا ما اردت قم بالصق", Toast.LENGTH_SHORT, true).show();
                            }else if (TypeShare == 3) {
                                final Intent shareIntent = new Intent();
                                shareIntent.setAction(Intent.ACTION_SEND);
                                shareIntent.setPackage("com.whatsapp");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, objectPost.getMessagePost() );
                                shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                                shareIntent.setType("image/*");
                                // Lets the receiving app read the content Uri of the image.
                                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                try {
                                    startActivity(Intent.createChooser(shareIntent, "Share Image"));
                                } catch (ActivityNotFoundException ex) {
                                    Toasty.error(ViewPostActivity.this, "Whatsapp have not been installed.", Toast.LENGTH_SHORT, true).show();
                                }
                            }
                        } else {
                            Toasty.error(ViewPostActivity.this, "خطأ غير متوقع", Toast.LENGTH_SHORT, true).show();
                        }
                    }
                });
            }
        });
    }

    private void DownlodeIamge(ImageView imageviewPost) {
        // Set before the URL test, so the permission result knows this request was a download.
        ActionReqyest = 2;
        final String IMAGEPOST = objectPost.getImagePost();
        Log.e("imageurl", String.valueOf(IMAGEPOST));
        //Only for image
        if ( IMAGEPOST != null && !IMAGEPOST.equals("010")  && !IMAGEPOST.isEmpty()){
            URLIMG = IMAGEPOST ;
            requstRunTimePermction(IMAGEPOST);
        }else {
            Toasty.info(getApplicationContext(),"لا يوجد صورة ليتم التنزيل :)", Toast.LENGTH_SHORT, true).show();
        }
        // The sheet closes whether or not there is an image to download.
        bottomSheetDialog.dismiss();
    }

    @Override
    public void onClick(View view) {
        // Handles the buttons of both bottom sheets; the ImageView looked up here is passed on to
        // the share and download methods.
        switch (view.getId()){
            case R.id.Shareimage_sheet:
                // Type 1 shares the image through the system chooser, or the text if the post has
                // no usable image.
                onShareItem((ImageView)findViewById(R.id.img_row_post),this, "share_image",1);
                break;
            case R.id.Sharetext_sheet:
                onShareItem((ImageView)findViewById(R.id.img_row_post),this, "share_text",1);
                break;
            case R.id.downlodeiamgeonly:
                DownlodeIamge((ImageView)findViewById(R.id.img_row_post));
                break;
            case R.id.downlodeiamgetext:
                // This option only shows an info toast.
                Toasty.info(ViewPostActivity.this, "هذه الخاصية غير مفعلة مؤقتا  ", Toast.LENGTH_SHORT, true).show();
                break;
            case R.id.imageview_share_fb:
                // Type 2 targets the Facebook share dialog.
                onShareItem((ImageView) findViewById(R.id.img_row_post), this, "share_image", 2);
                break;
            case R.id.imageview_share_whatsapp:
                // Type 3 targets WhatsApp.
                onShareItem((ImageView) findViewById(R.id.img_row_post), this, "share_image", 3);
                break;
            default:
                break;
        }
    }

//////////// DOWNLOAD IMAGE INTO GALLERY
    private void createThamb( final String URLIMAGE) {
        Toasty.info(ViewPostActivity.this, "جاري التنزيل ...", Toast.LENGTH_SHORT, true).show();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same load path as ShareImageReal: Glide delivers a drawable, which is copied to
                // a mutable bitmap before saving.
                requestManager.load(URLIMAGE).into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        Bitmap bitmappost = ((BitmapDrawable) resource).getBitmap();
                        bitmappost = bitmappost.copy(Bitmap.Config.ARGB_8888, true);
                        try {
                            // Any exception while saving shows an error toast and returns before
                            // the broadcast and the success toast.
                            new LocalBitmapUri(ViewPostActivity.this).galleryAddPic(bitmappost);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toasty.error(ViewPostActivity.this, "خطأ غير متوقع", Toast.LENGTH_SHORT, true).show();
                            return;
                        }
                        /// Done
                        Intent intent = new Intent();
                        intent.putExtra("img" , "sss/sss/sss.jpg");
                        getApplication().sendBroadcast(intent);

                        Toasty.success(getApplicationContext(), "تم تنزيل الصورة بنجاح", Toast.LENGTH_SHORT, true).show();
                    }
                });
            }
        });
    }
    ////////ChickIsLikePost
    private void chickIsLikePost() {
        UserSessionManager userSessionManager = new UserSessionManager(this);
        final String UserIDSession = userSessionManager.getObjectUser().getUserId();
        final String UserSessionIMG = userSessionManager.getObjectUser().getUserImage();
        Heart heartObject = new Heart(objectPost.getKey(), objectPost.getUser().getUserId(), UserIDSession);
        final FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRefHeart = database.getReference("Heart");
        //فلتره هل تريد ان ترجع كل الاعجابات لكي تعد ام لاعجاب محدد للمستخدم على منشور محدد (الاحوط )
        myRefHeart.orderByChild("postID_HeartUserSend").equalTo(objectPost.getKey() + "_" + UserIDSession).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Log.e("postID_HeartUserSend", dataSnapshot.getChildrenCount() + "");
                /// that's mean the user already liked this Post
                if (dataSnapshot.getChildrenCount() > 0) {
                    // A liked post shows the clicked heart and the item is disabled, so
                    // SetLikePost cannot run again from the toolbar.
                    ItemHeart.setIcon(R.drawable.ic_favorite_heart_click);
                    ItemHeart.setEnabled(false);
                } else {
                    ItemHeart.setIcon(R.drawable.ic_toobar_heart);
                    ItemHeart.setEnabled(true);
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    ////////SetLikePost
    private void SetLikePost() {
        // The icon changes at once, before the database answers; the next page change restores it,
        // and chickIsLikePost then sets it from the database.
        ItemHeart.setIcon(R.drawable.ic_favorite_heart_click);
        isClickActionToolbar++;
        // A one-element array so the anonymous listener can change it; it keeps a heart from being
        // added twice within one call.
        final int CountLike[] = {0};
        final UserSessionManager userSessionManager = new UserSessionManager(this);
        final String UserIDSession = userSessionManager.getObjectUser().getUserId();
        final String UserSessionIMG = userSessionManager.getObjectUser().getUserImage();
        // Null checks come before the isEmpty checks in the nested if, since isEmpty on a null
        // string would throw.
        if (UserIDSession != null && objectPost.getKey() != null && objectPost.getUser().getUserId() != null) {
            if (!UserIDSession.isEmpty() && !objectPost.getKey().isEmpty() && !objectPost.getUser().getUserId().isEmpty()) {
                final Heart heartObject = new Heart(objectPost.getKey(), objectPost.getUser().getUserId(), UserIDSession);
                final FirebaseDatabase database = FirebaseDatabase.getInstance();
                final DatabaseReference myRefHeart = database.getReference("Heart");
                final DatabaseReference myRef = database.getReference("Posts").child(objectPost.getKey());
                //فلتره هل تريد ان ترجع كل الاعجابات لكي تعد ام لاعجاب محدد للمستخدم على منشور محدد (الاحوط )
                myRefHeart.orderByChild("postID_HeartUserSend").equalTo(objectPost.getKey() + "_" + UserIDSession).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Log.e("postID_HeartUserSend", dataSnapshot.getChildrenCount() + "");
                        /// that's mean the user not Like this Post
                        if (dataSnapshot.getChildrenCount() < 1 && CountLike[0] == 0) {
                            CountLike[0]++;
                            ///// Add heart as new data
                            String keyHeart = myRefHeart.push().getKey();
                            heartObject.setHeartKey(keyHeart);
                            myRefHeart.child(keyHeart).setValue(heartObject);
                            ///اضاف اعجاب وزد العداد بواحد
                            Counter.addOne(myRef.child("messageLike"));
                            String titleHead = "  قام  " + userSessionManager.getObjectUser().getUserName() + " بالاعجاب" + "  ";
                            String messageBody = "  المنشور الخاص بك  " + objectPost.getMessagePost().toString();
                            String urlImage = objectPost.getImagePost();
                            //  if user not send image post then set user session image
                            if (urlImage == null || urlImage.equals("010")) {
                                urlImage = UserSessionIMG;
                            }
                            NoticationMessage noticationMessage = new NoticationMessage(getApplicationContext());
                            // Sends the post owner a notification with the title, body and image
                            // built above.
                            noticationMessage.SendNoticationMessage(objectPost.getUser().getUserId(), titleHead, messageBody, urlImage);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
            }
        }
    }
    // Find icon into Menu
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Keeps the three items so later code can change their icons and enabled state without
        // looking them up again.
        ItemHeart  = menu.findItem(R.id.toolbar_heart_menu);
        ItemCopy  = menu.findItem(R.id.toolbar_copy_menu);
        ItemShare  = menu.findItem(R.id.toolbar_share_menu);
        return super.onPrepareOptionsMenu(menu);
    }

    /////////////////runtime check permtion
    final static  int REQUST_CODE  = 1000 ;
    /**
     * On Android M and above both read and write storage permissions must be granted before the
     * action runs; otherwise they are requested and onRequestPermissionsResult resumes the action.
     * Below M they are granted at install, so the action runs at once.
     */
    private void requstRunTimePermction(String url) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (this.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    /// call downlode
                if (  ActionReqyest == 2){
                    createThamb(URLIMG);
                }else
                if (  ActionReqyest == 1){
                    Log.e( "ActionTypeIntent","ActionTypeIntent : "+ActionTypeIntent) ;
                    ShareImageReal(URLIMG , ActionTypeIntent);
                }
            }else {
                String []strings ={Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};
                requestPermissions(strings,REQUST_CODE);
            }
        }else{
            if (  ActionReqyest == 2){
                createThamb(URLIMG);
            }else
            if (  ActionReqyest == 1){
                Log.e( "ActionTypeIntent","ActionTypeIntent : "+ActionTypeIntent) ;
                ShareImageReal(URLIMG , ActionTypeIntent);
           }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode){
            case REQUST_CODE:{
                // Only grantResults[0] is checked, which is the read permission, listed first in
                // the request array.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    Toasty.success(ViewPostActivity.this, "شكرا :)  ", Toast.LENGTH_SHORT, true).show();
                    /// call downlode
                    if (  ActionReqyest == 2){
                        // Resumes the action stored before the request, using the same fields as
                        // requstRunTimePermction.
                        createThamb(URLIMG);
                    }else
                    if (  ActionReqyest == 1){
                        ShareImageReal(URLIMG , ActionTypeIntent);
                    }
                }else {
                    Toasty.error(ViewPostActivity.this, "يجب اعطاء التطبيق الصلاحية المطلوبة للوصول :( ", Toast.LENGTH_SHORT, true).show();
                }
            }
        }
    }
    // End runtime
    @Override
    public void onCancel(DialogInterface dialog) {

    }
    @Override
    public void onDismiss(DialogInterface dialog) {

    }

   ////////////Menu  inflate for item copy
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Inflates the menu opened by the long press on the pager.
        getMenuInflater().inflate(R.menu.option_post_menu, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        final int i = item.getItemId();
        // Only the item id decides the action; copy uses the current post's text, as the toolbar
        // copy does.
        if (i == R.id.action_copy_post) {
            onCopyText((TextView) findViewById(R.id.TextView_post_massage_notImage));
            return true;
        }
        return super.onContextItemSelected(item);
     }

}
