/*
 * Loads a music ranking list off the main thread and shows it in a ListView, or shows an
 * empty-state panel when there is no network. onCreate wires the views and calls loadData, which
 * opens a loading dialog and then either starts a worker thread or shows the empty panel at once.
 * The worker stores its result in musicList and posts a code to messageHandler. The handler runs
 * on the main thread, marks each entry as friend or not, and installs the adapter. Every path ends
 * by dismissing the dialog.
 */
package com.raltarel.civetphone.app.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.adapter.content.MusicCollectionAdapter;
import com.raltarel.civetphone.data.dao.FriendDao;
import com.raltarel.civetphone.data.loader.MusicRankLoader;
import com.raltarel.civetphone.model.bean.MusicInfo;
import com.raltarel.civetphone.model.request.RequestParams;
import com.raltarel.civetphone.util.NetworkUtil;
import app.util.ImageLoader;
import app.dialog.DialogHelper;
import com.raltarel.view.widget.ToastUtil2;

import java.util.List;

public class MusicCollectionActivity extends BaseActivity {
    /**
     * 音乐界面
     */
    private ListView musicListView;
    private List<MusicInfo> musicList;
    private MusicRankLoader rankLoader;
    private MusicCollectionAdapter adapter;
    /**
     * Static, so one value is shared by all instances; each onCreate overwrites it with the
     * logged-in username.
     */
    public static String myJID;
    private FriendDao friendDao;
    private LinearLayout titleLayout;
    private LinearLayout emptyLayout;
    private ImageView emptyImage;
    private TextView topTextView;
    private TextView bottomTextView;
    private DialogHelper dialogHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_collection);
        String musicCollect = getResources().getString(R.string.mymusicrank_title);
        initTopBar(musicCollect);
        friendDao = FriendDao.getInstance(context);
        rankLoader = new MusicRankLoader();
        this.dialogHelper = new DialogHelper(this);
        myJID = getLoginConfig().getUsername();
        titleLayout = (LinearLayout) findViewById(R.id.music_title);
        emptyLayout = (LinearLayout) findViewById(R.id.empty_show);
        emptyImage = (ImageView) findViewById(R.id.empty_image);
        topTextView = (TextView) findViewById(R.id.thost_top);
        bottomTextView = (TextView) findViewById(R.id.thost_down);
        // The empty panel's icon and texts are filled in once here, because the only case that
        // reveals that panel is a missing network connection.
        ImageLoader.display(R.drawable.gantanhao, emptyImage, context);
        topTextView.setText(context.getResources().getString(R.string.no_internet_connection));
        bottomTextView.setText(context.getResources().getString(R.string.later_try_again));
        musicListView = (ListView) findViewById(R.id.musicCollect_listView);
        musicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, int position, long id) {
                // A click only marks the row selected; no other action follows.
                view.setSelected(true);
            }

        });
        // Must come after the views and the DAO are assigned, because both the offline branch and
        // the handler use them.
        loadData();
    }

    private void loadData() {
        // Opened before the network check so both branches can close it: the offline branch closes
        // it directly, the online one through messageHandler.
        showLoadingDialog(getResources().getString(R.string.loading_data_prompt));
        boolean connect = NetworkUtil.isNetworkAvailable(context);
        if (connect) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs on the worker thread with the arguments 1 and 10. musicList is written
                    // here and read only after the posted message reaches the main thread, so the
                    // handler sees this value.
                    musicList = rankLoader.load(new RequestParams(), 1, 10);
                    // The result is reduced to a code: 1 for a non-empty list, 0 for an empty
                    // list, 2 for null. For example a list of 10 entries posts 1, and an empty
                    // list posts 0.
                    if (musicList != null && musicList.size() != 0) {
                        messageHandler.sendEmptyMessage(1);
                    } else if (musicList != null && musicList.size() == 0) {
                        messageHandler.sendEmptyMessage(0);
                    } else {
                        messageHandler.sendEmptyMessage(2);
                    }
                }
            }).start();
        } else {
            // Hides the list and its header and shows the no-connection panel; no thread is
            // started in this case.
            musicListView.setVisibility(View.GONE);
            titleLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            dismissDialog();
        }
    }
    /**
     * Created in a field initializer, so it binds to the thread that constructs the activity, the
     * main thread, and handleMessage may touch views.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message message) {
            // 1 得到 列表数据
            if (message.what == 1) {
                // Friend status is set here on the main thread, with one friendDao.isFriend lookup
                // per entry, before the adapter is built so every row already carries its flag.
                for (MusicInfo musicInfo : musicList) {
                    if (!(friendDao.isFriend(musicInfo
                            .getJid()))) {
                        musicInfo.setFriend(false);
                    } else {
                        musicInfo.setFriend(true);
                    }
                }
                adapter = new MusicCollectionAdapter(MusicCollectionActivity.this, musicList, musicListView);
                musicListView.setAdapter(adapter);
                dismissDialog();
            } else if (message.what == 0) {
                dismissDialog();
                ToastUtil2.show(getResources().getString(R.string.music_rank_nodata));// 音乐排行榜暂时没有歌曲
            } else {
                dismissDialog();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Flags the adapter as cancelled before dropping the reference; the null check covers a
        // destroy before any load finished or while offline.
        if (adapter != null)
            adapter.cancelled = true;
        adapter = null;
    }

    private void showLoadingDialog(String text) {
        this.dialogHelper.show("", text, new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int key, KeyEvent keyEvent) {
                // Back closes the dialog and consumes the key; every other key returns false so
                // the dialog handles it normally.
                if (KeyEvent.KEYCODE_BACK == key) {
                    MusicCollectionActivity.this.dismissDialog();
                    return true;
                } else {
                    return false;
                }
            }
        }, true);
    }

    private void dismissDialog() {
        this.dialogHelper.dismiss();
    }

}
