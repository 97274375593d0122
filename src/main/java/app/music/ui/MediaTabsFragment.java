/*
 * Hosts two HideListFragment tabs, video first and music second, in a ViewPager linked to a
 * TabLayout. Both children are created once in onCreate, and only the music one gets an "isMusic"
 * argument. The pager adapter hands back those same two instances rather than building new ones.
 * While the screen is started the action bar elevation is set to zero, and onStop sets it back to
 * 4dp converted to pixels.
 */
package app.music.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.playlist2.FileUtils;

import player.videoplayer.xdplayer.R;

public class MediaTabsFragment extends BaseThemedFragment {

    public HideListFragment videoFragment;
    public HideListFragment musicFragment;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoFragment = new HideListFragment();
        musicFragment = new HideListFragment();
        // Only the music fragment receives arguments; the video fragment is left with none.
        Bundle bundle = new Bundle();
        bundle.putBoolean("isMusic", true);
        musicFragment.setArguments(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_two_tab_base, container, false);
    }

    @Override
    public void onStart() {
        // Elevation is cleared on every start. The cast expects an AppCompatActivity host that has
        // a support action bar.
        super.onStart();
        FileUtils.logEvent("HideList");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setElevation(0.0F);
    }

    @Override
    public void onStop() {
        // Restores the elevation that onStart cleared, converting 4dp to pixels for the current
        // screen density.
        super.onStop();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setElevation(FileUtils.dpToPx(getActivity(), 4.0F));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.pager);
        // The adapter returns the same two instances. getCount() reports 2, so only positions 0 and 1 are
        // asked for.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Position 0 is titled video, and any other position is titled music.
                return MediaTabsFragment.this.getString(position == 0 ? R.string.video : R.string.music);
            }

            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return videoFragment;
                } else if (position == 1) {
                    return musicFragment;
                } else {
                    return null;
                }
            }
        });
        // setupWithViewPager takes the tab labels from getPageTitle and keeps the selected tab and
        // page in step.
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);
    }
}
