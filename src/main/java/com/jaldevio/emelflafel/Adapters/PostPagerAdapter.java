/*
 * Builds one full-screen page per post for a ViewPager. Each page inflates a layout and puts the
 * same post message into two text views. When the post has an image, the page loads it with the
 * Glide request manager. The post's image value picks the mode: with an image, the bottom text and
 * the image layout show; with a null or "010" value, the top text shows instead and is scrolled
 * into view. Tapping either text cycles its color through a fixed list. The page the pager
 * currently shows is reported to the listener as it is built, and every page is built again
 * whenever the data set changes.
 */
package com.jaldevio.emelflafel.Adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.jaldevio.emelflafel.Models.Posts;
import com.jaldevio.emelflafel.R;
import com.ctrlplusz.anytextview.AnyTextView;

import java.util.ArrayList;

public class PostPagerAdapter extends PagerAdapter {

    private Context mContext;
    private Activity activity;
    LayoutInflater inflater;
    RequestManager requestManager;
    private OnPagerListener onPagerListener;

    // colors the post text cycles through on each tap, starting over after the last one
    int[] ColorsArray = {R.color.coloryaloo, R.color.a1, R.color.colorslist2, R.color.colorslist3, R.color.colorslist4, R.color.colorslist6, R.color.colorslist5, R.color.colorslist7, R.color.colorslist1, R.color.colorwhite};
    Typeface myTypeface;
    /**
     * Holds the list passed to the constructor, not a copy, so changes the caller makes to that
     * list show up after notifyDataSetChanged; the empty list here is replaced in the constructor.
     */
    ArrayList<Posts> ListData = new ArrayList<>();

    public PostPagerAdapter(Context mContext, ArrayList<Posts> items, Activity activity, OnPagerListener onPagerListener, RequestManager requestManager) {
        this.mContext = mContext;
        this.ListData = items;
        this.activity = activity;
        this.onPagerListener = onPagerListener;
        this.requestManager = requestManager;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as stale on notifyDataSetChanged, so all
        // pages are destroyed and built again through instantiateItem, which also calls the
        // listener again for the current page.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return ListData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated page view itself as the page key, so an identity
        // comparison is enough.
        return view == object;
    }

