/*
 * Binds program Items into inflated program_cell views for a Leanback row, showing an image and an
 * optional name. Image sizes are derived from the screen width when a holder is created and kept
 * in fields that every later bind reads, so onCreateViewHolder must run before onBindViewHolder
 * uses them. Each bind also registers a selection callback that flips the name colour, marks the
 * item as a program, and picks the image source and the name text from whichever item fields are
 * filled.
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

public class ProgramPresenter extends Presenter {
    Context mContext;
    Component component;
    int screenWidth;
    int screenHeight;
    int imageWidth = 0;
    int imageHeight = 0;

    int bannerImageWidth = 0;
    int bannerImageHeight = 0;

    /**
     * Takes height before width; only the width feeds the size math below.
     */
    public ProgramPresenter (Context con, Component component, int height, int width) {
        this.mContext = con;
        this.component = component;
        this.screenWidth = width;
        this.screenHeight = height;
    }

    @Override
    public ProgramViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.program_cell, null);
        // With a 1920-pixel screen this gives an image of 307 x 171 (ratios 0.16 and 0.56,
        // truncated) and a banner of 768 x 430. The sizes are recomputed for every new holder but
        // depend only on screenWidth, so each holder gets the same values.
        imageWidth = (int) (screenWidth * 0.16f);
        imageHeight = (int) (imageWidth*.56f);
        bannerImageWidth = (int) (screenWidth * 0.4);
        bannerImageHeight = (int) (bannerImageWidth*.56);
        return new ProgramViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        final ProgramViewHolder holder = (ProgramViewHolder) viewHolder;

        // The view is sized to the small image dimensions while the request below asks for
        // banner-sized pixels, and centerCrop scales the result into the view.
        holder.imageView.getLayoutParams().width = imageWidth;
        holder.imageView.getLayoutParams().height = imageHeight;


        ((BaseView)viewHolder.view).setSelecterCallback(new SelecterCallback() {
            @Override
            public void onSelected(boolean value) {
                if (!value) {
                    holder.programNameText.setTextColor(Color.WHITE);
                }
                else {
                    holder.programNameText.setTextColor(Color.BLACK);
                }
            }
        });

        if (item instanceof Item) {
            Item itemModel = (Item) item;
            // Mutates the passed-in item, so later readers of the same object see the type
            // PROGRAM.
            itemModel.setType("PROGRAM");

            String url = null;

            // The first non-null of media asset, cover image and second media asset wins; if all
            // three are null, url stays null and is passed to getMainImageURL as is.
            if (itemModel.getMediaAsset() != null) {
                url = itemModel.getMediaAsset().getUrl().getMainImage() + "?watermark=false";
            }
            else if (itemModel.getCoverImage() != null) {
                url = itemModel.getCoverImage().getUrl().getMainImage() + "?watermark=false";
            }
            else if (itemModel.getMediaAsset1() != null) {
                url = itemModel.getMediaAsset1().getUrl().getMainImage() + "?watermark=false";
            }

            Glide.with(mContext)
                    .load(Utils.getMainImageURL(mContext, url, bannerImageWidth, bannerImageHeight))
                    .centerCrop()
                    .placeholder(R.drawable.loader_big)
                    .into(holder.imageView);

            if (component.isShowTitle()) {
                String name = null;
                // A null or empty headline falls back to the title.
                if (itemModel.getHeadline() != null && !itemModel.getHeadline().equalsIgnoreCase("")) {
                    name = itemModel.getHeadline();
                }
                else {
                    name = itemModel.getTitle();
                }
                holder.programNameText.setVisibility(View.VISIBLE);
                holder.programNameText.setText(name);
            }
            else {
                holder.programNameText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Nothing is reset here; a reused holder keeps its last image, text and callback until the
     * next bind replaces them.
     */
    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {

    }

    class ProgramViewHolder extends Presenter.ViewHolder {
        ImageView imageView;
        TextView programNameText;
        public ProgramViewHolder(View view) {
            super(view);
            imageView = (ImageView)view.findViewById(R.id.img);
            programNameText = (TextView)view.findViewById(R.id.program_name_txt);
        }
    }




}
