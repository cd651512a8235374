/*
 * Binds video Items into video_cell cards for a Leanback row: an image, an optional caption, an
 * optional relative timestamp and an optional duration. The image size comes only from
 * setImageWidth and setImageHeight, and each bind copies those values into the image view's layout
 * params and into the image request. Which text views are filled or hidden is decided per bind
 * from the Component's show flags, and a selection callback switches the caption and time text
 * between white and black.
 */
package com.bradeza.atv.presenters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.Presenter;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.util.Log;
import com.bradeza.atv.R;
import com.bradeza.atv.dto.Component;
import com.bradeza.atv.dto.Item;
import com.bradeza.atv.interfaces.SelecterCallback;
import com.bradeza.atv.utils.Utils;
import com.bradeza.atv.view.BaseView;

import java.util.Date;

public class VideoCardPresenter extends Presenter {
    Context mContext;
    Component component;
    /**
     * Both start at 0; only the setters change them, and each bind reads whatever they hold at
     * that moment.
     */
    int imageWidth = 0;
    int imageHeight = 0;
    int screenHeight;
    int screenWidth;
    HorizontalGridView horizontalGridView;

    public int getImageWidth() {
        return this.imageWidth;
    }

    public void setImageWidth(int width) {
        this.imageWidth = width;
    }

    public int getImageHeight() {
        return this.imageHeight;
    }

    public void setImageHeight(int height) {
        this.imageHeight = height;
    }

    public VideoCardPresenter (Context con, Component component, int screenHeight, int screenWidth) {
        this.mContext = con;
        this.component = component;
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent) {
        // The cast requires video_cell's root to be a BaseView; otherwise a ClassCastException is
        // thrown here.
        BaseView view = (BaseView) LayoutInflater.from(mContext).inflate(R.layout.video_cell, null);
        return new VideoViewHolder(view);
    }

    /**
     * Returns false when no grid view is held; otherwise reports whether the grid is in the middle
     * of a layout pass.
     */
    public boolean isComputingScroll() {
        if (horizontalGridView != null) {
            return horizontalGridView.isComputingLayout();
        }
        return false;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        final VideoViewHolder holder = (VideoViewHolder) viewHolder;
        holder.img.getLayoutParams().width = imageWidth;
        holder.img.getLayoutParams().height = imageHeight;

        ((BaseView)viewHolder.view).setSelecterCallback(new SelecterCallback() {
            @Override
            public void onSelected(boolean value) {
                Log.e("baseView", "setSelected " + value);
                if (!value) {
                    holder.timeTxt.setTextColor(Color.WHITE);
                    holder.captionTxt.setTextColor(Color.WHITE);
                }
                else {
                    holder.timeTxt.setTextColor(Color.BLACK);
                    holder.captionTxt.setTextColor(Color.BLACK);
                }
            }
        });

        if (item instanceof Item) {
            Item itemModel = (Item) item;
            // Unlike the program presenter, only the media asset supplies the image; it is
            // requested at imageWidth x imageHeight, cropped to fill, with a loading placeholder
            // shown meanwhile.
            Glide.with(mContext)
                    .load(Utils.getMainImageURL(mContext, itemModel.getMediaAsset().getUrl().getMainImage(), imageWidth, imageHeight))
                    .centerCrop()
                    .placeholder(R.drawable.loader_big)
                    .into(holder.img);

            // Short-circuit evaluation leaves getHeadline unread when titles are off; when titles
            // are on, an empty headline hides the caption.
            if (!component.isShowTitle() || itemModel.getHeadline().equalsIgnoreCase("")) {
                holder.captionTxt.setVisibility(View.GONE);
            }
            else {
                holder.captionTxt.setVisibility(View.VISIBLE);
                holder.captionTxt.setText(itemModel.getHeadline());
            }

            // Items of type "video" use getDate and all others use getDisplayDate. A null date
            // clears timeTxt.
            if (component.isShowTimeStamp()) {
                Date dateTime = null;
                // The match ignores case, so "VIDEO" and "Video" also take getDate.
                if (itemModel.getType().equalsIgnoreCase("video"))
                    dateTime = itemModel.getDate();
                else
                    dateTime = itemModel.getDisplayDate();

                if (dateTime != null) {
                    Utils.displayRelativeDate(dateTime, holder.timeTxt);
                } else {
                    holder.timeTxt.setText("");
                }
            }
            else {
                holder.timeTxt.setVisibility(View.GONE);
            }

            // A null or empty duration clears durationTxt's text. Visibility is only ever changed
            // here to hide the view.
            if (component.isShowDuration()) {
                String duration = itemModel.getFormatedDuration();
                if (duration != null && !duration.equalsIgnoreCase("")) {
                    holder.durationTxt.setText(duration);
                } else {
                    holder.durationTxt.setText("");
                }
            }
            else {
                holder.durationTxt.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {

    }



    /**
     * The child views are looked up once per inflated view, so binds reuse these public fields
     * instead of searching the view tree.
     */
    public class VideoViewHolder extends ViewHolder {
        public ImageView img;
        public TextView captionTxt;
        public TextView timeTxt;
        public TextView durationTxt;

        public VideoViewHolder(View v) {
            super(v);
            img = (ImageView) v.findViewById(R.id.img);
            timeTxt = (TextView) v.findViewById(R.id.time_txt);
            durationTxt = (TextView) v.findViewById(R.id.duration_text);
            captionTxt = (TextView) v.findViewById(R.id.caption_txt);
        }
    }

}
