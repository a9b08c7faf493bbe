/*
 * Lets the user enter a receiver address, either new or editing a stored one, with the region
 * chosen through four chained spinners: province, city, county, street. Each level's choices come
 * from the local MallStore cache, keyed by parent code and level number 1 to 4. When a level has
 * nothing cached, the matching AsyncTask fetches it through DataGateway and stores it. It then
 * refills the list only if that parent is still selected. Choosing a real entry rebuilds the list
 * directly below it and resets deeper levels to their placeholder. On confirm the form is
 * validated, and SaveAddressTask inserts or updates depending on state, reloads the user's address
 * list into the store and hands the joined address back to the caller.
 */
package com.raltarel.civetphone.app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import app.util.ToastUtil;

import app.api.DefaultResultListener;
import app.dialog.DialogHelper;
import api.bridge.DataGateway;
import model.AddressInfo;
import model.DirectoryAddress;
import app.store.MallStore;
import trace.ClickTracer;
import app.util.SelranoUtil;
import app.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the form views, the four region lists with their adapters, and the chosen values that
 * confirmListener validates. context, backButton, titleView, initTopBar and getLoginConfig are not
 * declared here and come from BaseActivity.
 */
public class AddRecieveAddressActivity extends BaseActivity {
    public TextView phoneView,nameView;
    public TextView addressView,postCodeView;
    public Button confirmButton;
    public LinearLayout countyLayout;
    public DataGateway addressService;
    public DialogHelper progressDialog;
    /**
     * The four name fields mirror the label of the item currently chosen in each spinner. They can
     * therefore hold a placeholder label such as the sel_province text, which confirmListener
     * treats as missing.
     */
    public String addressId, receiverName, phoneNumber, provinceName, cityName, countyName,streetName;
    /**
     * state starts as "insert" and only the launching intent can change it. "update" makes init
     * preselect the stored address and makes SaveAddressTask call updateRecord with addressId.
     */
    public String fullAddress, state = "insert";
    public Spinner provinceSpinner, citySpinner, countySpinner, streetSpinner;
    /**
     * Each selected entry is an element of the matching list below, possibly its placeholder at
     * index 0. The load tasks compare the code of the parent they captured with these fields to
     * decide whether fetched data still belongs on screen.
     */
    public DirectoryAddress selectedProvince = null, selectedCity = null, selectedCounty = null,selectedStreet = null;
    /**
     * Each list is handed by reference to its AreaAdapter, so the code only clears and refills it
     * in place and then calls notifyDataSetChanged. Assigning a new list to the field would leave
     * the spinner showing the old one. Every rebuild inserts a placeholder entry at index 0.
     */
    public List<DirectoryAddress> provinceList = new ArrayList<DirectoryAddress>();
    public List<DirectoryAddress> cityList = new ArrayList<DirectoryAddress>();
    public List<DirectoryAddress> countyList = new ArrayList<DirectoryAddress>();
    public List<DirectoryAddress> streetList = new ArrayList<DirectoryAddress>();
    public AreaAdapter provinceAdapter, cityAdapter, countyAdapter, streetAdapter;

