/*
 * Shows the app's color themes in a two-column grid, lets the user pick one, and saves it from the
 * menu, restarting the host activity when the saved theme changes. onCreate builds the theme list
 * and turns the stored theme mode into a list index kept in selectedPosition. ThemeAdapter draws
 * each entry, and its click handler either selects a theme directly or opens an unlock dialog
 * through the RewardUnlocker. A reward comes back through applyTheme, which moves the selection.
 * onResume and onPause pass lifecycle calls to the rewarded ad, and a reward that arrives while
 * the page is paused waits until it resumes.
 */
package app.music.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bridania.xdplayer.activities.FileExplorerActivity;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.mopub.common.MoPub;

import app.ads.RewardedVideoManager;
import app.billing.CloseDialogClickListener;
import app.billing.PurchaseController;
import app.billing.UnlockDialogClickListener;
import app.context.AppContext;
import app.playlist2.Analytics;
import app.playlist2.FileUtils;
import app.playlist2.FontEntry;
import app.playlist2.SpacingItemDecoration;
import app.playlist2.ThemeManager;
import app.videoad.unlock.DialogButtonListener;
import app.videoad.unlock.RewardUnlocker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import player.videoplayer.xdplayer.R;

/**
 * Implements the reward callback with Integer items, where the item is the list index of the theme
 * being unlocked.
 */
