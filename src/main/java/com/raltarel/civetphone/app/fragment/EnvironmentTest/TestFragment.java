/*
 * Runs a connectivity test screen with three tabs: REST calls against the selrano admin base URL,
 * REST calls against the interface base URL, and an XMPP connection attempt. The test button
 * submits seven tasks to a four-thread pool. Each task stores its response body or error text in
 * one of the public result fields, then posts a Message carrying a code and a success flag to the
 * static handler. The handler, created on the main thread in onCreateView, copies the matching
 * field into its TextView and colors it. switchMode swaps the visible layout and re-renders the
 * stored results for that tab, so bindViews must run before switchMode or runTests are used.
 */
package com.raltarel.civetphone.app.fragment.EnvironmentTest;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.raltarel.civetphone.R;

import selrano.config.AppConstant;
import app.download.RestClient;
import logging.Logger;
import trace.ClickTracer;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

public class TestFragment extends Fragment implements View.OnClickListener {
    /**
     * Each of these seven fields holds the last result of one test: the response body on success
     * or the exception message on failure. Worker tasks write them and the main thread reads them
     * in the handler and in switchMode. They stay empty until the first run, so a tab first shows
     * only its label prefix.
     */
    public String getResultMessage = "";
    public String putResultMessage = "";
    public String postResultMessage = "";
    public String getResultInterfaceMessage = "";
    public String putResultInterfaceMessage = "";
    public String postResultInterfaceMessage = "";
    public String xmppResultMessage = "";
    /**
     * Tab buttons: the selected one gets main_color_one and the others text_mark_color.
     */
    public Button selranoAdminButton, selranoInterfaceButton, openfireButton;
    public TextView interfaceTypeView,interfaceType1View,putResultView, getResultView, postResultView, postResultInterfaceView,
            getResultInterfaceView, putResultInterfaceView, xmppResultView;
    /**
     * One layout per tab; after switchMode with 2, 3 or 4, exactly one of them is visible.
     */
    public View wsLayout, wsInterfaceLayout, openfireLayout;

    /**
     * The path and argument fields are passed unchanged as wsPath and wsArg to the send methods.
     * xmppPort and xmppPortInput are bound to the same view id.
     */
    public EditText putWsPathEdit, getWsPathEdit, postWsPathEdit, putWsInterfacePathEdit, getWsInterfacePathEdit,
            postWsInterfacePathEdit, putWsArgEdit, getWsArgEdit, postWsArgEdit, putWsArgInterfaceEdit, getWsArgInterfaceEdit,
            postWsArgInterfaceEdit,xmppPort,xmppAccount,xmppPassword,xmppServerEdit,xmppPortInput,interfaceTypeEdit,interfaceType1Edit;

    public Button testButton;

    /**
     * Four threads, so at most four of the seven tests run at once and the rest wait in the queue.
     */
    public ExecutorService executor;

    /**
     * Static, and replaced on every onCreateView, so worker tasks post to the handler of the most
     * recently created view. It is null until the first onCreateView.
     */
    public static Handler handler;

