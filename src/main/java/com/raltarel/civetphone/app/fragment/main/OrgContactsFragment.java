/*
 * Shows organisation contact groups in an expandable list and routes taps on group and contact
 * rows to calls, profiles, chats or group broadcasts. A loader backed by SearchSupportLoader calls
 * back onQurey, which reads every organisation group from ContacterManager, and onLoadFinished
 * hands the result to the adapter. The fragment keeps an estimated content height, seeded from
 * header heights on the first load and adjusted by each expand or collapse. It shows the bottom
 * footer only while that estimate exceeds a threshold. The adapter receives this fragment as its
 * click listener, so row taps arrive in onClick, and onRefresh restarts the same loader id 0.
 */
package com.raltarel.civetphone.app.fragment.main;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.ui.ChatActivity;
import com.raltarel.civetphone.app.ui.FriendInfoActivity;
import com.raltarel.civetphone.app.ui.SendGroupBrocastActivity;
import com.raltarel.civetphone.app.ui.phonemeeting.ContacterForCallActivityCopy;
import com.raltarel.civetphone.model.bean.User;
import com.raltarel.civetphone.model.bean.VCardInfo;
import com.raltarel.civetphone.model.loader.SearchSupportLoader;
import com.raltarel.view.widget.DensityUtil;
import app.util.ToastUtil;

import app.store.ContacterManager;
import app.store.VCardDao;

import java.util.ArrayList;
import java.util.List;

import app.model2.UserGroup;

import contact.adapter.GroupContacterAdapter;

import app.util.SelranoUtil;
import app.util.SystemUtil;
import app.util.UserResolver;

import selrano.config.AppConstant;

import logging.Logger;

import trace.ClickTracer;

/**
 * One object acts as loader callbacks, query provider and click listener, so all three roles share
 * the fields below.
 */
public class OrgContactsFragment extends MainBaseFragment implements LoaderManager.LoaderCallbacks<ArrayList<UserGroup>>, SearchSupportLoader.QueryCallback<UserGroup>, View.OnClickListener {

    public ExpandableListView groupList;
    public GroupContacterAdapter adapter;
    /**
     * Last loaded list; the expand and collapse listeners look up groups by position in it.
     */
    public ArrayList<UserGroup> groups;
    /**
     * Pixel heights of one group header and one contact row, measured from detached layouts and
     * multiplied by counts to estimate content height.
     */
    public int groupItemHeight;
    public int groupContacterHeight;
    // number of currently expanded groups
    public final int[] expandedGroupCount = new int[]{0};
    public TextView footerText;
    /**
     * contentHeight = headers × group count plus rows of each expanded group; the footer is
     * visible only when it is greater than thresholdHeight.
     */
    public int contentHeight = 0, thresholdHeight;
    public boolean firstLoad = false;

