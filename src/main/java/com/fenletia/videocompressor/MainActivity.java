package com.fenletia.videocompressor;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import video.compressor.size.reducer.R;

/**
 * Launcher: the home screen and the history screen as two tabs. The history reloads in
 * onCreateOptionsMenu, which runs each time its tab comes to the front.
 */
public class MainActivity extends AppCompatActivity {
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.toolbar));

        viewPager = findViewById(R.id.viewPager);
        // The pager calls getItem only when it holds no fragment for that position, so each call
        // must build a new one.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                // Position 0 is home and 1 is history. switchFragment depends on this order.
                return 2;
            }

            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new CompressVideoFragment() : new FragmentVideoCompressed();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.tab_home : R.string.tab_history);
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }

    /**
     * Brings the history screen to the front.
     */
    public void switchFragment() {
        // Must stay the index of the history tab in getItem.
        viewPager.setCurrentItem(1);
    }
}