    // Shows each test's result: arg1 0 means success (green), 1 means failure (red)
    public class MessageHandler extends Handler {
        /**
         * The referent is read once in the constructor and kept in this field.
         */
        public TestFragment fragment;
        /**
         * The implicit no-argument Handler constructor binds to the calling thread's Looper.
         * Because onCreateView runs on the main thread, handleMessage also runs there, where
         * touching views is allowed.
         */
        public MessageHandler (WeakReference<TestFragment> fragment){
            this.fragment=fragment.get();
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes for msg.what: 1 selrano PUT, 2 selrano GET, 3 selrano POST, 4 interface POST, 5
            // interface GET, 6 interface PUT, 7 XMPP. The message carries only the code, and the
            // text is read from the matching result field. If arg1 is anything other than 0 or 1,
            // the previous text color stays.
            switch (msg.what) {
                // Unlike switchMode, each case sets the raw result text without the label prefix.
                case 1:
                    getPutResultView(fragment).setText(fragment.putResultMessage);
                    if (msg.arg1 == 0) {
                        getPutResultView(fragment).setTextColor(Color.GREEN);
                    } else if (msg.arg1 == 1) {
                        getPutResultView(fragment).setTextColor(Color.RED);
                    }
                    break;
                case 2:
                    getGetResultView(fragment).setText(fragment.getResultMessage);
                    if (msg.arg1 == 0) {
                        getGetResultView(fragment).setTextColor(Color.GREEN);
                    } else if (msg.arg1 == 1) {
                        getGetResultView(fragment).setTextColor(Color.RED);
                    }
                    break;
                case 3:
                    getPostResultView(fragment).setText(fragment.postResultMessage);
                    if (msg.arg1 == 0) {
                        getPostResultView(fragment).setTextColor(Color.GREEN);
                    } else if (msg.arg1 == 1) {
                        getPostResultView(fragment).setTextColor(Color.RED);
                    }
                    break;
                case 4:
                    getPostResultInterfaceView(fragment).setText(fragment.postResultInterfaceMessage);
                    if (msg.arg1 == 0) {
                        getPostResultInterfaceView(fragment).setTextColor(Color.GREEN);
                    } else if (msg.arg1 == 1) {
                        getPostResultInterfaceView(fragment).setTextColor(Color.RED);
                    }
                    break;
                case 5:
                    getGetResultInterfaceView(fragment).setText(fragment.getResultInterfaceMessage);
                    if (msg.arg1 == 0) {
                        getGetResultInterfaceView(fragment).setTextColor(Color.GREEN);
                    } else if (msg.arg1 == 1) {
                        getGetResultInterfaceView(fragment).setTextColor(Color.RED);
                    }
                    break;
                case 6:
                    getPutResultInterfaceView(fragment).setText(fragment.putResultInterfaceMessage);
                    if (msg.arg1 == 0) {
                        getPutResultInterfaceView(fragment).setTextColor(Color.GREEN);
                    } else if (msg.arg1 == 1) {
                        getPutResultInterfaceView(fragment).setTextColor(Color.RED);
                    }
                    break;
                case 7:
                    getXmppResultView(fragment).setText(fragment.xmppResultMessage);
                    if (msg.arg1 == 0) {
                        getXmppResultView(fragment).setTextColor(Color.GREEN);
                    } else if (msg.arg1 == 1) {
                        getXmppResultView(fragment).setTextColor(Color.RED);
                    }
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Read at send time, not at submit time, so a task posts to whichever handler is current when
     * it finishes.
     */
    public static Handler getHandler() {
        return handler;
    }

    public static TextView getGetResultView(TestFragment fragment) {
        return fragment.getResultView;
    }

    public static TextView getPostResultView(TestFragment fragment) {
        return fragment.postResultView;
    }

    public static TextView getPutResultView(TestFragment fragment) {
        return fragment.putResultView;
    }
    public static TextView getGetResultInterfaceView(TestFragment fragment) {
        return fragment.getResultInterfaceView;
    }

    public static TextView getPostResultInterfaceView(TestFragment fragment) {
        return fragment.postResultInterfaceView;
    }

    public static TextView getPutResultInterfaceView(TestFragment fragment) {
        return fragment.putResultInterfaceView;
    }

    public static TextView getXmppResultView(TestFragment fragment) {
        return fragment.xmppResultView;
    }

    /**
     * Read by the XMPP task on its worker thread each time the test runs.
     */
    public static EditText getXmppServer(TestFragment fragment){return fragment.xmppServerEdit;}

    /**
     * Returns xmppPortInput, which is the same view as xmppPort.
     */
    public static EditText getXmppPort(TestFragment fragment){return fragment.xmppPortInput;}

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null root the view is not attached here, and the container's layout params are
        // not applied to the layout's root element.
        View view = inflater.inflate(R.layout.fragment_test, null);
        // If the view is recreated while this fragment lives, the existing pool is reused. A new
        // one is made only when none exists yet or the previous one was shut down.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(4);
        }
        // Installed before bindViews, so the handler already exists when the first test can be
        // started.
        handler = new MessageHandler(new WeakReference<TestFragment>(this));
        bindViews(view);
        return view;
    }