    public OrgContactsFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A page made when the organisation was already stored loads it; GROUP_CHANGE reloads it later.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_org, container, false);
        // Set on every view creation so that the next onLoadFinished reseeds contentHeight for the
        // new view.
        firstLoad = true;
        groupList = (ExpandableListView) view.findViewById(R.id.elv_org);
        this.footerText = (TextView) view.findViewById(R.id.tv_contacts_footerorg);
        // Passing this as the listener makes the adapter's row views report taps to onClick below.
        adapter = new GroupContacterAdapter(getActivity(), this);
        groupList.setAdapter(adapter);
        // The loading state lasts until onLoadFinished clears it.
        setLoading(true);
        // The header template is inflated without a parent only to read its height, never to be
        // displayed.
        RelativeLayout orgGroupItem = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.org_group_item, null).findViewById(R.id.rl_org_group_item);
        prepareGroupHeader(orgGroupItem);
        groupItemHeight = orgGroupItem.getMeasuredHeight();
        LinearLayout groupContacterLayout = ((LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.group_contacter_layout, null).findViewById(R.id.layout_main));
        // A spec of 0 is MeasureSpec.UNSPECIFIED with size 0, so the row reports its natural
        // wrap-content height.
        groupContacterLayout.measure(0, 0);
        groupContacterHeight = groupContacterLayout.getMeasuredHeight();
        Logger.debug("alexdemo0000", "alex011  mOrgGroupItemHight->" + groupItemHeight);
        Logger.debug("alexdemo0000", "alex012  mGroupContacterHight->" + groupContacterHeight);
        // Computed after both template heights are known.
        thresholdHeight = computeThresholdHeight();
        LinearLayout mBlurLayout = (LinearLayout) view.findViewById(R.id.orgcontacts_blur_layout);
        mBlurLayout.setVisibility(View.VISIBLE);
        // Sizes the top spacer to the device status bar height.
        view.findViewById(R.id.statusBarView).getLayoutParams().height = UserResolver.getStatusBarHeight(getContext());
        // 100 dp converted to pixels for the current screen density.
        footerText.getLayoutParams().height = DensityUtil.dpToPx(getActivity().getResources(), 100);
        groupList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                // The guard keeps the counter from going below zero.
                if (expandedGroupCount[0] >= 1) {
                    expandedGroupCount[0]--;
                }
                Logger.debug("Myalexdemo222", "alex111  users1.get(groupPosition).getName()->" + groups.get(groupPosition).getName());
                // Removes that group's contact rows: at 60 px per row and 5 users, the estimate
                // drops by 300.
                contentHeight = contentHeight - groupContacterHeight * groups.get(groupPosition).getUserCount();
                // INVISIBLE keeps the footer's space in the layout, unlike GONE.
                if (contentHeight > thresholdHeight) {
                    footerText.setVisibility(View.VISIBLE);
                } else {
                    footerText.setVisibility(View.INVISIBLE);
                }
            }
        });
        groupList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // The counter starts at 0 and the collapse listener never takes it below 0, so
                // this increment runs on every expand.
                if (expandedGroupCount[0] >= 0) {
                    expandedGroupCount[0]++;
                }
                Logger.debug("Myalexdemo222", "alex222  users1.get(groupPosition).getName()->" + groups.get(groupPosition).getName());
                // After the increment the count is at least 1, so the rows are added: 4 users at
                // 60 px adds 240.
                if (expandedGroupCount[0] >= 1) {
                    contentHeight = contentHeight + groupContacterHeight * groups.get(groupPosition).getUserCount();
                }
                if (contentHeight > thresholdHeight) {
                    footerText.setVisibility(View.VISIBLE);
                } else {
                    footerText.setVisibility(View.INVISIBLE);
                }
            }
        });
        return view;
    }

    @Override
    public Loader<ArrayList<UserGroup>> onCreateLoader(int id, Bundle args) {
        // The application context is passed so the loader does not hold the activity.
        return new SearchSupportLoader<UserGroup>(getActivity().getApplication(), this);
    }

    @Override
    public ArrayList<UserGroup> onQurey() {
        return ContacterManager.getInstance(getActivity().getApplication()).getAllOrgContacts();
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<UserGroup>> loader, ArrayList<UserGroup> arg) {
        setLoading(false);
        // The adapter is updated before the groups field, and the listeners read positions from
        // both.
        adapter.setGroups(arg);
        Logger.log(Log.DEBUG, "do====OrgContactsFragment.onLoadFinished.arg.size:" + arg.size());
        this.groups = arg;
        int groupsSize = arg.size();
        if (this.firstLoad) {
            // With 6 groups at 80 px, the estimate starts at 480; later reloads keep the running
            // total instead.
            this.contentHeight = this.groupItemHeight * this.groups.size();
            this.firstLoad = false;
        }
        if (this.contentHeight > this.thresholdHeight) {
            this.footerText.setVisibility(View.VISIBLE);
        } else {
            this.footerText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<UserGroup>> loader) {

    }

    @Override
    public void onClick(View v) {
        // trackClick and endTrack bracket the handling; the catch still ends tracking before
        // rethrowing.
        ClickTracer.trackClick(v);
        try {
            Bundle bundle;
            switch (v.getId()) {
                case R.id.layout_callphone:
                    // For the call, profile and chat rows, the view tag carries the contact's JID
                    // as a String.
                    callPhone(getActivity().getApplication(), (String) v.getTag());
                    break;
                case R.id.layout_friendinfo:
                    bundle = new Bundle();
                    bundle.putInt("type", 1);
                    bundle.putString("friendJID", (String) v.getTag());
                    openPage(FriendInfoActivity.class, bundle);
                    break;
                case R.id.layout_chat:
                    bundle = new Bundle();
                    bundle.putString("to", (String) v.getTag());
                    openPage(ChatActivity.class, bundle);
                    break;
                case R.id.iv_brocast:
                    Logger.log(Log.DEBUG, "kpl823---umeng--P1_OrgBroadcast------------");
                    trackEvent("P1_OrgBroadcast");
                    // On the broadcast icon, the tag is instead the group position as an Integer.
                    int groupId = (Integer) v.getTag();
                    UserGroup ugroup = (UserGroup) this.adapter.getGroup(groupId);
                    AppConstant.ComparisonMode comparisonMode;
                    // A group titled with the same-level string gets equal comparison; every other
                    // group gets under.
                    if (getString(R.string.same_level).equals(ugroup.getName())) {
                        comparisonMode = AppConstant.ComparisonMode.equal;
                    } else {
                        comparisonMode = AppConstant.ComparisonMode.under;
                    }
                    // Collects the JID of every user in the group, in list order, as the invitee
                    // list.
                    ArrayList<String> userids = new ArrayList<String>();
                    List<User> users = ugroup.getUsers();
                    for (User u : users) {
                        userids.add(u.getJid());
                    }
                    Bundle bundle2 = new Bundle();
                    bundle2.putBoolean("again", true);
                    bundle2.putStringArrayList("invited_users", userids);
                    openPage(SendGroupBrocastActivity.class, bundle2);
                    break;
                default:
                    break;
            }
            ClickTracer.endTrack();
        } catch (Throwable th) {
            ClickTracer.endTrack();
            throw th;
        }
    }

    @Override
    public void onResume() {
        // The inherited resumed flag is set before the superclass runs its resume logic.
        resumed = true;
        super.onResume();

        // Reapplies footer visibility from the current estimate, since the view may have been
        // shown again after expand or collapse changes.
        if (this.contentHeight > this.thresholdHeight) {
            this.footerText.setVisibility(View.VISIBLE);
        } else {
            this.footerText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        Logger.log(Log.DEBUG, "kai829----OrgContactsFragment----onRefresh----");
        // Restarting rather than initialising discards cached results, so onQurey runs again and
        // onLoadFinished refreshes the adapter.
        this.getLoaderManager().restartLoader(0, null, OrgContactsFragment.this);
    }

    public void callPhone(Context context, String contacterJid) {
        // The checks run in order (network, then region, then the contact card), and the first one
        // that fails shows its toast and stops.
        if (!SystemUtil.isNetworkConnected(context)) {
            ToastUtil.show(getString(R.string.connect_network));
        } else if (SelranoUtil.isJapanUser()) {
            ToastUtil.show(getString(R.string.function_not_open));
        } else {

            VCardInfo contacterInfo = VCardDao.getInstance(context).getVCardInfo(contacterJid);
            // A missing card or a PTT value of zero or less means there is no number to call.
            if (contacterInfo == null || contacterInfo.getHasPtt() <= 0) {
                ToastUtil.show(getString(R.string.called_no_number));
            } else {
                Bundle bundle = new Bundle();
                // These extras open the call screen preset for a phone meeting with this single
                // contact.
                bundle.putString("response", "createphonemetting");
                bundle.putString("simglejid", contacterJid);
                openPage(ContacterForCallActivityCopy.class, bundle);
            }
        }
    }
}
