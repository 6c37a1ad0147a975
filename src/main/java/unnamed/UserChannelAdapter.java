/*
 * Adapter for a channel grid, backed directly by the caller's list, which it changes in place.
 * Each cell is a centered TextView showing the channel's shortValue. listChanged records whether
 * any add, exchange or actual removal happened. A cell is drawn invisible when it is marked for
 * removal, or when it is the last cell while visible is false.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.bean.NewsCategory;

import java.util.List;

/**
 * 已订阅频道网格：可拖动换位置；移出的频道先标记再删除，新加入的末位频道在动画结束前不显示
 */
public class UserChannelAdapter extends BaseAdapter {
    private final Context context;
    private final List<NewsCategory> channelList;
    /**
     * False hides the last cell, so a channel just added at the end stays hidden until this is set
     * back to true.
     */
    private boolean visible = true;
    /**
     * -1 means no cell is marked.
     */
    private int removePosition = -1;
    /**
     * Once true, it stays true; nothing here resets it.
     */
    private boolean listChanged;

    public UserChannelAdapter(Context context, List<NewsCategory> channelList) {
        this.context = context;
        this.channelList = channelList;
    }

    @Override
    public int getCount() {
        return channelList.size();
    }

    @Override
    public NewsCategory getItem(int position) {
        return channelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are reused as they are; only newly created cells get styled.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(context);
            textView.setId(R.id.text_item);
            textView.setGravity(Gravity.CENTER);
            int padding = DensityUtils.dip2px(context, 8);
            textView.setPadding(padding, padding, padding, padding);
        }
        textView.setText(getItem(position).shortValue);
        // For example, with 5 channels, visible false and removePosition 1, cells 1 and 4 are
        // invisible but still take up their space.
        boolean hidden = position == removePosition || (!visible && position == channelList.size() - 1);
        textView.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
        return textView;
    }

    public void addItem(NewsCategory channel) {
        channelList.add(channel);
        listChanged = true;
        notifyDataSetChanged();
    }

    /**
     * 拖动：把 from 位置的频道移到 to 位置
     */
    public void exchange(int from, int to) {
        // The item is removed first, then inserted at to, which is an index into the shortened
        // list; for example, [A,B,C,D] with exchange(0,2) gives [B,C,A,D].
        channelList.add(to, channelList.remove(from));
        listChanged = true;
        notifyDataSetChanged();
    }

    /**
     * 标记要移出的频道，remove时删除
     */
    public void setRemove(int position) {
        removePosition = position;
        notifyDataSetChanged();
    }

    public void remove() {
        // An out-of-range mark removes nothing, but the mark is cleared either way.
        if (removePosition >= 0 && removePosition < channelList.size()) {
            channelList.remove(removePosition);
            listChanged = true;
        }
        removePosition = -1;
        notifyDataSetChanged();
    }

    /**
     * 末位频道是否显示
     */
    public void setVisible(boolean visible) {
        // No notify is sent, so the change appears only on the next redraw of the grid.
        this.visible = visible;
    }

    public List<NewsCategory> getChannnelLst() {
        // Returns the adapter's own list object, so changes made through it affect the grid
        // directly.
        return channelList;
    }

    public boolean isListChanged() {
        return listChanged;
    }
}
