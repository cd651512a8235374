/*
 * Shows the live radio screen: a frame animation, a play/pause button and an optional background
 * image taken from the MenuItem's first section image. Playback is never driven directly; starting
 * or stopping goes through HomePageActivity2.switchOnOrOffLiveRadio, and current state is read
 * from the shared RadioStreamingService.instance, which may be null when no stream exists.
 * onCreateView must run first, because loadAudioPlayer, updateUI, releasePlayer and
 * dispatchKeyEvent all use the views and animation it binds.
 */
package com.bradeza.atv.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.util.Util;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.bradeza.atv.HomePageActivity2;
import com.bradeza.atv.R;
import com.bradeza.atv.dto.MenuItem;
import com.bradeza.atv.services.RadioStreamingService;
import com.bradeza.atv.utils.Utils;

public class RadioLiveFragment2 extends Fragment {

    ImageView animImage;
    AnimationDrawable radioAnim;
    Button muteBtn;
    /**
     * Carried across recreation: written in onSaveInstanceState, read back in onCreateView, or
     * reset to the ExoPlayer unset markers.
     */
    private long startPosition;
    private int startWindow;
    private static final String KEY_WINDOW = "window";
    private static final String KEY_POSITION = "position";
    private static final String KEY_AUTO_PLAY = "auto_play";
    private FirebaseAnalytics mFirebaseAnalytics;
    private MenuItem menuItem;
    Activity activity;
    ImageButton playPauseBtn;
    /**
     * Fragment-owned copy of the background bitmap, recycled in onDestroy.
     */
    BitmapDrawable drawable;
    int position;
    private View parentView;

    /**
     * With this constructor menuItem and activity stay null; the other methods read both, so the
     * three-argument constructor is the one that supplies them.
     */
    public RadioLiveFragment2(){

    }

    public RadioLiveFragment2(MenuItem menuItem, Activity activity, int position){
        this.menuItem = menuItem;
        this.activity = activity;
        this.position = position;
    }


    /**
     * Uses the Activity given to the constructor rather than getActivity().
     */
    private void initFirebase() {

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflating with a null parent means the root's layout_* attributes are not applied
        // against the container.
        View view = inflater.inflate(R.layout.radio_live, null);
        parentView = view.findViewById(R.id.parent_view);

        initFirebase();

        animImage = view.findViewById(R.id.anim_image);

        playPauseBtn = view.findViewById(R.id.play_pause_button);

        playPauseBtn.setOnClickListener(onClickListener);


        // Any exception in sizing, the image request or state restore is swallowed so the view is
        // still returned; in that case radioAnim can be left null.
        try{

            ((RelativeLayout.LayoutParams)animImage.getLayoutParams()).topMargin = (int)(Utils.getScreenHeight(activity) * 0.25f);
            animImage.getLayoutParams().height = (int)(Utils.getScreenHeight(activity) * 0.33f);
            animImage.getLayoutParams().width = (int)(animImage.getLayoutParams().height * 2.74f);

            // The layout's image must hold an AnimationDrawable; any other drawable throws here
            // and is caught below.
            radioAnim = (AnimationDrawable) animImage.getDrawable();

            // Only a non-empty first image URL is loaded; an empty image list throws at get(0) and
            // is caught by the surrounding try.
            if (menuItem.getSection() != null && menuItem.getSection().getImages() != null
                    && menuItem.getSection().getImages().get(0) != null && menuItem.getSection().getImages().get(0).getUrl() != null
                    && !menuItem.getSection().getImages().get(0).getUrl().getImageURL1().equalsIgnoreCase("")) {

                String url = menuItem.getSection().getImages().get(0).getUrl().getImageURL1() + "?watermark=false";
                // Glide.with(this) ties the request to this fragment's lifecycle.
                Glide.with(this).asBitmap()
                        .load(url)
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                // The bitmap is Glide's, so the drawable keeps a copy that onDestroy
                                // can recycle.
                                drawable = new BitmapDrawable(getResources(), resource.copy(resource.getConfig(), false));
                                parentView.setBackground(drawable);
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {

                            }
                        });

            }

