/*
 * Caches the views of one heart row and attaches a row-wide click that passes a list of posts to
 * the caller's listener.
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

class CustomViewHodlerHearts extends RecyclerView.ViewHolder {

    ImageView img_user_heart_row;
    TextView Text_username_heart_row;
    TextView Text_title_heart_row;
    TextView Text_date_heart_row;
    LinearLayout Ly_heart_row;
    ImageView imageView_heart_post_row;

    public CustomViewHodlerHearts(View v) {
        super(v);
        // All six views are looked up once here. A missing id leaves its field null rather than
        // failing here, while a view of the wrong type fails at the cast.
        img_user_heart_row = (ImageView) itemView.findViewById(R.id.img_user_heart_row);
        Text_username_heart_row = (TextView) itemView.findViewById(R.id.Text_username_heart_row);
        Text_title_heart_row = (TextView) itemView.findViewById(R.id.Text_title_heart_row);
        Text_date_heart_row = (TextView) itemView.findViewById(R.id.Text_date_heart_row);
        Ly_heart_row = (LinearLayout) itemView.findViewById(R.id.Ly_heart_row);
        imageView_heart_post_row = (ImageView) itemView.findViewById(R.id.imageView_heart_post_row);

    }

    /**
     * The click captures only this call's list and listener. Binding again overwrites both.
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
     * This is separate from the other holders' OnItemClickListener types, even though the
     * signature is identical.
     */
    public interface OnItemClickListener {
        void onItemClick(List<Posts> item);
    }
}