    /**
     * Looks up every view, registers this fragment as click listener for the three tabs, the three
     * layouts and the test button, and then selects mode 2 and fills the defaults. switchMode
     * needs testButton and the result views, so it is called only after all lookups.
     */
    public final void bindViews(View view) {
        selranoAdminButton = (Button) view.findViewById(R.id.civetadmin);
        selranoInterfaceButton = (Button) view.findViewById(R.id.civetinterface);
        openfireButton = (Button) view.findViewById(R.id.Openfire);
        selranoAdminButton.setBackgroundColor(getResources().getColor(R.color.main_color_one));
        selranoInterfaceButton.setBackgroundColor(getResources().getColor(R.color.text_mark_color));
        openfireButton.setBackgroundColor(getResources().getColor(R.color.text_mark_color));
        selranoAdminButton.setOnClickListener(this);
        selranoInterfaceButton.setOnClickListener(this);
        openfireButton.setOnClickListener(this);
        //接口
        interfaceTypeView=view.findViewById(R.id.interface_type);
        interfaceType1View=view.findViewById(R.id.interface_type_1);
        //选择层
        wsLayout = view.findViewById(R.id.layout_ws);
        wsInterfaceLayout = view.findViewById(R.id.layout_ws_interface);
        openfireLayout = view.findViewById(R.id.layout_openfire);
        // onClick has no case for these layout ids, so clicks on them only pass through the
        // tracer.
        wsLayout.setOnClickListener(this);
        wsInterfaceLayout.setOnClickListener(this);
        openfireLayout.setOnClickListener(this);
        //输入框
        putWsPathEdit = (EditText) view.findViewById(R.id.put_ws);
        getWsPathEdit = (EditText) view.findViewById(R.id.get_ws);
        postWsPathEdit = (EditText) view.findViewById(R.id.post_ws);
        putWsInterfacePathEdit = (EditText) view.findViewById(R.id.put_ws_interface);
        getWsInterfacePathEdit = (EditText) view.findViewById(R.id.get_ws_interface);
        postWsInterfacePathEdit = (EditText) view.findViewById(R.id.post_ws_interface);
        putWsArgEdit = (EditText) view.findViewById(R.id.put_ws_arg);
        getWsArgEdit = (EditText) view.findViewById(R.id.get_ws_arg);
        postWsArgEdit = (EditText) view.findViewById(R.id.post_ws_arg);
        putWsArgInterfaceEdit = (EditText) view.findViewById(R.id.put_ws_arg_interface);
        getWsArgInterfaceEdit = (EditText) view.findViewById(R.id.get_ws_arg_interface);
        postWsArgInterfaceEdit = (EditText) view.findViewById(R.id.post_ws_arg_interface);
        xmppServerEdit=(EditText)view.findViewById(R.id.xmpp_server);
        xmppPort=(EditText)view.findViewById(R.id.xmpp_port);
        xmppAccount=(EditText)view.findViewById(R.id.xmpp_account);
        xmppPassword=(EditText)view.findViewById(R.id.xmpp_pwd);
        putResultView = (TextView) view.findViewById(R.id.put_result);
        getResultView = (TextView) view.findViewById(R.id.get_result);
        postResultView = (TextView) view.findViewById(R.id.post_result);
        postResultInterfaceView = (TextView) view.findViewById(R.id.post_result_interface);
        getResultInterfaceView = (TextView) view.findViewById(R.id.get_result_interface);
        putResultInterfaceView = (TextView) view.findViewById(R.id.put_result_interface);
        xmppResultView = (TextView) view.findViewById(R.id.xmpp_result);
        // This is the field that getXmppPort returns to the XMPP task.
        xmppPortInput=(EditText) view.findViewById(R.id.xmpp_port);
        interfaceTypeEdit=(EditText) view.findViewById(R.id.interface_type_et);
        interfaceType1Edit=(EditText) view.findViewById(R.id.interface_type1_et);
        testButton = (Button) view.findViewById(R.id.interfacetest);
        testButton.setOnClickListener(this);
        // Shows the admin layout and prints each admin result view with its empty initial result.
        switchMode(2);
        setDefaultValues();
    }

