/*
 * Lets the signed-in user review, add, edit, reorder and remove the contact entries kept for their
 * account, then upload the resulting list to the server. initView loads the entries from
 * ContactDao under a key built from the login username and domain and counts them per type;
 * initListView hands them to a draggable list adapter. Adding and editing open
 * AddContactWayActivity, whose result codes 200, 300 and 400 are applied to the adapter's list in
 * onActivityResult. The static isChange flag, set by those actions and at the end of a drag,
 * decides whether leaving asks to save; saving ranks the entries, uploads them on a worker thread
 * and reports back through resultHandler.
 */
package com.raltarel.civetphone.app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.adapter.recycler.DividerItemDecoration;
import com.raltarel.civetphone.app.adapter.recycler.EditPhoneAdapter;
import app.util.ToastUtil;
import com.woxthebox.draglistview.DragItem;
import com.woxthebox.draglistview.DragListView;

import app.api.DefaultResultListener;
import app.store.ContactDao;
import app.dialog.DialogHelper;
import logging.Logger;
import app.model2.Contacts;
import api.bridge.FormApi;
import trace.ClickTracer;
import app.util.SelranoUtil;
import app.util.ImageLoader;
import util.StringUtil;
import app.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录列表设置本地类
 *
 */
public class EditPhoneNewActivity extends BaseActivity {
    public List<Contacts> contactList = new ArrayList<Contacts>();  //通讯录联系人列表
    public EditPhoneAdapter adapter;       //自定义的适配器
    public DragListView dragListView;
    public ImageButton addContactButton;
    public String phoneBookKey;
    public LinearLayout emptyLayout;
    public TextView topHintView;
    public TextView bottomHintView;
    public ImageView emptyImage;
    public Button tryDoButton;
    public Button saveButton;
    /**
     * Per-type tally indexed by Contacts.getType(), so every type must fall in 0 to 3 or the
     * increments and decrements throw ArrayIndexOutOfBoundsException; it is passed to
     * AddContactWayActivity as the "counts" extra.
     */
    public int[] contactCounts = new int[4];//联系人类型的数量
    public DialogHelper dialogHelper;
    /**
     * Static so it outlives a single instance; initView creates it empty, delete and edit results
     * append the replaced name, and onDestroy sets it to null, so any use after destruction would
     * hit a null list.
     */
    public static List<String> removedNames;
    /**
     * Static because ContactDragItem is a static nested class and can only reach shared state; it
     * is cleared in initView and after each sync result.
     */
    public static boolean isChange;

