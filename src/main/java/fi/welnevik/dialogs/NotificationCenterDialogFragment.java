/*
 * Tabbed dialog with a service message list and, unless the mode hides it, a push subscription
 * settings tab shown through a ViewPager and TabLayout. newInstance stores the messages, wrapped
 * with Parceler, and the mode ordinal in the arguments; onCreate reads them back with fallbacks.
 * onCreateDialog sets full height and computes a width that onCreateView applies. onPause saves
 * the current tab and onResume rebuilds the tabs and selects the saved or reminder tab, so the
 * lifecycle order onCreate, onCreateDialog, onCreateView, onResume matters.
 */
package fi.welnevik.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import fi.welnevik.R;
import fi.welnevik.domain.ServiceMessage;
import fi.welnevik.fragments.NotificationListFragment;
import fi.welnevik.fragments.PushSettingsFragment;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class NotificationCenterDialogFragment extends DialogFragment {
    public enum Mode {
        /** Show normally default notifications tab. */
        DEFAULT,
        /** Hide push subscriptions tab, never show push subscriptions. */
        HIDE_PUSH_SUBSCRIPTION,
        /** Open on the push subscription tab as a reminder. */
        SHOW_PUSH_SUBSCRIPTION_REMINDER;
    }

    /**
     * Ordinals double as page indices, since setupTabs adds types in this order.
     */
    public enum Type {
        NOTIFICATIONS,
        PUSH_SUBSCRIPTIONS
    }

    private List<ServiceMessage> serviceMessages;

    /**
     * -1 means not computed; onCreateView applies only a positive value.
     */
    private int dialogWidth = -1;

    private ViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * The tab to select on resume: set in onCreateView, saved in onPause, or replaced by the
     * reminder in setupTabs.
     */
    private Type currentType;

    private Mode mode = Mode.DEFAULT;

    private String getTypeTitle(Type type) {
        switch (type) {
            case NOTIFICATIONS:
                return getString(R.string.notification_center_servicemessages_title);
            case PUSH_SUBSCRIPTIONS:
                return getString(R.string.notification_center_pushnotifications_title);
            default:
                return null;
        }
    }

    public static NotificationCenterDialogFragment newInstance(final List<ServiceMessage> messages, Mode mode) {
        NotificationCenterDialogFragment f = new NotificationCenterDialogFragment();

        Bundle args = new Bundle();
        args.putParcelable("servicemessage_list", Parcels.wrap(messages));
        // Stored as an ordinal; onCreate checks the range before mapping it back.
        args.putInt("mode", mode.ordinal());
        f.setArguments(args);

        return f;
    }

    private class TabPagerAdapter extends FragmentStatePagerAdapter {

        private List<Type> types;
        private List<ServiceMessage> messages;
        private DismissListener dismissListener;

        public TabPagerAdapter(FragmentManager fm, List<Type> types, List<ServiceMessage> messages, DismissListener dismissListener) {
            super(fm);
            this.types = types;
            this.messages = messages;
            this.dismissListener = dismissListener;
        }

        @Override
        public int getCount() {
            return types.size();
        }

        @Override
        public Fragment getItem(int position) {
            if (types.get(position) == Type.NOTIFICATIONS) {
                NotificationListFragment fragment = NotificationListFragment.newInstance(messages);
                fragment.setDismissListener(dismissListener);
                return fragment;
            } else if (types.get(position) == Type.PUSH_SUBSCRIPTIONS) {
                // Push settings get a close listener and a flag that is true only in reminder
                // mode.
                return PushSettingsFragment.newInstance(
                        new NotificationCenterDialogFragmentCloseListener(),
                        mode == Mode.SHOW_PUSH_SUBSCRIPTION_REMINDER
                );
            }

            // Reached only for a type outside the enum's two values.
            return null;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow position, not the types list: page 0 is notifications and any other
            // page is push subscriptions.
            return getTypeTitle(position == 0 ? Type.NOTIFICATIONS : Type.PUSH_SUBSCRIPTIONS);
        }
    }

    public interface DismissListener {
        void onDismiss();
    }

    private void setupTabs(ViewPager viewPager, TabLayout tabLayout) {
        List<Type> types = new ArrayList<>();

        // TODO use string array intead of adding tabs manually here
        types.add(Type.NOTIFICATIONS);
        // Hiding also drops the tab strip, and types then holds only notifications, so the pager
        // has one page.
        if (mode == Mode.HIDE_PUSH_SUBSCRIPTION) {
            tabLayout.setVisibility(View.GONE);
            TabLayout.Tab tab = tabLayout.getTabAt(Type.PUSH_SUBSCRIPTIONS.ordinal());
            if (tab != null) {
                tabLayout.removeTab(tab);
            }
        } else {
            types.add(Type.PUSH_SUBSCRIPTIONS);
        }

        // We're inside the dialog, so ask this to be passed down to children
        NotificationCenterDialogFragment.DismissListener dismissListener = () -> dismiss();

        // The adapter is built only on the first resume; later resumes reuse it with the types
        // list and messages it captured.
        boolean firstSetup = viewPager.getAdapter() == null;
        if (viewPager.getAdapter() == null) {
            FragmentStatePagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager(), types, serviceMessages, dismissListener);

            viewPager.setAdapter(adapter);
            
            tabLayout.setupWithViewPager(viewPager);
            adapter.notifyDataSetChanged();
        }

        // Runs on every resume to reattach the tab strip after onPause clears the pager's page
        // listeners.
        tabLayout.setupWithViewPager(viewPager);

        // Jumps to push settings only on the first setup and only when that second tab exists.
        if (firstSetup && mode == Mode.SHOW_PUSH_SUBSCRIPTION_REMINDER && tabLayout.getTabCount() > 1) {
            // Show the push subscription page
            currentType = Type.PUSH_SUBSCRIPTIONS;
        }
        // setCurrentItem uses the ordinal as the page index, which matches because types are added
        // in enum order.
        if (currentType != null) {
            viewPager.setCurrentItem(currentType.ordinal());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Missing arguments give an empty list and leave mode at DEFAULT.
        if (args == null) {
            serviceMessages = new ArrayList<>();
        } else {
            if (args.containsKey("servicemessage_list")) {
                serviceMessages = Parcels.unwrap(args.getParcelable("servicemessage_list"));
            }
            if (serviceMessages == null) {
                serviceMessages = new ArrayList<>();
            }
            int modeOrdinal = args.getInt("mode", Mode.DEFAULT.ordinal());
            // An out-of-range ordinal falls back to DEFAULT instead of throwing from the values()
            // lookup.
            if (modeOrdinal < 0 || modeOrdinal >= Mode.values().length) {
                modeOrdinal = Mode.DEFAULT.ordinal();
            }
            mode = Mode.values()[modeOrdinal];
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        if (dialog.getWindow() != null) {
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
    
            dialog.getWindow().setAttributes(layoutParams);
    
            DisplayMetrics metrics = new DisplayMetrics();
            dialog.getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);

            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            // Width is 85% of the shorter side, so a 1080x1920 or a 1920x1080 screen both give
            // (int)(1080 * 0.85) = 918.
            if (width < height) {
                // Portrait mode
                dialogWidth = (int) (metrics.widthPixels * 0.85);
            } else {
                // Landscape mode
                dialogWidth = (int) (metrics.heightPixels * 0.85);
            }
        }

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tabbed_notification_center, container, false);

        if (dialogWidth > 0) {
            v.setMinimumWidth(dialogWidth);
        }

        viewPager = v.findViewById(R.id.notification_center_pager);
        tabLayout = v.findViewById(R.id.notification_center_tabs);

        // Reset whenever the view is recreated; onPause and the reminder check in setupTabs may
        // then change it.
        currentType = Type.NOTIFICATIONS;

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (viewPager != null) {
            // Maps the page index back to a Type by ordinal, the inverse of the setCurrentItem
            // call in setupTabs.
            currentType = Type.values()[viewPager.getCurrentItem()];
            // Removes the pager's page listeners, including the tab strip's, which the
            // setupWithViewPager call on resume attaches again.
            viewPager.clearOnPageChangeListeners();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Needs the views found in onCreateView and the mode read in onCreate.
        setupTabs(viewPager, tabLayout);
    }
}
