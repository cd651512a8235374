/*
 * Hosts a program details page for the nameId passed in the launching intent: onCreate asks
 * RetroClient for RestInfo, and only a response with a body leads to addFragment, which places a
 * ProgramDetailsFragment in content_layout. Connectivity is watched in two ways, by a direct check
 * in onResume and by networkCallback, which is registered in onResume and unregistered in onPause;
 * both paths share one lazily created no-connection dialog. dispatchKeyEvent consults the fragment
 * to decide when DPAD down must not move focus.
 */
package com.bradeza.atv;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.bradeza.atv.connect.RetroClient;
import com.bradeza.atv.dto.RestInfo;
import com.bradeza.atv.fragments.ProgramDetailsFragment;
import com.bradeza.atv.utils.AppConstants;
import com.bradeza.atv.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContentActivity extends FragmentActivity {
    FrameLayout contentLayout;
    ProgramDetailsFragment programDetailsFragment;
    /**
     * Measured once in onCreate and passed to the fragment for its layout.
     */
    int screenWidth = 0, screenHeight = 0;
    String nameId;
    RestInfo restInfo;
    /**
     * Created on first need and then reused, so repeated failures and network losses show the same
     * dialog instead of stacking new ones.
     */
    Dialog noInterConnectionDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fragment is built with its data, so the system must not restore it without that data.
        super.onCreate(null);

        setContentView(R.layout.content_activity);
        contentLayout = findViewById(R.id.content_layout);
        // The intent must carry extras; with none, getExtras() returns null and this line throws.
        nameId = getIntent().getExtras().getString("nameId");

        screenHeight = Utils.getScreenHeight(this);
        screenWidth = Utils.getScreenWidth(this);

        // The fragment is only added after a response with a body. On failure or an empty body
        // the no-connection dialog shows, and DPAD down stays swallowed because
        // programDetailsFragment is null.
        RetroClient.getRestInfo(new Callback<RestInfo>() {
            @Override
            public void onResponse(Call<RestInfo> call, Response<RestInfo> response) {
                if ((response != null && response.body() != null)) {
                    restInfo = response.body();
                    addFragment();
                } else {
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<RestInfo> call, Throwable t) {
                // A destroyed activity's window can no longer show a dialog.
                if (isDestroyed())
                    return;
                if (noInterConnectionDialog == null)
                    noInterConnectionDialog = Utils
                            .showNoInternteConnectionDialog(ContentActivity.this);
                noInterConnectionDialog.show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Syncs the dialog with the current connection state on every resume, before the callback
        // is registered.
        if (!Utils.checkInternetConnection(ContentActivity.this)) {
            if (noInterConnectionDialog == null)
                noInterConnectionDialog = Utils
                        .showNoInternteConnectionDialog(ContentActivity.this);
            noInterConnectionDialog.show();
        } else {
            if (noInterConnectionDialog != null)
                noInterConnectionDialog.dismiss();
        }
        // Registered here and unregistered in onPause, so connectivity events only reach this
        // activity while it is resumed.
        connectionCheck();
    }


    public void addFragment() {
        androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();

        // Built with this activity, the fetched RestInfo and the measured screen size;
        // programDetailsFragment stays null until this runs, which dispatchKeyEvent relies on.
        programDetailsFragment = new ProgramDetailsFragment(ContentActivity.this, nameId, restInfo, screenHeight, screenWidth);
        ft.add(R.id.content_layout, programDetailsFragment, "PROGRAM_EPISODE_TAG");
        // RestInfo can arrive after the state is saved or the activity destroyed; the page is
        // then added for the return, or dropped.
        ft.commitAllowingStateLoss();

    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        // Matches the key code only, so both the press and the release of DPAD down go through
        // these checks.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
            try {
                // Swallow DPAD down while the details are missing, loading or animating,
                // or on the last row when no more episodes exist
                if (programDetailsFragment == null
                        || programDetailsFragment.isInProgress()
                        || programDetailsFragment.isAnimating())
                    return true;

                else if (programDetailsFragment.isLastRow(programDetailsFragment.getLastPosition()) == AppConstants.ProgramElementType.LAST_ROW &&
                        !programDetailsFragment.getProgramEpisodes().isHasMore()) {
                    return true;
                }
            } catch (Exception e) {
            }


        }

        // Reached for every other key, and for DPAD down when no check swallowed it or a fragment
        // query threw inside the try.
        return super.dispatchKeyEvent(event);
    }

    public void connectionCheck() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // No criteria are added, so the callback follows networks matching the builder's default
        // request.
        NetworkRequest request = new NetworkRequest.Builder()
                .build();

        connectivityManager.registerNetworkCallback(request, networkCallback);
        Log.e("Tag", "connection registered");
    }

    /**
     * Its callbacks arrive on a ConnectivityManager thread, so dialog work is posted with
     * runOnUiThread.
     */
    ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onLosing(@NonNull Network network, int maxMsToLive) {
            super.onLosing(network, maxMsToLive);
            Log.e("Tag", "losing ");
        }

        @Override
        public void onAvailable(@NonNull Network network) {
            super.onAvailable(network);

            Log.e("Tag", "3....");

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Only dismisses a dialog that exists and is showing; nothing is created when
                    // a network appears.
                    if (noInterConnectionDialog != null && noInterConnectionDialog.isShowing()) {
                        Log.e("Tag", "2....");

                        noInterConnectionDialog.dismiss();
                    }

                }
            });
            Log.e("Tag", "active connection");


        }

        @Override
        public void onLost(@NonNull Network network) {
            super.onLost(network);
            Log.e("Tag", "lost");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shows the dialog each time any tracked network is reported lost, creating it
                    // first if no failure or resume has done so.
                    if (noInterConnectionDialog == null)
                        noInterConnectionDialog = Utils
                                .showNoInternteConnectionDialog(ContentActivity.this);
                    noInterConnectionDialog.show();
                }
            });
        }

        @Override
        public void onUnavailable() {
            super.onUnavailable();
            Log.e("Tag", "unavailable");

        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering a callback that is not registered throws IllegalArgumentException; the
        // catch absorbs it.
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            connectivityManager.unregisterNetworkCallback(networkCallback);
        } catch (Exception e) {
        }
    }
}