public class ThemeFragment extends BaseThemedFragment implements RewardUnlocker.RewardCallback<Integer> {
    /**
     * Theme entries in display order; with system dark support, index 0 is the follow-system
     * option and each other index is the theme mode plus one.
     */
    public List<FontEntry> themes;
    /**
     * Index into themes of the highlighted entry, not the theme mode itself; save turns it back
     * into a mode by subtracting one when the follow-system entry is present.
     */
    public int selectedPosition;
    public ThemeAdapter adapter;
    public RewardUnlocker<Integer> unlocker;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The unlocker is built only once, and it must exist before onDetach, onResume and onPause
        // run, since they use it without a null check.
        super.onActivityCreated(savedInstanceState);
        if (unlocker == null) {
            // "ThemePage" becomes the unlocker's screen tag, used for the analytics events and the
            // unlock dialog in ThemeAdapter.onClick; the cast requires the host to be a
            // FileExplorerActivity.
            RewardUnlocker<Integer> created = new RewardUnlocker<>(getActivity(), this, "ThemePage",
                    ((FileExplorerActivity) getActivity()).billingManager);
            unlocker = created;
            // Registers the unlocker with the purchase controller and copies its current status,
            // so the unlock state is known before the first bind; onDetach removes this
            // registration.
            created.rewardManager.refresh();
            PurchaseController controller = created.rewardManager;
            controller.listeners.add(created);
            created.listener = controller.state;
        }
    }

    @Override
    public void applyTheme(Object s, boolean success) {
        // A null item or a fragment that is no longer alive stops here, so a reward arriving after
        // the page is gone changes nothing.
        if (!isAlive() || s == null) return;

        // The item is the Integer index that ThemeAdapter.onClick stored in unlocker.item.
        int position = (int) s;

        String title;
        // success false is the path taken for a reward delivered in onResume: the theme is marked
        // seen without showing the success dialog.
        if (!success) {
            ThemeManager.markThemeSeen(themes.get(position));
            title = "Unlock/Lucky";
        } else {
            Activity activity = getActivity();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogLight);
            builder.setView(R.layout.dialog_unlock_lucky);
            AlertDialog dialog = builder.show();
            dialog.findViewById(R.id.close).setOnClickListener(new CloseDialogClickListener(dialog));
            title = "Unlock/Success";
        }

        // The event title is "Unlock/Lucky" on the silent path and "Unlock/Success" after the
        // dialog.
        Analytics.logEvent("ThemePage", title);

        // Both the old and the new rows are rebound with the TRUE payload, which redraws only the
        // selection marks; the old index must be notified before selectedPosition is overwritten,
        // or its highlight would not be cleared.
        adapter.notifyItemChanged(selectedPosition, true);
        adapter.notifyItemChanged(position, true);
        selectedPosition = position;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_refresh, container, false);

        SwipeRefreshLayout swipeRefreshLayout = view.findViewById(R.id.SwipeRefreshLayout);
        // Pull-to-refresh is turned off; only the list from this layout is used.
        swipeRefreshLayout.setEnabled(false);

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);

        view.setBackgroundColor(Color.WHITE);
        // Two columns of fixed-ratio cards; the 24 dp spacing is the same gap that ThemeAdapter
        // subtracts three times when sizing a card.
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(AppContext.application, 2));
        recyclerView.addItemDecoration(new SpacingItemDecoration(FileUtils.dpToPx(getContext(), 24), 2, false, true));

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
        actionBar.setSubtitle(null);
        actionBar.setTitle(R.string.theme);
        // Without this call onCreateOptionsMenu is not called, and the save action would not
        // appear.
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Undoes what onActivityCreated registered: the purchase listener, the ad listener (only if
        // it still points at this unlocker), any queued main-thread runnable and the activity
        // reference.
        unlocker.rewardManager.listeners.remove(unlocker);
        RewardedVideoManager rewardedAd = unlocker.rewardedVideo;
        if (rewardedAd != null && unlocker == rewardedAd.listener) {
            rewardedAd.listener = null;
        }
        Runnable pending = unlocker.timeoutTask;
        if (pending != null) {
            AppContext.instance.mainHandler.removeCallbacks(pending);
            unlocker.timeoutTask = null;
        }
        unlocker.activity = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (menu != null) {
            // Clearing first removes items added elsewhere, so only the items from menu_save are
            // shown.
            menu.clear();
        }

        inflater.inflate(R.menu.menu_save, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (!isAlive()) return false;

        int id = menuItem.getItemId();
        if (id == android.R.id.home) {
            // When inactive is set, the back navigation is skipped, but the home click is still
            // reported as handled.
            if (!this.inactive) {
                getActivity().onBackPressed();
            }
            return true;
        } else if (id == R.id.save) {
            boolean needRestart = false;
            // The logged name is that of the highlighted entry, read before the index is turned
            // into a theme mode.
            String title = "Save/" + themes.get(selectedPosition).fileName;
            Analytics.logEvent("ThemePage", title);
            Log.e("ThemePage_", title);
            // Index 0 with system dark support is the follow-system entry; a restart is needed
            // only if the app was not already following the system.
            if (ThemeManager.supportsSystemDark && selectedPosition == 0) {
                if (!ThemeManager.isFollowingSystem()) {
                    FileUtils.removePref("T4QHZvAU");
                    // follow the system theme
                    ThemeManager.currentTheme = -2;
                    needRestart = true;
                }
            } else {
                if (ThemeManager.supportsSystemDark) {
                    // Turns the list index back into a theme mode, e.g. index 3 becomes mode 2;
                    // selectedPosition itself is changed, and the page is left right after.
                    selectedPosition--;
                }

                // Leaving follow-system for an explicit mode also forces a save and a restart,
                // even when that mode equals the stored one.
                if (selectedPosition != ThemeManager.getThemeMode() || ThemeManager.isFollowingSystem()) {
                    ThemeManager.saveTheme(selectedPosition);
                    needRestart = true;
                }
            }

            Activity activity = getActivity();
            // The activity is finished and a new instance of the same class is started so that the
            // saved theme is applied; with no change, the page is left by back navigation.
            if (needRestart) {
                activity.finish();
                Intent intent = new Intent(activity, getActivity().getClass());

                SettingFragment.pendingAdRemoval = true;

                startActivity(intent);
            } else {
                activity.onBackPressed();
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        FileUtils.logEvent("ThemePage");
    }

    @Override
    public void onResume() {
        // The bottom tab bar is hidden only when the host is a FileExplorerActivity.
        if (getActivity() instanceof FileExplorerActivity) {
            ((FileExplorerActivity) getActivity()).setBottomTabHidden(true);
        }
        FileExplorerActivity.lastTitle = "ThemePage";
        super.onResume();
        // With rewardReady true, a reward is applied at once while the page is in front.
        unlocker.rewardReady = true;
        RewardedVideoManager rewardedAd = unlocker.rewardedVideo;
        if (rewardedAd != null) {
            // The ad is resumed only while the unlocker still holds an activity; onDetach clears
            // it.
            Activity activity = unlocker.activity;
            if (activity != null) {
                MoPub.onResume(activity);
                RewardedVideoAd rewardedVideoAd = rewardedAd.rewardedVideoAd;
                if (rewardedVideoAd != null) {
                    rewardedVideoAd.resume(activity);
                }
            }
        }
        // deliver a reward that arrived while the page was paused
        if (unlocker.rewardPending) {
            // The flag is cleared before the reward is applied so that the same reward is not
            // applied twice.
            unlocker.rewardPending = false;
            RewardUnlocker.RewardCallback<Integer> callback = unlocker.host;
            Object value = unlocker.item;
            ((ThemeFragment) callback).applyTheme(value, false);
        }
    }

    @Override
    public void onPause() {
        // Mirrors onResume: the ad is paused, and resumed set to false makes a reward arriving now
        // wait for onResume.
        super.onPause();
        unlocker.rewardReady = false;
        RewardedVideoManager rewardedAd = unlocker.rewardedVideo;
        if (rewardedAd != null) {
            Activity activity = unlocker.activity;
            if (activity != null) {
                MoPub.onPause(activity);
                RewardedVideoAd rewardedVideoAd = rewardedAd.rewardedVideoAd;
                if (rewardedVideoAd != null) {
                    rewardedVideoAd.pause(activity);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored mode is shifted by one below when the follow-system entry is put first, e.g.
        // mode 2 becomes index 3.
        selectedPosition = ThemeManager.getThemeMode();
        if (ThemeManager.supportsSystemDark) {
            // Capacity is the theme count plus the follow-system entry.
            themes = new ArrayList<>(ThemeManager.themeOptions.length + 1);
            themes.add(ThemeManager.systemThemeOption);
            themes.addAll(Arrays.asList(ThemeManager.themeOptions));
            selectedPosition++;
        } else {
            // Without system dark support the list wraps the array directly, is fixed-size, and
            // each index equals the theme mode.
            themes = Arrays.asList(ThemeManager.themeOptions);
        }
        // Following the system overrides the stored mode and selects entry 0.
        if (ThemeManager.isFollowingSystem()) {
            selectedPosition = 0;
        }
        // Built after themes is filled; its initializer reads the screen width through getContext.
        adapter = new ThemeAdapter();
    }

    public class ThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
        public int itemWidth;
        public int itemHeight;

        {
            // Card width is the screen width minus three 24 dp gaps, split over two columns; e.g.
            // a 1080 px screen at 3x density gives (1080 - 3 * 72) / 2 = 432 px.
            itemWidth = (FileUtils.getScreenWidth(getContext())
                    - FileUtils.dpToPx(getContext(), 24)
                    - FileUtils.dpToPx(getContext(), 24)
                    - FileUtils.dpToPx(getContext(), 24)) / 2;
            // Height keeps a fixed 463:404 ratio to the width: 432 * 463 / 404 = 495 px with
            // integer division.
            itemHeight = itemWidth * 463 / 404;
        }

        @Override
        public int getItemViewType(int position) {
            boolean isFirst = position == 0;
            // View type 1 is the follow-system card, which exists only at index 0 with system dark
            // support and has no thumbnail.
            if (isFirst && ThemeManager.supportsSystemDark) {
                return 1;
            }
            return 0;
        }

        @Override
        public int getItemCount() {
            return themes.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            FontEntry theme = themes.get(position);
            ThemeViewHolder viewHolder = (ThemeViewHolder) holder;
            ViewGroup.LayoutParams lp = viewHolder.itemView.getLayoutParams();
            // Only a missing or non-positive height is replaced, so a layout that already sets a
            // height keeps it.
            if (lp.height <= 0) {
                lp.height = itemHeight;
            }
            // Only picture cards load a thumbnail; the follow-system card is a plain
            // ThemeViewHolder.
            if (viewHolder instanceof ThemeImageViewHolder) {
                Log.e("item_theme", "ccccc");
                Glide.with(getContext()).load(theme.styleIndex).into(((ThemeImageViewHolder) viewHolder).thumb);
            }
            bindItem(position, theme, viewHolder);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
            // A TRUE first payload, as sent when the selection changes, redraws only the selection
            // state and skips sizing and image loading; any other payload does a full bind.
            if (payloads != null && !payloads.isEmpty() && Boolean.TRUE.equals(payloads.get(0))) {
                bindItem(position, themes.get(position), (ThemeViewHolder) holder);
            } else {
                onBindViewHolder(holder, position);
            }
        }

        /**
         * Draws the selection state of one card and makes it clickable, storing its index as the
         * view tag for onClick.
         */
        public final void bindItem(int position, final FontEntry theme, ThemeViewHolder holder) {
            if (position == selectedPosition) {
                if (holder.themeButton != null) {
                    holder.themeButton.setVisibility(View.GONE);
                }
                holder.selectedMark.setVisibility(View.VISIBLE);
                holder.selectedBackground.setVisibility(View.VISIBLE);
            } else {
                if (holder.themeButton != null) {
                    holder.themeButton.setVisibility(View.VISIBLE);
                    // The play button shows only on unselected themes that are available while ads
                    // are not removed, which are the ones the unlock dialog is opened for.
                    holder.playButton.setVisibility(unlocker.listener.adRemoved || !theme.available ? View.GONE : View.VISIBLE);
                }
                holder.selectedMark.setVisibility(View.GONE);
                holder.selectedBackground.setVisibility(View.GONE);
            }
            // The tag is set again on each bind because recycled views move between positions.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (!isAlive()) {
                return;
            }
            Object tag = v.getTag();
            if (tag instanceof Integer) {
                int position = (Integer) tag;
                // A click on the card that is already selected does nothing.
                if (selectedPosition != position) {
                    FontEntry fontEntry = themes.get(position);
                    // A theme not marked available, or any theme once ads are removed, is selected
                    // straight away without the unlock flow.
                    if (unlocker.listener.adRemoved || !fontEntry.available) {
                        notifyItemChanged(selectedPosition, true);
                        notifyItemChanged(position, true);
                        selectedPosition = position;
                    } else {
                        Integer value = position;
                        Activity activity = unlocker.activity;
                        // No dialog is shown once onDetach has cleared the unlocker's activity or
                        // while the activity is finishing.
                        if (activity != null && !activity.isFinishing()) {
                            // The index is stored so that the reward callback knows which theme to
                            // select.
                            unlocker.item = value;
                            if (unlocker.listener.adRemoved) {
                                ((ThemeFragment) unlocker.host).applyTheme(value, false);
                            } else {
                                Analytics.logEvent(unlocker.screenTag, "UnlockDialog/Show");
                                Activity dialogActivity = unlocker.activity;
                                // The unlock-all, watch-ad and close buttons share one click
                                // listener, which is given the dialog.
                                DialogButtonListener buttonListener = new DialogButtonListener(unlocker);
                                String pageName = unlocker.screenTag;
                                AlertDialog.Builder builder = new AlertDialog.Builder(dialogActivity, R.style.AlertDialogLight);
                                builder.setView(R.layout.dialog_unlock_for_free);
                                AlertDialog dialog = builder.show();
                                UnlockDialogClickListener clickListener =
                                        new UnlockDialogClickListener(dialogActivity, pageName, buttonListener, dialog);
                                TextView unlockAll = (TextView) dialog.findViewById(R.id.btn_unlock_all);
                                SpannableString text = new SpannableString(dialogActivity.getString(R.string.unlock_all_themes));
                                // The span covers the whole text, so the entire unlock-all label
                                // is underlined.
                                text.setSpan(new UnderlineSpan(), 0, text.length(), 0);
                                unlockAll.setText(text);
                                unlockAll.setOnClickListener(clickListener);
                                dialog.findViewById(R.id.btn_watch_ad).setOnClickListener(clickListener);
                                dialog.findViewById(R.id.close).setOnClickListener(clickListener);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 1 gets the follow-system layout; every other type gets the picture card with a
            // thumbnail.
            if (viewType == 1) {
                Log.e("item_theme", "aaa");
                return new ThemeViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_theme_follow_system, parent, false));
            }
            Log.e("item_theme", "bbb");
            return new ThemeImageViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_theme, parent, false));
        }
    }

    public class ThemeViewHolder extends RecyclerView.ViewHolder {
        /**
         * findViewById returns null when the layout lacks this id; bindItem checks themeButton
         * before it touches this view and playButton.
         */
        public final View themeButton;
        public final View playButton;
        public final View selectedBackground;
        public final View selectedMark;

        public ThemeViewHolder(View itemView) {
            super(itemView);

            themeButton = itemView.findViewById(R.id.btn_theme);
            playButton = itemView.findViewById(R.id.btn_theme_play);
            selectedBackground = itemView.findViewById(R.id.theme_selected_bg);
            selectedMark = itemView.findViewById(R.id.theme_selected);
        }
    }

    public class ThemeImageViewHolder extends ThemeViewHolder {
        public final ImageView thumb;

        public ThemeImageViewHolder(View itemView) {
            super(itemView);
            Log.e("item_theme", "dddddd");

            thumb = itemView.findViewById(R.id.theme_thumb);
        }
    }
}
