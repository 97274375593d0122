/*
 * Hosts one fragment, chosen by the launching intent's "_mode" extra, inside the activity_simple
 * layout.
 */
package com.bridania.xdplayer.activities;

import android.os.Bundle;

import app.context.SingleFragmentActivity;
import app.music.ui.FileListFragment;
import app.music.ui.PermissionFragment;

import player.videoplayer.xdplayer.R;

public class SimpleFragmentActivity extends SingleFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on first creation, because on restore the fragment manager
        // brings the earlier one back and adding again would stack a copy. A missing "_mode" reads
        // 0 and adds nothing.
        if (savedInstanceState == null && getIntent() != null){
            switch (getIntent().getIntExtra("_mode", 0)){
                case 2:
                    addFragment(getSupportFragmentManager(), new PermissionFragment(), false);
                    break;
                case 1:
                    addFragment(getSupportFragmentManager(), FileListFragment.createFragment(3), false);
                    break;
                default:
                    break;

            }
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_simple;
    }

}
