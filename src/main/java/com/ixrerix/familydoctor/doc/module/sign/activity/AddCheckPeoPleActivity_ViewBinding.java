/*
 * Connects nine view fields of AddCheckPeoPleActivity to its layout with ButterKnife. Clicks on
 * four of them (the credentials selector, the ID card button, the add-person button and the ID
 * card image) go to the activity's single onClick, which gets the clicked view to tell them apart.
 * The constructor binds in a fixed order, and the first missing or mistyped view throws, leaving
 * the earlier fields already set. unbind clears all nine fields, detaches the four listeners, and
 * can run only once.
 */
package com.ixrerix.familydoctor.doc.module.sign.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.widget.edittext.CustomEditText;

public class AddCheckPeoPleActivity_ViewBinding implements Unbinder {
    private AddCheckPeoPleActivity target;

    /**
     * One field per clickable view, kept only so unbind can remove its listener.
     */
    private View viewSelectCredentials;

    private View viewSelectIdCard;

    private View viewCheckAddPeople;

    private View viewIdCard;

    @UiThread
    public AddCheckPeoPleActivity_ViewBinding(AddCheckPeoPleActivity target) {
        // Searches the decor view, so the layout must already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AddCheckPeoPleActivity_ViewBinding(final AddCheckPeoPleActivity target, View source) {
        this.target = target;

        View view;
        // Ids and field names differ here (select_credentials feeds selectCredentials), so the
        // description string is what names the field in a failure message.
        view = Utils.findRequiredView(source, R.id.select_credentials, "field 'selectCredentials' and method 'onClick'");
        target.selectCredentials = Utils.castView(view, R.id.select_credentials, "field 'selectCredentials'", TextView.class);
        viewSelectCredentials = view;
        // The anonymous listener captures the final target, which is why unbind must detach it.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.bt_select_idcard, "field 'bt_select_idcard' and method 'onClick'");
        target.bt_select_idcard = Utils.castView(view, R.id.bt_select_idcard, "field 'bt_select_idcard'", Button.class);
        viewSelectIdCard = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // Both fields are typed as CustomEditText, so a view of any other type under these ids
        // fails the cast.
        target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", CustomEditText.class);
        target.idNumber = Utils.findRequiredViewAsType(source, R.id.id_number, "field 'idNumber'", CustomEditText.class);
        view = Utils.findRequiredView(source, R.id.check_add_people, "field 'check_add_people' and method 'onClick'");
        target.check_add_people = Utils.castView(view, R.id.check_add_people, "field 'check_add_people'", Button.class);
        viewCheckAddPeople = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // promptMsg comes from tv_title_prompt and gets no click handling.
        target.promptMsg = Utils.findRequiredViewAsType(source, R.id.tv_title_prompt, "field 'promptMsg'", TextView.class);
        view = Utils.findRequiredView(source, R.id.ivIdCard, "field 'ivIdCard' and method 'onClick'");
        target.ivIdCard = Utils.castView(view, R.id.ivIdCard, "field 'ivIdCard'", ImageView.class);
        viewIdCard = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.cvIdCard = Utils.findRequiredViewAsType(source, R.id.cv_idcard, "field 'cvIdCard'", CardView.class);
        target.tvIdCardInfo = Utils.findRequiredViewAsType(source, R.id.tvIdCardInfo, "field 'tvIdCardInfo'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AddCheckPeoPleActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.selectCredentials = null;
        target.bt_select_idcard = null;
        target.name = null;
        target.idNumber = null;
        target.check_add_people = null;
        target.promptMsg = null;
        target.ivIdCard = null;
        target.cvIdCard = null;
        target.tvIdCardInfo = null;

        // The listeners are removed after the fields are cleared. Otherwise the captured target
        // would stay reachable from these views.
        viewSelectCredentials.setOnClickListener(null);
        viewSelectCredentials = null;
        viewSelectIdCard.setOnClickListener(null);
        viewSelectIdCard = null;
        viewCheckAddPeople.setOnClickListener(null);
        viewCheckAddPeople = null;
        viewIdCard.setOnClickListener(null);
        viewIdCard = null;
    }
}
