/*
 * Feeds a list of News items to an AdapterView, binding each item's title, publish time and image
 * into a row. Rows are inflated once and then reused through a view holder stored as the row's
 * tag. Images load through a Glide request manager obtained from the construction context.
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class NewsAdapter extends BaseAdapter {
	private Context context;
	private List<News> newsList;
	private RequestManager imageLoader;
	private int flag;

	public NewsAdapter(Context context, List<News> newsList, int flag) {
		this.newsList = newsList;
		this.context = context;
		// Glide.with(context) ties these image requests to that context's lifecycle, so loads stop
		// when the context is destroyed.
		imageLoader = Glide.with(context);
		this.flag = flag;
	}

	@Override
	public int getCount() {
		return newsList.size();
	}

	@Override
	public Object getItem(int position) {
		return newsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewsViewHolder holder;
		// A recycled row already carries its holder as its tag, so the view lookups run only when
		// a row is first inflated.
		if (convertView != null) {
			holder = (NewsViewHolder) convertView.getTag();
		} else {
			convertView = View.inflate(context, R.layout.fragment_news_item, null);
			holder = new NewsViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_news_title);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_news_time);
			holder.statusView = (TextView) convertView.findViewById(R.id.tv_xmgb_zt);
			holder.imageView = (ImageView) convertView.findViewById(R.id.iv_news);
			convertView.setTag(holder);
		}
		holder.titleView.setText(newsList.get(position).getTitle());
		holder.timeView.setText(newsList.get(position).getPublishTime());
		// The status label is hidden on every bind, including rows reused from an earlier
		// position.
		holder.statusView.setVisibility(View.GONE);
		String imgurlString = newsList.get(position).getImgUrl();
		// Example: an empty or null URL selects the no-picture icon as the error image, while a
		// non-empty URL that fails to load selects the failed-picture icon.
		int failed = TextUtils.isEmpty(imgurlString)?R.mipmap.ic_no_pic:R.mipmap.ic_pic_failed;
		imageLoader.load(imgurlString)
				.apply(new RequestOptions()
						.placeholder(R.mipmap.nim_default_img)
						.error(failed))
				.into(holder.imageView);
		return convertView;
	}


	class NewsViewHolder {
		TextView titleView;
		TextView timeView;
		ImageView imageView;
		TextView statusView;
	}

}
