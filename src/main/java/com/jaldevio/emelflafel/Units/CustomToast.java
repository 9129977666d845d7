/*
 * Builds a Toast with the given message and length, then restyles its view with a black
 * background, the DroidSansArabic asset font, a shadow on the text, and a click listener that
 * cancels the toast when tapped. A color of "red" or "green" turns the text white and sets the
 * same shape_toast background, while any other value keeps the black background. The caller must
 * call show() on the returned toast.
 */
package com.jaldevio.emelflafel.Units;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldevio.emelflafel.R;

public class CustomToast {
    public static Toast displayCustomToast(Context context, String msg, String duration, String color) {
        final Toast toast;
        // Any value other than "short" gives the long duration.
        if (duration.equals("short")) {
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        } else {
            toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        }
        View view = toast.getView();
        view.setBackgroundColor(Color.parseColor("#000000"));
        //Gets the TextView from the Toast so it can be edited
        TextView text = (TextView) view.findViewById(android.R.id.message);
        text.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/DroidSansArabic.ttf"));
        text.setShadowLayer(1, 1, 1, context.getResources().getColor(R.color.black_overlay));

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toast.cancel();
            }
        });
        view.invalidate();
        if (color.equals("red")) {
            text.setTextColor(Color.parseColor("#ffffff"));
            view.setBackground(context.getResources().getDrawable(R.drawable.shape_toast));
        }
        if (color.equals("green")) {
            text.setTextColor(Color.parseColor("#ffffff"));
            view.setBackground(context.getResources().getDrawable(R.drawable.shape_toast));
        }
        return toast;
    }
}
