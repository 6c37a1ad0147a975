/*
 * Runs a bottom navigation bar of five buttons, each bound in initWidget to an icon, a label and a
 * fragment class, and swaps the matching fragment into a host container when a button is chosen.
 * The host must call setup once the view exists: setup stores the fragment manager, container id
 * and listener, clears leftover fragments and selects the first button, and selectButton and
 * switchFragment depend on those fields. Each button caches its own fragment, so a tab's fragment
 * is created once and afterwards only detached and attached. Tapping the button that is already
 * selected does not switch anything; it only notifies the listener.
 */
package com.ixrerix.familydoctor.doc.module.main.nav;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.module.main.fragment.ClassifyInfoFragment;
import com.ixrerix.familydoctor.doc.module.main.fragment.HealthyInstructionFragment;
import com.ixrerix.familydoctor.doc.module.main.fragment.PersonalCenterFragment;
import com.ixrerix.familydoctor.doc.module.main.fragment.TelemedicineFragment;
import com.ixrerix.familydoctor.doc.module.sign.fragment.SignFileRecordFragment;

import java.util.List;

public class NavFragment  extends BaseFragment implements View.OnClickListener {
    NavigationButton newsButton;
    NavigationButton appointmentButton;
    NavigationButton healthyButton;
    NavigationButton meButton;
    NavigationButton serviceButton;

