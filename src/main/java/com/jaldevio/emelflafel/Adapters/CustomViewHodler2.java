/*
 * Caches the views of one chat message bubble, including an emoji-capable text view and a bubble
 * layout from added libraries. It also lets the adapter attach a row click that reports a list of
 * posts.
 */
package com.jaldevio.emelflafel.Adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldevio.emelflafel.Models.Posts;
import com.jaldevio.emelflafel.R;
import com.github.library.bubbleview.BubbleLinearLayout;

import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

import java.util.List;

class CustomViewHodler2 extends RecyclerView.ViewHolder {

    EmojiconTextView Text_message_one;
    TextView Text_date_one;
    ImageView Img_isreceved_one;
    ImageView Image_SendMessage_one;
    BubbleLinearLayout bubble_layout;

    public CustomViewHodler2(View v) {
        super(v);

        // The layout must declare EmojiconTextView and BubbleLinearLayout at these ids, or these
        // casts throw.
        Text_message_one = (EmojiconTextView) v.findViewById(R.id.Text_message_one);
        Text_date_one = (TextView) v.findViewById(R.id.Text_date_one);
        Img_isreceved_one = (ImageView) v.findViewById(R.id.Img_isreceved_one);
        Image_SendMessage_one = (ImageView) v.findViewById(R.id.Image_SendMessage_one);
        bubble_layout = (BubbleLinearLayout) v.findViewById(R.id.bubble_layout);

    }

    /**
     * setOnClickListener replaces the earlier listener, so the list and listener from the latest
     * call are the ones a click uses.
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