    /**
     * Pressing the title-bar back button does not close the screen directly. It opens a
     * confirmation dialog whose two listeners decide between finishing and staying.
     */
    public View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.onClickEnter(v);
            // onClickExit sits in finally so it pairs with onClickEnter even when showing the
            // dialog throws.
            try {
                if (v.getId() == R.id.title_back) {
                    progressDialog.showAlertDialog("", getResources().getString(R.string.giveup_modify), context.getResources().getString(R.string.cancel), context.getResources().getString(R.string.confirm), finishListener, cancelListener);
                }
            } finally {
                ClickTracer.onClickExit();
            }
        }
    };
    /**
     * Finishes the activity, discarding whatever was typed, and then closes the dialog held by
     * progressDialog.
     */
    public android.content.DialogInterface.OnClickListener finishListener = new android.content.DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            AddRecieveAddressActivity.this.finish();
            progressDialog.dismiss();
        }
    };

    /**
     * Only closes the dialog, leaving the form and its selections as they were.
     */
    public android.content.DialogInterface.OnClickListener cancelListener = new android.content.DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            progressDialog.dismiss();
        }
    };

    @Override
    public void onCreate(Bundle saveinstanceState) {
        // The layout must be set before initView, because initView looks up every view by id.
        // initView must in turn run before init, which reads those views and progressDialog.
        super.onCreate(saveinstanceState);
        setContentView(R.layout.add_mall_adress);
        // Sets the new-address title first; init replaces it when the intent asks for update.
        initTopBar(getResources().getString(R.string.new_address));
        initView();
        init();
        // backButton and titleView are looked up only after init. When the layout has no
        // title_back view, the back confirmation is simply not installed.
        backButton = (ImageButton) this.findViewById(R.id.title_back);
        titleView = (TextView) this.findViewById(R.id.ivTitleName);
        if (backButton != null) {
            backButton.setOnClickListener(backListener);
        }
    }

    public final void initView() {
        // addressService is the DataGateway instance that SaveAddressTask later uses for
        // validateRecord, updateRecord and listEntries.
        progressDialog = new DialogHelper(this);
        addressService = DataGateway.getInstance(context);
        confirmButton = (Button) findViewById(R.id.add_confirm_btn);
        provinceSpinner = (Spinner) findViewById(R.id.spinner_province);
        citySpinner = (Spinner) findViewById(R.id.spinner_city);
        countySpinner = (Spinner) findViewById(R.id.spinner_county);
        streetSpinner = (Spinner) findViewById(R.id.spinner_street);
        nameView = (TextView) findViewById(R.id.user_name_tv);
        phoneView = (TextView) findViewById(R.id.phone_num_tv);
        addressView = (TextView) findViewById(R.id.address_tv);
        postCodeView = (TextView) findViewById(R.id.post_code_tv);
        // countyLayout is hidden or shown by the city listener and by CountyLoadTask.
        // confirmListener reads its visibility to pick which county message to show.
        countyLayout = (LinearLayout) findViewById(R.id.hide_spinner_layout);
    }

    /**
     * 加载省份信息
     */
    public final void init(){
        // Provinces are read from the local store first, and only an empty store triggers a
        // network fetch. Without a connection the user just sees a toast, and the province spinner
        // keeps only its placeholder.
        List<DirectoryAddress> provinces = this.getProvinces();
        if(provinces == null || provinces.size() <= 0){
            if(SystemUtil.isNetworkConnected(context)){
                // The task runs in the background, so the setup below continues without waiting
                // for it. When it finishes, ProvinceLoadTask appends the stored provinces to
                // provinceList and refreshes the adapter.
                new ProvinceLoadTask().execute();
            }else{
                ToastUtil.show(context.getResources().getString(R.string.check_connection));
            }
        }
        Intent intent = getIntent();
        Bundle bundle;
        // Extras are optional. With none, addressId stays null and state keeps its field default
        // of "insert".
        if (intent != null && (bundle = intent.getExtras()) != null) {
            addressId = bundle.getString("addressId");
            // A bundle without a state key also falls back to "insert".
            state = bundle.getString("state", "insert");
            if(state.equals("update")){
                this.initTopBar(this.getResources().getString(R.string.modify_address_title));
            }
            // The stored address fills the text fields in both states. A caller passing an
            // addressId with state "insert" therefore still gets the fields prefilled.
            AddressInfo address = MallStore.getInstance(context).getAddress(addressId);
            if (address != null) {
                nameView.setText(address.getReceiver());
                phoneView.setText(address.getPhone());
                // addressView receives the stored street value. The same getStreet value is
                // matched against the street spinner later in update mode.
                addressView.setText(address.getStreet());
                postCodeView.setText(address.getPostCode());
            }
        }

        // provinceList is filled again from the store here, not from the provinces local above,
        // and the placeholder is then put in front. Example: a store holding three provinces gives
        // four entries, with the sel_province label at index 0.
        provinceList.addAll(this.getProvinces());
        DirectoryAddress selectProvince = new DirectoryAddress();
        selectProvince.setCode("000");
        selectProvince.setName(getResources().getString(R.string.sel_province));
        provinceList.add(0,selectProvince);
        provinceAdapter = new AreaAdapter(provinceList,this);
        provinceSpinner.setAdapter(provinceAdapter);

        // The city, county and street lists start empty. They receive their placeholders and any
        // cached data further down, once a province is selected.
        cityAdapter = new AreaAdapter(cityList,this);
        citySpinner.setAdapter(cityAdapter);

        countyAdapter = new AreaAdapter(countyList,this);
        countySpinner.setAdapter(countyAdapter);

        streetAdapter = new AreaAdapter(streetList,this);
        streetSpinner.setAdapter(streetAdapter);

        // Selecting index 0 makes the placeholder the default. provinceName therefore starts as
        // the sel_province label, and confirm refuses to save until a real province is chosen.
        provinceSpinner.setSelection(0,true);
        provinceName = ((DirectoryAddress) provinceSpinner.getItemAtPosition(0)).getName();
        selectedProvince = (DirectoryAddress) provinceSpinner.getItemAtPosition(0);

        // In update mode the stored province string is resolved to a store entry (level 1, parent
        // "null"). That entry is then located in provinceList by name, not by code.
        if(state.equals("update")){
            AddressInfo address = MallStore.getInstance(context).getAddress(addressId);
            if (address != null) {
                String currentProvince = address.getProvince();
                String currentCity = address.getCity();
                String currentCounty = address.getCounty();
                DirectoryAddress province = MallStore.getInstance(context).getDistrict("null",1,currentProvince);
                if(province != null){
                    int position = -1;
                    for (int i = 0,len = provinceList.size(); i < len; i++) {
                        if(provinceList.get(i).getName().equals(province.getName())){
                            position =  i;
                            break;
                        }
                    }
                    // position > 0 rejects both -1, meaning no entry matched, and index 0, the
                    // placeholder. In either case the placeholder stays selected.
                    if(position > 0){
                        provinceSpinner.setSelection(position,true);
                        provinceName = ((DirectoryAddress) provinceSpinner.getItemAtPosition(position)).getName();
                        selectedProvince = (DirectoryAddress) provinceSpinner.getItemAtPosition(position);
                    }
                }
            }
        }
        // This listener is registered after the initial selection is made in code. Picking the
        // placeholder changes nothing below. Picking a real province rebuilds the city list and
        // resets county and street to their placeholders.
        provinceSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                ClickTracer.onItemSelectedEnter(arg1, arg2);
                try {
                    // Forces the spinner visible whenever an item is selected.
                    arg0.setVisibility(View.VISIBLE);
                    selectedProvince = (DirectoryAddress) provinceSpinner.getItemAtPosition(arg2);
                    provinceName = selectedProvince.getName();
                    // The placeholder is recognised by comparing the label with the sel_province
                    // string, not by its code.
                    if(!provinceName.equals(getResources().getString(R.string.sel_province))){
                        List<DirectoryAddress> citys = MallStore.getInstance(context).getSubDistricts(selectedProvince.getCode(), 2);
                        // Cached cities exist: county and street are cut back to their
                        // placeholders before the city list is refilled, so no lower choice from
                        // the previous province survives.
                        if (citys != null && citys.size() > 0) {
                            streetList.clear();
                            DirectoryAddress selStreet = new DirectoryAddress();
                            selStreet.setCode("000000");
                            selStreet.setName(getResources().getString(R.string.sel_net));
                            streetList.add(0,selStreet);
                            streetAdapter.notifyDataSetChanged();

                            countyList.clear();
                            DirectoryAddress selCounty = new DirectoryAddress();
                            selCounty.setCode("00000");
                            selCounty.setName(getResources().getString(R.string.sel_park));
                            countyList.add(0,selCounty);
                            countyAdapter.notifyDataSetChanged();

                            cityList.clear();
                            cityList.addAll(citys);
                            DirectoryAddress selectCity = new DirectoryAddress();
                            selectCity.setCode("0000");
                            selectCity.setName(getResources().getString(R.string.sel_city));
                            cityList.add(0,selectCity);
                            cityAdapter.notifyDataSetChanged();
                            // Selecting the city placeholder resets cityName and selectedCity, so
                            // the user must pick a city again before saving.
                            citySpinner.setSelection(0,true);
                            cityName = ((DirectoryAddress) citySpinner.getItemAtPosition(0)).getName();
                            selectedCity = (DirectoryAddress) citySpinner.getItemAtPosition(0);
                        } else {
                            streetList.clear();
                            DirectoryAddress selStreet = new DirectoryAddress();
                            selStreet.setCode("000000");
                            selStreet.setName(getResources().getString(R.string.sel_net));
                            streetList.add(0,selStreet);
                            streetAdapter.notifyDataSetChanged();

                            countyList.clear();
                            DirectoryAddress selCounty = new DirectoryAddress();
                            selCounty.setCode("00000");
                            selCounty.setName(getResources().getString(R.string.sel_park));
                            countyList.add(0,selCounty);
                            countyAdapter.notifyDataSetChanged();

                            cityList.clear();
                            DirectoryAddress selectCity = new DirectoryAddress();
                            selectCity.setCode("0000");
                            selectCity.setName(getResources().getString(R.string.sel_city));
                            cityList.add(0,selectCity);
                            cityAdapter.notifyDataSetChanged();
                            if(SystemUtil.isNetworkConnected(context)){
                                new CityLoadTask(selectedProvince).execute();
                            }else{
                                ToastUtil.show(context.getResources().getString(R.string.check_connection));
                            }
                        }
                    }
                } finally {
                    ClickTracer.onItemSelectedExit();
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {
                // Do nothing
            }
        });

        // Builds the initial city list for the province currently selected, from the store only.
        // No fetch is started here, so an uncached province leaves just the sel_city placeholder.
        if(selectedProvince != null){
            cityList.addAll(this.getCities(selectedProvince));
            DirectoryAddress selectCity = new DirectoryAddress();
            selectCity.setCode("0000");
            selectCity.setName(getResources().getString(R.string.sel_city));
            cityList.add(0,selectCity);
            cityAdapter.notifyDataSetChanged();
            citySpinner.setSelection(0, true);
            cityName = ((DirectoryAddress) citySpinner.getItemAtPosition(0)).getName();
            selectedCity = (DirectoryAddress) citySpinner.getItemAtPosition(0);

            if(state.equals("update")){
                AddressInfo address = MallStore.getInstance(context).getAddress(addressId);
                if (address != null) {
                    String currentCity = address.getCity();
                    // The stored city is resolved under the selected province's code at level 2
                    // and matched by name, using the same position > 0 rule as for provinces.
                    DirectoryAddress city = MallStore.getInstance(context).getDistrict(selectedProvince.getCode(),2,currentCity);
                    if(city != null){
                        int position = -1;
                        for (int i = 0,len = cityList.size(); i < len; i++) {
                            if(cityList.get(i).getName().equals(city.getName())){
                                position =  i;
                                break;
                            }
                        }
                        if(position > 0){
                            citySpinner.setSelection(position,true);
                            cityName = ((DirectoryAddress) citySpinner.getItemAtPosition(position)).getName();
                            selectedCity = (DirectoryAddress) citySpinner.getItemAtPosition(position);
                        }
                    }
                }
            }
            // Works like the province listener one level down. A real city rebuilds the county
            // list and resets streets to their placeholder.
            citySpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> arg0, View arg1,
                                           int arg2, long arg3) {
                    ClickTracer.onItemSelectedEnter(arg1, arg2);
                    try {
                        arg0.setVisibility(View.VISIBLE);
                        selectedCity = (DirectoryAddress) citySpinner.getItemAtPosition(arg2);
                        cityName = selectedCity.getName();
                        if(!cityName.equals(getResources().getString(R.string.sel_city))){
                            // getSubDistricts serves as the presence check and getDistricts
                            // supplies the entries shown. When the first has entries but the
                            // second returns none, the county row is hidden and its list keeps
                            // only the placeholder.
                            List<DirectoryAddress> districts = MallStore.getInstance(context).getSubDistricts(selectedCity.getCode(), 3);
                            if (districts != null && districts.size() > 0) {
                                List<DirectoryAddress> cities = MallStore.getInstance(context).getDistricts(selectedCity.getCode(), 3);
                                if(cities != null && cities.size() > 0){
                                    // The county row is made visible again, since an earlier city
                                    // may have hidden it.
                                    countyLayout.setVisibility(View.VISIBLE);
                                    streetList.clear();
                                    DirectoryAddress selStreet = new DirectoryAddress();
                                    selStreet.setCode("000000");
                                    selStreet.setName(getResources().getString(R.string.sel_net));
                                    streetList.add(0,selStreet);
                                    streetAdapter.notifyDataSetChanged();

                                    countyList.clear();
                                    countyList.addAll(cities);
                                    DirectoryAddress selectCounty = new DirectoryAddress();
                                    selectCounty.setCode("00000");
                                    selectCounty.setName(getResources().getString(R.string.sel_park));
                                    countyList.add(0,selectCounty);
                                    countyAdapter.notifyDataSetChanged();
                                    countySpinner.setSelection(0,true);
                                    countyName = ((DirectoryAddress) countySpinner.getItemAtPosition(0)).getName();
                                    selectedCounty = (DirectoryAddress) countySpinner.getItemAtPosition(0);

                                }else{
                                    // With the row hidden, confirmListener shows county_note
                                    // instead of the county message when no county is picked.
                                    countyLayout.setVisibility(View.GONE);
                                    streetList.clear();
                                    DirectoryAddress selStreet = new DirectoryAddress();
                                    selStreet.setCode("000000");
                                    selStreet.setName(getResources().getString(R.string.sel_net));
                                    streetList.add(0,selStreet);
                                    streetAdapter.notifyDataSetChanged();

                                    countyList.clear();
                                    DirectoryAddress selectCounty = new DirectoryAddress();
                                    selectCounty.setCode("00000");
                                    selectCounty.setName(getResources().getString(R.string.sel_park));
                                    countyList.add(0,selectCounty);
                                    countyAdapter.notifyDataSetChanged();
                                }
                            } else {
                                streetList.clear();
                                DirectoryAddress selStreet = new DirectoryAddress();
                                selStreet.setCode("000000");
                                selStreet.setName(getResources().getString(R.string.sel_net));
                                streetList.add(0,selStreet);
                                streetAdapter.notifyDataSetChanged();

                                countyList.clear();
                                DirectoryAddress selectCounty = new DirectoryAddress();
                                selectCounty.setCode("00000");
                                selectCounty.setName(getResources().getString(R.string.sel_park));
                                countyList.add(0,selectCounty);
                                countyAdapter.notifyDataSetChanged();
                                if(SystemUtil.isNetworkConnected(context)){
                                    new CountyLoadTask(selectedCity).execute();
                                }else{
                                    ToastUtil.show(context.getResources().getString(R.string.check_connection));
                                }

                            }
                        }
                    } finally {
                        ClickTracer.onItemSelectedExit();
                    }
                }
                public void onNothingSelected(AdapterView<?> arg0) {
                    // Do nothing
                }
            });
            // Builds the initial county list for the selected city, from the store only. In update
            // mode the county choice is again matched by name.
            if(selectedCity != null){
                countyList.addAll(this.getCountys(selectedCity));
                DirectoryAddress selectCounty = new DirectoryAddress();
                selectCounty.setCode("00000");
                selectCounty.setName(getResources().getString(R.string.sel_park));
                countyList.add(0,selectCounty);
                countyAdapter.notifyDataSetChanged();
                countySpinner.setSelection(0, true);
                countyName = ((DirectoryAddress) countySpinner.getItemAtPosition(0)).getName();
                selectedCounty = (DirectoryAddress) countySpinner.getItemAtPosition(0);

                if(state.equals("update")){
                    AddressInfo address = MallStore.getInstance(context).getAddress(addressId);
                    if (address != null) {
                        String currentCounty = address.getCounty();
                        // Resolved under selectedCity. In update mode that is the preselected city
                        // when the name match above succeeded, and otherwise the city placeholder.
                        DirectoryAddress county = MallStore.getInstance(context).getDistrict(selectedCity.getCode(),3,currentCounty);
                        if(county != null){
                            int position = -1;
                            for (int i = 0,len = countyList.size(); i < len; i++) {
                                if(countyList.get(i).getName().equals(county.getName())){
                                    position =  i;
                                    break;
                                }
                            }
                            if(position > 0){
                                countySpinner.setSelection(position,true);
                                countyName = ((DirectoryAddress) countySpinner.getItemAtPosition(position)).getName();
                                selectedCounty = (DirectoryAddress) countySpinner.getItemAtPosition(position);
                            }
                        }
                    }
                }
                // A real county replaces the street list from the store. When the store has no
                // streets, the list is cleared to its placeholder and StreetLoadTask is started.
                countySpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> arg0, View arg1,
                                               int arg2, long arg3) {
                        ClickTracer.onItemSelectedEnter(arg1, arg2);
                        try {
                            arg0.setVisibility(View.VISIBLE);
                            selectedCounty = (DirectoryAddress) countySpinner.getItemAtPosition(arg2);
                            countyName = selectedCounty.getName();
                            // If the placeholder is chosen, the street list is left as it was.
                            if(!countyName.equals(getResources().getString(R.string.sel_park))){
                                List<DirectoryAddress> districts = MallStore.getInstance(context).getSubDistricts(selectedCounty.getCode(), 4);
                                if (districts != null && districts.size() > 0) {
                                    streetList.clear();
                                    streetList.addAll(districts);
                                    DirectoryAddress selStreet = new DirectoryAddress();
                                    selStreet.setCode("000000");
                                    selStreet.setName(getResources().getString(R.string.sel_net));
                                    streetList.add(0,selStreet);
                                    streetAdapter.notifyDataSetChanged();
                                    streetSpinner.setSelection(0,true);
                                    streetName = ((DirectoryAddress) streetSpinner.getItemAtPosition(0)).getName();
                                    selectedStreet = (DirectoryAddress) streetSpinner.getItemAtPosition(0);
                                } else {
                                    streetList.clear();
                                    DirectoryAddress selStreet = new DirectoryAddress();
                                    selStreet.setCode("000000");
                                    selStreet.setName(getResources().getString(R.string.sel_net));
                                    streetList.add(0,selStreet);
                                    streetAdapter.notifyDataSetChanged();
                                    if(SystemUtil.isNetworkConnected(context)){
                                        new StreetLoadTask(selectedCounty).execute();
                                    }else{
                                        ToastUtil.show(context.getResources().getString(R.string.check_connection));
                                    }

                                }
                            }
                        } finally {
                            ClickTracer.onItemSelectedExit();
                        }
                    }
                    public void onNothingSelected(AdapterView<?> arg0) {
                        // Do nothing
                    }
                });
                // Builds the initial street list for the selected county, the same way as the
                // levels above.
                if(selectedCounty != null){
                    streetList.addAll(this.getStreets(selectedCounty));
                    DirectoryAddress selStreet = new DirectoryAddress();
                    selStreet.setCode("000000");
                    selStreet.setName(getResources().getString(R.string.sel_net));
                    streetList.add(0,selStreet);
                    streetAdapter.notifyDataSetChanged();
                    streetSpinner.setSelection(0,true);
                    streetName = ((DirectoryAddress) streetSpinner.getItemAtPosition(0)).getName();
                    selectedStreet = (DirectoryAddress) streetSpinner.getItemAtPosition(0);

                    if(state.equals("update")){
                        AddressInfo address = MallStore.getInstance(context).getAddress(addressId);
                        if (address != null) {
                            String currentStreet = address.getStreet();
                            // The street stored on the address is resolved at level 4 under the
                            // selected county and matched by name.
                            DirectoryAddress street = MallStore.getInstance(context).getDistrict(selectedCounty.getCode(),4,currentStreet);
                            if(street != null){
                                int position = -1;
                                for (int i = 0,len = streetList.size(); i < len; i++) {
                                    if(streetList.get(i).getName().equals(street.getName())){
                                        position = i;
                                        break;
                                    }
                                }
                                if(position > 0){
                                    streetSpinner.setSelection(position,true);
                                    streetName = ((DirectoryAddress) streetSpinner.getItemAtPosition(position)).getName();
                                    selectedStreet = (DirectoryAddress) streetSpinner.getItemAtPosition(position);
                                }
                            }
                        }
                    }
                    // Streets are the last level, so this listener only records the choice;
                    // nothing below it needs resetting.
                    streetSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
                        public void onItemSelected(AdapterView<?> arg0, View arg1,
                                                   int arg2, long arg3) {
                            ClickTracer.onItemSelectedEnter(arg1, arg2);
                            try {
                                arg0.setVisibility(View.VISIBLE);
                                selectedStreet = (DirectoryAddress) streetSpinner.getItemAtPosition(arg2);
                                streetName = selectedStreet.getName();
                            } finally {
                                ClickTracer.onItemSelectedExit();
                            }
                        }
                        public void onNothingSelected(AdapterView<?> arg0) {
                            // Do nothing
                        }
                    });
                }
            }
        }
        // The confirm handler is attached only after all four spinners are set up.
        confirmButton.setOnClickListener(confirmListener);
    }

    /**
     * Checks the fields in a fixed order: receiver, phone, province, city, county, street. It
     * stops at the first failure with a toast naming it. Only when all pass and a connection
     * exists does it show the progress dialog and start SaveAddressTask.
     */
    public View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.onClickEnter(v);
            try {
                // Both values are read raw. The emptiness checks trim, but the values sent on keep
                // any surrounding spaces.
                receiverName = nameView.getText().toString();
                phoneNumber = phoneView.getText().toString();

                if(receiverName == null || receiverName.trim().isEmpty()){
                    ToastUtil.show(getResources().getString(R.string.reciever));
                    return;
                }

                if(phoneNumber == null || phoneNumber.trim().isEmpty()){
                    ToastUtil.show(getResources().getString(R.string.phone_num));
                    return;
                }else {
                    // The length test counts the untrimmed text, every character included.
                    // Example: "12345678" (8 characters) is rejected, "1234567890" (10) passes,
                    // and a 12-character entry is rejected.
                    if(phoneNumber.length() < 9 || phoneNumber.length() > 11){
                        ToastUtil.show(getResources().getString(R.string.phone_eidt_errormsg));
                        return;
                    }
                }
                // A name still equal to its placeholder label counts as not chosen, the same as
                // null or blank.
                if(provinceName == null || provinceName.trim().isEmpty() || provinceName.equals(getResources().getString(R.string.sel_province))){
                    ToastUtil.show(getResources().getString(R.string.province));
                    return;
                }
                if(cityName == null || cityName.trim().isEmpty() || cityName.equals(getResources().getString(R.string.sel_city))){
                    ToastUtil.show(getResources().getString(R.string.city));
                    return;
                }

                // When the county row is hidden the user cannot pick a county, so a different
                // message (county_note) is shown. Either way, saving stops here.
                if(countyName == null || countyName.trim().isEmpty() || countyName.equals(getResources().getString(R.string.sel_park))){
                    if(countyLayout.getVisibility() == View.GONE){
                        ToastUtil.show(getResources().getString(R.string.county_note));
                    }else{
                        ToastUtil.show(getResources().getString(R.string.county));
                    }
                    return;
                }

                if(streetName == null || streetName.trim().isEmpty() || streetName.equals(getResources().getString(R.string.sel_net))){
                    ToastUtil.show(getResources().getString(R.string.area_net));
                    return;
                }
                // The parts are joined with no separators. Example: province "P", city "C", county
                // "K" and street "S" give "PCKS", which SaveAddressTask returns to the caller as
                // the address extra.
                fullAddress = provinceName+cityName+countyName+streetName;
                if(SystemUtil.isNetworkConnected(context)) {
                    showProgressDialog(getResources().getString(R.string.processing));
                    // Arguments follow the constructor order: the user id from getLoginConfig, the
                    // form values, then fixed values for telephone, postCode, isDefault, kind,
                    // level and sortOrder. The progress dialog opened above is dismissed in the
                    // task's onPostExecute.
                    new SaveAddressTask(getLoginConfig().getUserId(), receiverName, phoneNumber, "000-00000000", "000000", provinceName, cityName, countyName,streetName, "0", 9, 0, 6).execute();
                }else{
                    ToastUtil.show(getResources().getString(R.string.check_connection));
                }
            } finally {
                ClickTracer.onClickExit();
            }
        }
    };
    /**
     * 地址选择器
     */
    public class AreaAdapter extends BaseAdapter {
        /**
         * items is the very list owned by the activity, not a copy. Clearing or refilling it and
         * then calling notifyDataSetChanged is what updates the spinner.
         */
        public List<DirectoryAddress> items;
        public LayoutInflater inflater;


        public AreaAdapter(List<DirectoryAddress> items, Context context){
            this.items = items;
            // The inflater comes from the Context passed in, which at every construction here is
            // the activity itself.
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }


        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are simply positions, so they change whenever the list is rebuilt.
            return position;
        }

        /**
         * Reuses convertView when the spinner offers one, keeping the found TextView in a
         * ViewHolder tag so findViewById runs only for newly inflated rows. BaseAdapter's default
         * getDropDownView delegates here, so the drop-down rows use this same layout.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View selected_View = convertView;
            ViewHolder holder = null;

            if (selected_View == null) {
                holder = new ViewHolder();
                selected_View = inflater.inflate(R.layout.spinner_item, parent, false);
                holder.label = (TextView) (selected_View.findViewById(R.id.selected_item));
                selected_View.setTag(holder);
            } else {
                holder = (ViewHolder) selected_View.getTag();
            }
            holder.label.setText(items.get(position).getName());
            // The label's tag carries the DirectoryAddress shown. It is replaced on every bind, so
            // a recycled row never points at an old entry.
            holder.label.setTag(items.get(position));

            return selected_View;
        }

        /**
         * Caches the row's TextView so recycled rows skip the lookup.
         */
        public class ViewHolder {
            public TextView label;
        }

    }
    /**
     * 地址选择器 end
     */
    /**
     * 从服务器获取省份信息并存入DB
     */
    public class ProvinceLoadTask extends AsyncTask<String,String,String>{

        @Override
        public String doInBackground(String... strings) {
            // Fetches level 1 entries under the parent code "null". The cached provinces are
            // deleted and replaced only when the fetch returns entries, so an empty or null
            // response leaves the store untouched.
            List<DirectoryAddress> districts = DataGateway.getInstance(context).listItems(new DefaultResultListener(),"null",1,1);
            if(districts != null && districts.size() > 0){
                MallStore.getInstance(context).deleteDistricts("null",1);
                MallStore.getInstance(context).saveDistricts(districts);
            }
            // Returns "success" whatever the fetch produced; onPostExecute then reads whatever the
            // store holds.
            return "success";
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            // A cancelled task leaves the UI unchanged.
            if(isCancelled()){
                return;
            }
            if ("success".equals(s)) {
                // Appends the store's provinces after the entries already in provinceList, so the
                // placeholder stays at index 0.
                provinceList.addAll(getProvinces());
                // Guards against the adapter not having been created yet.
                if(provinceAdapter != null){
                    provinceAdapter.notifyDataSetChanged();
                }
            } else if ("ERROR_NET".equals(s)) {
                ToastUtil.show(context.getResources().getString(R.string.io_exception));
            }

        }
    }
    /**
     * 从服务器获取城市信息并存入DB
     */
    public class CityLoadTask extends AsyncTask<String,String,String>{
        /**
         * The province is captured at creation, so a later selection change does not alter which
         * code this task fetches or checks.
         */
        public DirectoryAddress province;

        public CityLoadTask(DirectoryAddress province){
            this.province = province;
        }
        @Override
        public String doInBackground(String... strings) {
            // Fetches level 2 entries under the province code. The cached cities for that code are
            // replaced only when the fetch returns some.
            List<DirectoryAddress> districts = DataGateway.getInstance(context).listItems(new DefaultResultListener(),province.getCode(),2,1);
            if(districts != null && districts.size() > 0){
                MallStore.getInstance(context).deleteDistricts(province.getCode(),2);
                MallStore.getInstance(context).saveDistricts(districts);
            }
            return "success";
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            if(isCancelled()){
                return;
            }
            if ("success".equals(s)) {
                // The province captured when the task was created is used for the lookup. The list
                // is refilled only when the store now has cities for it and it is still the
                // selected province; otherwise the list is left as it is.
                List<DirectoryAddress> cities = MallStore.getInstance(context).getSubDistricts(province.getCode(), 2);
                if(cities != null && cities.size() > 0 && province.getCode().equals(selectedProvince.getCode())){

                    cityList.clear();
                    cityList.addAll(cities);
                    DirectoryAddress selectCity = new DirectoryAddress();
                    selectCity.setCode("0000");
                    selectCity.setName(getResources().getString(R.string.sel_city));
                    cityList.add(0,selectCity);
                    cityAdapter.notifyDataSetChanged();
                    citySpinner.setSelection(0,true);
                    cityName = ((DirectoryAddress) citySpinner.getItemAtPosition(0)).getName();
                    selectedCity = (DirectoryAddress) citySpinner.getItemAtPosition(0);

                }
            } else if ("ERROR_NET".equals(s)) {
                ToastUtil.show(context.getResources().getString(R.string.io_exception));
            }

        }
    }

    /**
     * 从服务器获取区县信息并存入DB
     */
    public class CountyLoadTask extends AsyncTask<String,String,String>{
        /**
         * The captured city is used both for the fetch and for the staleness check against
         * selectedCity.
         */
        public DirectoryAddress city;

        public CountyLoadTask(DirectoryAddress city){
            this.city = city;
        }
        @Override
        public String doInBackground(String... strings) {
            // Fetches level 3 entries under the city code, replacing the cached counties only when
            // the fetch returns some.
            List<DirectoryAddress> districts = DataGateway.getInstance(context).listItems(new DefaultResultListener(),city.getCode(),3,1);
            if(districts != null && districts.size() > 0){
                MallStore.getInstance(context).deleteDistricts(city.getCode(),3);
                MallStore.getInstance(context).saveDistricts(districts);
            }
            return "success";
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            if(isCancelled()){
                return;
            }
            if ("success".equals(s)) {
                List<DirectoryAddress> counties = MallStore.getInstance(context).getSubDistricts(city.getCode(), 3);
                // Counties are shown only when the store now has them and the captured city is
                // still the selected one. A result for a city the user has since left is ignored.
                if(counties != null && counties.size() > 0 && city.getCode().equals(selectedCity.getCode())){
                    // As in the city listener, getDistricts supplies the entries shown. If it
                    // returns none, the county row is hidden and the list keeps whatever it held.
                    List<DirectoryAddress> districts = MallStore.getInstance(context).getDistricts(city.getCode(),3);
                    if(districts != null && districts.size() > 0){
                        countyLayout.setVisibility(View.VISIBLE);

                        countyList.clear();
                        countyList.addAll(districts);
                        DirectoryAddress selectCounty = new DirectoryAddress();
                        selectCounty.setCode("00000");
                        selectCounty.setName(getResources().getString(R.string.sel_park));
                        countyList.add(0,selectCounty);
                        countyAdapter.notifyDataSetChanged();
                        // Selecting the county placeholder resets countyName and selectedCounty,
                        // so confirm requires a fresh choice.
                        countySpinner.setSelection(0,true);
                        countyName = ((DirectoryAddress) countySpinner.getItemAtPosition(0)).getName();
                        selectedCounty = (DirectoryAddress) countySpinner.getItemAtPosition(0);
                    }else{
                        countyLayout.setVisibility(View.GONE);
                    }
                }
            } else if ("ERROR_NET".equals(s)) {
                ToastUtil.show(context.getResources().getString(R.string.io_exception));
            }
        }
    }

    /**
     * 从服务器获取街道信息并存入DB
     */
    public class StreetLoadTask extends AsyncTask<String,String,String>{
        /**
         * The captured county is used for the fetch and for the staleness check against
         * selectedCounty.
         */
        public DirectoryAddress county;

        public StreetLoadTask(DirectoryAddress county){
            this.county = county;
        }
        @Override
        public String doInBackground(String... strings) {
            // Fetches level 4 entries under the county code, replacing the cached streets only
            // when some arrive.
            List<DirectoryAddress> districts = DataGateway.getInstance(context).listItems(new DefaultResultListener(),county.getCode(),4,1);
            if(districts != null && districts.size() > 0){
                MallStore.getInstance(context).deleteDistricts(county.getCode(),4);
                MallStore.getInstance(context).saveDistricts(districts);
            }
            return "success";
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            if(isCancelled()){
                return;
            }
            if ("success".equals(s)) {
                // The street list is refilled only when the store now has streets for the county
                // captured at creation and that county is still selected.
                List<DirectoryAddress> cities = MallStore.getInstance(context).getSubDistricts(county.getCode(), 4);
                if(cities != null && cities.size() > 0 && county.getCode().equals(selectedCounty.getCode())){

                    streetList.clear();
                    streetList.addAll(cities);
                    DirectoryAddress selStreet = new DirectoryAddress();
                    selStreet.setCode("000000");
                    selStreet.setName(getResources().getString(R.string.sel_net));
                    streetList.add(0,selStreet);
                    streetAdapter.notifyDataSetChanged();
                    // Resetting to the street placeholder means the user must pick a street before
                    // saving.
                    streetSpinner.setSelection(0,true);
                    streetName = ((DirectoryAddress) streetSpinner.getItemAtPosition(0)).getName();
                    selectedStreet = (DirectoryAddress) streetSpinner.getItemAtPosition(0);

                }
            } else if ("ERROR_NET".equals(s)) {
                ToastUtil.show(context.getResources().getString(R.string.io_exception));
            }
        }
    }

    /**
     * 提交新增或修改收货地址
     */
    public class SaveAddressTask extends AsyncTask<String,String,String>{
        /**
         * telephone, postCode, isDefault, kind, level and sortOrder arrive as the fixed values set
         * in confirmListener. The other fields come from the form and the login config.
         */
        public String userId,receiver,phone,telephone,postCode,province,city,county,street,isDefault;
        public int kind,level,sortOrder;

        public SaveAddressTask(String userId ,String receiver ,String phone ,String telephone ,String postCode ,String province ,String city,String county,String street ,String isDefault ,int kind ,int level ,int sortOrder){
            this.userId = userId;
            this.receiver = receiver;
            this.phone = phone;
            this.telephone = telephone;
            this.postCode = postCode;
            this.province = province;
            this.city = city;
            this.county = county;
            this.street = street;
            this.isDefault = isDefault;
            this.kind = kind;
            this.level = level;
            this.sortOrder = sortOrder;
        }
        @Override
        public String doInBackground(String... strings) {

            // Insert: validateRecord sends the new address. On success, the user's full address
            // list is fetched and replaces the local address cache.
            if(state.equals("insert")){
                if(addressService.validateRecord(new DefaultResultListener(),userId, receiver,phone,telephone,postCode,province,city,county,street,isDefault,kind,level,sortOrder)){
                    List<AddressInfo> addresss = new ArrayList<AddressInfo>();
                    // The list is fetched for the user id from
                    // SelranoUtil.getLoginConfig(context). The record itself was sent with the id
                    // taken from getLoginConfig when the task was created.
                    addresss = addressService.listEntries(new DefaultResultListener(), SelranoUtil.getLoginConfig(context).getUserId(),0);
                    // An empty fetched list counts as failure even after the record was sent, and
                    // the address cache is left as it was.
                    if(addresss != null && addresss.size() > 0){
                        MallStore.getInstance(context).clearAddresses();
                        MallStore.getInstance(context).saveAddresses(addresss);
                        return "success";
                    }
                }
                // Reached when validateRecord fails or the refetch returns nothing; both end in
                // the io_exception toast.
                return "ERROR_NET";
            }else if(state.equals("update")){
                // Update: same sequence, but updateRecord targets the addressId taken from the
                // launching intent.
                if (addressService.updateRecord(new DefaultResultListener(), addressId, receiver, phone, telephone, postCode, province, city, county,street, isDefault, kind, level, sortOrder)) {
                    List<AddressInfo> addresss = new ArrayList<AddressInfo>();
                    addresss = addressService.listEntries(new DefaultResultListener(), SelranoUtil.getLoginConfig(context).getUserId(), 0);
                    if (addresss != null && addresss.size() > 0) {
                        MallStore.getInstance(context).clearAddresses();
                        MallStore.getInstance(context).saveAddresses(addresss);
                        return "success";
                    }
                }
                return "ERROR_NET";
            }

            // A state other than "insert" or "update" sends nothing and is reported as success.
            return "success";
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            if (isCancelled()) {
                return;
            }
            if ("success".equals(s)) {
                // On success the caller receives the joined address, the receiver name and the
                // phone under the keys address, username and phonenum, with result code 343, and
                // this screen closes.
                Intent intent = new Intent(context, MallRecieveAddressActivity.class);
                Bundle data = new Bundle();
                data.putString("address", fullAddress);
                data.putString("username",receiverName);
                data.putString("phonenum", phoneNumber);
                intent.putExtras(data);
                setResult(343, intent);
                finish();
            }  else if ("ERROR_NET".equals(s)) {
                    ToastUtil.show(getResources().getString(R.string.io_exception));
            }
            // The dialog opened by confirmListener is closed after both the success and the
            // ERROR_NET outcome.
            dismissProgressDialog();
        }
    }

    public final void showProgressDialog(String displayMessage) {
        // Shows the dialog with an empty title and the given message; the last two arguments are
        // passed as null and false.
        progressDialog.showProgressDialogWithKey("", displayMessage,null, false);
    }
    public final void dismissProgressDialog() {
        progressDialog.dismiss();
    }
    /**
     * 加载省份信息
     */
    public List<DirectoryAddress> getProvinces(){
        // Copies the store's result into a new list and returns an empty list rather than null, so
        // callers can pass it straight to addAll.
        List<DirectoryAddress> provinces = new ArrayList<DirectoryAddress>();
        // This local provinceList shadows the field of the same name; the field is not touched
        // here.
        List<DirectoryAddress> provinceList = MallStore.getInstance(context).getSubDistricts("null",1);
        if(provinceList != null && provinceList.size() > 0){
            for (int i = 0,len = provinceList.size(); i < len; i++) {
                provinces.add(provinceList.get(i));
            }
        }
        return provinces;
    }

    /**
     * 加载城市信息
     */
    public List<DirectoryAddress> getCities(DirectoryAddress province){
        // The same copy pattern for level 2 under the province's code, never returning null.
        List<DirectoryAddress> cities = new ArrayList<DirectoryAddress>();
        // The local cityList shadows the field, which is left alone.
        List<DirectoryAddress> cityList = MallStore.getInstance(context).getSubDistricts(province.getCode(), 2);
        if(cityList != null && cityList.size() > 0){
            for (int i = 0,len = cityList.size(); i < len; i++) {
                cities.add(cityList.get(i));
            }
        }
        return cities;
    }

    /**
     * 加载区县信息
     */
    public List<DirectoryAddress> getCountys(DirectoryAddress city){
        // The same copy pattern for level 3 under the city's code, never returning null.
        List<DirectoryAddress> countys = new ArrayList<DirectoryAddress>();
        // The local countyList shadows the field, which is left alone.
        List<DirectoryAddress> countyList = MallStore.getInstance(context).getSubDistricts(city.getCode(), 3);
        if(countyList != null && countyList.size() > 0){
            for (int i = 0,len = countyList.size(); i < len; i++) {
                countys.add(countyList.get(i));
            }
        }
        return countys;
    }
    /**
     * 加载街道信息
     */
    public List<DirectoryAddress> getStreets(DirectoryAddress county){
        // The same copy pattern for level 4 under the county's code, never returning null.
        List<DirectoryAddress> streets = new ArrayList<DirectoryAddress>();
        // The local streetList shadows the field, which is left alone.
        List<DirectoryAddress> streetList = MallStore.getInstance(context).getSubDistricts(county.getCode(), 4);
        if(streetList != null && streetList.size() > 0){
            for (int i = 0,len = streetList.size(); i < len; i++) {
                streets.add(streetList.get(i));
            }
        }
        return streets;
    }
}
