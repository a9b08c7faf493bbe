package com.raltarel.civetphone.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.ui.contacts.ContactsSelectForSipActivity;
import com.raltarel.civetphone.model.request.RequestParams;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import s1.CallNoteService;
import x1.FactoryServiceBean;

/**
 * Picks the factory of an extension number. The factories come from the factory service list;
 * the answer is RESULT_OK with the factory code in "countryCode" and its name in "countryName",
 * the extras the contact-way form reads from its area pickers.
 */
public class SelectFactoryAreaActivity extends BaseActivity {

    public ListView factoryList;
    public final List<FactoryServiceBean> factories = new ArrayList<FactoryServiceBean>();
    public final List<String> names = new ArrayList<String>();
    public ArrayAdapter<String> adapter;

    public Handler factoryHandler = new Handler(Looper.getMainLooper()) {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            // One row per factory code, in the order the service lists them.
            LinkedHashMap<String, FactoryServiceBean> byCode = new LinkedHashMap<String, FactoryServiceBean>();
            for (FactoryServiceBean bean : (List<FactoryServiceBean>) msg.obj) {
                if (!byCode.containsKey(bean.getFactoryCode())) {
                    byCode.put(bean.getFactoryCode(), bean);
                }
            }
            factories.clear();
            names.clear();
            for (FactoryServiceBean bean : byCode.values()) {
                factories.add(bean);
                names.add(ContactsSelectForSipActivity.getFactoryByLang(bean));
            }
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_factory_area);
        initTopBar(getResources().getString(R.string.contact_factory));
        factoryList = (ListView) findViewById(R.id.factory_area_list);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
        factoryList.setAdapter(adapter);
        factoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra("countryCode", factories.get(position).getFactoryCode());
                data.putExtra("countryName", names.get(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        new Thread() {
            @Override
            public void run() {
                List<FactoryServiceBean> beans = new CallNoteService(context).getFactoryServices(new RequestParams());
                if (beans != null) {
                    factoryHandler.obtainMessage(1, beans).sendToTarget();
                }
            }
        }.start();
    }
}
