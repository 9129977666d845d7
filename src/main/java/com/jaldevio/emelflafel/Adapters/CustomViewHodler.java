/*
 * Holds the widgets of one post row so an adapter can fill them without searching the view tree
 * again on each bind. The constructor looks each child up once, and bind attaches a row-wide click
 * that reports through the nested listener interface.
 */
package com.jaldevio.emelflafel.Adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldevio.emelflafel.Models.Posts;
import com.jaldevio.emelflafel.R;

import java.util.List;

class CustomViewHodler extends RecyclerView.ViewHolder {


    /**
     * The fields are package-private and are read directly by code in this package. Each one is
     * null if the inflated layout has no view with the matching id.
     */
    TextView text_post;
    TextView TextView_post_date;
    TextView TextView_post_cate;
    TextView text_post_like;
    TextView text_post_copy;
    TextView text_post_share;
    LinearLayout ly_like;
    LinearLayout ly_share;
    LinearLayout ly_copy;
    ImageView image_avater_user_post;
    ImageView img_row_post;
    TextView text_row_username;
    ImageView image_avater_logo;
    ImageView img_row_post_active;
    ImageView img_row_post_delete;
    LinearLayout ly_post_item;

    public CustomViewHodler(View v) {
        super(v);

        // text_post holds the view with id TextView_post_massage. Each cast throws
        // ClassCastException if the view at that id has another type.
        text_post = (TextView) v.findViewById(R.id.TextView_post_massage);
        TextView_post_date = (TextView) v.findViewById(R.id.TextView_post_date);
        TextView_post_cate = (TextView) v.findViewById(R.id.TextView_post_cate);
        text_post_like = (TextView) v.findViewById(R.id.text_post_like);
        text_post_copy = (TextView) v.findViewById(R.id.text_post_copy);
        text_post_share = (TextView) v.findViewById(R.id.text_post_share);

        ly_like = (LinearLayout) v.findViewById(R.id.ly_like);
        ly_share = (LinearLayout) v.findViewById(R.id.ly_share);
        ly_copy = (LinearLayout) v.findViewById(R.id.ly_copy);

        image_avater_user_post = (ImageView) v.findViewById(R.id.image_avater_user_post);
        img_row_post = (ImageView) v.findViewById(R.id.img_row_post);
        text_row_username = (TextView) v.findViewById(R.id.text_row_username);
        image_avater_logo = (ImageView) v.findViewById(R.id.image_avater_logo);
        img_row_post_active = (ImageView) v.findViewById(R.id.img_row_post_active);
        img_row_post_delete = (ImageView) v.findViewById(R.id.img_row_post_delete);
        ly_post_item = (LinearLayout) v.findViewById(R.id.ly_post_item);

    }

    /**
     * Each call replaces the earlier click listener, so after recycling only the latest list and
     * listener are used. A click passes this whole list, not a single element. The listener is
     * dereferenced only on a click.
     */
    public void bind(final List<Posts> item, final OnItemClickListener listener) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(item);
            }
        });

    }

    /**
     * This interface is a separate type from the same-named interfaces in the other holders.
     */
    public interface OnItemClickListener {
        void onItemClick(List<Posts> item);
    }


}