    /**
     * Removes the view that instantiateItem added; the container is cast to ViewPager, so this
     * adapter only works inside one.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        //tell the listener which post is being shown; the pages made beside it are not shown yet

        if (position == ((ViewPager) container).getCurrentItem()) {
            onPagerListener.OnPager(ListData.get(position), position);
        }
        // The inflater is fetched again for every page and kept in the field; inflating with
        // attachToRoot false leaves adding the view to the end of this method.
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View item_view = inflater.inflate(R.layout.item_post_fullview, container, false);

        //********************* Items*Bottom *************************
        final TextView postText = (TextView) item_view.findViewById(R.id.TextView_post_massage);
        ImageView postImage = (ImageView) item_view.findViewById(R.id.img_row_post);

        //********************* Items top *************************
        final AnyTextView TextView_post_massage_notImage = (AnyTextView) item_view.findViewById(R.id.TextView_post_massage_notImage);

        ScrollView scrollBottom = (ScrollView) item_view.findViewById(R.id.scrollView_textbottom);
        ScrollView scrollNoImage = (ScrollView) item_view.findViewById(R.id.scrollView_textnoImage);
        LinearLayout layout = (LinearLayout) item_view.findViewById(R.id.ly_haveimage_border);

        //********************* Font*Post *************************

        myTypeface = Typeface.createFromAsset(mContext.getAssets(),"fonts/DroidSansArabic.ttf");
        // The font is loaded from the app assets on each page build and set on both text views, so
        // both modes use the same face.
        postText.setTypeface(myTypeface);
        TextView_post_massage_notImage.setTypeface(myTypeface);


        // A one-element array lets the two click listeners below change the index. Both listeners
        // share it, so taps on either text view of this page advance the same cycle. With ten
        // colors, taps one to ten use indexes 0 to 9, and the eleventh tap uses index 0 again.
        final int[] k = {0};//to change colors to array
        postText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int color = ColorsArray[k[0]];//To get every time new color
                k[0]++;//array position
                if (k[0] == ColorsArray.length)//start over after the last color
                    k[0] = 0;

                // ColorsArray holds resource ids, so each id is resolved to an actual color value
                // before it is applied.
                postText.setTextColor(mContext.getResources().getColor(color));//change the text color
            }
        });

        TextView_post_massage_notImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int color = ColorsArray[k[0]];//To get every time new color
                k[0]++;//array position
                if (k[0] == ColorsArray.length)//start over after the last color
                    k[0] = 0;

                TextView_post_massage_notImage.setTextColor(mContext.getResources().getColor(color));//change the text color
            }
        });


        //********************* show Post TextImage*Bottom *************************

        postText.setText("" + ListData.get(position).getMessagePost());

        // Only the top text view is resized, in sp. A 400-character message is over 350 but not
        // over 500, so it gets 16. A message of 200 characters or fewer keeps the size set by the
        // layout.
        if (ListData.get(position).getMessagePost().length()>500){
            TextView_post_massage_notImage.setTextSize(14);
        }else if (ListData.get(position).getMessagePost().length()>350){
            TextView_post_massage_notImage.setTextSize(16);
        }else if (ListData.get(position).getMessagePost().length()>200){
            TextView_post_massage_notImage.setTextSize(18);
        }

        //********************* show Post TextImage*top *************************

        TextView_post_massage_notImage.setText("" + ListData.get(position).getMessagePost());

        //********************* Post TextImage*Mode *************************

        togglePostText(ListData.get(position).getImagePost(),TextView_post_massage_notImage,postText,scrollNoImage,layout,scrollBottom);

        //********************* show Post Image *************************

        if (ListData.get(position).getImagePost() != null) {
            String image = ListData.get(position).getImagePost();
            // The image view is shown and loaded only for a non-null value other than "010". Null
            // and "010" both hide it, which matches the mode chosen in togglePostText.
            if (!(image.equals("010"))) {
                postImage.setVisibility(View.VISIBLE);
                requestManager.load(image)

                        .into(postImage);
            } else {
                postImage.setVisibility(View.GONE);
            }
        } else {
            postImage.setVisibility(View.GONE);

        }

        //********************* ScrolToTop*Image *************************
        scrollToTopImage(scrollBottom,postText);

        // The page is added to the container here because the pager leaves that to the adapter;
        // the returned view is the key that isViewFromObject checks.
        container.addView(item_view);
        return item_view;
    }



    //********************* show Post TextImage*Mode *************************
    private void togglePostText(String image, TextView TextView_post_massage_notImage, TextView postText,
                                ScrollView scrollNoImage, LinearLayout layout, ScrollView scrollBottom) {

        // An image value other than "010" selects the image mode through HiddenTop; a null or
        // "010" value selects the text-only mode through ShowTop.
        if (image!=null){
            if (!(image.equals("010"))){
                HiddenTop(TextView_post_massage_notImage,postText,scrollNoImage,layout,scrollBottom);
            }else {
                ShowTop(TextView_post_massage_notImage,postText,scrollNoImage,layout);
            }
        }else {
            ShowTop(TextView_post_massage_notImage,postText,scrollNoImage,layout);
        }
    }

    //********************* ui *************************
    private void HiddenTop(TextView TextView_post_massage_notImage, TextView postText,
                           ScrollView scrollNoImage, LinearLayout layout, ScrollView scrollBottom) {

        // Switches only while the top text is showing, so a page already in image mode is left
        // alone. The switch hides the top text and its scroll view and shows the bottom text and
        // the image layout.
        if (TextView_post_massage_notImage.getVisibility()==View.VISIBLE) {
            TextView_post_massage_notImage.setVisibility(View.GONE);
            postText.setVisibility(View.VISIBLE);
            scrollNoImage.setVisibility(View.GONE);
            layout.setVisibility(View.VISIBLE);

        }
    }

    //********************* ui *************************

    private void ShowTop(TextView TextView_post_massage_notImage, TextView postText,
                         ScrollView scrollNoImage, LinearLayout layout) {
        // Acts only while the top text is hidden, so the scroll below runs just on a real switch
        // into text-only mode.
        if (TextView_post_massage_notImage.getVisibility()==View.GONE) {
            TextView_post_massage_notImage.setVisibility(View.VISIBLE);
            postText.setVisibility(View.GONE);
            scrollNoImage.setVisibility(View.VISIBLE);
            layout.setVisibility(View.GONE);


            //********************* ScrolToBottom *************************

            scrollToBottom(scrollNoImage,TextView_post_massage_notImage);

        }
    }

    //********************* ScrolToBottom *************************//This One For "scrollNoImage" TextView Layout

    /**
     * @param mScrollView scrollNoImage
     * @param mTextStatus TextView_post_massage_notImage
     */
    private void scrollToBottom(final ScrollView mScrollView, final TextView mTextStatus) {
        // Posting queues the scroll on the view's message queue. It therefore runs after
        // instantiateItem has added the page, not while the view is still being built.
        mScrollView.post(new Runnable() {
            @Override
            public void run() {
                // The text view gets a scrolling movement method so its own content can scroll.
                // The scroll view then moves so that the text view's top edge is at the top.
                mTextStatus.setMovementMethod(new ScrollingMovementMethod());
                mScrollView.smoothScrollTo(0,mTextStatus.getTop());
            }
        });
    }

    /**
     * The same deferred scroll as scrollToBottom, applied to the bottom scroll view and the text
     * under the image; instantiateItem calls it for every page, whichever mode was chosen.
     */
    private void scrollToTopImage(final ScrollView scrollView_textbottom, final TextView mTextStatus) {
        scrollView_textbottom.post(new Runnable() {
            @Override
            public void run() {
                mTextStatus.setMovementMethod(new ScrollingMovementMethod());

                scrollView_textbottom.smoothScrollTo(0 , mTextStatus.getTop());

            }
        });
    }

    //********************* show_hidden comment me *************************
    private void toggleComment(LinearLayout ly_comments_container_me) {
        // Any state other than VISIBLE, including INVISIBLE, becomes VISIBLE.
        if (ly_comments_container_me.getVisibility()==View.VISIBLE){
            ly_comments_container_me.setVisibility(View.GONE);
        }else{
            ly_comments_container_me.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Implemented by the pager's owner to learn which post is on screen; instantiateItem passes
     * the post and its index.
     */
    public interface OnPagerListener {
        void OnPager(Posts post, int position);

    }
}
