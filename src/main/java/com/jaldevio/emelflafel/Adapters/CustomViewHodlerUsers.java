/*
 * Caches the views of one user row, including presence and last-login widgets. It attaches a
 * row-wide click that hands a list of posts to the listener.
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

class CustomViewHodlerUsers extends RecyclerView.ViewHolder {


    ImageView img ;
    ImageView imageview_user_chat_row;
    TextView text_username;
    TextView text_email;
    TextView text_count_like;
    TextView text_count_post;
    LinearLayout Ly_user_row;
    ImageView image_online;
    TextView text_user_last_login;

    public CustomViewHodlerUsers(View v) {
        super(v);

        // Several fields are named differently from their ids: img is img_user_row, text_username
        // is Text_user_name, text_email is Text_user_email, text_count_like is Text_user_Likeit
        // and text_count_post is text_user_post.
        img = (ImageView)itemView.findViewById(R.id.img_user_row);
        imageview_user_chat_row = (ImageView)itemView.findViewById(R.id.imageview_user_chat_row);
        text_username = (TextView)itemView.findViewById(R.id.Text_user_name);
        text_email =(TextView)itemView.findViewById(R.id.Text_user_email);
        text_count_like =(TextView)itemView.findViewById(R.id.Text_user_Likeit);
        text_count_post =(TextView)itemView.findViewById(R.id.text_user_post);
        Ly_user_row = (LinearLayout) itemView.findViewById(R.id.Ly_user_row);
        image_online = (ImageView) itemView.findViewById(R.id.image_online);
        text_user_last_login = (TextView) itemView.findViewById(R.id.text_user_last_login);

    }

    /**
     * The listener runs on the main thread at click time, with the list from the latest bind.
     * setOnClickListener drops any earlier listener.
     */
    public void bind(final List<Posts> item, final OnItemClickListener listener) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(item);
            }
        });
    }

    public interface OnItemClickListener {
        void onItemClick(List<Posts> item);
    }
}