    /**
     * The selrano admin tab is highlighted again here, which matches the mode 2 selection made just
     * before.
     */
    public final void setDefaultValues() {
        selranoAdminButton.setBackgroundColor(getResources().getColor(R.color.main_color_one));
        // Only the admin fields and the interface GET and POST fields get defaults. The interface
        // PUT path and argument keep whatever the layout provides.
        putWsPathEdit.setText("oaservice/getTopNews");
        getWsPathEdit.setText("clientUpdate/getLatestVersion/");
        postWsPathEdit.setText("SelranoWeb/logout");
        putWsArgEdit.setText("{\"username\":\"a1234567\",\"updateTime\":\"\"}");
        getWsArgEdit.setText("70?account=a1234567");
        postWsArgEdit.setText("a1234567");
        getWsInterfacePathEdit.setText("SelranoSystemUrl");
        postWsInterfacePathEdit.setText("SendMsgToPublicSrv");
        getWsArgInterfaceEdit.setText("");
        postWsArgInterfaceEdit.setText("<xml><subscriber>android03</subscriber><publicsrv>12321321</publicsrv><msg><![CDATA[123]]></msg></xml>");
        // This field is refilled with the same constant whenever the admin tab is clicked.
        interfaceTypeEdit.setText(AppConstant.selranoOAFolderUrl);
    }

    @Override
    public void onClick(View v) {
        // The finally block guarantees onClickEnd pairs with onClickStart even if a case throws.
        ClickTracer.onClickStart(v);
        try {
            switch (v.getId()) {
                // The Openfire tab only switches layout. It does not touch the label or URL
                // fields.
                case R.id.Openfire:
                    switchMode(3);
                    break;
                case R.id.civetadmin:
                    // Switching to a tab resets its URL field to the constant, which discards any
                    // text typed there.
                    interfaceTypeView.setText("接口：");
                    interfaceTypeEdit.setText(AppConstant.selranoOAFolderUrl);
                    switchMode(2);
                    break;
                case R.id.civetinterface:
                    interfaceType1View.setText("接口：");
                    interfaceType1Edit.setText(AppConstant.interfaceUrl);
                    switchMode(4);
                    break;
                case R.id.interfacetest:
                    // Runs all seven tests regardless of which tab is visible.
                    runTests();
                    break;
            }
        } finally {
            ClickTracer.onClickEnd();
        }
    }

    @Override
    public void onDestroy() {
        // Interrupts running tasks and discards queued ones. Afterwards isShutdown() is true, so a
        // later onCreateView would build a new pool.
        executor.shutdownNow();
        super.onDestroy();
    }

    /**
     * Modes: 2 is selrano admin, 3 is Openfire/XMPP, 4 is selrano interface. All three tabs are first
     * reset to the unmarked color so that only the chosen one is highlighted. Any other value
     * leaves every tab unmarked and does not change layout visibility.
     */
    public final void switchMode(int mode) {
        // All tabs are reset first so the previously selected tab loses its highlight.
        selranoAdminButton.setBackgroundColor(getResources().getColor(R.color.text_mark_color));
        selranoInterfaceButton.setBackgroundColor(getResources().getColor(R.color.text_mark_color));
        openfireButton.setBackgroundColor(getResources().getColor(R.color.text_mark_color));
        switch (mode) {
            case 2:
                selranoAdminButton.setBackgroundColor(getResources().getColor(R.color.main_color_one));
                openfireLayout.setVisibility(View.GONE);
                wsLayout.setVisibility(View.VISIBLE);
                wsInterfaceLayout.setVisibility(View.GONE);
                testButton.setText("test");
                // Example: if a GET run stored "ok", returning to this tab shows "结果：ok".
                putResultView.setText("结果：" + putResultMessage);
                postResultView.setText("结果：" + postResultMessage);
                getResultView.setText("结果：" + getResultMessage);
                break;
            case 3:

                openfireButton.setBackgroundColor(getResources().getColor(R.color.main_color_one));
                openfireLayout.setVisibility(View.VISIBLE);
                wsLayout.setVisibility(View.GONE);
                wsInterfaceLayout.setVisibility(View.GONE);
                testButton.setText("test");
                // Only the XMPP result is refreshed, because the REST views sit in hidden layouts.
                xmppResultView.setText("结果：" + xmppResultMessage);
                break;
            case 4:
                selranoInterfaceButton.setBackgroundColor(getResources().getColor(R.color.main_color_one));
                openfireLayout.setVisibility(View.GONE);
                wsLayout.setVisibility(View.GONE);
                wsInterfaceLayout.setVisibility(View.VISIBLE);
                testButton.setText("test");
                putResultInterfaceView.setText("结果：" + putResultInterfaceMessage);
                getResultInterfaceView.setText("结果：" + getResultInterfaceMessage);
                postResultInterfaceView.setText("结果：" + postResultInterfaceMessage);
                break;
        }
    }