    /**
     * Hides the inherited mContext; this field is set only by setup and is the context used to
     * instantiate tab fragments.
     */
    private Context mContext;
    private NavigationButton selectedButton;
    private OnButtonSelectedListener listener;
    private FragmentManager mFragmentManager;
    private int mContainerId;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_nav;
    }

    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);

        newsButton = parentView.findViewById(R.id.nav_item_news);
        appointmentButton = parentView.findViewById(R.id.nav_item_appointment);
        serviceButton = parentView.findViewById(R.id.nav_item_service);
        healthyButton = parentView.findViewById(R.id.nav_item_healthy_instruction);
        meButton = parentView.findViewById(R.id.nav_item_me);
        newsButton.setOnClickListener(this);
        appointmentButton.setOnClickListener(this);
        serviceButton.setOnClickListener(this);
        healthyButton.setOnClickListener(this);
        meButton.setOnClickListener(this);

        // Each fragment class name becomes its button's tag, which switchFragment uses as the
        // fragment tag and resetFragments matches against.
        newsButton.setup(R.drawable.bar_classify_info_bg, R.string.main_classify_info, ClassifyInfoFragment.class);
        appointmentButton.setup(R.drawable.bar_appointment_bg, R.string.main_appointment, SignFileRecordFragment.class);
        serviceButton.setup(R.drawable.bar_telemedicine_bg, R.string.main_telemedicine, TelemedicineFragment.class);
        healthyButton.setup(R.drawable.bar_healthy_bg, R.string.main_healthy_instruction, HealthyInstructionFragment.class);
        meButton.setup(R.drawable.bar_personal_bg, R.string.main_personal_center, PersonalCenterFragment.class);
    }

    @Override
    public void onClick(View v) {
        if (v instanceof NavigationButton) {
            NavigationButton nav = (NavigationButton) v;
            selectButton(nav);
        }
    }

    /**
     * Must be called after initWidget, because selectButton(newsButton) needs the buttons.
     * removeOtherFragments runs first so that every fragment the manager already holds, other than
     * this one, is gone before the first tab is added.
     */
    public void setup(Context context, FragmentManager manager, int containerId, OnButtonSelectedListener listener) {
        this.mContext = context;
        this.mFragmentManager = manager;
        this.mContainerId = containerId;
        this.listener = listener;
        this.removeOtherFragments();
        selectButton(newsButton);
    }

    /**
     * Does nothing until initWidget has set meButton. Otherwise it switches to the personal centre
     * tab, or only notifies the listener if that tab is already selected; the container stored by
     * setup is the one used.
     */
    public void selectPersonalCenter(int containerId) {
        if (meButton != null) {
            selectButton(meButton);
        }
    }

    private void removeOtherFragments() {
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        List<Fragment> fragments = mFragmentManager.getFragments();
        // When the manager holds no fragments there is nothing to remove, and the transaction is
        // dropped without a commit.
        if (ft == null || fragments == null || fragments.size() == 0) {
            return;
        }
        boolean needCommit = false;
        for (Fragment fragment : fragments) {
            if (fragment != this) {
                ft.remove(fragment);
                needCommit = true;
            }
        }
        // commitNow applies the removals synchronously, so they are finished before setup adds the
        // first tab right afterwards.
        if (needCommit) {
            ft.commitNow();
        }
    }

    /**
     * Removes every fragment except this one and the one tagged with PersonalCenterFragment's
     * class name. It then clears the cached fragment of the other four buttons, so the next time
     * one of those tabs is selected a new instance is made; meButton keeps its fragment because
     * that fragment was kept.
     */
    public void resetFragments() {
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        List<Fragment> fragments = mFragmentManager.getFragments();
        if (ft == null || fragments == null || fragments.size() == 0) {
            return;
        }
        boolean needCommit = false;
        for (Fragment fragment : fragments) {
            if (fragment != this) {
                String tag = fragment.getTag();
                // Tags equal the class names set in NavigationButton.setup, so this comparison
                // picks out the personal centre fragment that switchFragment added.
                if (!PersonalCenterFragment.class.getName().equals(tag)) {
                    ft.remove(fragment);
                    needCommit = true;
                }
            }
        }
        if (needCommit) {
            ft.commitNow();
        }
        resetFragmentsExceptPersonal();
    }

    private void resetFragmentsExceptPersonal() {
        newsButton.setFragment(null);
        appointmentButton.setFragment(null);
        serviceButton.setFragment(null);
        healthyButton.setFragment(null);
    }

    /**
     * oldNavButton stays null on the very first selection, so switchFragment only adds. Example:
     * with news selected the user taps me; news is deselected and its fragment detached, me's
     * fragment is created or attached, and selectedButton becomes me.
     */
    private void selectButton(NavigationButton button) {
        NavigationButton oldNavButton = null;
        if (selectedButton != null) {
            oldNavButton = selectedButton;
            // Same button tapped again: no transaction is made and only the listener is told.
            if (oldNavButton == button) {
                notifyListener(oldNavButton);
                return;
            }
            oldNavButton.setSelected(false);
        }
        button.setSelected(true);
        switchFragment(oldNavButton, button);
        selectedButton = button;
    }

    private void switchFragment(NavigationButton oldButton, NavigationButton newButton) {
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        // detach keeps the fragment instance in the manager and destroys only its view, so a later
        // attach brings it back without creating it again.
        if (oldButton != null && oldButton.getFragment() != null) {
            ft.detach(oldButton.getFragment());
        }
        if (newButton != null) {
            if (newButton.getFragment() == null) {
                // First visit to a tab: the fragment is built by reflection from the class given
                // in setup, with no arguments, and cached on the button.
                Fragment fragment = Fragment.instantiate(mContext, newButton.getClx().getName(), null);
                ft.add(mContainerId, fragment, newButton.getTag());
                newButton.setFragment(fragment);
            } else {
                ft.attach(newButton.getFragment());
            }
        }
        // commitAllowingStateLoss lets a switch made after the host has saved its state go through
        // without throwing; that change may be lost if the host is later restored.
        ft.commitAllowingStateLoss();
    }

    private void notifyListener(NavigationButton navButton) {
        if (listener != null) {
            listener.onButtonSelected(navButton);
        }
    }

    /**
     * Implemented by the host to react when the tab that is already selected is tapped again.
     */
    public interface OnButtonSelectedListener {
        void onButtonSelected(NavigationButton navButton);
    }
}
