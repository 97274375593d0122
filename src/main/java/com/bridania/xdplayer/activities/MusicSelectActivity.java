/*
 * Lets the user pick tracks from a music tab and a video tab and add them to a playlist. Two
 * MusicSelectFragment instances sit in a ViewPager, and the search bar's text filters whichever
 * tab is visible; switching pages reapplies the current query. Chosen tracks collect in
 * selectedTracks, and on confirm they are added to the playlist passed in or to a new one created
 * from "playlist_name", and the result is returned with code 4369.
 */
package com.bridania.xdplayer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bridania.inplayer.bean.VideoPlayListBean;
import com.bridania.xdplayer.content.PlayListManager;
import com.google.android.material.tabs.TabLayout;

import app.context.SingleFragmentActivity;
import app.music.ui.MusicSelectFragment;
import app.playlist2.Analytics;
import app.playlist2.FileUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import player.videoplayer.xdplayer.R;

public class MusicSelectActivity extends SingleFragmentActivity implements TextWatcher, View.OnClickListener {
    /**
     * Stays null unless the "curData" extra is present; it then holds the paths of the tracks
     * passed in that extra.
     */
    public Set<String> selectedIds = null;
    /**
     * A LinkedHashSet keeps tracks in the order they were added and ignores duplicates;
     * confirmSelection copies them into a list in that order.
     */
    public LinkedHashSet<VideoPlayListBean> selectedTracks = new LinkedHashSet<>();
    public ViewPager viewPager;
    public MusicSelectFragment musicFragment;
    public MusicSelectFragment videoFragment;
    public View searchBar;
    public EditText searchInput;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_music_select;
    }

    /**
     * When no "playListData" extra is given and "playlist_name" is non-empty, a new playlist with
     * that name is registered before the tracks are added. The AddPlayListResult goes back to the
     * caller under result code 4369.
     */
    public final void confirmSelection() {
        PlayListManager.PlayListBean playList = getIntent().getParcelableExtra("playListData");
        if (playList == null) {
            String playlistName = getIntent().getStringExtra("playlist_name");
            if (!TextUtils.isEmpty(playlistName)) {
                playList = new PlayListManager.PlayListBean();
                playList.name = playlistName;
                PlayListManager.getInstance().addPlayList(playList);
            }
        }
        PlayListManager.AddPlayListResult addPlayListResult = PlayListManager.getInstance().addVideos(playList, new ArrayList<>(selectedTracks), true);
        Intent intent = new Intent();
        intent.putExtra("PlayListResult", addPlayListResult);
        setResult(4369, intent);
        finish();
        Analytics.logEvent("MusicSelect", "Confirm");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.confirm) {
            confirmSelection();
        } else if (item.getItemId() == android.R.id.home) {
            if (searchInput != null)
                FileUtils.toggleKeyboard(searchInput, false);
            finish();
        } else if (item.getItemId() == R.id.search) {

            if (searchBar == null) {
                searchBar = findViewById(R.id.search_bar);
                searchBar.findViewById(R.id.back_search).setOnClickListener(this);
                searchBar.findViewById(R.id.close_search).setOnClickListener(this);
                searchInput = (EditText) searchBar.findViewById(R.id.search_keyword);
                searchInput.addTextChangedListener(this);
                searchBar.findViewById(R.id.confirm).setOnClickListener(this);
            }
            searchBar.setVisibility(View.VISIBLE);
            getSupportActionBar().hide();
            searchInput.requestFocus();
            FileUtils.toggleKeyboard(searchInput, true);
        }
        return true;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each element is cast to VideoPlayListBean, and only its path is kept.
        ArrayList curData = getIntent().getParcelableArrayListExtra("curData");
        if (curData != null) {
            selectedIds = new HashSet<>();
            for (Object object : curData) {
                selectedIds.add(((VideoPlayListBean)object).path);
            }
        }
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.n_selected, 0));
        musicFragment = new MusicSelectFragment();
        videoFragment = new MusicSelectFragment();
        Bundle videoArgs = new Bundle();
        videoArgs.putBoolean("videoTab", true);
        videoFragment.setArguments(videoArgs);
        viewPager = (ViewPager) findViewById(R.id.pager);
        // Position 0 is the music fragment and position 1 is the video fragment, which was marked
        // with "videoTab"; getCount of 2 means getItem is only asked for those two positions.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(final int position) {
                if (position == 0)
                    return musicFragment;
                if (position == 1)
                    return videoFragment;
                return null;

            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A restored fragment may be returned instead of the one from getItem, so the
                // fields are pointed at the fragment that is actually shown.
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                if (position == 0)
                    musicFragment = (MusicSelectFragment) fragment;
                else if (position == 1)
                    videoFragment = (MusicSelectFragment) fragment;
                return fragment;
            }

            @Override
            public CharSequence getPageTitle(final int position) {
                return getString(position == 1 ? R.string.video : R.string.music);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(final int state) {
            }

            @Override
            public void onPageSelected(final int position) {
                // afterTextChanged filters only the visible tab, so the query is reapplied when
                // the user switches pages. This happens only once the search bar has been opened.
                if (searchInput != null) {
                    final MusicSelectFragment fragment = (position == 0) ? musicFragment : videoFragment;
                    fragment.filterByQuery(searchInput.getText().toString());
                }
            }
        });
        ((TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_confirm, menu);
        return true;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The filter is applied on every edit and only to the tab currently shown.
        final MusicSelectFragment fragment = ((viewPager.getCurrentItem() == 0) ? musicFragment : videoFragment);
        fragment.filterByQuery(s.toString());
    }

    @Override
    public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
    }

    /**
     * Returns whether a visible search bar was closed. Clearing the text fires afterTextChanged
     * with an empty query, which resets the filter before the bar is hidden.
     */
    public final boolean closeSearch() {
        if (searchBar != null && searchBar.getVisibility() == View.VISIBLE) {
            searchInput.setText(null);
            searchBar.setVisibility(View.GONE);
            getSupportActionBar().show();
            FileUtils.toggleKeyboard(searchInput, false);
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // The first Back closes an open search, and the next Back finishes the activity.
        if (!closeSearch()) {
            this.finish();
        }
    }

    @Override
    public void onClick(final View view) {
        if (this.isFinishing()) {
            return;
        }
        if (view.getId() == R.id.back_search) {
            closeSearch();
        } else if (view.getId() == R.id.close_search) {
            // Clears the query, and with it the filter, but leaves the search bar open.
            searchInput.setText(null);
        } else if (view.getId() == R.id.confirm) {
            confirmSelection();
        }
    }

    @Override
    public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
    }

    /**
     * Shows the number of chosen tracks in the action bar title, the same string onCreate starts
     * at 0.
     */
    public void updateSelectedCount() {
        final int size = this.selectedTracks.size();
        getSupportActionBar().setTitle(getString(R.string.n_selected, new Object[]{size}));
    }

    @Override
    public void onStart() {
        super.onStart();
        FileUtils.logEvent("MusicSelect");
    }
}
