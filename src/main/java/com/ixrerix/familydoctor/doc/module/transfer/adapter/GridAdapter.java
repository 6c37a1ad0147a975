/*
 * Shows upload images in a RecyclerView grid, each cell holding an image and a percentage label.
 * setImages replaces the list, starts the token update service and redraws everything.
 * onCreateViewHolder and onBindViewHolder hand off to createItemHolder and bindItemHolder, which
 * read the bean at the holder's adapter position. An empty url shows a camera icon, a path to an
 * existing file loads from disk, and any other value is fetched as a URL with a bearer token
 * header. Clicks go back to the listener with the adapter position.
 */
package com.ixrerix.familydoctor.doc.module.transfer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrerix.familydoctor.doc.APP;
import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.bean.UploadImageBean;
import com.ixrerix.familydoctor.doc.service.UpdateJWTokenIntentService;

import java.io.File;
import java.util.List;

import unnamed.OnPhotoClickListener;
import unnamed.UserSession;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestOptions;

public class GridAdapter extends RecyclerView.Adapter {

    private LayoutInflater mInflater;
    private List<UploadImageBean> imageList;
    private OnPhotoClickListener itemClickListener;
    /**
     * Cell height given to each holder, which writes it into the inflated view's layout params.
     */
    private int itemSize;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemHolder is the only place holders are made.
        bindItemHolder((ImageViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public GridAdapter(Context context, OnPhotoClickListener itemClickListener, int itemSize) {
        this.mInflater = LayoutInflater.from(context);
        this.itemClickListener = itemClickListener;
        this.itemSize = itemSize;
    }

    public void setImages(List<UploadImageBean> images) {
        // Each call starts the token update service before the list is swapped, and remote loads
        // read UserSession.token at bind time.
        UpdateJWTokenIntentService.start(APP.context);
        this.imageList = images;
        notifyDataSetChanged();
    }

    public ImageViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching gives the view layout params, which the
        // holder constructor needs in order to set the height.
        ImageViewHolder holder = new ImageViewHolder(itemSize, mInflater.inflate(R.layout.item_add_transter_image, parent, false));
        holder.itemClickListener = itemClickListener;
        return holder;
    }

    public void bindItemHolder(ImageViewHolder holder, int position) {
        // Reads by the holder's adapter position, not the position argument.
        UploadImageBean bean = imageList.get(holder.getAdapterPosition());
        holder.loadImage(bean.url);
        holder.updateProgress(bean.url, bean.progress);
    }

    @Override
    public int getItemCount() {
        // Before setImages is called the list is null, so the grid shows zero items.
        return imageList == null ? 0 : imageList.size();
    }

    static class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView iconView;
        private TextView progressView;
        private OnPhotoClickListener itemClickListener;
        private int itemSize;

        public ImageViewHolder(int itemSize, View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            this.itemSize = itemSize;
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            // Only the height is forced; the width is left to the layout.
            params.height = (int) (itemSize);
            itemView.requestLayout();
            iconView = itemView.findViewById(R.id.iv_icon);
            progressView = itemView.findViewById(R.id.tv_progress);
        }

        public void loadImage(String path) {
            if (TextUtils.isEmpty(path)) {
                Glide.with(APP.context).clear(iconView);
                iconView.setImageResource(R.drawable.action_camera);
            } else {
                File file = new File(path);
                // A path naming an existing regular file is loaded locally; anything else is
                // treated as a URL.
                if (file.exists() && file.isFile()) {
                    Glide.with(APP.context).load(file)
                            .into(iconView);
                } else {
                    // remote image: send the current token with the request
                    LazyHeaders headers = new LazyHeaders.Builder()
                            .addHeader("Authorization", "Bearer " + UserSession.token)
                            .build();
                    // Skips the animation, shows a placeholder while loading and a failure image
                    // on error, and first shows a thumbnail at 0.2 of the full size.
                    Glide.with(APP.context)
                            .load(new GlideUrl(path, headers))
                            .apply(new RequestOptions()
                                    .dontAnimate()
                                    .placeholder(R.mipmap.nim_default_img)
                                    .error(R.mipmap.ic_pic_failed))
                            .thumbnail(0.2f)
                            .into(iconView);
                }
            }
        }

        /**
         * Visibility is settled by the progress check, so an empty path with progress 0 still ends
         * up showing "0%". Progress 45 shows "45%", while -1 hides the label.
         */
        public void updateProgress(String path, int progress) {
            if (TextUtils.isEmpty(path)) {
                progressView.setVisibility(View.GONE);
            }
            if (progress >= 0) {
                if (progressView.getVisibility() != View.VISIBLE) {
                    progressView.setVisibility(View.VISIBLE);
                }
                progressView.setText(progress + "%");
            } else {
                progressView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View view) {
            // With a null listener, clicks are ignored.
            if (itemClickListener != null) {
                itemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }
}
