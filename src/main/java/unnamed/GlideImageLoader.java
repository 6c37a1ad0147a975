/*
 * Loads a remote image into an ImageView through Glide, attaching an Authorization header of
 * "Bearer " plus UserSession.token to each request. The overloads differ mainly in the owner
 * passed to Glide.with, which ties the request to that Context, Activity, Fragment or
 * FragmentActivity. All but the options overload apply no animation, center crop and the given
 * drawable resource as a placeholder while loading. A null or empty url skips the load and leaves
 * the view's current content unchanged.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.ImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestOptions;

public class GlideImageLoader {

    public static void loadImage(Context context, String url, int failedUrl, ImageView targetView){
        if(!TextUtils.isEmpty(url)) {
            // The token is read when the request is built, so a load started before login or after
            // logout carries whatever value the session holds at that moment.
            LazyHeaders headers = new LazyHeaders.Builder()
                    .addHeader("Authorization", "Bearer " + UserSession.token)
                    .build();
            Glide.with(context)
                    .load(new GlideUrl(url, headers))
                    .apply(new RequestOptions()
                            .dontAnimate()
                            .centerCrop()
                            .placeholder(failedUrl))
                    .thumbnail(0.2f)
                    .into(targetView);
        }
    }

    public static void loadImage(Activity activity, String url, int failedUrl, ImageView targetView){
        if(!TextUtils.isEmpty(url)) {
            LazyHeaders headers = new LazyHeaders.Builder()
                    .addHeader("Authorization", "Bearer " + UserSession.token)
                    .build();
            Glide.with(activity)
                    .load(new GlideUrl(url, headers))
                    .apply(new RequestOptions()
                            .dontAnimate()
                            .centerCrop()
                            .placeholder(failedUrl))
                    .thumbnail(0.2f)
                    .into(targetView);
        }
    }

    public static void loadImage(Fragment fragment, String url, int failedUrl, ImageView targetView){
        if(!TextUtils.isEmpty(url)) {
            LazyHeaders headers = new LazyHeaders.Builder()
                    .addHeader("Authorization", "Bearer " + UserSession.token)
                    .build();
            Glide.with(fragment)
                    .load(new GlideUrl(url, headers))
                    .apply(new RequestOptions()
                            .dontAnimate()
                            .centerCrop()
                            .placeholder(failedUrl))
                    .thumbnail(0.2f)
                    .into(targetView);
        }
    }

    public static void loadImage(android.support.v4.app.Fragment fragment, String url, int failedUrl, ImageView targetView){
        // This builds the shared default options and delegates, so the header and thumbnail logic
        // lives only in the options overload.
        loadImage(fragment, url, new RequestOptions().dontAnimate().centerCrop().placeholder(failedUrl), targetView);
    }

    public static void loadImage(android.support.v4.app.Fragment fragment, String url, @NonNull RequestOptions options, ImageView targetView){
        if(!TextUtils.isEmpty(url)) {
            LazyHeaders headers = new LazyHeaders.Builder()
                    .addHeader("Authorization", "Bearer " + UserSession.token)
                    .build();
            Glide.with(fragment)
                    .load(new GlideUrl(url, headers))
                    .apply(options)
                    .thumbnail(0.2f)
                    .into(targetView);
        }
    }


    public static void loadImage(FragmentActivity activity, String url, int failedUrl, ImageView targetView){
        if(!TextUtils.isEmpty(url)) {
            LazyHeaders headers = new LazyHeaders.Builder()
                    .addHeader("Authorization", "Bearer " + UserSession.token)
                    .build();
            // A FragmentActivity argument resolves to this overload rather than the Activity one
            // because it is the more specific type.
            Glide.with(activity)
                    .load(new GlideUrl(url, headers))
                    .apply(new RequestOptions()
                            .dontAnimate()
                            .centerCrop()
                            .placeholder(failedUrl))
                    .thumbnail(0.2f)
                    .into(targetView);
        }
    }



}
