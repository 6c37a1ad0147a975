/*
 * Binds news items to recycled rows that hold a title, a publish time, a hidden status label and
 * an image. Each row is created once and reused through a NewsViewHolder stored as the view tag.
 * The image is loaded with the Glide RequestManager passed in, using a placeholder while loading
 * and an error image chosen by whether a URL exists.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.bean.News;

import java.util.List;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

public class NewsAdapter2 extends BaseAdapter {
    private List<News> items;
    private String name;
    private Context context;
    private RequestManager imageLoader;

    public NewsAdapter2(List<News> items, String name, Context context, RequestManager imageLoader) {
        this.items = items;
        this.context = context;
        this.name = name;
        this.imageLoader = imageLoader;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NewsViewHolder vh;
        // A recycled view already carries its holder in the tag, so findViewById runs only when a
        // row is first inflated.
        if (convertView != null) {
            vh = (NewsViewHolder) convertView.getTag();
        }else{
            convertView = View.inflate(context, R.layout.fragment_news_item,null);
            vh = new NewsViewHolder();
            vh.titleView = (TextView) convertView.findViewById(R.id.tv_news_title);
            vh.timeView = (TextView) convertView.findViewById(R.id.tv_news_time);
            vh.statusView = (TextView) convertView.findViewById(R.id.tv_xmgb_zt);
            vh.imageView= (ImageView) convertView.findViewById(R.id.iv_news);
            convertView.setTag(vh);
        }

        vh.titleView.setText(items.get(position).getTitle());
        vh.timeView.setText(items.get(position).getPublishTime());
        // Set on every bind so that a recycled row always hides the status label.
        vh.statusView.setVisibility(View.GONE);
        String imgUrl = items.get(position).getImgUrl();
        int errorResId;
        // A null or empty URL ends on the no-picture image; a non-empty URL that fails to load
        // shows the failed-picture image.
        if (TextUtils.isEmpty(imgUrl)) {
            errorResId = R.mipmap.ic_no_pic;
        } else {
            errorResId = R.mipmap.ic_pic_failed;
        }

        // Glide cancels the previous request on the same ImageView, so a recycled row does not
        // receive an older item's image.
        imageLoader.load(imgUrl)
                .apply(new RequestOptions().placeholder(R.mipmap.nim_default_img).error(errorResId))
                .into(vh.imageView);
        return convertView;
    }

    /**
     * Caches the four child views of one row.
     */
    class NewsViewHolder{
        TextView titleView;
        TextView timeView;
        TextView statusView;
        ImageView imageView;
    }
}
