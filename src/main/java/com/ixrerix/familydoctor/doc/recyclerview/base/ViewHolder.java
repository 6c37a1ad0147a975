/*
 * A ViewHolder that looks up each child view by id once and caches it. The setters all go through
 * getView, so repeated binds skip findViewById.
 */
package com.ixrerix.familydoctor.doc.recyclerview.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 通用 ViewHolder：按 id 缓存条目里的控件，并提供常用的设置方法
 */
public class ViewHolder extends RecyclerView.ViewHolder {
    /**
     * Maps a view id to the child found under itemView.
     */
    private final SparseArray<View> mViews = new SparseArray<>();

    public ViewHolder(View itemView) {
        super(itemView);
    }

    public static ViewHolder createViewHolder(Context context, ViewGroup parent, int layoutId) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        // parent is still passed so the layout params are inflated.
        return new ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        // A missing id stores null, so later calls for that id search again.
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // The cast is unchecked, so a wrong target type fails with ClassCastException where the
        // caller assigns the result.
        return (T) view;
    }

    public View getConvertView() {
        return itemView;
    }

    public void setText(int viewId, String text) {
        TextView tv = getView(viewId);
        tv.setText(text);
    }

    // 内容为空时显示默认文字
    public void setText(int viewId, String text, String defaultText) {
        // Both null and the empty string fall back to defaultText.
        setText(viewId, TextUtils.isEmpty(text) ? defaultText : text);
    }

    // 设置文字并加粗
    public void setFakeBoldText(int viewId, String text) {
        TextView tv = getView(viewId);
        // The flag stays on the shared TextView paint, so a recycled row stays bold until
        // setCancelFakeBoldText clears it.
        tv.getPaint().setFakeBoldText(true);
        tv.setText(text);
    }

    // 设置文字并取消加粗
    public void setCancelFakeBoldText(int viewId, String text) {
        TextView tv = getView(viewId);
        tv.getPaint().setFakeBoldText(false);
        tv.setText(text);
    }

    public void setTextColor(int viewId, int color) {
        TextView tv = getView(viewId);
        tv.setTextColor(color);
    }

    public void setImageResource(int viewId, int resId) {
        ImageView iv = getView(viewId);
        iv.setImageResource(resId);
    }

    public void setBackgroundColor(int viewId, int color) {
        getView(viewId).setBackgroundColor(color);
    }

    public void setVisible(int viewId, boolean visible) {
        // Uses GONE rather than INVISIBLE, so a hidden view also gives up its space.
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The view must implement Checkable, such as CheckBox or Switch.
     */
    public void setChecked(int viewId, boolean checked) {
        ((Checkable) getView(viewId)).setChecked(checked);
    }
}
