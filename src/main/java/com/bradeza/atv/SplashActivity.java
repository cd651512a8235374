/*
 * Plays a splash video while fetching RestInfo and then Main over Retrofit, and opens the home
 * page once the video has ended and Main has arrived, whichever happens last. The shared fields
 * restInfo, main and isLaunchPending carry that handoff: the video's completion listener either
 * launches at once or sets isLaunchPending so that the Main callback launches instead. onResume
 * calls init when a connection exists. Otherwise it shows the no-connection dialog and registers a
 * network callback whose onAvailable dismisses the dialog and calls init; onPause unregisters that
 * callback. A deep link whose decoded id matches a stored item opens the player directly and
 * finishes.
 */
package com.bradeza.atv;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.bradeza.atv.connect.RetroClient;
import com.bradeza.atv.dto.Component;
import com.bradeza.atv.dto.Event;
import com.bradeza.atv.dto.Item;
import com.bradeza.atv.dto.Main;
import com.bradeza.atv.dto.MenuItem;
import com.bradeza.atv.dto.RestInfo;
import com.bradeza.atv.utils.Config;
import com.bradeza.atv.utils.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends Activity {

    ProgressBar progressBar;
    Button exitBtn;
    private VideoView videoView;
    Dialog noInternetConnectionDialog;
    /**
     * True when the video ended before Main arrived; the Main callback then clears it and
     * launches.
     */
    private boolean isLaunchPending;
    RestInfo restInfo;
    Main main;
    /**
     * Set by getLiveStreamFromMainObject and stays null when Main has no live event; the launch
     * passes it on either way.
     */
    Event liveEvent = null;

    /**
     * Registered only by connectionCheck and unregistered in onPause. Only onAvailable acts; the
     * other overrides just log.
     */
    ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {

        @Override
        public void onLosing(Network network, int maxMsToLive) {
            super.onLosing(network, maxMsToLive);
            Log.i("Tag", "losing ");
        }

        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            // Network callbacks are not delivered on the main thread, so dismissing the dialog and
            // init, which drives the VideoView, are posted to the UI thread.
            SplashActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (SplashActivity.this.noInternetConnectionDialog != null
                            && SplashActivity.this.noInternetConnectionDialog.isShowing()) {
                        SplashActivity.this.noInternetConnectionDialog.dismiss();
                    }
                    // Each onAvailable runs init again, which restarts the video and both
                    // requests.
                    SplashActivity.this.init();
                }
            });
            Log.i("Tag", "active connection");
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            Log.i("Tag", "lost");
        }

        @Override
        public void onUnavailable() {
            super.onUnavailable();
            Log.i("Tag", "unavailable");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("Tag", "oncreate ");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        exitBtn = (Button) findViewById(R.id.exit_btn);
        progressBar = (ProgressBar) findViewById(R.id.loader);
        // Hidden until the video ends while Main is still missing.
        progressBar.setVisibility(View.GONE);
        exitBtn.setOnClickListener(exitOnClickListener);
        videoView = (VideoView) findViewById(R.id.vid_view);
        Utils.checkChannelsJobStatus(this);
        // A home-screen program's link ".../video/<id>" plays the item stored when it was added.
        String item = getIntent().getData() == null ? "" : Utils.getStringFromPrefs(this, "programsFile", Utils.decodeVideoId(getIntent().getData()));
        if (!item.isEmpty()) {
            // The stored JSON becomes a one-element list, so PlayerActivity gets both the list and
            // its only item inside the "data" bundle.
            ArrayList<Item> items = new ArrayList<>();
            items.add(new Gson().fromJson(item, Item.class));
            Bundle bundle = new Bundle();
            bundle.putSerializable("array_items", items);
            bundle.putSerializable("ITEM_KEY", items.get(0));
            startActivity(new Intent(this, PlayerActivity.class).putExtra("data", bundle));
            // Finishing here means the splash is never returned to from the player.
            finish();
        }
    }

    public void playSplashVideo() {
        // Points at the bundled raw resource by its generated id.
        Uri video = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.splash_video);
        videoView.setVideoURI(video);
        videoView.requestFocus();
        videoView.setOnCompletionListener(
                new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        // An immediate launch needs RestInfo and Main; the live event may be
                        // missing. Otherwise the spinner shows and the Main response launches
                        // later.
                        if (restInfo != null && main != null) {
                            isLaunchPending = false;
                            Log.e("tvLog", "before launch Home Screen");
                            launchHomeScreen();
                        } else {
                            Log.e("tvLog", "after launch Home Screen");
                            progressBar.setVisibility(View.VISIBLE);
                            isLaunchPending = true;
                        }

                    }
                });

        videoView.start();
    }

    public void launchHomeScreen() {
        try {
            Log.e("tvLog", "launch Home Screen");
            if (videoView != null) {
                videoView.stopPlayback();
                // Nulled so that onDestroy does not stop playback a second time.
                videoView = null;
            }
            finish();
            Log.e("tvLog", "finish called");
            Intent intent = new Intent(SplashActivity.this, HomePageActivity2.class);
            Bundle bundle = new Bundle();
            // Only restInfo travels in the intent; main and liveEvent are placed on the Config
            // singleton instead of the bundle.
            bundle.putSerializable("REST_INFO_KEY", restInfo);
            Config.getInstance().main = main;
            Config.getInstance().liveEvent = liveEvent;
            intent.putExtra("data", bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } catch (Exception e) {
            // Any exception during the launch is only printed, and the splash stays finished.
            e.printStackTrace();
        }
    }

    /**
     * Called from onResume and from onAvailable, so each call restarts the video and fetches
     * again. Main is requested only after a RestInfo body arrives. A failure or a missing body
     * shows the no-connection dialog instead of a launch.
     */
    public void init() {
        playSplashVideo();
        RetroClient.getRestInfo(new Callback<RestInfo>() {
            @Override
            public void onResponse(Call<RestInfo> call, Response<RestInfo> response) {
                // A null response does nothing: there is no launch and no dialog.
                if (null != response) {
                    if (response.body() != null) {
                        restInfo = response.body();

                        RetroClient.getMainPage(new Callback<Main>() {
                            @Override
                            public void onResponse(Call<Main> call, Response<Main> response) {
                                // The body is null on an unsuccessful response, which counts
                                // as a failure.
                                main = response.body();
                                if (main == null) {
                                    // The dialog shows and a pending launch stays pending until a
                                    // later init succeeds.
                                    onFailure(call, null);
                                    return;
                                }
                                // Runs before any launch so that Config receives the live event.
                                getLiveStreamFromMainObject();
                                // If the video is still playing, its completion listener performs
                                // the launch instead.
                                if (isLaunchPending) {
                                    isLaunchPending = false;
                                    launchHomeScreen();
                                }
                            }

                            @Override
                            public void onFailure(Call<Main> call, Throwable t) {
                                showNoConnectionDialog();
                            }
                        });

                    } else {
                        // A missing RestInfo body is passed to onFailure with a null throwable, so
                        // Main is never requested.
                        onFailure(call, null);
                    }

                }
            }

            @Override
            public void onFailure(Call<RestInfo> call, Throwable t) {
                showNoConnectionDialog();
            }
        });
    }

    /** Shows the no-connection dialog for a failed request. */
    private void showNoConnectionDialog() {
        // A destroyed activity's window can no longer show a dialog.
        if (isDestroyed())
            return;
        if (noInternetConnectionDialog == null) {
            // Created once and reused; onResume shares the same instance.
            noInternetConnectionDialog = Utils.showNoInternteConnectionDialog(this);
        }
        noInternetConnectionDialog.show();
    }

    /**
     * Takes the first menu item of type "home" (case-insensitive), then its first "live_stream"
     * component, then that component's first event, and sets the event's index to 0. If any step
     * finds nothing, liveEvent keeps its previous value.
     */
    public void getLiveStreamFromMainObject() {
        MenuItem homeMenuItem = null;
        Component liveComponent = null;
        if (null != main) {
            for (int i = 0; i < main.getMenuItems().size(); i++) {
                if (main.getMenuItems().get(i).getType().equalsIgnoreCase("home")) {
                    homeMenuItem = main.getMenuItems().get(i);
                    break;
                }
            }
            if (null != homeMenuItem) {
                if (null != homeMenuItem.getSection() &&
                        null != homeMenuItem.getSection().getComponents()) {
                    ArrayList<Component> components = homeMenuItem.getSection().getComponents();
                    int componentsCount = homeMenuItem.getSection().getComponents().size();
                    for (int i = 0; i < componentsCount; i++) {
                        if (components.get(i).getComponentType().equalsIgnoreCase("live_stream")) {
                            liveComponent = components.get(i);
                            break;
                        }
                    }

                    if (null != liveComponent
                            && null != liveComponent.getEvents()
                            && liveComponent.getEvents().size() > 0) {
                        liveComponent.getEvents().get(0).setIndex(0);
                        this.liveEvent = liveComponent.getEvents().get(0);
                    }
                }
            }
        }

    }

    View.OnClickListener exitOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Exiting only finishes; onDestroy then stops the video.
            SplashActivity.this.finish();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("Tag", "onresume ");
        if (!Utils.checkInternetConnection(this)) {
            // With no connection, nothing is fetched here; init waits for the network callback's
            // onAvailable.
            if (noInternetConnectionDialog == null) {
                noInternetConnectionDialog = Utils.showNoInternteConnectionDialog(this);
            }
            noInternetConnectionDialog.show();
            connectionCheck();
            Log.i("Tag", "internet not available ");
        } else {
            // Dismisses a dialog left over from an earlier resume before fetching.
            if (noInternetConnectionDialog != null)
                noInternetConnectionDialog.dismiss();
            Log.i("Tag", "internet is available ");
            init();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("Tag", "onpause ");
        try {
            ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // This throws when the callback was never registered, as happens when onResume found a
            // connection; the empty catch absorbs that.
            conManager.unregisterNetworkCallback(networkCallback);
        } catch (Exception e) {

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Still set when the activity closes before a launch, for example through the exit button.
        if (videoView != null) {
            videoView.stopPlayback();
            videoView = null;
        }
        Log.i("tvLog", "ondestroy ");

    }


    public void connectionCheck() {
        ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A default request, so onAvailable fires for a network with the builder's default
        // capabilities.
        conManager.registerNetworkCallback(new NetworkRequest.Builder().build(), networkCallback);

    }
}
