/*
 * Caches the views of one chat-room row and saves the starting colour list and text size of the
 * message view when the holder is built. RecyclerView reuses holders, so these saved values give a
 * baseline to return to after a row has been restyled.
 */
package com.jaldevio.emelflafel.Adapters;

import android.content.res.ColorStateList;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldevio.emelflafel.Models.Posts;
import com.jaldevio.emelflafel.R;

import java.util.List;

class CustomViewHodlerRoom extends RecyclerView.ViewHolder  {


    TextView text_Message ;
    TextView Text_messageReceive_row;
    TextView Text_date_lastmessage_row;
    TextView Text_disSeen_row;
    ImageView Image_Receive_row;
    LinearLayout Ly_room_chat_row;
    // the last message's own colour and size, which unseen messages change
    ColorStateList messageColors;
    float messageSize;

    public CustomViewHodlerRoom(View v) {
        super(v);

        // text_Message is bound to the view with id Text_message_row.
        text_Message = (TextView)itemView.findViewById(R.id.Text_message_row);
        Text_messageReceive_row =(TextView)itemView.findViewById(R.id.Text_messageReceive_row);
        Text_date_lastmessage_row =(TextView)itemView.findViewById(R.id.Text_date_lastmessage_row);
        Text_disSeen_row =(TextView)itemView.findViewById(R.id.Text_disSeen_row);

        Image_Receive_row =(ImageView)itemView.findViewById(R.id.Image_Receive_row);
        Ly_room_chat_row =(LinearLayout) itemView.findViewById(R.id.Ly_room_chat_row);
        // These are read before any bind touches the view, so they hold the layout's values.
        // getTextSize reports pixels, so restoring it needs setTextSize with the pixel unit. The
        // plain setTextSize(float) treats the number as sp.
        messageColors = text_Message.getTextColors();
        messageSize = text_Message.getTextSize();
    }

    /**
     * Binding again replaces the click listener and the captured list.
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
