/*
 * Leanback presenter for square podcast cards. The constructor derives itemWidth from the given
 * screen width and uses it as the requested image size; onCreateViewHolder sets the displayed size
 * to 16% of the device's screen width. Binding an Item loads its main image, installs a selection
 * callback on the cell's BaseView that switches title color, and shows either the headline or the
 * title depending on the Component's isShowTitle flag.
 */
package com.bradeza.atv.presenters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.bumptech.glide.Glide;
import com.bradeza.atv.R;
import com.bradeza.atv.dto.Component;
import com.bradeza.atv.dto.Item;
import com.bradeza.atv.interfaces.SelecterCallback;
import com.bradeza.atv.utils.Utils;
import com.bradeza.atv.view.BaseView;

public class PodcastPresenter extends Presenter {

	Context mContext;

	TextView podcastNameTxt;
    int screenWidth;
    private int itemWidth;

    Component component;


	int imageWidth = 0;
	int imageHeight = 0;
	public PodcastPresenter(Context context,Component component, int width) {
		mContext = context;
		this.component = component;
		screenWidth = width;
		getItemWidth();
	}

	/**
	 * Despite its name this stores a value: twice 20 dp of margin and ten gaps of 22 px are
	 * removed, then the rest is split into five. If 20 dp is 40 px on a 1920 px screen: 1920 − 80
	 * = 1840, minus 220 = 1620, divided by 5 = 324.
	 */
	public void getItemWidth(){
        int width =  (int) (screenWidth - Utils.convertDpToPixel(20) * 2);
        itemWidth = (int)(width - 10 * 22.0f) / 5;
	}





	@Override
	public PodcastViewHolder onCreateViewHolder(ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View cellView = inflater.inflate(R.layout.podcast_cell, null);
        // Set on every holder creation; since creation precedes binding, the 0 initial value is
        // replaced before any image is sized.
        imageHeight = imageWidth = (int) (Utils.getScreenWidth(mContext) * 0.16f);

		return new PodcastViewHolder(cellView);
	}

	@Override
	public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {



		PodcastViewHolder imgHolder = (PodcastViewHolder) viewHolder;

		imgHolder.img.getLayoutParams().width = imageWidth;
		// Both dimensions use imageWidth, so the image is always square.
		imgHolder.img.getLayoutParams().height = imageWidth;


		if (item instanceof Item) {
		    try {


			    // A missing media asset or URL throws here and is caught, leaving the placeholder
			    // shown.
			    Glide.with(mContext).load(Utils.getMainImageURL(mContext,((Item)item).getMediaAsset().getUrl().getMainImage(),itemWidth,itemWidth)).
					    centerCrop().placeholder(R.drawable.default_img_square)
					    .into(((PodcastViewHolder) viewHolder).img);
		    }catch (Exception e){
			    e.printStackTrace();
		    }
			((BaseView)viewHolder.view).setSelecterCallback(new SelecterCallback() {
				@Override
				public void onSelected(boolean value) {
					// False gives white text and true gives black text.
					if(!value){
						((PodcastViewHolder) viewHolder).podcastNameTxt.setTextColor(Color.WHITE);
					}else{
						((PodcastViewHolder) viewHolder).podcastNameTxt.setTextColor(Color.BLACK);
					}
				}
			});

			if(component.isShowTitle()) {
				String headline = ((Item) item).getHeadline();
				// An empty or null headline falls back to the item's title.
				if(headline == null || headline.equalsIgnoreCase("")) {
					headline =  ((Item) item).getTitle();
				}
				imgHolder.podcastNameTxt.setVisibility(View.VISIBLE);
				((PodcastViewHolder) viewHolder).podcastNameTxt.setText(headline);
			}else{
				imgHolder.podcastNameTxt.setVisibility(View.GONE);
			}

		}
	}

	@Override
 	public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {

	}

	class PodcastViewHolder extends Presenter.ViewHolder {
		ImageView img;
		TextView podcastNameTxt;


		public PodcastViewHolder(View view) {
			super(view);
			img = (ImageView) view.findViewById(R.id.img);
			podcastNameTxt = (TextView)view.findViewById(R.id.podcast_name_txt);

		}
	}
}
