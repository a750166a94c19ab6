/*
 * Drives a paged onboarding flow. A subclass fills `pages` in initViews, and each page becomes a
 * WelcomeFragment whose list shows instruction, provision or permission items. The action button
 * checks the current page. An unchecked provision stops it with a toast, and unchecked permissions
 * are requested at runtime. A page is left only once every item on it is checked. Permission
 * results refresh the check marks of the registered PermissionHolders and may advance the pager.
 * After the last page, the activity whose class name came in the "home_activity" extra is started
 * and this one finishes.
 */
package com.zenderex.walkr.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zenderex.res.R;
import com.zenderex.walkr.adapter.ViewAction;
import com.zenderex.walkr.adapter.ViewBinder;
import com.zenderex.walkr.util.DensityUtil;
import com.zenderex.walkr.util.PermissionChecker;
import com.zenderex.walkr.util.StatusBarHelper;
import com.zenderex.walkr.util.StatusBarUtils;
import com.zenderex.walkr.theme.ThemeIcon;
import com.zenderex.walkr.theme.ThemeManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class WelcomeBaseActivity extends FragmentActivity {

    /**
     * The ordinal of each constant is also its RecyclerView view type, and WelcomeAdapter maps the
     * type back with values()[type].
     */
    public enum ItemType {
        PERMISSION,
        PROVISION,
        INSTRUCTION
    }

    public class WelcomeItem {
        public ItemType type;
        public WelcomeBaseActivity activity;
        public boolean checked;
        public int iconResId = 0;
        public int title = 0;
        public int content = 0;
        public int extra = 0;
        public String[] permissions;

        public WelcomeItem(ItemType type, WelcomeBaseActivity activity) {
            this.activity = activity;
            this.type = type;
            // Only instruction items start checked, so they never block the next button. Provision
            // and permission items must become checked through user action or granted permissions.
            this.checked = type == ItemType.INSTRUCTION;
        }
    }

    /**
     * `message` is the toast shown when the page cannot be left; `items` are the rows its fragment
     * lists.
     */
    public class WelcomePage {
        public ItemType type;
        public String title;
        public String subTitle;
        public String message;
        public List<WelcomeItem> items = new ArrayList<>();
        public WelcomePage(ItemType type) {
            this.type = type;
        }
    }

    public static class WelcomeFragment extends Fragment {

        public WelcomePage page;

        public WalkrRecyclerView recyclerView;
        public WelcomeAdapter adapter;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.welcome_pager, container, false);
            recyclerView = rootView.findViewById(R.id.recycler_view);
            return rootView;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            // A new adapter is built each time the view is created, because the view is rebuilt
            // while the fragment may be kept.
            adapter = new WelcomeAdapter();
            // A page the pager restored, after a rotation for example, takes its page by position.
            if (page == null) page = ((WelcomeBaseActivity) getActivity()).pages.get(getArguments().getInt("position"));
            // The adapter gets the page's own item list, so changes to an item's `checked` flag
            // are seen by the next-button check on the activity.
            adapter.setDataList(page.items);
            recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
            recyclerView.setAdapter(adapter);
            super.onViewCreated(view, savedInstanceState);
        }

        public void setPage(WelcomePage page) {
            this.page = page;
        }
    }

    private static class InstructionHolder extends BaseItemHolder {

        @Override
        protected void bind(WelcomeItem item) {

            // An icon resource of 0 means "no icon", and the icon view is removed from layout.
            if (item.iconResId != 0) {
                ((ThemeIcon) helper.find(R.id.item_icon).getView()).setImageResId(item.iconResId);
            } else {
                helper.find(R.id.item_icon).setVisibility(View.GONE);
            }

            helper.find(R.id.title).setText(item.title);
            helper.find(R.id.title).setTextColor(item.activity.titleColor);

            helper.find(R.id.content).setText(item.content);

        }
    }

    private static class ProvisionHolder extends BaseItemHolder {

        private WelcomeItem item;

        @Override
        protected void bind(WelcomeItem item) {
            this.item = item;

            helper.find(R.id.content).setText(item.content);
            helper.find(R.id.content).getTextView().setLinkTextColor(item.activity.titleColor);
            helper.find(R.id.content).getTextView().setMovementMethod(LinkMovementMethod.getInstance());

            // Each bind shows the box unchecked. From then on, the listener below copies every
            // toggle into item.checked, which the next button reads.
            helper.find(R.id.item_check).setChecked(false);

            // The listener reads the holder's current `item` field instead of a captured value, so
            // it always updates the item bound most recently.
            helper.find(R.id.item_check).getCompoundButton().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    ProvisionHolder.this.item.checked = isChecked;
                }
            });

        }
    }

    private static class PermissionHolder extends BaseItemHolder {

        private WelcomeItem item;

        @Override
        protected void bind(WelcomeItem item) {
            this.item = item;

            // The check mark shows the live permission state on every bind, not the stored flag.
            updateCheckMark();

            ((ThemeIcon) helper.find(R.id.check_mark).getView()).setImageResId(R.drawable.check_mark);

            if (item.iconResId != 0) {
                helper.find(R.id.item_icon).setVisibility(View.VISIBLE);
                ((ThemeIcon) helper.find(R.id.item_icon).getView()).setImageResId(item.iconResId);
            } else {
                helper.find(R.id.item_icon).setVisibility(View.GONE);
            }

            helper.find(R.id.title).setText(item.title);
            helper.find(R.id.title).setTextColor(item.activity.titleColor);

            helper.find(R.id.content).setText(item.content);

            // The holder registers with the activity once, so onRequestPermissionsResult can
            // refresh it. The contains check stops a recycled holder from being added twice.
            if (!item.activity.permissionHolders.contains(this)) item.activity.permissionHolders.add(this);

        }

        /**
         * The mark is visible and the item checked only when every permission in item.permissions
         * is granted. For example, with {A, B} and B denied, the loop reaches B, hides the mark
         * with INVISIBLE so the row keeps its space, marks the item unchecked, and stops.
         */
        public void updateCheckMark() {
            int visibility = View.VISIBLE;
            for (String permission : item.permissions) {
                if (!PermissionChecker.hasPermission(permission, item.activity)) {
                    visibility = View.INVISIBLE;
                    item.checked = false;
                    helper.find(R.id.check_mark).setVisibility(visibility);
                    return;
                }
            }
            helper.find(R.id.check_mark).setVisibility(visibility);
            item.checked = true;
        }
    }

    /**
     * Common base for the three holders: the generic update call is narrowed to a typed bind, and
     * no cleanup is needed on release.
     */
    private static abstract class BaseItemHolder extends ViewAction {

        protected abstract void bind(WelcomeItem item);

        @Override
        protected void release() {

        }

        @Override
        protected void update(Object data) {
            bind((WelcomeItem) data);
        }
    }

    public static class WelcomeAdapter extends WalkrRecyclerView.SectionedAdapter<WelcomeItem> {

        /**
         * Each item's type chooses its row layout, so one list can mix the three kinds.
         */
        @Override
        public int getItemViewType(int position) {
            return getItem(position).type.ordinal();
        }

        @Override
        protected ViewBinder createRenderer(ViewGroup viewGroup, int type) {
            ViewBinder viewBinder = null;
            BaseItemHolder holder = null;

            // The view type is turned back into an ItemType by ordinal, matching getItemViewType.
            switch (ItemType.values()[type]) {
                case PERMISSION:
                    viewGroup = (ViewGroup) DensityUtil.inflate(viewGroup, R.layout.welcome_permission);
                    viewBinder = new ViewBinder(viewGroup);
                    holder = new PermissionHolder();
                    break;
                case PROVISION:
                    viewGroup = (ViewGroup) DensityUtil.inflate(viewGroup, R.layout.welcome_provision);
                    viewBinder = new ViewBinder(viewGroup);
                    holder = new ProvisionHolder();
                    break;
                case INSTRUCTION:
                    viewGroup = (ViewGroup) DensityUtil.inflate(viewGroup, R.layout.welcome_instruction);
                    viewBinder = new ViewBinder(viewGroup);
                    holder = new InstructionHolder();
                    break;
                // Returns no binder for a type outside the enum.
                default:
                    return null;
            }

            return viewBinder.bind(holder);
        }
    }

    private class PagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

        public PagerAdapter(FragmentManager fm) { super(fm); }

        /**
         * The position goes into the arguments so a fragment recreated by the system can look up
         * its page. A new fragment also gets the page directly.
         */
        @Override
        public Fragment getItem(int position) {
            WelcomeFragment fragment = new WelcomeFragment();
            Bundle arguments = new Bundle();
            arguments.putInt("position", position);
            fragment.setArguments(arguments);
            fragment.setPage(pages.get(position));
            return fragment;
        }

        @Override
        public int getCount() {
            return pages.size();
        }
    }

    /**
     * Must hold at least one page by the end of initViews, since onCreate reads the current page's
     * texts at once.
     */
    protected List<WelcomePage> pages = new ArrayList<>();
    /**
     * Holders that have been bound for permission rows, refreshed after each permission request.
     */
    protected List<PermissionHolder> permissionHolders = new ArrayList<>();
    protected int titleColor;
    protected int accentColor;
    protected ViewPager pager;
    protected TextView titleView;
    protected TextView subTitleView;
    /**
     * Stays null if the extra is missing or names no loadable class.
     */
    protected Class homeActivityClass;

    private View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int currentPosition = pager.getCurrentItem();

            List<String> permissions = new ArrayList<>();

            boolean allChecked = true;

            // Only items on the page currently shown are checked; earlier pages are not rechecked.
            WelcomePage currentPage = pages.get(currentPosition);
            for (WelcomeItem item : currentPage.items) {
                if (!item.checked) {
                    // An unchecked provision stops the scan right away: the page's message is
                    // shown, and no permissions are requested.
                    if (item.type == ItemType.PROVISION) {
                        Toast.makeText(v.getContext(), currentPage.message, Toast.LENGTH_SHORT).show();
                        return;
                    } else if (item.type == ItemType.PERMISSION) {
                        // The permissions of every unchecked permission item are gathered, so a
                        // single system request covers them all.
                        Collections.addAll(permissions, item.permissions);
                    }
                    allChecked = false;
                }
            }

            // After a request, the page can only advance later in onRequestPermissionsResult,
            // because allChecked is already false.
            if (!permissions.isEmpty()) {
                ActivityCompat.requestPermissions(
                        WelcomeBaseActivity.this,
                        permissions.toArray(new String[permissions.size()]),
                        1048
                );
            }

            // With nothing unchecked, the flow moves to the next page or, on the last page, to the
            // home activity.
            if (allChecked) {
                goToNextPage();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The colors are read before the views and holders that use them are set up.
        this.titleColor = ThemeManager.getInstance().getNamePrimaryColor();
        this.accentColor = ThemeManager.getInstance().getNameTertiaryColor();

        setContentView(R.layout.welcome_layout);
        // initViews runs before the pager adapter is set, because the adapter and updateTexts read
        // `pages`.
        initViews();
        loadHomeActivity();

        this.pager = findViewById(R.id.view_pager);
        this.pager.setAdapter(new PagerAdapter(getSupportFragmentManager()));

        findViewById(R.id.action_go).setOnClickListener(nextClickListener);

        this.titleView = findViewById(R.id.title);
        this.titleView.setTextColor(titleColor);
        this.subTitleView = findViewById(R.id.sub_title);

        // Needs the pager, which starts at position 0, and both text views to be assigned first.
        updateTexts();

        int color = ContextCompat.getColor(this, R.color.white_no_transparency);

        StatusBarHelper.setTranslucent(this);
        StatusBarHelper.setColor(this, color);

        // The white color is used only if light status-bar icons could be set. Otherwise the title
        // color is used.
        StatusBarUtils.setStatusBarColor(this, StatusBarUtils.trySetLightStatusBar(this) ? color : titleColor);
    }

    /**
     * Subclasses fill `pages` here, and may set colors or other views from the layout.
     */
    protected abstract void initViews();

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // If several pages are of type PERMISSION, the last one in the list is the one checked.
        WelcomePage permissionPage = null;
        for (WelcomePage page : pages) {
            if (page.type == ItemType.PERMISSION) {
                permissionPage = page;
            }
        }

        // Without a permission page there is nothing to refresh or advance.
        if (permissionPage == null) return;

        // Each registered holder re-reads the granted state and updates its item's `checked` flag
        // before the flags are tested below.
        for (PermissionHolder holder : permissionHolders) {
            holder.updateCheckMark();
        }

        // Advances only if every item on the permission page is now checked. Otherwise the page's
        // message is shown, for example when one of two requested permissions was denied.
        boolean allChecked = true;
        for (WelcomeItem item : permissionPage.items) {
            if (!item.checked) {
                allChecked = false;
                break;
            }
        }
        if (allChecked) {
            goToNextPage();
        } else {
            Toast.makeText(
                    this, permissionPage.message, Toast.LENGTH_SHORT
            ).show();
        }
    }

    /**
     * Reads the class name of the activity to open after the last page. Any failure to resolve it
     * leaves homeActivityClass unset.
     */
    private void loadHomeActivity() {
        String name = getIntent().getStringExtra("home_activity");
        try {
            homeActivityClass = Class.forName(name);
        } catch (Exception ignored) { }
    }

    /**
     * Both texts come from the page at the pager's current position.
     */
    private void updateTexts() {
        titleView.setText(pages.get(pager.getCurrentItem()).title);
        subTitleView.setText(pages.get(pager.getCurrentItem()).subTitle);
    }

    private void goToNextPage() {
        int currentIndex = pager.getCurrentItem();
        // On the last index, pages.size() - 1, the home activity starts and this activity
        // finishes. Otherwise the pager animates one page forward and the title and subtitle are
        // refreshed.
        if (currentIndex == pages.size() - 1) {
            startActivity(new Intent(WelcomeBaseActivity.this, homeActivityClass));
            finish();
        } else {
            pager.setCurrentItem(currentIndex + 1, true);
            updateTexts();
        }
    }
}
