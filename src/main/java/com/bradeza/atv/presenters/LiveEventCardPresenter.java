/*
 * Leanback presenter for live event cards. Each bound card's image is sized to imageWidth ×
 * imageHeight, which start at 0 and must be set through the setters before binding. An Event
 * titled "radio" shows a bundled drawable; other events load their media asset's main image
 * through Utils.getMainImageURL. Events flagged as default live show and start a frame animation,
 * and all other items hide it.
 */
package com.bradeza.atv.presenters;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.bumptech.glide.Glide;
import com.bradeza.atv.R;
import com.bradeza.atv.dto.Event;
import com.bradeza.atv.utils.Utils;

public class LiveEventCardPresenter extends Presenter {

	private static final String TAG = "CardPresenter";

	Context mContext;
	private AnimationDrawable radioAnim;
	int screenHeight,screenWidth;
	int imageWidth;
	int imageHeight;

	public int getImageWidth() {
		return imageWidth;
	}

	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}

	public LiveEventCardPresenter(Context context, int screenHeight, int screenWidth) {
		mContext = context;
		this.screenHeight = screenHeight;
		this.screenWidth = screenWidth;
	}

	@Override
	public LiveEventHolder onCreateViewHolder(ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View cellView = inflater.inflate(R.layout.live_event_cell_2, null);
		return new LiveEventHolder(cellView);
	}



	@Override
	public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {

		LiveEventHolder imgHolder = (LiveEventHolder) viewHolder;


		imgHolder.img.getLayoutParams().width = imageWidth;
		imgHolder.img.getLayoutParams().height = imageHeight;


		if(item instanceof Event) {
			Event event = (Event) item;
			// The title comparison ignores case, so "Radio" and "RADIO" also take the bundled
			// image.
			if (event.getTitle().equalsIgnoreCase("radio")) {

				Glide.with(mContext).load(R.drawable.radio_live).centerCrop().into(imgHolder.img);

			}else{
				// With no media asset an empty URL is still handed to Utils.getMainImageURL, and
				// the placeholder stays until that load settles.
				String url = "";
				if(event.getMediaAsset() != null){
					url = event.getMediaAsset().getUrl().getMainImage() + "?watermark=false";
				}
					Glide.with(mContext).load(Utils.getMainImageURL(mContext,url,imageWidth,imageHeight)).centerCrop().placeholder(R.drawable.loader_big).into(imgHolder.img);
			}
		}
		if(item instanceof Event && ((Event)item).isDefaultLive()) {
			imgHolder.liveEventAnim.setVisibility(View.VISIBLE);
			// Keeps only the most recently started animation; earlier cards' animations keep
			// running.
			radioAnim = (AnimationDrawable) imgHolder.liveEventAnim.getDrawable();
			radioAnim.start();
		}else{
			imgHolder.liveEventAnim.setVisibility(View.GONE);
		}

	}

	@Override
	public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
		Log.d(TAG, "onUnbindViewHolder");
	}

	public class LiveEventHolder extends Presenter.ViewHolder {
		ImageView img;
		ImageView liveEventAnim;
		TextView liveTxt;


		public LiveEventHolder(View view) {
			super(view);
			img = (ImageView) view.findViewById(R.id.img);
			liveEventAnim = (ImageView)view.findViewById(R.id.anim_image);

		}
	}
}
