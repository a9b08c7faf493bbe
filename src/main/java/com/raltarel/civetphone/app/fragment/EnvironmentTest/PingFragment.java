/*
 * Checks whether TCP ports are reachable by opening a raw socket with a connect timeout and
 * closing it again, either for one host and port typed by the user or for a fixed list of host and
 * port pairs. Each check runs on a new background thread and reports back through the handler:
 * message what=2 carries a Boolean for the single check, and what=1 carries the index of the list
 * entry just finished. List entries share one list with the adapter and hold a status of -1
 * (untested), 1 (connected) or 0 (failed), shown as blank, green "true" or red "false". The retest
 * button stays unclickable from the start of a list run until the message for the last index
 * arrives.
 */
package com.raltarel.civetphone.app.fragment.EnvironmentTest;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.raltarel.civetphone.R;

import app.dialog.DialogHelper;
import logging.Logger;
import trace.ClickTracer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class PingFragment extends Fragment {
    public EditText hostInput;
    public EditText portInput;
    public EditText timeoutInput;

    public ListView serverListView;

    public Button startTestButton;
    public Button retestButton;

    public TextView resultView;

    public DialogHelper waitDialog;

    public ServerAdapter serverAdapter;

    /**
     * Written by the background thread in testAllConnections and read by the adapter on the
     * handler's thread; the adapter holds this same list object, so status changes show up once
     * notifyDataSetChanged is called.
     */
    public List<ServerEntry> serverEntries = new ArrayList<ServerEntry>();

    /**
     * Read only by initServerList, so changing these after the list is built does not alter
     * entries already created.
     */
    public String selranoHost = "chat.example";
    public String selranoAdminHost = "chatadmin.example";
    public String selranoInterfaceHost = "chatinterface.example";
    public String icivetAppsHost = "apps.example";
    public String icivetAppsEHost = "apps-alt.example";

    public String pushMailHost = "pushmail.example";


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is not attached to a parent here; the fragment framework adds the returned view
        // itself.
        View view = inflater.inflate(R.layout.fragment_ping, null);

        waitDialog = new DialogHelper(getActivity());

        // Guards against appending the fixed entries a second time when the view is recreated for
        // the same fragment instance.
        if (serverEntries.isEmpty())
            initServerList();
        // The adapter must exist before bindViews runs, because bindViews hands it to the list
        // view.
        serverAdapter = new ServerAdapter(serverEntries, getActivity());
        bindViews(view);

        return view;
    }

    /**
     * Uses a fixed 3000 ms timeout and ignores the timeout field. The message is obtained before
     * the try block, so exactly one what=2 message is sent whether the connect succeeds or fails.
     */
    public final void checkPort(final String money, final int moneyNum) {
        new Thread(new Runnable() {

            public void run() {
                Socket soc = null;
                Message msg = handler.obtainMessage();
                try {
                    Logger.log(Log.DEBUG, "Looking for " + moneyNum);
                    soc = new Socket();
                    // InetSocketAddress throws IllegalArgumentException for a port outside 0 to
                    // 65535, such as the -1 set by the click handler when parsing fails, and that
                    // case reports false.
                    soc.connect(new InetSocketAddress(money, moneyNum), 3000);
                    Logger.log(Log.DEBUG, "There is a Server on port " + moneyNum + " of " + money);
                    msg.obj = true;
                } catch (UnknownHostException e) {
                    Logger.log(Log.DEBUG, "Exception occured" + e);
                    msg.obj = false;
                } catch (SocketTimeoutException e) {
                    Logger.log(Log.DEBUG, "port is timeout" + e.getMessage());
                    msg.obj = false;
                } catch (IOException e) {
                    Logger.log(Log.DEBUG, "port is not used" + e.getMessage());
                    msg.obj = false;
                } catch (IllegalArgumentException e) {
                    Logger.log(Log.DEBUG, "Exception occured" + e);
                    msg.obj = false;
                } finally {
                    if (soc != null) {
                        try {
                            soc.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The what value routes the result to the single-check branch of the handler,
                // which also dismisses the wait dialog.
                msg.what = 2;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 只是用原始socket跟服务器端口建立连接
     */


    public final void testAllConnections() {
        // Tests the entries one after another on a single thread, each connect blocking up to the
        // timeout, so fourteen unreachable entries at the default 3 seconds take about 42 seconds.
        new Thread(new Runnable() {

            public void run() {
                for (int i = 0; i < serverEntries.size(); i++) {
                    Socket soc = null;

                    try {
                        soc = new Socket();

                        SocketAddress socAddress = new InetSocketAddress(serverEntries.get(i).getHost(), serverEntries.get(i).getPort());
                        // Read for every entry, so editing the field during a run affects the
                        // remaining entries; the value is in seconds, e.g. "5" gives a 5000 ms
                        // connect timeout.
                        String t = timeoutInput.getText().toString();
                        int timeOut = 3;
                        if (t != null && !t.equals(""))
                            timeOut = Integer.parseInt(t);
                        soc.connect(socAddress, timeOut * 1000);
                        // Only the entry's field changes here; the list redraws when the handler
                        // receives the message sent below.
                        serverEntries.get(i).setStatus(1);
                    } catch (UnknownHostException e) {
                        serverEntries.get(i).setStatus(0);
                        Logger.log(Log.DEBUG, "Exception occured" + e);
                    } catch (SocketTimeoutException e) {
                        serverEntries.get(i).setStatus(0);
                        Logger.log(Log.DEBUG, "port is timeout" + e.getMessage());
                    } catch (IllegalArgumentException e) {
                        serverEntries.get(i).setStatus(0);
                        Logger.log(Log.DEBUG, "Exception occured" + e);
                    } catch (IOException e) {

                        serverEntries.get(i).setStatus(0);
                        Logger.log(Log.DEBUG, "port is not used" + e.getMessage());
                    } finally {
                        if (soc != null) {
                            try {
                                soc.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // One message per entry, carrying its index, lets the list refresh row by row
                    // instead of only at the end.
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    msg.obj = i;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * waitDialog is first created in onCreateView, so it can still be null if this runs earlier.
     */
    public final void hideWaitDialog() {
        if (waitDialog != null)
            waitDialog.dismiss();
    }

    /**
     * Entries are appended, and their order is the row order in the list; calling this twice would
     * duplicate every row.
     */
    public final void initServerList() {
        serverEntries.add(new ServerEntry(selranoHost, 7070));
        serverEntries.add(new ServerEntry(selranoHost, 9090));
        serverEntries.add(new ServerEntry(selranoHost, 5222));
        serverEntries.add(new ServerEntry(selranoHost, 80));
        serverEntries.add(new ServerEntry(selranoAdminHost, 80));
        serverEntries.add(new ServerEntry(selranoAdminHost, 443));
        serverEntries.add(new ServerEntry(selranoInterfaceHost, 80));
        serverEntries.add(new ServerEntry(selranoInterfaceHost, 443));
        serverEntries.add(new ServerEntry(icivetAppsHost, 80));
        serverEntries.add(new ServerEntry(icivetAppsHost, 443));
        serverEntries.add(new ServerEntry(icivetAppsEHost, 80));
        serverEntries.add(new ServerEntry(icivetAppsEHost, 443));
        serverEntries.add(new ServerEntry(pushMailHost, 80));
        serverEntries.add(new ServerEntry(pushMailHost, 443));


    }

    /**
     * Must run after the adapter is created; it looks up the views in the inflated layout and
     * installs both button listeners.
     */
    public final void bindViews(View view) {
        timeoutInput = (EditText) view.findViewById(R.id.timeout_et);
        resultView = (TextView) view.findViewById(R.id.isconect);
        hostInput = (EditText) view.findViewById(R.id.host);
        portInput = (EditText) view.findViewById(R.id.port);
        serverListView = (ListView) view.findViewById(R.id.environment_lv);
        serverListView.setAdapter(serverAdapter);
        startTestButton = (Button) view.findViewById(R.id.environment_singtest);
        startTestButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ClickTracer.start(v);
                try {
                    resultView.setText("");
                    String host = hostInput.getText().toString();
                    String port = portInput.getText().toString();

                    // Both the port and the host must be non-empty; otherwise the click only
                    // clears the previous result.
                    if (port != null && !port.equals("")) {
                        int portNum;
                        try {
                            portNum = Integer.parseInt(port);
                        } catch (NumberFormatException e) {
                            // A port beyond the int range, or no number: checkPort reports it unreachable.
                            portNum = -1;
                        }
                        if (host != null && !host.equals("")) {
                            // The dialog is shown before the thread starts and is dismissed by the
                            // handler when the what=2 message arrives.
                            showWaitDialog();
                            checkPort(host, portNum);
                        }
                    }
                } finally {
                    ClickTracer.end();
                }
            }
        });


        retestButton = (Button) view.findViewById(R.id.environment_retest);
        retestButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ClickTracer.start(v);
                try {
                    // Prevents a second run from overlapping this one; the handler makes the
                    // button clickable again after the last entry reports.
                    retestButton.setClickable(false);
                    // Resetting to -1 makes every row show a blank status until its own result
                    // arrives.
                    for (ServerEntry item : serverEntries) {
                        item.setStatus(-1);
                    }
                    serverAdapter.updateItems(serverEntries);
                    testAllConnections();
                } finally {
                    ClickTracer.end();
                }
            }
        });
    }

    /**
     * Created when the fragment object is constructed, so messages are handled on the thread that
     * built the fragment, where the views and dialog may be touched.
     */
    public Handler handler = new Handler() {
        @SuppressWarnings("unlikely-arg-type")
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    for (ServerEntry serverEntry : serverEntries)
                        Logger.log(Log.DEBUG, "EnvironmentTestActivity-----isconnect :" + serverEntry.getStatus());

                    // msg.obj is the Integer index of the finished entry; with fourteen entries,
                    // index 13 is the one that re-enables the button.
                    if ((int) msg.obj >= serverEntries.size() - 1)
                        retestButton.setClickable(true);

                    serverAdapter.updateItems(serverEntries);
                    break;
                case 2:
                    hideWaitDialog();
                    // checkPort always sets msg.obj to a Boolean before sending a what=2 message.
                    if ((Boolean) msg.obj) {
                        resultView.setTextColor(Color.parseColor("#00ff00"));
                        resultView.setText("true");
                    } else {
                        resultView.setTextColor(Color.parseColor("#ff0000"));
                        resultView.setText("false");
                    }
                    break;
                default:
                    break;
            }
        }


    };

    /**
     * Creates the dialog lazily if onCreateView has not done so, then shows it with the wait text
     * from resources.
     */
    public final void showWaitDialog() {
        if (waitDialog == null)
            waitDialog = new DialogHelper(getActivity());
        waitDialog.showProgressDialogWithKey(null, getResources().getString(R.string.wait_for_moment), null, true);

    }

    /**
     * Renders each entry as one row with host, port and a colored status, reading the list it was
     * given directly.
     */
    public class ServerAdapter extends BaseAdapter {
        public List<ServerEntry> items = new ArrayList<ServerEntry>();
        public Context context;

        public ServerAdapter(List<ServerEntry> list, Context context) {
            this.items = list;
            this.context = context;
        }

        /**
         * Callers pass the same shared list, so the main effect is notifyDataSetChanged, which
         * makes the list view redraw rows with the current statuses.
         */
        public void updateItems(List<ServerEntry> itemsNew) {
            this.items = itemsNew;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            //为了防止空指针，需要判断一下数据源是否为空。
            if (items != null && items.size() > 0) {
                return items.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (items != null && items.size() > 0) {
                return items.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public class ViewHolder2 {
            public TextView hostView;
            public TextView portView;
            public TextView statusView;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder2 viewHolder;
            // Inflates a row and caches its text views in a holder only when no recycled view is
            // offered; recycled views reuse the holder stored in their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.server_testitem, null);
                viewHolder = new ViewHolder2();
                viewHolder.hostView = (TextView) convertView.findViewById(R.id.host);
                viewHolder.portView = (TextView) convertView.findViewById(R.id.port);
                viewHolder.statusView = (TextView) convertView.findViewById(R.id.isconect);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder2) convertView.getTag();
            }
            if (items != null) {

                viewHolder.hostView.setText(items.get(position).getHost());
                viewHolder.portView.setText("" + items.get(position).getPort());

                // 1 and 0 set both color and text; any other status, such as -1, only clears the
                // text and leaves the color a recycled row had before.
                if (items.get(position).getStatus() == 1) {
                    viewHolder.statusView.setTextColor(Color.parseColor("#00ff00"));
                    viewHolder.statusView.setText("true");
                } else if (items.get(position).getStatus() == 0) {
                    viewHolder.statusView.setTextColor(Color.parseColor("#ff0000"));
                    viewHolder.statusView.setText("false");
                } else {
                    viewHolder.statusView.setText("");
                }

            }

            return convertView;
        }
    }

    /**
     * One host and port pair with its latest result; status is changed by the retest handler and
     * the background test thread.
     */
    public class ServerEntry {
        public String host;
        public int port;
        /**
         * Starts at -1 so a new entry shows a blank status until it has been tested.
         */
        public int status = -1;

        public ServerEntry(String host, int port) {
            this.host = host;
            this.port = port;
        }

        public String getHost() {
            return host;
        }

        public int getPort() {
            return port;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
