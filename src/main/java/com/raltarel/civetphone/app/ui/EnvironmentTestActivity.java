/*
 * An Android screen that shows five tool pages in a swipeable pager, with a row of five tab views
 * whose backgrounds mark the current page. onCreate builds the fragment list in a fixed order, and
 * the adapter reads pages straight from that list. Two paths keep the highlight in step with the
 * page: the page-change listener repaints the tabs after a swipe, and onClick repaints them and
 * then moves the pager after a tap. Both switch statements treat positions 0 to 4 as ping,
 * test_interface, db, log and clear, which must match the order of the list. GetDbFileName is a
 * separate static helper that lists the non-journal files in a directory.
 */
package com.raltarel.civetphone.app.ui;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.fragment.EnvironmentTest.ClearFragment;
import com.raltarel.civetphone.app.fragment.EnvironmentTest.DBFragment;
import com.raltarel.civetphone.app.fragment.EnvironmentTest.LogFragment;
import com.raltarel.civetphone.app.fragment.EnvironmentTest.PingFragment;
import com.raltarel.civetphone.app.fragment.EnvironmentTest.TestFragment;

import app.dialog.DialogHelper;
import trace.ClickTracer;
import app.util.StubUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EnvironmentTestActivity extends FragmentActivity implements View.OnClickListener {
    public ViewPager viewPager;

    /**
     * Pager pages in display order. It stays null until onCreate fills it, and the adapter indexes
     * straight into it.
     */
    public List<Fragment> fragments = null;

    /**
     * Built near the end of onCreate with this activity as its context.
     */
    public DialogHelper newAlertDialogUtil;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_environment_test);
        viewPager = (ViewPager) findViewById(R.id.view_pager);


        // The insertion order sets each page's index, so it must match the tab cases in
        // onPageSelected and onClick. For example, DBFragment is third, so it is position 2, which
        // the R.id.db cases use.
        fragments = new ArrayList<>();
        fragments.add(new PingFragment());
        fragments.add(new TestFragment());
        fragments.add(new DBFragment());
        fragments.add(new LogFragment());
        fragments.add(new ClearFragment());

        // getItem returns the instance already built at that position, and getCount follows the
        // list size. Adding a page therefore needs a fragment here and a matching tab case in both
        // switches.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                // Paired with exitOnPageSelected in the finally block, so the exit call still runs
                // if a lookup below throws.
                ClickTracer.enterOnPageSelected(i);
                try {
                    // Every tab is first reset to the unmarked color, then only the selected one
                    // is marked. A position outside 0 to 4 falls to default and leaves every tab
                    // unmarked.
                    findViewById(R.id.ping).setBackgroundColor(getResources().getColor(R.color.text_mark_color));
                    findViewById(R.id.test_interface).setBackgroundColor(getResources().getColor(R.color.text_mark_color));
                    findViewById(R.id.db).setBackgroundColor(getResources().getColor(R.color.text_mark_color));
                    findViewById(R.id.log).setBackgroundColor(getResources().getColor(R.color.text_mark_color));
                    findViewById(R.id.clear).setBackgroundColor(getResources().getColor(R.color.text_mark_color));
                    switch (i){
                        case 0:
                            findViewById(R.id.ping).setBackgroundColor(getResources().getColor(R.color.main_color_one));
                            break;
                        case 1:
                            findViewById(R.id.test_interface).setBackgroundColor(getResources().getColor(R.color.main_color_one));
                            break;
                        case 2:
                            findViewById(R.id.db).setBackgroundColor(getResources().getColor(R.color.main_color_one));
                            break;
                        case 3:
                            findViewById(R.id.log).setBackgroundColor(getResources().getColor(R.color.main_color_one));
                            break;
                        case 4:
                            findViewById(R.id.clear).setBackgroundColor(getResources().getColor(R.color.main_color_one));
                            break;
                        default:
                            break;
                    }
                } finally {
                    ClickTracer.exitOnPageSelected();
                }
            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // The listener only fires when the page changes, so the starting page (position 0, ping)
        // has its tab marked here by hand.
        findViewById(R.id.ping).setBackgroundColor(getResources().getColor(R.color.main_color_one));

        newAlertDialogUtil = new DialogHelper(this);
        setCustomDatabaseFiles();
    }

    public static void setCustomDatabaseFiles() {
    }

    /**
     * Returns bare file names, not full paths, of the plain files directly inside path. It does
     * not look into subdirectories, and the order is whatever listFiles gives. For example, a
     * folder holding app.db, app.db-journal and a subfolder cache yields [app.db]. A missing path
     * or one that is not a directory gives an empty list.
     */
    public static List<String> GetDbFileName(String path) {
        List<String> dbFileList = new ArrayList<>();
        File dataSrc = new File(path);
        File[] files = dataSrc.listFiles();
        // listFiles() returns null when the path is missing or not a directory
        if (files == null) {
            return dbFileList;
        }
        for (int i = 0; i < files.length; i++) {
            // Subdirectories are skipped, so only regular entries are considered.
            if (!files[i].isDirectory()) {
                String filename = files[i].getName();
                // A case-sensitive substring match, so any name containing journal anywhere is
                // dropped, not just names ending in -journal.
                if (!filename.contains("journal")) {
                    dbFileList.add(filename);
                }
            }
        }
        return dbFileList;
    }


    @Override
    public void onClick(View v) {
        ClickTracer.enterOnClick(v);
        try {
            // Each case marks its own tab, resets the other four, then moves the pager. When the
            // page actually changes, onPageSelected repaints to the same result. When the tapped
            // page is already current, the pager does not report a change, so this repaint is the
            // one that takes effect.
            switch (v.getId()) {
                case R.id.ping:
                    findViewById(R.id.ping).setBackgroundColor(getResources().getColor(R.color.main_color_one));
                    findViewById(R.id.test_interface).setBackgroundColor(getResources().getColor(R.color.text_mark_color));
                    findViewById(R.id.db).setBackgroundColor(getResources().getColor(R.color.text_mark_color));
                    findViewById(R.id.log).setBackgroundColor(getResources().getColor(R.color.text_mark_color));
                    findViewById(R.id.clear).setBackgroundColor(getResources().getColor(R.color.text_mark_color));
                    viewPager.setCurrentItem(0);
                    break;
                case R.id.test_interface:
                    findViewById(R.id.ping).setBackgroundColor(getResources().getColor(R.color.text_mark_color));
                    findViewById(R.id.test_interface).setBackgroundColor(getResources().getColor(R.color.main_color_one));
                    findViewById(R.id.db).setBackgroundColor(getResources().getColor(R.color.text_mark_color));
                    findViewById(R.id.log).setBackgroundColor(getResources().getColor(R.color.text_mark_color));
                    findViewById(R.id.clear).setBackgroundColor(getResources().getColor(R.color.text_mark_color));
                    viewPager.setCurrentItem(1);
                    break;
                case R.id.db:
                    findViewById(R.id.ping).setBackgroundColor(getResources().getColor(R.color.text_mark_color));
                    findViewById(R.id.test_interface).setBackgroundColor(getResources().getColor(R.color.text_mark_color));
                    findViewById(R.id.db).setBackgroundColor(getResources().getColor(R.color.main_color_one));
                    findViewById(R.id.log).setBackgroundColor(getResources().getColor(R.color.text_mark_color));
                    findViewById(R.id.clear).setBackgroundColor(getResources().getColor(R.color.text_mark_color));
                    viewPager.setCurrentItem(2);
                    break;
                case R.id.log:
                    findViewById(R.id.ping).setBackgroundColor(getResources().getColor(R.color.text_mark_color));
                    findViewById(R.id.test_interface).setBackgroundColor(getResources().getColor(R.color.text_mark_color));
                    findViewById(R.id.db).setBackgroundColor(getResources().getColor(R.color.text_mark_color));
                    findViewById(R.id.log).setBackgroundColor(getResources().getColor(R.color.main_color_one));
                    findViewById(R.id.clear).setBackgroundColor(getResources().getColor(R.color.text_mark_color));
                    viewPager.setCurrentItem(3);
                    // Runs only when the log tab is tapped. Swiping to position 3 goes through
                    // onPageSelected, which never calls this.
                    StubUtil.init(this);
                    break;
                case R.id.clear:
                    findViewById(R.id.ping).setBackgroundColor(getResources().getColor(R.color.text_mark_color));
                    findViewById(R.id.test_interface).setBackgroundColor(getResources().getColor(R.color.text_mark_color));
                    findViewById(R.id.db).setBackgroundColor(getResources().getColor(R.color.text_mark_color));
                    findViewById(R.id.log).setBackgroundColor(getResources().getColor(R.color.text_mark_color));
                    findViewById(R.id.clear).setBackgroundColor(getResources().getColor(R.color.main_color_one));
                    viewPager.setCurrentItem(4);
                    break;
                default:
                    break;
            }
        } finally {
            // Runs even if a case throws, so every enterOnClick is matched by an exit.
            ClickTracer.exitOnClick();
        }
    }

    /**
     * Only delegates to the superclass. No views or fragments are released here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
