package com.raltarel.civetphone.app.fragment.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.fragment.BaseFragment;
import com.umeng.analytics.MobclickAgent;

import app.dialog.DialogHelper;
import app.util.UserResolver;

/**
 * Base of the main screen's tab pages. The host activity passes broadcasts on through
 * handleIntent and asks for a reload through refresh/reloadData; a page reports its unread
 * counts to the host when the host implements UnreadListener.
 */
public class MainBaseFragment extends BaseFragment {

    /** Implemented by the activities that host a page and show its unread counts. */
    public interface UnreadListener {
        void onRefreshUnread(int count, int type);
    }

    public interface UnreadRefreshListener extends UnreadListener {
    }

    public UnreadListener unreadListener;
    public DialogHelper loadingDialog;
    public boolean resumed;
    /** A reload asked for before the page was attached; it runs when the page resumes. */
    public boolean reloadPending;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof UnreadListener) {
            unreadListener = (UnreadListener) context;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (reloadPending) {
            reloadPending = false;
            onReloadData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onDestroyView() {
        setLoading(false);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        unreadListener = null;
    }

    public void refreshUnread(int count, int type) {
        if (unreadListener != null) {
            unreadListener.onRefreshUnread(count, type);
        }
    }

    /** A broadcast the host received for this page. */
    public void handleIntent(Intent intent) {
        onNewIntent(intent);
    }

    public void onNewIntent(Intent intent) {
    }

    /** The page became current again. */
    public void refresh() {
        onRefresh();
    }

    public void onRefresh() {
        onFresh();
    }

    public void onFresh() {
        refreshData();
    }

    /** The page's data changed; load it again. */
    public void reloadData() {
        if (!isAdded()) {
            reloadPending = true;
            return;
        }
        onReloadData();
    }

    public void onReloadData() {
        onRefresh();
    }

    public void refreshData() {
    }

    public void trackEvent(String eventId) {
        if (getActivity() != null) {
            MobclickAgent.onEvent(getActivity(), eventId);
        }
    }

    public void recordEvent(String eventId) {
        trackEvent(eventId);
    }

    public void launch(Class<?> target) {
        openActivity(target, null);
    }

    public void launchWithExtras(Class<?> target, Bundle extras) {
        openActivity(target, extras);
    }

    public void openPage(Class<?> target, Bundle extras) {
        openActivity(target, extras);
    }

    public void openActivity(Class<?> target, Bundle extras) {
        Intent intent = new Intent(getActivity(), target);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    public void openActivityForResult(Class<?> target, Bundle extras, int requestCode) {
        Intent intent = new Intent(getActivity(), target);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivityForResult(intent, requestCode);
    }

    /** A progress dialog while the page loads its data. */
    public void setLoading(boolean loading) {
        if (loading && getActivity() != null) {
            if (loadingDialog == null) {
                loadingDialog = new DialogHelper(getActivity());
            }
            loadingDialog.showProgressDialog(getString(R.string.loading_data_prompt));
        } else if (!loading && loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void showLoading(boolean loading) {
        setLoading(loading);
    }

    /** The height the page has on screen: its container's, or the screen's below the status bar. */
    public int getContentHeight() {
        View container = getView() != null ? (View) getView().getParent() : null;
        if (container != null && container.getHeight() > 0) {
            return container.getHeight();
        }
        return getResources().getDisplayMetrics().heightPixels - UserResolver.getStatusBarHeight(getActivity());
    }

    /** Content taller than this needs the list footer. */
    public int computeThresholdHeight() {
        return getContentHeight();
    }

    /** Measures a detached row at its natural size, so its height can be read. */
    public void prepareGroupHeader(View row) {
        row.measure(0, 0);
    }
}
