/*
 * Full-screen image viewer that opens either a local file path or a network address passed in its
 * starting intent. initData reads the path and its network flag. A local path is decoded directly
 * into the image view. A network address is downloaded to a file by Glide with the session token
 * as a bearer header, then decoded in the request listener. In both cases the image view gets a
 * photo-view attacher once a bitmap is set, and a failed download shows a placeholder image.
 */
package com.ixrerix.familydoctor.doc.module.commonality;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.module.base.activity.BaseActivity;

import java.io.File;

import unnamed.UserSession;
import uk.co.senab.photoview.PhotoViewAttacher;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * 显示图片
 */
public class ImageActivity extends BaseActivity {
    private static final String IMAGE_PATH_KEY = "IMAGE_PATH";
    private static final String IS_WEB_ADDRESS_KEY = "IS_WEB_ADDRESS";
    private ImageView imageView;

    /**
     * 加载本地的图片
     *
     * @param context
     * @param path    图片的路径
     */
    public static void start(Context context, String path) {
        Intent intent = new Intent(context, ImageActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing viewer in the task and clears the
        // activities above it, rather than stacking a second viewer.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(IMAGE_PATH_KEY, path);
        context.startActivity(intent);
    }

    /**
     * 加载网络的图片
     *
     * @param context
     * @param url     图片的网络地址
     */
    public static void startWebAddress(Context context, String url) {
        Intent intent = new Intent(context, ImageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(IMAGE_PATH_KEY, url);
        intent.putExtra(IS_WEB_ADDRESS_KEY, true);
        context.startActivity(intent);
    }


    @Override
    public int getLayoutResID() {
        return R.layout.activity_image;
    }

    @Override
    public void initView() {
        super.initView();
        imageView = findViewById(R.id.iv_image);
    }

    @Override
    public void initData() {
        String url = getIntent().getStringExtra(IMAGE_PATH_KEY);
        boolean isWebAddress = getIntent().getBooleanExtra(IS_WEB_ADDRESS_KEY, false);
        // A missing or empty path leaves the view blank without attempting a load.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (isWebAddress) {
            RequestManager imageLoader = Glide.with(this);
            // 请求图片时带上登录令牌
            LazyHeaders headers = new LazyHeaders.Builder().addHeader("Authorization", "Bearer " + UserSession.token).build();
            // downloadOnly fetches the raw file into Glide's cache rather than decoding it into a
            // view target, so the listener below does the decoding itself.
            RequestBuilder<File> requestBuilder = imageLoader.downloadOnly();
            GlideUrl glideUrl = new GlideUrl(url, headers);
            requestBuilder.load(glideUrl);
            requestBuilder.listener(new RequestListener<File>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                    imageView.setImageResource(R.mipmap.ic_pic_failed);
                    // Returning false leaves the remaining failure handling to Glide after the
                    // placeholder is set.
                    return false;
                }

                @Override
                public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                    try {
                        //通过BitmapFactory 的decodeFile()方法获取图片的Bitmap，
                        //传入所要查找到图片file路径可获取，然后显示在ImageView上。
                        Bitmap bitmap = BitmapFactory.decodeFile(resource.getPath());
                        imageView.setImageBitmap(bitmap);
                        new PhotoViewAttacher(imageView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            });
            // preload starts the request with no view target, so the listener is the only place
            // the result reaches the screen.
            requestBuilder.preload();
        } else {
            // Decoded synchronously on the calling thread; if the file cannot be decoded,
            // decodeFile returns null and the view shows no image.
            Bitmap bitmap = BitmapFactory.decodeFile(url);
            imageView.setImageBitmap(bitmap);
            new PhotoViewAttacher(imageView);
        }
    }

    @Override
    public void setListener() {

    }
}
