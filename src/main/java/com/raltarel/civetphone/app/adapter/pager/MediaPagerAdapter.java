/*
 * Pages through a list of chat messages, building an ImageFragment for image and screenshot
 * messages and a VideoFragment for video messages. Whenever an image or video page is built, it
 * also manages a watermark view on the root view of the ChatImageActivity instance. One is created
 * and added while the app runs in the foreground, and it is removed and cleared once the app does
 * not. The page on screen is recorded in primaryFragment, and getItemPosition forces every page to
 * be rebuilt after notifyDataSetChanged.
 */
package com.raltarel.civetphone.app.adapter.pager;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.raltarel.civetphone.app.fragment.ImageFragment;
import com.raltarel.civetphone.app.fragment.VideoFragment;
import com.raltarel.civetphone.app.ui.ChatImageActivity;
import com.raltarel.civetphone.model.bean.IMMessage;
import com.raltarel.view.widget.WatermarkView;

import java.util.List;

import app.message.BaseMsg;
import app.util.SelranoUtil;

/**
 * Pager适配器
 */
public class MediaPagerAdapter extends FragmentStatePagerAdapter {

    public List<IMMessage> messages;

    public MediaPagerAdapter(FragmentManager fm, List<IMMessage> messages) {
        super(fm);

        this.messages = messages;
    }

    public Fragment fragment;

    public WatermarkView windowView;

    public ViewGroup windowContainer;

    public ChatImageActivity activity;

    @Override
    public void finishUpdate(ViewGroup container) {

        try {

            // A NullPointerException thrown while the base class commits its pending fragment
            // transaction is caught and dropped, so the pager call returns normally.
            super.finishUpdate(container);

        } catch (NullPointerException nullPointerException) {
        }

    }

    @Override
    public Fragment getItem(int position) {

        if (messages.get(position).getParsedContent().getType() == BaseMsg.MsgType.image || messages.get(position).getParsedContent().getType() == BaseMsg.MsgType.screenshot) {
            fragment = ImageFragment.newInstance(messages.get(position));

            //水印
            activity = ChatImageActivity.getInstance();
            windowContainer = activity.getRootview();
            // The windowView null check keeps a single watermark per adapter, so later pages reuse
            // it instead of adding another.
            if (windowView == null && activity.getAppContext().isRunningForeground(activity.getContext(), activity.getClass().getName())) {
                windowView = SelranoUtil.createSelfCard(activity);
                SelranoUtil.addWindowView(activity.getApplicationContext(), windowView, windowContainer);
            }
            if (windowView != null) {
                // This is checked again after the add, so a watermark already present is taken off
                // as soon as the app leaves the foreground. Clearing the field lets a later page
                // add a new one.
                if (!activity.getAppContext().isRunningForeground(activity.getContext(), activity.getClass().getName())) {
                    SelranoUtil.removeWindowView(activity.getApplicationContext(), windowView, windowContainer);
                    windowView = null;
                }
            }
            //水印   [完]

        } else if (messages.get(position).getParsedContent().getType() == BaseMsg.MsgType.video) {
            fragment = VideoFragment.newInstance(messages.get(position));


            //水印
            activity = ChatImageActivity.getInstance();
            windowContainer = activity.getRootview();
            if (windowView == null && activity.getAppContext().isRunningForeground(activity.getContext(), activity.getClass().getName())) {
                windowView = SelranoUtil.createSelfCard(activity);
                SelranoUtil.addWindowView(activity.getApplicationContext(), windowView, windowContainer);
            }
            if (windowView != null) {
                if (!activity.getAppContext().isRunningForeground(activity.getContext(), activity.getClass().getName())) {
                    SelranoUtil.removeWindowView(activity.getApplicationContext(), windowView, windowContainer);
                    windowView = null;
                }
            }
            //水印   [完]
        }else{
            fragment = null;
        }

        return fragment;

    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells the pager that no existing page keeps its place, so after the
        // message list changes every page is recreated from getItem.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    /** The fragment of the page on screen. */
    public Fragment primaryFragment;

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        primaryFragment = (Fragment) object;
    }
}
