/*
 * Displays one image, given as a URL string, enlarged in a dialog titled "Avatar User"; Picasso
 * loads it into the view when the view is created.
 */
package com.jaldevio.emelflafel.Dialogs;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.jaldevio.emelflafel.R;
import com.squareup.picasso.Picasso;

public class DialogImageViewFragment extends DialogFragment {
    String ImageURL = "";
    RequestManager requestManager;
    ImageView zoom_imageView;


    public DialogImageViewFragment() {
    }

    @SuppressLint("ValidFragment")
    public DialogImageViewFragment(String mImageName) {
        ImageURL = mImageName;
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_imageview, container, false);
        requestManager = Glide.with(getActivity());
        zoom_imageView = view.findViewById(R.id.zoom_imageView);

        this.getDialog().setTitle("Avatar User");
        // Picasso loads the image in the background and sets it on zoom_imageView when done, so
        // the view is returned before loading finishes.
        Picasso.with(getActivity()).load(ImageURL).into(zoom_imageView);
        

        return view;
    }

}
