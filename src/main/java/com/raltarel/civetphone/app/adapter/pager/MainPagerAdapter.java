/*
 * Builds one MainFragment per entry of an image path array for a fragment pager, and fixes the
 * page count to that array's length at construction. The int passed as message is stored as type
 * and picks which MainFragment.newInstance overload each page gets: with a ChatMessage from the
 * list, with the shared MediaMsg, or with only the path. Each constructor fills only the extra
 * field its type needs, so the constructor used must match the type.
 */
package com.raltarel.civetphone.app.adapter.pager;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.raltarel.view.widget.FriendView.MainFragment;

import java.util.List;

import app.message.MediaMsg;
import app.model2.ChatMessage;

public class MainPagerAdapter extends FragmentStatePagerAdapter {
    public int count;
    public String[] imgPaths;
    public int type;
    public boolean secretPage;
    public MediaMsg mediaMsg;
    public List<ChatMessage> messages;

    public MainPagerAdapter(FragmentManager fm, Context context, int message, boolean currentPageIsSecretType, String[] imgPaths) {
        super(fm);
        this.type = message;
        this.secretPage = currentPageIsSecretType;
        // imgPaths must be non-null, and count is not updated if the array is later replaced.
        this.count = imgPaths.length;
        this.imgPaths = imgPaths;
    }

    public MainPagerAdapter(FragmentManager fm, Context context, int message, boolean currentPageIsSecretType, String[] imgPaths, List<ChatMessage> messag) {
        super(fm);
        this.type = message;
        this.secretPage = currentPageIsSecretType;
        this.count = imgPaths.length;
        this.imgPaths = imgPaths;
        this.messages = messag;
    }

    public MainPagerAdapter(FragmentManager fm, Context context, int message, boolean currentPageIsSecretType, String[] imgPaths, MediaMsg mediaMsg) {
        super(fm);
        this.type = message;
        this.secretPage = currentPageIsSecretType;
        this.count = imgPaths.length;
        this.imgPaths = imgPaths;
        this.mediaMsg = mediaMsg;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        // Type 6 pairs page i with messages.get(i), so it needs the list constructor and a list at
        // least as long as imgPaths.
        if (type == 6) {
            fragment = MainFragment.newInstance(type, secretPage, position, imgPaths[position], messages.get(position));
        } else if (type == 5) {
            // every page of this type shows the first message
            fragment = MainFragment.newInstance(type, secretPage, position, imgPaths[position], messages.get(0));
        } else if (type == 2 || type == 1) {
            fragment = MainFragment.newInstance(type, secretPage, position, imgPaths[position], mediaMsg);
        } else {
            fragment = MainFragment.newInstance(type, secretPage, position, imgPaths[position]);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return count;
    }

}
