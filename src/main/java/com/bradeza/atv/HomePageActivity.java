/*
 * Shows a single live stream tile: onCreate reads the live stream's URL, image, promotion text and
 * headline from the RestInfo in the intent's data bundle and sizes the logo and tile from the
 * screen width, while init loads the image, sets the text and installs the click handler. init
 * only runs once a connection exists, either directly from onResume or from networkCallback's
 * onAvailable, which onResume registers only when offline. The click packs RestInfo and a
 * synthetic default-live Event into a bundle for LiveStreamActivity and records a page view
 * through ParselyHelper.
 */
package com.bradeza.atv;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.parsely.parselyandroid.ParselyTracker;
import com.bradeza.atv.dto.Event;
import com.bradeza.atv.dto.MediaAsset;
import com.bradeza.atv.dto.RestInfo;
import com.bradeza.atv.dto.URL;
import com.bradeza.atv.utils.ParselyHelper;
import com.bradeza.atv.utils.Utils;

/**
 * Home screen with a single live stream tile; clicking it opens LiveStreamActivity with the same
 * RestInfo and the live stream as its default live event.
 */
public class HomePageActivity extends Activity {
    ImageView liveImage, noConnectionView, logo;
    TextView liveText;

    /**
     * Filled only when RestInfo with a live stream arrives; otherwise they stay null and init
     * passes the null values on.
     */
    String liveURL, liveImageURL, livePromotionText, liveTitle;
    RestInfo restInfo;

    View imageLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page);
        liveImage = findViewById(R.id.live_image);
        logo = findViewById(R.id.logo);
        imageLayout = findViewById(R.id.live_image_layout);
        noConnectionView = findViewById(R.id.no_connection_image);
        // Focus starts on the tile so the remote's centre key can trigger its click handler.
        imageLayout.requestFocus();
        liveText = findViewById(R.id.live_text_1);
        try {
            // Sets up the shared tracker that onDestroy later flushes; any exception here is
            // ignored.
            ParselyTracker.sharedInstance("PARSELY_SITE_ID", this);

        } catch (Exception e) {
        }
        try {
            if (getIntent() != null && getIntent().hasExtra("data")) {
                Bundle bundle = getIntent().getBundleExtra("data");
                if (bundle != null) {
                    restInfo = (RestInfo) bundle.get("REST_INFO_KEY");
                    if (restInfo != null && restInfo.getLiveStream() != null) {
                        // Takes the first stream URL. An empty or null list throws into the catch,
                        // which leaves the image and text unset.
                        liveURL = restInfo.getLiveStream().getLiveStreamUrl().get(0).getUrl();
                        liveImageURL = restInfo.getLiveStream().getOtt_live_stream_image();
                        livePromotionText = restInfo.getLiveStream().getOtt_promotion_text();
                        liveTitle = restInfo.getLiveStream().getHeadline();
                    }
                }
            }
        } catch (Exception e) {
        }

        // Sizes come from screen width only; on a 1920 pixel wide screen the logo becomes 307 by
        // 49 and the tile 960 by 537, the casts truncating 307.2, 49.12 and 537.6.
        logo.getLayoutParams().width = (int) (Utils.getScreenWidth(this) * 0.16);
        logo.getLayoutParams().height = (int) (logo.getLayoutParams().width * 0.16);
        liveImage.getLayoutParams().width = (int) (Utils.getScreenWidth(this) * 0.50);
        liveImage.getLayoutParams().height = (int) (liveImage.getLayoutParams().width * 0.56);
        // Runs even when restInfo is null, as when the intent had no data bundle.
        ParselyHelper.trackPageView("https://www.news-site.example/", restInfo, this);
    }

    /**
     * Can run more than once, from each online onResume and from each onAvailable, reloading the
     * image and replacing the click listener each time.
     */
    public void init() {

        Glide.with(this)
                .load(liveImageURL)
                .centerCrop()
                .into(liveImage);
        liveText.setText(livePromotionText);
        imageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomePageActivity.this, LiveStreamActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("REST_INFO_KEY", restInfo);
                // Built from the fields captured in onCreate and marked as the default live event;
                // the image URL travels as imageURL1 of a URL inside a MediaAsset.
                Event live = new Event();
                live.setUrl(liveURL);
                live.setDefaultLive(true);
                live.setTitle(liveTitle);
                URL imageUrl = new URL();
                imageUrl.setImageURL1(liveImageURL);
                MediaAsset mediaAsset = new MediaAsset();
                mediaAsset.setUrl(imageUrl);
                live.setMediaAsset(mediaAsset);
                bundle.putSerializable("EVENT_KEY", live);
                intent.putExtra("data", bundle);
                HomePageActivity.this.startActivity(intent);
                ParselyHelper.trackPageView("https://www.news-site.example/livestream-\u0627\u0644\u0628\u062b-\u0627\u0644\u0645\u0628\u0627\u0634\u0631",
                        restInfo, HomePageActivity.this);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("Tag", "onresume ");

        // Offline, the no-connection image is raised above the other views and a callback waits
        // for a network; online, init runs at once and no callback is registered.
        if (!Utils.checkInternetConnection(this)) {
            noConnectionView.setVisibility(View.VISIBLE);
            noConnectionView.bringToFront();
            connectionCheck();
            Log.i("Tag", "internet not available ");

        } else {
            noConnectionView.setVisibility(View.GONE);
            Log.i("Tag", "internet is available ");
            init();
        }
    }

    public void connectionCheck() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkRequest request = new NetworkRequest.Builder()
                .build();
        connectivityManager.registerNetworkCallback(request, networkCallback);
    }

    ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onLosing(@NonNull Network network, int maxMsToLive) {
            super.onLosing(network, maxMsToLive);
            Log.i("Tag", "losing ");
        }

        @Override
        public void onAvailable(@NonNull Network network) {
            super.onAvailable(network);

            // Posted to the UI thread because network callbacks arrive on a ConnectivityManager
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    init();
                    noConnectionView.setVisibility(View.GONE);
                }
            });
            Log.i("Tag", "active connection");

        }

        // A loss only logs; the no-connection image reappears only after the next onResume finds
        // no connection.
        @Override
        public void onLost(@NonNull Network network) {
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
    protected void onPause() {
        super.onPause();
        Log.i("Tag", "onpause ");
        // The callback is registered only on offline resumes, so unregistering can meet an
        // unregistered callback and throw IllegalArgumentException, which the catch absorbs.
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            connectivityManager.unregisterNetworkCallback(networkCallback);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        // Sends queued tracking events before the activity goes away.
        if (ParselyTracker.sharedInstance() != null) {
            ParselyTracker.sharedInstance().flushEventQueue();

        }
        super.onDestroy();
    }
}
