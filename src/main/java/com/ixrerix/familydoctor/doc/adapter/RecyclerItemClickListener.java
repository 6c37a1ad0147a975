/*
 * Turns raw touches on a RecyclerView into item clicks and long presses for one
 * OnItemClickListener. Each event is fed to a GestureDetector from onInterceptTouchEvent. A
 * completed single tap reports the child under the finger there, while a long press is reported
 * from the detector's own callback. The listener never takes over the touch stream, so scrolling
 * and the item views still get their events.
 */
package com.ixrerix.familydoctor.doc.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
    private OnItemClickListener listener;
    private GestureDetector mGestureDetector;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, final OnItemClickListener listener) {
        this.listener = listener;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector's onTouchEvent return true on the up event of
                // a tap, and that is what triggers onItemClick.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (childView != null && RecyclerItemClickListener.this.listener != null) {
                    // getChildAdapterPosition can return RecyclerView.NO_POSITION (-1) when the
                    // adapter has changed since the last layout.
                    RecyclerItemClickListener.this.listener.onItemLongClick(childView, recyclerView.getChildAdapterPosition(childView));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent ev) {
        View childView = view.findChildViewUnder(ev.getX(), ev.getY());
        if (childView != null && listener != null && mGestureDetector.onTouchEvent(ev)) {
            listener.onItemClick(childView, view.getChildAdapterPosition(childView));
        }
        // This always returns false, so the RecyclerView never routes the gesture to onTouchEvent
        // below, which therefore stays empty.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
}