            if(savedInstanceState != null){
                startWindow = savedInstanceState.getInt(KEY_WINDOW);
                startPosition = savedInstanceState.getLong(KEY_POSITION);
            }else{
                clearStartPosition();
            }
        }catch (Exception e){
        }

        return view;
    }

    /**
     * Starts the stream only when no service instance exists yet; the animation and pause icon are
     * shown in every case.
     */
    public void loadAudioPlayer(){
        Log.e("radioLiveFragment2","loadAudioPlayer");
        if(activity instanceof HomePageActivity2){
            if(RadioStreamingService.instance == null){
                ((HomePageActivity2)activity).switchOnOrOffLiveRadio(true,menuItem.getSection().getStreamURL());
            }
        }


        animImage.setVisibility(View.VISIBLE );
        radioAnim.start();
        playPauseBtn.setImageResource(R.drawable.pause);

    }



    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Starts playback when there is no service, the service is not in live-radio mode, or
            // it is neither Playing nor Preparing; otherwise stops it.
            if(RadioStreamingService.instance == null || !RadioStreamingService.instance.isLiveRadio
                    || !(RadioStreamingService.instance.getState() == RadioStreamingService.State.Playing || RadioStreamingService.instance.getState() == RadioStreamingService.State.Preparing)){
                if(activity instanceof  HomePageActivity2){
                    ((HomePageActivity2)activity).switchOnOrOffLiveRadio(true,menuItem.getSection().getStreamURL());
                    // In the start branch the icon changes only when the host is
                    // HomePageActivity2, while the stop branch always shows the play icon.
                    playPauseBtn.setImageResource(R.drawable.pause);
                }
            }else{
                if(activity instanceof HomePageActivity2){
                    ((HomePageActivity2)activity).switchOnOrOffLiveRadio(false,menuItem.getSection().getStreamURL());
                }
                playPauseBtn.setImageResource(R.drawable.play);
            }
        }
    };


    protected void clearStartPosition() {
        startWindow = C.INDEX_UNSET;
        startPosition = C.TIME_UNSET;
    }

    /**
     * Both onStart (SDK above 23) and onResume (SDK 23 and below) move focus to the tab layout
     * when the pager shows the radio page, so exactly one of them acts on a given device; both
     * cast the host to HomePageActivity2.
     */
    @Override
    public void onStart() {
        super.onStart();
        if(getActivity() != null) {
            if (((HomePageActivity2) getActivity()).getLeanbackViewPager() != null
                    && ((HomePageActivity2) getActivity()).getLeanbackViewPager().getCurrentItem() == ((HomePageActivity2) getActivity()).getRadioIndex() && Util.SDK_INT > 23) {
                ((HomePageActivity2) getActivity()).getTabLayout().requestFocus();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(getActivity() != null) {
            if (((HomePageActivity2) getActivity()).getLeanbackViewPager() != null
                    && ((HomePageActivity2) getActivity()).getLeanbackViewPager().getCurrentItem() == ((HomePageActivity2) getActivity()).getRadioIndex() && Util.SDK_INT <= 23) {
                ((HomePageActivity2) getActivity()).getTabLayout().requestFocus();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_WINDOW, startWindow);
        outState.putLong(KEY_POSITION, startPosition);

    }

    /**
     * Stops only the animation; the stream itself is untouched.
     */
    public void releasePlayer(){
        if(radioAnim != null) {
            radioAnim.stop();
            animImage.clearAnimation();
        }
    }


    /**
     * Not a Fragment override, so keys arrive only when the host forwards them. Handles only the
     * key-up of media session keys, returning true for pause, stop, play and play/pause and false
     * for all others.
     */
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        if(Utils.isMediaSessionKey(keyEvent.getKeyCode()) && keyEvent.getAction() == KeyEvent.ACTION_UP){
            Log.e("radioLiveFragment","dispatch key event called");
            if(keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PAUSE || keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_STOP){

                if(RadioStreamingService.instance != null){
                    // Stops the service directly rather than going through the activity.
                    RadioStreamingService.instance.processStopRequest(true);
                }

                playPauseBtn.setImageResource(R.drawable.play);
                return true;
            }else if(keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY){
                // Play restarts the stream in any state other than Playing, including Preparing.
                if (RadioStreamingService.instance == null || RadioStreamingService.instance.getState() != RadioStreamingService.State.Playing) {
                    if(activity instanceof HomePageActivity2){

                        ((HomePageActivity2) activity).switchOnOrOffLiveRadio(true, menuItem.getSection().getStreamURL());
                        playPauseBtn.setImageResource(R.drawable.pause);
                    }
                }
                return true;
            }else if(keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE){
                // Play/pause acts as a toggle keyed only on the Playing state.
                if (RadioStreamingService.instance != null && RadioStreamingService.instance.getState() == RadioStreamingService.State.Playing) {
                    if (RadioStreamingService.instance != null) {
                        RadioStreamingService.instance.processStopRequest(true);
                    }
                    playPauseBtn.setImageResource(R.drawable.play);

                } else {
                    if(activity instanceof HomePageActivity2){
                        ((HomePageActivity2) activity).switchOnOrOffLiveRadio(true, menuItem.getSection().getStreamURL());
                        playPauseBtn.setImageResource(R.drawable.pause);
                    }

                }
                return true;
            }
        }

        return false;
    }

    /**
     * Ended, Paused and Stopped halt the animation; any other state starts it if it is not already
     * running.
     */
    public void updateUI(RadioStreamingService.State state) {

        if(state == RadioStreamingService.State.Ended || state == RadioStreamingService.State.Paused || state == RadioStreamingService.State.Stopped){
            radioAnim.stop();
        }else{
            if(!radioAnim.isRunning()) {
                radioAnim.start();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // The isRecycled check keeps a second destroy from recycling twice, and any exception
            // is ignored.
            if (drawable != null && !drawable.getBitmap().isRecycled()) {
                drawable.getBitmap().recycle();
                drawable = null;
            }
        }catch (Exception e){

        }
    }
}
