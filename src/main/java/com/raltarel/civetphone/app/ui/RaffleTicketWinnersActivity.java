/*
 * Shows the winners of one raffle ticket in a list. initView reads the ticket id and expiry from
 * the intent. init then starts a worker thread that fetches the winners through DataGateway and
 * posts the outcome to the handler. The handler runs on the main thread and dismisses the progress
 * dialog. It then either toasts a failure, appends the winners to allGroupMember and refreshes the
 * adapter, or toasts that there are none. initView must run before init, and allGroupMember is the
 * one list shared by the handler and the adapter.
 */
package com.raltarel.civetphone.app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import app.util.ToastUtil;

import app.adapter2.RaffleWinnersAdapter;
import app.dialog.DialogHelper;
import api.bridge.DataGateway;
import app.api.DefaultResultListener;
import model.ActivityWinner;
import app.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 摇号中奖名单
 */
public class RaffleTicketWinnersActivity extends BaseActivity {


    public ListView winnersListView;

    public RaffleWinnersAdapter adapter;

    public String ticketId = null;
    public DataGateway ticketService;
    public String expire = null;
    public TextView expireDateView;


    /**
     * The same instance is passed to the adapter in init, and the handler adds to it before
     * calling notifyDataSetChanged.
     */
    public ArrayList<ActivityWinner> allGroupMember = new ArrayList<ActivityWinner>();
    public DialogHelper dialogHelper;
    /**
     * Created on the main thread, so messages sent from the worker thread in init are handled
     * there. A "what" of 0 means the gateway returned null; 1 carries the winner list in obj.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            dismissProgressDialog();
            switch (msg.what) {
                case 0:
                    ToastUtil.show(RaffleTicketWinnersActivity.this.getResources().getString(R.string.ticket_winners_failed));
                    break;
                case 1:
                    // An empty list still arrives as what 1, so it reaches the else branch and
                    // shows the no-winners toast, not the failure toast.
                    List<ActivityWinner> activityWinnerList = (List<ActivityWinner>) msg.obj;
                    if (activityWinnerList != null && activityWinnerList.size() > 0) {
                        for (int i = 0; i < activityWinnerList.size(); i++) {
                            ActivityWinner activityWinner = activityWinnerList.get(i);
                            allGroupMember.add(activityWinner);
                        }

                        adapter.notifyDataSetChanged();
                        // The expiry line stays hidden unless at least one winner was added.
                        expireDateView.setVisibility(View.VISIBLE);
                        expireDateView.setText(RaffleTicketWinnersActivity.this.context.getResources().getString(R.string.award_deadline_part1) + expire + RaffleTicketWinnersActivity.this.context.getResources().getString(R.string.award_deadline_part2));
                    } else {
                        ToastUtil.show(RaffleTicketWinnersActivity.this.getResources().getString(R.string.no_ticket_winners));
                    }
                    break;
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.raffle_winner_list);

        initTopBar(getResources().getString(R.string.ticket_winners));
        initView();
        // Order matters: init reads ticketId and ticketService and binds winnersListView, all of
        // which initView sets.
        init();

    }

    public final void initView() {
        dialogHelper = new DialogHelper(this);
        ticketId = getIntent().getStringExtra("ticket_id");
        expire = getIntent().getStringExtra("expire");
        ticketService = new DataGateway(context);

        winnersListView = (ListView) findViewById(R.id.raffle_winners_listView);
        expireDateView = (TextView) findViewById(R.id.expire_date_tv);
    }

    public final void init() {
        // Without a network no request is made and the list stays empty, but the adapter is still
        // attached below.
        if (SystemUtil.isNetworkConnected(context)) {
            showProgressDialog(getResources().getString(R.string.wait));
            new Thread() {
                public void run() {
                    super.run();
                    // Blocking call kept off the main thread. A null result is treated as failure,
                    // and anything else, even an empty list, as success.
                    List<ActivityWinner> activityWinners = ticketService.listCategories(new DefaultResultListener(), ticketId);
                    Message msg = new Message();
                    if (null != activityWinners) {
                        msg.what = 1;
                        msg.obj = activityWinners;
                    } else {
                        msg.what = 0;
                    }
                    handler.sendMessage(msg);
                }
            }.start();
        } else {
            ToastUtil.show(getResources().getString(R.string.check_connection));
        }
        // The adapter is attached after the thread starts. This is still fine because the
        // handler's message cannot be processed until onCreate returns on the main thread, so the
        // adapter exists before notifyDataSetChanged runs.
        adapter = new RaffleWinnersAdapter(this, allGroupMember);
        winnersListView.setAdapter(adapter);
    }

    public final void showProgressDialog(String msg) {
        dialogHelper.showProgressDialogWithKey("", msg, null, false);
    }

    public final void dismissProgressDialog() {
        dialogHelper.dismiss();
    }
}