    /**
     * 添加类型监听器
     */
    public View.OnClickListener add_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.onClickBegin(v);
            try {
                isChange = true;
                Logger.log(Log.DEBUG, "dev   add contact  ---ischange--->" + isChange);
                Intent intent = new Intent();
                intent.putExtra("counts", contactCounts);
                intent.setClass(EditPhoneNewActivity.this, AddContactWayActivity.class);
                EditPhoneNewActivity.this.startActivityForResult(intent, 100);
            } finally{
                ClickTracer.onClickEnd();
            }
        }
    };


    /**
     * 保存设置并回到之前页面的监听
     */
    public View.OnClickListener save_onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ClickTracer.onClickBegin(v);
            try {
                Logger.log(Log.DEBUG, "dev save_onClickListener  ischange--->" + isChange);
                if (isChange) {
                    alertdialog(true);
                } else {
                    finish();
                }
            } finally{
                ClickTracer.onClickEnd();
            }
        }
    };


    /**
     * 退出时判断是否进行了更改提交
     */
    public void alertdialog(boolean isBackClick) {
        this.isBackClick = isBackClick;
        dialogHelper.showAlertDialog("", context.getResources().getString(R.string.save_modify), context.getResources().getString(R.string.cancel), context.getResources().getString(R.string.confirm), syncConfirmListener, exitConfirmListener);
    }


    /**
     * 服务器端执行结果后的回调
     */
    public Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dialogHelper.dismiss();
            // what is 1 only for a finished upload; result "false" or null means the server call
            // failed. Any other what (0 when offline) shows the no-effect toast instead.
            if (msg.what == 1) {
                String result = (String) msg.obj;
                if ("false".equals(result) || result == null) {
                    ToastUtil.show(context.getResources().getString(R.string.modify_fail));
                }
            } else {
                ToastUtil.show(context.getResources().getString(R.string.modify_noeffect));
            }
            // The flag is cleared whatever the outcome, so a failed or offline save does not
            // prompt again on the next exit.
            isChange = false;
            if (isBackClick) {
                finish();
            }
            super.handleMessage(msg);
        }
    };

    public boolean isBackClick = false;
    /**
     * Confirming the save replaces the prompt with a progress dialog that resultHandler later
     * dismisses, then starts the upload.
     */
    public DialogInterface.OnClickListener syncConfirmListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {

            dialogHelper.dismiss();
            dialogHelper.showProgressDialogWithKey("", context.getResources().getString(R.string.modifing), null, false);
            syncContacter();
        }
    };
    /**
     * Leaves without uploading, so edits made on this screen are dropped.
     */
    public DialogInterface.OnClickListener exitConfirmListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            dialogHelper.dismiss();
            finish();
        }
    };

    /**
     * 点击取消返回
     */
    public View.OnClickListener cancle_onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ClickTracer.onClickBegin(v);
            try {
                dialogHelper.dismiss();
                finish();

            } finally{
                ClickTracer.onClickEnd();
            }
        }
    };


    /**
     * 初始化通讯录设置页面-TopBar
     */
    @Override
    public void initTopBar(String title) {
        backButton = (ImageButton) findViewById(R.id.title_back);
        titleView = (TextView) findViewById(R.id.ivTitleName);
        if (backButton != null) {
            // The back arrow uses the save-check listener, not plain finish, so unsaved changes
            // trigger the prompt.
            backButton.setOnClickListener(save_onClickListener);
        }
        if (null != titleView) {
            if (title != null) {
                titleView.setText(title);
            }
        }
    }

    public final void initView() {
        dragListView = (DragListView) findViewById(R.id.list_phone);
        addContactButton = (ImageButton) findViewById(R.id.add_contact_way);
        addContactButton.setVisibility(View.VISIBLE);
        addContactButton.setOnClickListener(add_onClickListener);
        dialogHelper = new DialogHelper(this);
        // removedNames and isChange are reset before contacts are loaded, so the name filter below
        // starts from an empty list on each creation.
        removedNames = new ArrayList<String>();
        isChange = false;
        // The same key addresses the stored contacts here and in syncContacter, where its user
        // part is sent to the server.
        phoneBookKey = StringUtil.addDomain(SelranoUtil.getLoginConfig(context).getUsername(), SelranoUtil.getLoginConfig(context).getDomain());
        contactList = ContactDao.getInstance(context).getContactsByJid(phoneBookKey);
        if (contactList != null) {
            String name;
            for (int i = 0; i < contactList.size(); i++) {
                name = contactList.get(i).getContactName();
                if (StringUtil.hasValue(name) && removedNames.contains(name)) {
                    contactList.remove(i);
                }
            }
        }
        int type;
        //获取展示的不同组联系人的数量
        for (int i = 0; i < contactList.size(); i++) {
            type = contactList.get(i).getType();
            contactCounts[type] += 1;
        }
        emptyLayout = (LinearLayout) findViewById(R.id.empty_show);
        emptyImage = (ImageView) findViewById(R.id.empty_image);
        saveButton = (Button) this.findViewById(R.id.save);
        topHintView = (TextView) this.findViewById(R.id.thost_top);
        bottomHintView = (TextView) this.findViewById(R.id.thost_down);
        bottomHintView.setVisibility(View.GONE);
        tryDoButton = (Button) this.findViewById(R.id.btn_try_do);
        tryDoButton.setText(context.getResources().getString(R.string.set));
        tryDoButton.setOnClickListener(add_onClickListener);
        ImageLoader.loadOriginalSize(R.drawable.pic_empty, emptyImage, context);
        topHintView.setText(context.getResources().getString(R.string.no_phone_book));
        // With no contacts the list is hidden and the empty picture plus the tryDo button, which
        // also opens the add screen, are shown.
        if (contactList != null && contactList.size() > 0) {
            dragListView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            tryDoButton.setVisibility(View.GONE);
        } else {
            dragListView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            tryDoButton.setVisibility(View.VISIBLE);
        }
        // 将保存的联系人保存至网站端
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ClickTracer.onClickBegin(arg0);
                try {
                    alertdialog(false);
                } finally{
                    ClickTracer.onClickEnd();
                }
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            //删除
            if (resultCode == 200) {
                Contacts contacts = (Contacts) data.getSerializableExtra("contacts");
                Logger.log(Log.DEBUG, "tester   "+contacts.getContactName()+"  "+contacts.getContactNum()+"  "+ contacts.getCountryCode());
                List<Contacts> allContacts = adapter.getItemList();
                int index = -1;
                for (int i = 0; i < allContacts.size(); i++) {
                    if(allContacts.get(i).getContactName().equals(contacts.getContactName())&&allContacts.get(i).getContactNum().equals(contacts.getContactNum())&&allContacts.get(i).getCountryCode().equals(contacts.getCountryCode())){
                        index = i;
                    }
                }
                if (index != -1) {
                    removedNames.add(contacts.getContactName());
                    adapter.getItemList().remove(index);
                    int type = contacts.getType();
                    // Keeps the per-type count in step with the list so the next add or edit
                    // screen receives current counts.
                    contactCounts[type] -= 1;
                    adapter.notifyDataSetChanged();
                }
            } else if (resultCode == 300) {//添加
                Contacts contacts = (Contacts) data.getSerializableExtra("contacts");
                adapter.getItemList().add(contacts);
                int type = contacts.getType();
                contactCounts[type] += 1;
                adapter.notifyDataSetChanged();

                if (adapter.getItemList() != null && adapter.getItemList().size() > 0) {
                    dragListView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    dragListView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            } else if (resultCode == 400) {//修改
                Contacts contacts = (Contacts) data.getSerializableExtra("contacts");
                Contacts oldContacts = (Contacts) data.getSerializableExtra("old_contacts");
                List<Contacts> allContacts = adapter.getItemList();
                int index = -1;
                for (int i = 0; i < allContacts.size(); i++) {
                    if(allContacts.get(i).getContactName().equals(oldContacts.getContactName())&&allContacts.get(i).getContactNum().equals(oldContacts.getContactNum())&&allContacts.get(i).getCountryCode().equals(oldContacts.getCountryCode())){
                        index = i;
                    }
                }
                if (index != -1) {
                    removedNames.add(oldContacts.getContactName());
                    adapter.getItemList().remove(index);
                    adapter.getItemList().add(contacts);
                    adapter.notifyDataSetChanged();
                    int type = oldContacts.getType();
                    contactCounts[type] -= 1;
                    adapter.notifyDataSetChanged();
                    type = contacts.getType();
                    contactCounts[type] += 1;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_phone);
        //TopBar初始化
        initTopBar(context.getResources().getString(R.string.addresslist));
        // initView must run first: initListView uses dragListView and contactList, which initView
        // assigns.
        initView();
        initListView();
    }

    public final void initListView() {
        dragListView.getRecyclerView().setVerticalScrollBarEnabled(true);
        dragListView.setLayoutManager(new LinearLayoutManager(EditPhoneNewActivity.this));
        for(int i=0;i<contactList.size();i++){
            Logger.log(Log.DEBUG, "------allContacts-------"+contactList.get(i).toString());
        }
        // The adapter receives contactList; later reads go through adapter.getItemList(), which
        // every add, edit, delete and sync works on.
        adapter = new EditPhoneAdapter(EditPhoneNewActivity.this, contactList, R.layout.phone_contacter_new, R.id.iv_drag, false);
        dragListView.setAdapter(adapter, true);
        // Only vertical dragging is allowed, so rows can be reordered but not dragged sideways.
        dragListView.setCanDragHorizontally(false);
        dragListView.setCustomDragItem(new ContactDragItem(EditPhoneNewActivity.this, R.layout.phone_contacter_new));
        DividerItemDecoration decoration = new DividerItemDecoration(context, 1, R.drawable.divider_search_bg);
        dragListView.getRecyclerView().addItemDecoration(decoration);
        adapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracer.onClickBegin(v);
                try {
                    isChange = true;
                    // The row's tag holds its Contacts entry; it goes to the edit screen as
                    // "con_way" together with the counts, and the answer arrives as result code
                    // 400.
                    Contacts contact = (Contacts) v.getTag();
                    Intent intent = new Intent();
                    intent.setClass(EditPhoneNewActivity.this, AddContactWayActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("con_way", contact);
                    intent.putExtras(bundle);
                    intent.putExtra("counts", contactCounts);
                    EditPhoneNewActivity.this.startActivityForResult(intent, 100);
                } finally{
                    ClickTracer.onClickEnd();
                }
            }
        });
    }

    /**
     * Builds the floating view shown while a row is dragged by copying the three visible texts
     * from the pressed row onto a fresh copy of the row layout.
     */
    public static class ContactDragItem extends DragItem {
        public ContactDragItem(Context context, int layoutId) {
            super(context, layoutId);
        }
        @Override
        public void onBindDragView(View clickedView, View dragView) {
            CharSequence text = ((TextView) clickedView.findViewById(R.id.show_areaname)).getText();
            CharSequence text1 = ((TextView) clickedView.findViewById(R.id.show_setName)).getText();
            CharSequence text2 = ((TextView) clickedView.findViewById(R.id.show_back_value)).getText();
            ((TextView) dragView.findViewById(R.id.show_areaname)).setText(text);
            ((TextView) dragView.findViewById(R.id.show_setName)).setText(text1);
            ((TextView) dragView.findViewById(R.id.show_back_value)).setText(text2);
            dragView.setBackgroundColor(dragView.getResources().getColor(R.color.list_item_background));
        }
        @Override
        public void onEndDragAnimation(View dumView) {
            isChange = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware back follows the same rule as the back arrow; false is returned for every key,
        // so no key is reported as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Logger.log(Log.DEBUG, "dev  ischange-->" + isChange);
            if (isChange) {
                alertdialog(true);
            } else {
                finish();
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removedNames = null;
    }

    /**
     * 同步联系人
     */
    public void syncContacter() {
        final List<Contacts> itemList = adapter.getItemList();
        int removedNums = itemList.size();
        if (itemList.size() > 0) {
            int clickedId = 1;
            for (int i = 0; i < itemList.size(); i++) {
                Contacts tempcontacts = itemList.get(i);
                if (tempcontacts.getContactState()) {
                    tempcontacts.setRankId(clickedId);
                    clickedId++;
                } else {
                    tempcontacts.setRankId(removedNums);
                    removedNums--;
                }
            }
        }
        boolean isNetworkConnected = SystemUtil.isNetworkConnected(context);
        // Offline, nothing is uploaded or stored and the handler receives what 0.
        if (!isNetworkConnected) {
            resultHandler.sendEmptyMessage(0);
        } else {
            // Network work runs off the UI thread; itemList is final so the anonymous thread can
            // capture it.
            new Thread() {
                public void run() {
                    String result = new FormApi(context).updatePtts(new DefaultResultListener(), StringUtil.getUserPart(phoneBookKey), itemList);
                    // Only after a successful upload are the stored contacts for this key
                    // replaced: all old rows are deleted, each entry is stamped with the returned
                    // result as its update time, and the list is saved.
                    if (!"false".equals(result) && result != null) {
                        ContactDao.getInstance(context).deleteByJid(phoneBookKey);
                        if (itemList != null) {
                            for (Contacts mtempContact : itemList) {
                                mtempContact.setUpdateTime(result);
                            }
                            ContactDao.getInstance(context).saveContacts(itemList);
                        }
                    }
                    // Sent whatever the outcome, so the progress dialog is always dismissed and a
                    // failed result still produces a toast.
                    Message msg = new Message();
                    msg.obj = result;
                    msg.what = 1;
                    resultHandler.sendMessage(msg);
                    super.run();
                }
            }.start();
        }
    }
}
