/*
 * Builds one viewer page from its argument Bundle. It tags the ImageView with the photo's asset
 * path, asks the loader for the image and applies the stored caption visibility. The caption flag
 * is kept in the arguments rather than a field, so setCaptionsVisible also decides how a page
 * created later, or rebuilt after rotation, starts out. The loader is passed in by newInstance,
 * and a page rebuilt by the system takes the singleton instead.
 */
package com.mivorio.dev741887.app865780;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/** One page of the viewer: the photo, with its title and caption over it. */
public class PhotoViewerFragment extends Fragment {
    /**
     * Argument keys; the same strings are used to write the Bundle and to read it back.
     */
    private static final String URL = "url";
    private static final String TITLE = "title";
    private static final String CAPTION = "caption";
    private static final String CAPTIONS_VISIBLE = "captionsVisible";

    // Not kept when the pager recreates the page; getInstance gives the same loader then.
    private ImageCacheLoader loader;
    private View captionPanel;

    public static PhotoViewerFragment newInstance(String url, String title, String caption, boolean captionsVisible, ImageCacheLoader loader) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(URL, url);
        args.putString(TITLE, title);
        args.putString(CAPTION, caption);
        args.putBoolean(CAPTIONS_VISIBLE, captionsVisible);
        fragment.setArguments(args);
        fragment.loader = loader;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.photo_page, container, false);
        String url = args.getString(URL);
        ImageView photo = view.findViewById(R.id.photo);
        // The tag is set before load, so the ImageLoadRequest's URL check matches when Glide
        // delivers later.
        photo.setTag(url);
        // A page recreated by the system has a null loader field, so the shared instance is
        // fetched here.
        if (loader == null) {
            loader = ImageCacheLoader.getInstance(getActivity());
        }
        // On a cache hit the drawable comes back now; on a miss it is null, and the request
        // applies the image later if the tag still matches.
        BitmapDrawable drawable = loader.load(url, new ImageLoadRequest(photo, url));
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            // Clearing the tag tells any late callback that this view is no longer waiting.
            photo.setTag(null);
        }
        // A long press on the photo opens the activity's wallpaper and share menu.
        getActivity().registerForContextMenu(photo);
        ((TextView) view.findViewById(R.id.photo_title)).setText(args.getString(TITLE));
        ((TextView) view.findViewById(R.id.photo_caption)).setText(args.getString(CAPTION));
        // Kept so that setCaptionsVisible can change a page that is already on screen.
        captionPanel = view.findViewById(R.id.caption_panel);
        captionPanel.setVisibility(args.getBoolean(CAPTIONS_VISIBLE) ? View.VISIBLE : View.GONE);
        return view;
    }

    /** Shows or hides title and caption, fading when animate; a page not yet shown starts so. */
    public void setCaptionsVisible(boolean visible, boolean animate) {
        // Written before the null check, so a page whose view does not exist yet still picks up
        // the value in onCreateView.
        getArguments().putBoolean(CAPTIONS_VISIBLE, visible);
        // Null until onCreateView has run.
        if (captionPanel == null) {
            return;
        }
        int visibility = visible ? View.VISIBLE : View.GONE;
        // Fades only when the visibility actually changes, so repeating the current state does not
        // flash the panel.
        if (animate && captionPanel.getVisibility() != visibility) {
            AlphaAnimation fade = visible ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
            fade.setDuration(300);
            captionPanel.startAnimation(fade);
        }
        captionPanel.setVisibility(visibility);
    }
}
