package app.music.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.playlist2.FileUtils;

import player.videoplayer.xdplayer.R;

/**
 * Two tabs backed by HiddenFolderFragment: position 0 is video and position 1 is music.
 */
public class MediaTabsFragment extends BaseThemedFragment {

    public HiddenFolderFragment videoFragment;
    public HiddenFolderFragment musicFragment;

    @Override
    public void a0() {
        N = true;
    }

    @Override
    public void U(Bundle savedInstanceState) {
        super.U(savedInstanceState);
        // Both fragments are created once and reused by the pager. Only the music one gets the
        // isMusic=true argument; the video one gets no arguments.
        videoFragment = new HiddenFolderFragment();
        musicFragment = new HiddenFolderFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isMusic", true);
        musicFragment.D0(bundle);
    }

    @Override
    public View Y(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_two_tab_base, container, false);
    }

    @Override
    public void q0() {
        super.q0();
        FileUtils.logEvent("HideList");
        ((e.b.k.m_2) n()).B().q(0.0F);
    }

    @Override
    public void r0() {
        super.r0();
        ((e.b.k.m_2) n()).B().q(FileUtils.dpToPx(n(), 4.0F));
    }

    @Override
    public void t0(View view, Bundle savedInstanceState) {
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.pager);
        // The adapter returns the same two instances. c() reports 2, so only positions 0 and 1 are
        // asked for.
        viewPager.setAdapter(new e.o.a.o_2(u()) {
            @Override
            public int c() {
                return 2;
            }

            @Override
            public CharSequence d(int position) {
                return MediaTabsFragment.this.H(position == 0 ? R.string.video : R.string.music);
            }

            @Override
            public Fragment f(int position) {
                if (position == 0) {
                    return videoFragment;
                } else if (position == 1) {
                    return musicFragment;
                } else {
                    return null;
                }
            }
        });
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);
    }
}
