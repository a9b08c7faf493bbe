/*
 * Shows the signed-in user's own moods in a list with pull-to-refresh and load-more, backed by a
 * local MoodDatabase cache and the remote MoodApi. The first time the page becomes visible,
 * initViews fills the shared moods list with up to 10 cached moods and then starts a RefreshTask.
 * That task asks the server for changes after the newest cached key, writes deletions, updates and
 * additions to the database, and then applies them to the list on the UI thread. LoadMoreTask
 * pages older moods, from the database first and from the server when the cache runs out. New and
 * deleted moods get a status in the database and are handed to MoodWallService, and local
 * broadcasts report send errors, comment changes and deletions back into the list.
 */
package com.raltarel.civetphone.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.adapter.list.MoodListAdapter;
import com.raltarel.civetphone.app.service.MoodWallService;
import com.raltarel.civetphone.app.ui.MoodItemDetailActivity;
import com.raltarel.civetphone.app.ui.MyMoodEditActivity;
import com.raltarel.civetphone.config.Constants;
import com.raltarel.civetphone.data.remote.MoodApi;
import com.raltarel.civetphone.data.local.MoodDatabase;
import logging.Logger;
import com.raltarel.civetphone.model.bean.mood.MoodBean;
import com.raltarel.civetphone.model.bean.mood.MoodListResult;
import com.raltarel.civetphone.model.bean.mood.MoodComment;
import com.raltarel.civetphone.model.bean.mood.MoodRevertBean;
import com.raltarel.civetphone.model.request.MoodRequest;
import com.raltarel.civetphone.util.ParamUtil;
import com.raltarel.civetphone.util.NetworkUtil;
import com.raltarel.civetphone.util.BitmapUtil;
import com.raltarel.civetphone.util.UserInfoUtil;
import com.raltarel.civetphone.util.dialog.ConfirmDialog;
import com.raltarel.view.widget.FriendView.SwipeRefreshAndLoadMoreLayout;
import app.util.ToastUtil;
import com.raltarel.view.widget.mood.MyMoodListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MyMoodFragment extends MoodFragment implements View.OnClickListener {
 
     /**
      * Shared list behind the adapter. MoodListAdapter is built on this same instance, so any add,
      * remove or sort here shows only after notifyDataSetChanged or updateView. The task
      * callbacks, the receivers and the handler all change it.
      */
     public List<MoodBean> moods = new ArrayList<MoodBean>();
    private MoodListAdapter moodAdapter;

    public MyMoodListView moodListView;
    public SwipeRefreshAndLoadMoreLayout refreshLayout;
    public RelativeLayout firstInLayout;
    private TextView iKnowText;
    private ImageView commentIcon;
    public Context context;
    private View rootView;
    /**
     * Lets setUserVisibleHint skip initViews and updateView once onActivityCreated or an earlier
     * visible hint has already run them, so the list and its listeners are built only once.
     */
    private boolean firstLoad = true;
    public MoodDatabase moodDatabase;
    /**
     * Holds the most recently started refresh task; refreshMoods replaces it on every call.
     */
    private RefreshTask refreshTask = null; //下拉刷新
    /**
     * Holds the most recently started load-more task; onLoadMore replaces it on every call.
     */
    private LoadMoreTask loadMoreTask = null; //上拉加载更多
    private ConfirmDialog dialog;
    /**
     * Mood chosen by a delete click, read later by confirmListener once the dialog is confirmed.
     */
    private MoodBean selectedMood;
    private View editButtonBg; 
    private BroadcastReceiver delRevertReceiver;
    private BroadcastReceiver postRevertReceiver;
    private BroadcastReceiver submitErrorReceiver;
    private Set<Integer> openPositions = new HashSet<Integer>();
    private Set<Integer> checkedPositions = new HashSet<Integer>();

    //关闭对话框并打开编辑页
    View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (dialog != null) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setClass(context, MyMoodEditActivity.class);
                startActivityForResult(intent, 1001);
            }
        }
    };

    /**
     * Set in onCreateView and cleared in onDestroy, so getInstance returns null before the view is
     * first created and after the fragment is destroyed.
     */
    private static MyMoodFragment instance;
    public static MyMoodFragment getInstance() { return instance; }
    // 当该Fragment被用户可见或不可见的改变时调用，跟Activity的onResume和onPause无关
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The hint can arrive before the view exists. In that case getView() is null and the setup
        // is left to onActivityCreated, which runs it there when the hint is already true.
        if (isVisibleToUser && this.isVisible()) {
            // 加载数据
            if (getView() != null&&firstLoad) {
                initViews();
                updateView();
                firstLoad = false;
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view returned by the parent class is not used; this fragment returns its own
        // inflated layout.
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.my_mood_fragment, container, false);
        // Later methods use this field instead of calling getActivity() again, including the
        // receivers and the task callbacks.
        context = getActivity();
        instance = this;
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Falls back to the attached view if onCreateView did not keep one.
        if (rootView == null) {
            rootView = getView();
        }
 
        // Created before initViews because deleteClickListener, cancelListener and confirmListener
        // all call this dialog.
        dialog = new ConfirmDialog(context);

        if ((getUserVisibleHint())) {
            initViews();
            updateView();
            firstLoad = false;
        }
        // Receivers are registered only once. delRevertReceiver is the last one registerReceivers
        // creates, so a non-null value means all three are in place.
        if (delRevertReceiver == null)
            registerReceivers();
    }

    private void initViews() {
        // Builds the list, the refresh layout and its listeners. It then loads the first cached
        // page into moods and attaches the adapter, which updateView needs before it does
        // anything.
        moodListView = (MyMoodListView) rootView.findViewById(R.id.my_mood_listview);
        moodListView.setHeaderDividersEnabled(false);

        editButtonBg = rootView.findViewById(R.id.edit_button_bg);
        commentIcon = (ImageView) rootView.findViewById(R.id.comment_icon);
        commentIcon.setVisibility(View.VISIBLE);
        refreshLayout = (SwipeRefreshAndLoadMoreLayout) rootView.findViewById(R.id.mood_refresh_view);
        commentIcon.setOnClickListener(new View.OnClickListener () {

            @Override
            public void onClick(View arg0) {

                Intent intent = new Intent();
                intent.setClass(context, MyMoodEditActivity.class);
                startActivityForResult(intent, 1001);
            }

        });

        // Posted so the spinner and the first refresh start after this method returns and the
        // layout has been laid out. By then the cached page is already in the adapter when the
        // refresh result arrives.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                refreshMoods();
            }
        });
        refreshLayout.setColorSchemeColors(Color.BLUE, Color.RED, Color.YELLOW, Color.GREEN);
        // Connects the refresh layout to the list, so the layout can tell when the list reaches
        // its end and raise onLoadMore.
        refreshLayout.setup(context, moodListView);
        refreshLayout.setLoadMoreEnabled(true);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshMoods();
            }
        });
 
        //新设置SwipeRefreshLayout监听
        refreshLayout.setOnLoadMoreListener(new SwipeRefreshAndLoadMoreLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A load-more request only runs when there is a network and load-more is still
                // enabled. In every other case the loading indicator is cleared at once so it does
                // not stay shown. Any exception is only printed.
                try {
                    if (NetworkUtil.isConnected(context)) {
                        if (refreshLayout.isLoadMoreEnabled()) {
                            loadMoreTask = new LoadMoreTask();
                            // The thread pool lets this task run at the same time as a
                            // RefreshTask, instead of waiting behind it on the default serial
                            // executor.
                            loadMoreTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                        } else {
                            refreshLayout.setLoadingMore(false);
                        }
                    } else {
                        refreshLayout.setLoadingMore(false);
                        //没网
                        ToastUtil.show(getResources().getString(R.string.check_connection));

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        moodDatabase = MoodDatabase.getInstance(context);
        List<MoodBean> tmpList = null;
        // Reads the first page of cached moods: no start key and a limit of 10.
        tmpList = moodDatabase.queryMoods(null,10,true);

        // The list is replaced only when the cache returned something. An empty or null result
        // leaves moods as it was.
        if (tmpList != null && tmpList.size() > 0) {
            moods.clear();
            moods.addAll(tmpList);
        }

        // The adapter wraps moods itself, so every later change to the list reaches it through
        // notifyDataSetChanged.
        moodAdapter = new MoodListAdapter(context, moods);
        moodListView.setAdapter(moodAdapter);
        moodListView.setOnItemClickListener(itemClickListener);
        moodAdapter.setOnDeleteClickListener(deleteClickListener); 
         
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void showEditPrompt(){
        // Runs only while the stored setting is 1. It writes 2 under "is_show_mood_edit_prompt"
        // first, so the overlay appears once per stored setting. If rootView is missing, a layout
        // copy that belongs to no container is inflated so the lookups below do not fail.
        if (UserInfoUtil.getUserSettings(context).getMoodEditPrompt()==1) {
            UserInfoUtil.putValue(context, "is_show_mood_edit_prompt", Integer.valueOf(2));
            if(rootView==null){
                rootView = LayoutInflater.from(context).inflate(
                        R.layout.my_mood_fragment, null, false);
            }
            firstInLayout = (RelativeLayout) rootView
                    .findViewById(R.id.my_selrano_wall_firstin);
            ImageView shakeImageView = (ImageView) rootView
                    .findViewById(R.id.press_editbtn_index_imageview);

            iKnowText = (TextView) rootView
                    .findViewById(R.id.shake_iknow_text);

            Bitmap firstInBitmap = BitmapUtil.decodeResource(context.getResources(),
                    R.drawable.selrano_pic_function2);

            // The prompt image is decoded and blurred on the calling thread before it is placed in
            // the overlay.
            Bitmap blurBitmap = BitmapUtil.blur(firstInBitmap);
            shakeImageView.setImageBitmap(blurBitmap);

            firstInLayout.setVisibility(View.VISIBLE);
            firstInLayout.setOnClickListener(this);
            iKnowText.setOnClickListener(this);

        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i != R.id.shake_iknow_text) {
            firstInLayout.setVisibility(View.GONE);

        } else {
            openEditActivity();
        }
    }

 

    /**
     * Needs firstInLayout, which only showEditPrompt assigns. It opens the editor with request
     * code 1001, the same code used by the other entry points.
     */
    public void openEditActivity() {
        firstInLayout.setVisibility(View.GONE);
        Intent intent = new Intent();
        intent.setClass(context, MyMoodEditActivity.class);
        startActivityForResult(intent, 1001);
    }


    public void registerReceivers(){
        IntentFilter filter = new IntentFilter("moodpost_action");
        // Handles a failed send. It finds the first list entry whose id matches the broadcast mood
        // and sets its status to 0, the value this class uses for a mood that was not sent, then
        // redraws the list.
        submitErrorReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ToastUtil.show(getResources().getString(R.string.submit_error));
                MoodBean item = (MoodBean) intent.getSerializableExtra("moodpost_intent");
                for (int i = 0; i < moods.size(); i++) {
                    if (moods.get(i).getId().equals(item.getId())) {
                        moods.get(i).setStatus(0);
                        break;
                    }
                }
                if (moodAdapter != null)
                    moodAdapter.notifyDataSetChanged();

            }
        };
        AppContext.getLocalBroadcastManager().registerReceiver(submitErrorReceiver, filter); 

        IntentFilter filter2 = new IntentFilter("mymood_postrevert_action");
        // A comment was posted. syncMoods makes a blocking network call, so it runs on a new
        // thread and sends its list changes through handler.
        postRevertReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                new Thread() {
                    public void run() { 
                        syncMoods(); 
                    }
                }.start();
            }
        };
        AppContext.getLocalBroadcastManager().registerReceiver(postRevertReceiver, filter2);

        IntentFilter filter3 = new IntentFilter("mymood_delrevert_action");
        // A delete broadcast carries only the mood id under "delmoodid". The mood is removed from
        // the database and from the list.
        delRevertReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String moodId = intent.getStringExtra("delmoodid");
                deleteMood(moodId);
            }
        };
        AppContext.getLocalBroadcastManager().registerReceiver(delRevertReceiver, filter3);
    }

    /**
     * Deletes the row, removes the first list entry with that id, re-sorts by MoodBean's own
     * ordering and redraws. An unknown id still sorts and redraws but removes nothing.
     */
    public void deleteMood(String moodId) {
        moodDatabase = MoodDatabase.getInstance(context);
        moodDatabase.delete(moodId);
        for (int i = 0; i < moods.size(); i++) {
            if (moods.get(i).getId().equals(moodId)) {
                moods.remove(i);
                break;
            }
        }
        Collections.sort(moods);
        if (moodAdapter != null)
            moodAdapter.notifyDataSetChanged();
    }

    @Override
    public void reloadMoods() {
        refreshMoods();
    }

    public void reload() {
        reloadMoods();
    }

    /** The "my moods" page shows its first-visit prompt to post a mood. */
    @Override
    public void onPageShown() {
        showEditPrompt();
    }

    //下拉刷新
    public void refreshMoods() {
        try {
            if (NetworkUtil.isConnected(context)) {
                refreshLayout.setRefreshing(true);
                refreshTask = new RefreshTask();
                refreshTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            } else {
                //没网
                ToastUtil.show(context.getResources().getString(R.string.check_connection));
                refreshLayout.setRefreshing(false);
            }
        }  catch (Exception e) {
            e.printStackTrace();
        }
    }

    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The mood to delete is taken from the clicked view's tag. The dialog then offers
            // cancel and confirm, and the answer goes to cancelListener or confirmListener.
            selectedMood = (MoodBean) v.getTag();
            dialog.show("", context.getResources().getString(R.string.delete_friendcircle), context.getResources().getString(R.string.cancel), context.getResources().getString(R.string.confirm), confirmListener, cancelListener);
        }
    };

    public DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog,
                            int which) {
            MyMoodFragment.this.dialog.dismiss();
        }
    };
    public DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog,
                            int which) {
            // A mood with status 0 or 2 has not been confirmed as sent, since those are the
            // statuses given before or during a send. It is removed outright. Any other mood is
            // marked 3 in the database and stays there for MoodWallService to send. In both cases
            // it leaves the shown list, and the service is started when there is a network.
            MyMoodFragment.this.dialog.dismiss();

            //TODO 缺一个删除是否成功的回传，目前做的是直接本地不显示
            if (selectedMood.getStatus() == 0 || selectedMood.getStatus() == 2) {//数据未上传成功直接删除
                deleteMood(selectedMood.getId());
            } else {
                //置为删除状态
                moodDatabase.updateStatus(selectedMood.getId(), 3);

            }
            // Needed for the status-3 branch, which does not touch the list. After deleteMood the
            // entry is already gone, so this finds nothing.
            for (int i = 0; i < moods.size(); i++) {
                if (moods.get(i).getId().equals(selectedMood.getId())) {
                    moods.remove(i);
                    break;
                }
            }
            updateView();
            //发送接口
            if (NetworkUtil.isConnected(context)) {
                Intent intent = new Intent(context, MoodWallService.class);
                MoodWallService.start(context, intent);
            } else {
                ToastUtil.show(getResources().getString(R.string.check_connection));
            }
        }
    };

    /**
     * Rows whose view has no tag are ignored. Otherwise the tagged mood opens in the detail screen
     * with request code 1111, so a result of 711 can send back a changed mood.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (view.getTag() != null) {
                Intent intent = new Intent();
                intent.setClass(context, MoodItemDetailActivity.class);
                intent.putExtra("MoodItemBean", (MoodBean) view.getTag());
                intent.putExtra("fromtype", "self");
                startActivityForResult(intent, 1111);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A mood returned by the editor (result 197) is added with status 2 and sorted into place.
        // With a network its database status becomes 2 and the service receives it to send.
        // Without one it is set to 0 in the bean and the database, the state confirmListener
        // deletes locally.
        if (1001 == requestCode && resultCode == 197) {
            MoodBean item = new MoodBean();
            item = (MoodBean) data.getSerializableExtra("moodinfo");
            item.setStatus(2);
            moods.add(item);
            Collections.sort(moods);
            updateView();
            //发送接口
            if (NetworkUtil.isConnected(context)) {
                item.setStatus(2);//讲一条置为正在发送ui
 
                moodDatabase.updateStatus(item.getId(), 2);
                Intent intent = new Intent(context, MoodWallService.class);
                intent.putExtra("MoodItemBean", item);
                MoodWallService.start(context, intent);
            } else {
                ToastUtil.show(getResources().getString(R.string.check_connection));
                item.setStatus(0);
                moodDatabase.updateStatus(item.getId(), 0);//讲一条置为未发送状态
            }
        } else if (1111 == requestCode && resultCode == 711) {
            // The changed mood replaces the first entry with the same id at the same index. No
            // re-sort happens, so its position stays where it was.
            if(data.getSerializableExtra("MoodItemBean")!=null){
                MoodBean moodbean = (MoodBean) data.getSerializableExtra("MoodItemBean");
                if (moodbean != null) {
                    if (moods != null && moods.size() > 0) {
                        for (int i = 0; i < moods.size(); i++) {
                            if (moods.get(i).getId().equals(moodbean.getId())) {
                                moods.remove(i);
                                moods.add(i, moodbean);
                                moodAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                }
            }
        }
    }


    /** A comment of a shown mood was added or removed elsewhere: that mood is shown again. */
    public void onRevertChanged(MoodComment comment) {
        // The comment is wrapped with its mood id and applied on the UI thread. When the fragment
        // has no activity, the change is dropped and the list is not touched.
        final MoodRevertBean revert = new MoodRevertBean();
        revert.setMoodId(comment.getMoodId());
        revert.setComment(comment);
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    applyLocalRevert(revert);
                }
            });
        }
    }

    //mood即使回传接口
    public void applyLocalRevert(MoodRevertBean revert) {
        // Only the mood id is used. The mood is read again from the database, so the database must
        // already hold the comment change. The fresh copy replaces the entry at the same index
        // before the list is sorted and redrawn.
        Logger.log(Log.DEBUG, new Object[]{"hm0921   MyMoodFragment   p917  localRevertAddorDel  start"});
        String moodId = revert.getMoodId();
        for (int i = 0; i < moods.size(); i++) {
            if (moods.get(i).getId().equals(moodId)) {
                MoodBean moodbean = MoodDatabase.getInstance(context).queryMood(moods.get(i).getId());
                moods.remove(i);
                moods.add(i, moodbean);
                break;
            }
        }
        Collections.sort(moods);
        if (moodAdapter != null)
            moodAdapter.notifyDataSetChanged();
    }

   /**
     * 同步个人最新10条动态的更新
     */
    private void syncMoods(){

        // Runs off the main thread through postRevertReceiver. It asks for the newest changes the
        // same way doRefresh does, but applies only updated moods: added and deleted ones in the
        // result are not used here. With an empty list, lastId stays null.
        String lastId = null;
        if (moods != null && moods.size() > 0) {
            lastId = moodDatabase.queryLastKey(true);

        }
        String userId = UserInfoUtil.getLoginInfo(context).getUserId();
        String pwd = Constants.ENCODE_KEY;
        MoodRequest request = new MoodRequest();

        int flag = 1;
        int limit = 10;
        MoodApi moodLoader = new MoodApi(context);
        // Uses the same arguments as RefreshTask.doRefresh, including the trailing 0. LoadMoreTask
        // passes 1 in that place.
        MoodListResult result = moodLoader.loadMoods(request, ParamUtil.encode(userId, pwd), "self", flag, limit, lastId, 0);

        if (result != null) {
            if (result.getUpdatedMoods() != null && result.getUpdatedMoods().size() > 0) {
                //更新对应id的数据
                MoodDatabase.getInstance(context).updateMoods(result.getUpdatedMoods());
                final List<String> updatedIds = new ArrayList<String>();

                for (int i = 0; i < result.getUpdatedMoods().size(); i++) {
                    updatedIds.add((result.getUpdatedMoods()).get(i).getId());
                }
                // The replacement runnable and the message below go to the same handler queue in
                // this order. The list entries are swapped before handleMessage sorts and redraws.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (moods.size() > 0) {
                            for (int i = moods.size() - 1; i >= 0; i--) {
                                for (int j = 0; j < updatedIds.size(); j++) {
                                    if (updatedIds.get(j).equals((moods.get(i)).getId())) {
                                        MoodBean bean = MoodDatabase.getInstance(context).queryMood(moods.get(i).getId());
                                        moods.remove(i);
                                        moods.add(i, bean);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                });

                Message message = new Message();
                message.what = 0;
                message.obj = moods;

                if (handler != null) {
                    message.setTarget(handler);
                    message.sendToTarget();
                }
            }
        }

    }

    /**
     * Created without a looper argument at field setup, so it belongs to the thread that builds
     * the fragment. It ignores what and obj; every message just sorts moods and redraws.
     */
    public  Handler handler = new Handler( ) {
        @Override
        public void handleMessage(Message msg) {
            Collections.sort(moods);
            if (moodAdapter != null)
                moodAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onDestroy() {
        // Releases the adapter and unregisters every receiver that was created. Setting
        // moodAdapter to null makes the later null checks in callbacks skip notifyDataSetChanged.
        super.onDestroy();
        instance = null;
        if (moodAdapter != null) {
            moodAdapter.release();
            moodAdapter = null;
        }
        if (submitErrorReceiver != null) {
            AppContext.getLocalBroadcastManager().unregisterReceiver(submitErrorReceiver);
        }
        if (postRevertReceiver != null) {
            AppContext.getLocalBroadcastManager().unregisterReceiver(postRevertReceiver);
        }
        if (delRevertReceiver != null) {
            AppContext.getLocalBroadcastManager().unregisterReceiver(delRevertReceiver);
        }
    }

    /**
     * editButtonBg is assigned in initViews before moodAdapter, so a non-null adapter means the
     * view exists. The edit-button background is hidden while there are no moods.
     */
    public void updateView() {
        if (moods != null && moodAdapter != null) {
            if (moods.size() == 0) {
                editButtonBg.setVisibility(View.GONE); 
            } else {
                editButtonBg.setVisibility(View.VISIBLE); 
            }

            moodAdapter.notifyDataSetChanged();
        }
    }


    //    Moods 下拉刷新
    public class RefreshTask extends AsyncTask {
        private MoodApi loader = null;
        private MoodDatabase database = null;
        private List<MoodBean> refreshedMoods = null;
        private List<String> removedIds = null;
        /**
         * Filled by doRefresh on the worker thread and read by onRefreshResult after it, together
         * with removedIds and refreshedMoods.
         */
        List<String> updatedIds = new ArrayList<String>();

        public RefreshTask() {
            database = MoodDatabase.getInstance(context);
            loader = new MoodApi(context);
            refreshedMoods = new ArrayList<MoodBean>();
            removedIds = new ArrayList<String>();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object result) {
            onRefreshResult((String) result);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return doRefresh((String[]) params);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            updateRefreshProgress((String[]) values);
        }

        /**
         * lastId comes from the newest cached key when the list has entries, and stays null
         * otherwise. A null server result is "ERROR_NET". "NO_CHANGE" is returned only when all
         * three result lists are non-null and empty. In every other case deletions, updates and
         * additions are written to the database and the result is "success".
         */
        protected String doRefresh(String... params) {
            if (isCancelled()) {
                return null;
            }
            removedIds.clear();
            updatedIds.clear();
            String lastId = null;
            if (moods != null && moods.size() > 0) {
                lastId = moodDatabase.queryLastKey(true); 
            }
            String userId = UserInfoUtil.getLoginInfo(context).getUserId();
            String pwd = Constants.ENCODE_KEY; 
            int flag = 1; 
            int limit = 10;
            MoodRequest request = new MoodRequest();
            MoodListResult result = loader.loadMoods(request, ParamUtil.encode(userId, pwd), "self", flag, limit, lastId, 0);

            if (result == null) {
                return "ERROR_NET";
            } else {
                if (((result.getAddedMoods()) != null) && (result.getAddedMoods().size() == 0) && ((result.getDeletedMoods()) != null) && (result.getDeletedMoods().size() == 0) && ((result.getUpdatedMoods()) != null) && (result.getUpdatedMoods().size() == 0)) {
                    return "NO_CHANGE";
                }
                // Added moods are kept for onRefreshResult whatever their count; a full page of
                // them changes how the list is rebuilt.
                if (result.getAddedMoods() != null)
                    refreshedMoods.addAll(result.getAddedMoods());

                //处理删除的
                if ((result.getDeletedMoods() != null) && (result.getDeletedMoods().size() > 0)) {
                    List<String> ids = new ArrayList<String>();
                    for (int i = 0; i < result.getDeletedMoods().size(); i++) {
                        ids.add((result.getDeletedMoods()).get(i).getId());
                        removedIds.add((result.getDeletedMoods()).get(i).getId());
                    }
                    MoodDatabase.getInstance(context).deleteMoods(ids);
                }
                //处理更新的
                if ((result.getUpdatedMoods()) != null && (result.getUpdatedMoods().size() > 0)) {
                  MoodDatabase.getInstance(context).updateMoods(result.getUpdatedMoods());
                    for (int i = 0; i < result.getUpdatedMoods().size(); i++) {
                        updatedIds.add((result.getUpdatedMoods()).get(i).getId());
                    }
                }

                //处理新增的
                if (((result.getAddedMoods()) != null) && (result.getAddedMoods().size() > 0)) {
                    // A page that fills the limit of 10 is the case onRefreshResult treats as a
                    // full replacement. Only then are rows with the same ids deleted before
                    // insertMoods writes them.
                    if (result.getAddedMoods().size() >= 10) {
                        List<String> ids = new ArrayList<String>();
                        for (int i = 0; i < result.getAddedMoods().size(); i++) {
                            ids.add((result.getAddedMoods()).get(i).getId());
                        }
                        MoodDatabase.getInstance(context).deleteMoods(ids);
                    }
                    database.insertMoods(result.getAddedMoods());
                }
                return "success";
            }

        }

        protected void onRefreshResult(String result) {
            super.onPostExecute(result);
            // On "success" the list changes happen in a fixed order: removed ids are dropped,
            // updated ids are reloaded from the database in place, then added moods are merged.
            // The loops run backwards so removing index i does not skip the next entry.
            if (isCancelled()) {
                return;
            }
            if ("success".equals(result)) {
                if (moods.size() > 0) {
                    for (int i = moods.size() - 1; i >= 0; i--) {
                        for (int j = 0; j < removedIds.size(); j++) {
                            if (removedIds.get(j).equals(moods.get(i).getId())) {
                                moods.remove(i);
                                break;
                            }
                        }
                    }
                }
                if (moods.size() > 0) {
                    for (int i = moods.size() - 1; i >= 0; i--) {
                        for (int j = 0; j < updatedIds.size(); j++) {
                            if (updatedIds.get(j).equals((moods.get(i)).getId())) {
                                MoodBean bean = MoodDatabase.getInstance(context).queryMood(moods.get(i).getId());
                                moods.remove(i);
                                moods.add(i, bean);
                                break;
                            }
                        }
                    }
                }

                // Ten or more added moods replace the whole list and turn load-more back on. Fewer
                // are merged: old entries with the same ids are removed, then the new ones are put
                // at the front in server order. For example, [A,B,C] with added [D,B] becomes
                // [A,C] and then [D,B,A,C], without a sort.
                if (refreshedMoods.size() >= 10) {
                    refreshLayout.setLoadMoreEnabled(true);
                    moods.clear();
                    moods.addAll(refreshedMoods);
                } else {
                    if ((moods != null) && (refreshedMoods.size() > 0)) {
                        for (int i = 0; i < refreshedMoods.size(); i++) {
                            for (int j = moods.size() - 1; j >= 0; j--) {
                                if ((moods.get(j)).getId().equals((refreshedMoods.get(i)).getId())) {
                                    moods.remove(j);
                                    break;
                                }
                            }
                        }
                        moods.addAll(0, refreshedMoods);
                    }
                }
                updateView();

            } else if (!"NO_CHANGE".equals(result) && "ERROR_NET".equals(result)) {
                Logger.log(Log.DEBUG, new Object[]{"hm  MyMoodFragment   MoodRefreshTask   p524  ERROR_NET"});
                ToastUtil.show(context.getResources().getString(R.string.io_exception));
            }


            // Reached for every result of a task that was not cancelled, so the spinner never
            // stays on after a completed refresh.
            refreshLayout.setRefreshing(false); 

            if (moodAdapter != null)
                moodAdapter.notifyDataSetChanged();
        }

        protected void updateRefreshProgress(String... values) {
            super.onProgressUpdate(values);

        }
    }

//    Moods 上划加载更多post请求
    public class LoadMoreTask extends AsyncTask {
        private MoodApi loader = null;
        private MoodDatabase database = null;
        private List<MoodBean> moreMoods = null;
        private List<MoodBean> queriedMoods = null;
        private MoodListResult loadResult = null;

        public LoadMoreTask() {
            database = MoodDatabase.getInstance(context);
            loader = new MoodApi(context);
            moreMoods = new ArrayList<MoodBean>();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object result) {
            onLoadMoreResult((String) result);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return doLoadMore((String[]) params);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            updateProgress((String[]) values);
        }

        protected String doLoadMore(String... params) {
            if (isCancelled()) {
                return null;
            }
            if ((moods != null) && (moods.size() > 0)) {
                // The last entry's sort key is where the next page starts. The cache is asked
                // first, with a limit of 10. Any cached rows, even fewer than 10, count as
                // "success" without a network call.
                String lastId = (moods.get(moods.size() - 1)).getSortKey();

                queriedMoods = moodDatabase.queryMoods(lastId,10,true);

                if ((queriedMoods != null) && (queriedMoods.size() != 0)) {
                    moreMoods = queriedMoods;
                } else {
                    // The server is used only when the cache returned nothing. Its page is written
                    // to the database so the next load-more can come from the cache.
                    if (NetworkUtil.isConnected(context)) {

                        String userId = UserInfoUtil.getLoginInfo(context).getUserId();
                        String pwd = Constants.ENCODE_KEY;
                        MoodRequest request = new MoodRequest();
                        loadResult = loader.loadMoods(request, ParamUtil.encode(userId, pwd), "self", 1, 10, lastId, 1);

                        // A missing result or a missing added list ends the task before anything
                        // is written to the database.
                        if (loadResult == null || loadResult.getAddedMoods() == null) {
                            return "ERROR_NET";
                        }

                        database.insertMoods(loadResult.getAddedMoods());
                        moreMoods.clear();
                        moreMoods.addAll(loadResult.getAddedMoods());
                        // A server page smaller than the limit of 10 means no older moods are
                        // left; onLoadMoreResult disables further load-more.
                        if (loadResult.getAddedMoods().size() < 10) {
                            return "NO_DATA";
                        }
                    } else {
                        return "NO_NET";
                    }
                }
                return "success";
            }
            return null;
        }

        protected void onLoadMoreResult(String result) {
            super.onPostExecute(result);
            if (isCancelled()) {
                return;
            }
            // The two failure results clear the loading indicator and return early, so the list is
            // not redrawn.
            if ("NO_NET".equals(result)) {
                refreshLayout.setLoadingMore(false);
                ToastUtil.show(context.getResources().getString(R.string.no_network_note));
                return;
            } else if ("ERROR_NET".equals(result)) {
                Logger.log(Log.DEBUG, new Object[]{"hm  MyMoodFragment   MoodMoreTask   p617  ERROR_NET"});
                refreshLayout.setLoadingMore(false);
                ToastUtil.show(context.getResources().getString(R.string.io_exception));
                return;
            } else if ("NO_DATA".equals(result)) {
                // Moods are appended only when List.contains, which relies on MoodBean's equals,
                // finds no match. Load-more then stays off until a refresh brings a full page of
                // 10 and turns it back on.
                for (int i = 0; i < moreMoods.size(); i++) {
                    if (!moods.contains(moreMoods.get(i))) {
                        moods.add(moreMoods.get(i));
                    }
                }
                refreshLayout.setLoadMoreEnabled(false);
                ToastUtil.show(context.getResources().getString(R.string.datas_loaded_over));
            } else {
                // Covers "success" and also a null result from an empty list. In the null case
                // moreMoods is empty and nothing is added.
                for (int i = 0; i < moreMoods.size(); i++) {
                    if (!moods.contains(moreMoods.get(i))) {
                        moods.add(moreMoods.get(i));
                    }
                }
            }
            if (moodAdapter != null)
                moodAdapter.notifyDataSetChanged();
            // Cleared last, after the redraw, for every result that did not return early.
            refreshLayout.setLoadingMore(false);
        }

        protected void updateProgress(String... values) {
            super.onProgressUpdate(values);

        }
    }
     
}
