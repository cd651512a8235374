/*
 * Dialog that hands media-session key releases to its hosting activity, so playback controls keep
 * working while the dialog is shown; all other key events go through normal dialog dispatch.
 */
package com.bradeza.atv.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.bradeza.atv.HomePageActivity2;
import com.bradeza.atv.PlayerActivity;
import com.bradeza.atv.utils.Utils;

public class TestDialog extends Dialog {

    /**
     * Only the theme-resource constructor stores the context; with the other constructors it stays
     * null and no key is forwarded.
     */
    Context context;
    private long mLastKeyDownTime = 0;

    public TestDialog(Context context) {
        super(context);
    }

    public TestDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public TestDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key-down events are never forwarded, so the activity sees only the up half of a media
        // key press.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (Utils.isMediaSessionKey(event.getKeyCode())) {
                if (context instanceof PlayerActivity) {
                    return ((PlayerActivity) context).dispatchKeyEvent(event);

                } else if (context instanceof HomePageActivity2) {
                    return ((HomePageActivity2) context).dispatchKeyEvent(event);

                }
            }

        }
        return super.dispatchKeyEvent(event);
    }
}