    /**
     * The six send methods share one pattern: on a pool thread, call RestClient, store the text in
     * the result field, set arg1 to 0 or 1, set the code in what and send. The field is written
     * before sendMessage, so the handler reads the new text.
     */
    public final void sendInterfaceGet(final String wsPath, final String wsArg) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                try {
                    // Interface tests use AppConstant.interfaceUrl as the base, not the text in
                    // interfaceType1Edit.
                    getResultInterfaceMessage = RestClient.get(AppConstant.interfaceUrl, wsPath, wsArg);
                    // Reached only if RestClient returns without throwing.
                    msg.arg1 = 0;
                } catch (IOException e) {
                    msg.arg1 = 1;
                    // The exception message replaces any previous result, so a failed run does not
                    // leave an old success body visible.
                    getResultInterfaceMessage = e.getMessage();
                    e.printStackTrace();
                }
                // Set after the try so both outcomes send code 5, which the handler maps to
                // getResultInterfaceView.
                msg.what = 5;
                getHandler().sendMessage(msg);
            }
        });
    }

    public final void sendInterfacePost(final String wsPath, final String wsArg) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                try {
                    // POST goes through post2, and the result lands in postResultInterfaceMessage
                    // under code 4.
                    postResultInterfaceMessage = RestClient.post2(AppConstant.interfaceUrl, wsPath, wsArg);
                    msg.arg1 = 0;
                } catch (IOException e) {
                    msg.arg1 = 1;
                    postResultInterfaceMessage = e.getMessage();
                    e.printStackTrace();
                }
                msg.what = 4;
                getHandler().sendMessage(msg);
            }
        });
    }

    public final void sendInterfacePut(final String wsPath, final String wsArg) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                try {
                    // PUT goes through put2 against the interface base URL and reports under code
                    // 6.
                    putResultInterfaceMessage = RestClient.put2(AppConstant.interfaceUrl, wsPath, wsArg);
                    msg.arg1 = 0;
                } catch (IOException e) {
                    msg.arg1 = 1;
                    putResultInterfaceMessage = e.getMessage();
                    e.printStackTrace();
                }
                msg.what = 6;
                getHandler().sendMessage(msg);
            }
        });
    }

    public final void sendSelranoGet(final String wsPath, final String wsArg) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                try {
                    // The selrano tests always target AppConstant.selranoOAFolderUrl. The URL typed
                    // into the tab's edit field is not used here.
                    getResultMessage = RestClient.get(AppConstant.selranoOAFolderUrl, wsPath, wsArg);
                    msg.arg1 = 0;
                } catch (IOException e) {
                    msg.arg1 = 1;
                    getResultMessage = e.getMessage();
                    e.printStackTrace();
                }
                // Code 2 matches the handler case that updates getResultView.
                msg.what = 2;
                getHandler().sendMessage(msg);
            }
        });
    }

    public final void sendSelranoPost(final String wsPath, final String wsArg) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                try {
                    // Admin POST reuses post2 with the admin base URL and reports under code 3.
                    postResultMessage = RestClient.post2(AppConstant.selranoOAFolderUrl, wsPath, wsArg);
                    msg.arg1 = 0;
                } catch (IOException e) {
                    msg.arg1 = 1;
                    postResultMessage = e.getMessage();
                    e.printStackTrace();
                }
                msg.what = 3;
                getHandler().sendMessage(msg);
            }
        });
    }

    public final void sendSelranoPut(final String wsPath, final String wsArg) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                try {
                    // Admin PUT reports under code 1, which updates putResultView.
                    putResultMessage = RestClient.put2(AppConstant.selranoOAFolderUrl, wsPath, wsArg);
                    msg.arg1 = 0;
                } catch (IOException e) {
                    msg.arg1 = 1;
                    putResultMessage = e.getMessage();
                    e.printStackTrace();
                }
                msg.what = 1;
                getHandler().sendMessage(msg);
            }
        });
    }

    /**
     * Marks all seven result views as waiting, then submits one task per test. Each result arrives
     * independently, in whatever order the network allows.
     */
    public final void runTests() {
        // Views on hidden tabs are reset too, so switching tabs during a run shows the waiting
        // text until that result arrives.
        putResultView.setText("请等待");
        getResultView.setText("请等待");
        postResultView.setText("请等待");
        putResultInterfaceView.setText("请等待");
        getResultInterfaceView.setText("请等待");
        postResultInterfaceView.setText("请等待");
        xmppResultView.setText("请等待");
        final String urlString=interfaceTypeEdit.getText().toString();
        final String urlInterfaceString=interfaceType1Edit.getText().toString();
        // Submission order is XMPP, then interface GET, POST and PUT, then admin GET, POST and
        // PUT. With four threads the first four start at once and the admin three wait for a free
        // thread.
        testXmppConnection();
        // Paths and arguments are read here on the main thread, so edits made after pressing the
        // button do not affect the running tasks.
        sendInterfaceGet(getWsInterfacePathEdit.getText().toString(), getWsArgInterfaceEdit.getText().toString());
        sendInterfacePost(postWsInterfacePathEdit.getText().toString(), postWsArgInterfaceEdit.getText().toString());
        sendInterfacePut(putWsInterfacePathEdit.getText().toString(), putWsArgInterfaceEdit.getText().toString());
        sendSelranoGet(getWsPathEdit.getText().toString(), getWsArgEdit.getText().toString());
        sendSelranoPost(postWsPathEdit.getText().toString(), postWsArgEdit.getText().toString());
        sendSelranoPut(putWsPathEdit.getText().toString(), putWsArgEdit.getText().toString());
    }
    /**
     * Attempts a single XMPP connection to the typed server and port, reports the outcome under
     * code 7 and then disconnects.
     */
    public final void testXmppConnection(){
        Logger.log(Log.DEBUG,"testXMPP-----------");
        executor.submit(new Runnable() {
            @Override
            public void run() {
                Logger.log(Log.DEBUG,"testXMPP-----------run");
                Message msg=new Message();
                Logger.log(Log.DEBUG,"testXMPP");
                // Unlike the REST tests, server and port are read from the fields inside the
                // worker, when the task starts rather than when it is submitted.
                Logger.log(Log.DEBUG,"testXMPP------------Server:"+getXmppServer(TestFragment.this).getText().toString());
                Logger.log(Log.DEBUG,"testXMPP------------Port:"+getXmppPort(TestFragment.this).getText().toString());
                // An empty or non-numeric port field is reported as a connection failure through
                // message 7.
                int port;
                try {
                    // For example, "5222" parses to 5222, while a value beyond int range such as
                    // "3000000000" also throws NumberFormatException and takes the failure path.
                    port = Integer.valueOf(getXmppPort(TestFragment.this).getText().toString());
                } catch (NumberFormatException e) {
                    xmppResultMessage="连线失败 ：原因："+e.getMessage();
                    msg.arg1=1;
                    msg.what=7;
                    getHandler().sendMessage(msg);
                    // Returning here skips building the connection, because the failure message
                    // has already been sent.
                    return;
                }
                Logger.log(Log.DEBUG,"testXMPP------------Port:"+port);
                // The third argument fixes the service name regardless of what the fields contain.
                ConnectionConfiguration connectionConfiguration=new ConnectionConfiguration(getXmppServer(TestFragment.this).getText().toString(),port,"ecomopenfire");
                XMPPConnection connection=new XMPPConnection(connectionConfiguration);
                // SASL is off, TLS security is enabled, and compression and the Smack debugger are
                // turned on.
                connectionConfiguration.setSASLAuthenticationEnabled(false);
                connectionConfiguration.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
                connectionConfiguration.setReconnectionAllowed(true);
                connectionConfiguration.setDebuggerEnabled(true);
                connectionConfiguration.setCompressionEnabled(true);
                // This is a process-wide Smack setting, 15000 ms for packet replies, and it also
                // affects any other connection in the app.
                SmackConfiguration.setPacketReplyTimeout(15000);
                try {
                    // No login is attempted, so success means only that connect() returned without
                    // an XMPPException.
                    connection.connect();
                    xmppResultMessage="测试成功";
                    msg.arg1=0;
                } catch (XMPPException e) {
                    // The failure text includes the exception message after the label, so the
                    // reason stays visible in red.
                    xmppResultMessage="连线失败 ：原因："+e.getMessage();
                    msg.arg1=1;
                } finally {
                    // Runs on both outcomes, so the test leaves no connection open.
                    connection.disconnect();
                }
                // Only an XMPPException becomes a failure result. Any other exception thrown above
                // ends the task before this point, and the view keeps the waiting text.
                msg.what=7;
                getHandler().sendMessage(msg);
            }
        });
    }
}
