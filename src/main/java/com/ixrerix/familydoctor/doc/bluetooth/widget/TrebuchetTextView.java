/*
 * A TextView for measurement values that always uses the condensed sans-serif typeface.
 */
package com.ixrerix.familydoctor.doc.bluetooth.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * 测量数值用的窄体字 TextView
 */
public class TrebuchetTextView extends AppCompatTextView {

    /**
     * Only this constructor exists, so the view is made from XML layouts; the typeface is set
     * after super, which overrides any typeface given in the XML.
     */
    public TrebuchetTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
    }
}
