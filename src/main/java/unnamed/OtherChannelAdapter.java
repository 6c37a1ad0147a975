/*
 * Grid adapter for unsubscribed channels that reuses UserChannelAdapter unchanged, including its
 * add, move, remove and hide-last-cell behavior.
 */
package unnamed;

import android.content.Context;

import com.ixrerix.familydoctor.doc.bean.NewsCategory;

import java.util.List;

/**
 * 未订阅频道网格，与已订阅频道网格的增删方式相同
 */
public class OtherChannelAdapter extends UserChannelAdapter {

    public OtherChannelAdapter(Context context, List<NewsCategory> channelList) {
        super(context, channelList);
    }
}
