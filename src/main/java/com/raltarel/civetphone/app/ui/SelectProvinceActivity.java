package com.raltarel.civetphone.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.raltarel.civetphone.R;

/**
 * Picks a province (or district) of the region named by the "type" extra: China, Taiwan,
 * ChinaHONGKONG or ChinaAOMEN. Answers with result code 80 and the name in "province".
 */
public class SelectProvinceActivity extends BaseActivity {

    public static final int RESULT_PROVINCE = 80;

    public ListView provinceList;
    public String[] provinces;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_province);
        initTopBar(getResources().getString(R.string.select_province));
        provinces = getResources().getStringArray(provincesOf(getIntent().getStringExtra("type")));
        provinceList = (ListView) findViewById(R.id.province_list);
        provinceList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, provinces));
        provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra("province", provinces[position]);
                setResult(RESULT_PROVINCE, data);
                finish();
            }
        });
    }

    public static int provincesOf(String type) {
        if ("Taiwan".equals(type)) {
            return R.array.taiwan_provinces;
        } else if ("ChinaHONGKONG".equals(type)) {
            return R.array.hongkong_districts;
        } else if ("ChinaAOMEN".equals(type)) {
            return R.array.macau_districts;
        }
        return R.array.china_provinces;
    }
}
