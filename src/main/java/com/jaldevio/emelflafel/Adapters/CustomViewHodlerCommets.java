/*
 * Looks up the views of one comment row once and lets the adapter attach a row click that hands
 * back a list of comments.
 */
package com.jaldevio.emelflafel.Adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldevio.emelflafel.Models.Comment;
import com.jaldevio.emelflafel.R;

import java.util.List;

class CustomViewHodlerCommets extends RecyclerView.ViewHolder  {


    ImageView img_user_row;
    TextView Text_user_name;
    TextView Text_user_comment_row;
    TextView Text_date_comment;

    ImageView Image_post;
    TextView Text_titlepost_comment_row;
    RelativeLayout Ly_user_row;

    public CustomViewHodlerCommets(View v) {
        super(v);

        // These lookups go through itemView, which super(v) has already set to v, so they search
        // the same tree as v.
        img_user_row =(ImageView)itemView.findViewById(R.id.img_user_row);
        Text_user_name = (TextView)itemView.findViewById(R.id.Text_user_name);
        Text_user_comment_row =(TextView)itemView.findViewById(R.id.Text_user_comment_row);
        Text_date_comment =(TextView)itemView.findViewById(R.id.Text_date_comment);

        Text_titlepost_comment_row = (TextView)itemView.findViewById(R.id.Text_titlepost_comment_row);
        Ly_user_row = (RelativeLayout)itemView.findViewById(R.id.Ly_user_row);
    }




    /**
     * Here the list type is Comment. A click delivers this whole list. Calling bind again on a
     * recycled holder replaces both the listener and the captured list.
     */
    public void bind(final List<Comment> item, final OnItemClickListener listener) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(item);
            }
        });
    }

    public interface OnItemClickListener {
        void onItemClick(List<Comment> item);
    }
}
