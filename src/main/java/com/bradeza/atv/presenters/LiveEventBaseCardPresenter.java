/*
 * Focusable Leanback card view that inflates live_event_cell into itself with TextCardStyle.
 * updateUI resizes the card's image from screen width and must be called after construction for
 * that size to apply.
 */
package com.bradeza.atv.presenters;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;

import androidx.leanback.widget.BaseCardView;

import com.bradeza.atv.R;
import com.bradeza.atv.utils.Utils;

public class LiveEventBaseCardPresenter extends BaseCardView {
	private static final String TAG = "LiveEventBaseCardPresenter";

	Context mContext;


	public LiveEventBaseCardPresenter(Context context) {
		super(context, null, R.style.TextCardStyle);
		mContext = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.live_event_cell, this);
		setFocusable(true);
	}


    public void updateUI(){
	    ImageView imageView  = (ImageView) findViewById(R.id.img);
	    imageView.getLayoutParams().width = (int)(Utils.getScreenWidth(mContext) * 0.28f);
	    // Width is 28% of screen width and height 0.56 of that: at 1920 px, 537 by (int)(300.72) =
	    // 300.
	    imageView.getLayoutParams().height = (int)(imageView.getLayoutParams().width * 0.56f);

    }

}
