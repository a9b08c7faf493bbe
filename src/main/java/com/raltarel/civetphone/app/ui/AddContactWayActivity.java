/*
 * Lets the user add, edit or delete one contact way (a number with a type, area, code and usable
 * state) and hands the result back to the activity that started it. onCreate fills typeNames, init
 * reads the contact and per-type counts from the launching intent, and initview binds the views,
 * the type spinner and the click listeners. The spinner listener swaps the area label, default
 * area and code field whenever the type changes, and the area picker's answer arrives in
 * onActivityResult. Saving or deleting finishes with result code 300 for a new entry, 400 for an
 * edit with the prior values, or 200 for deletion.
 */
package com.raltarel.civetphone.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.view.widget.NoShareEditText;
import app.util.ToastUtil;

import app.store.ContactDao;

import java.util.ArrayList;
import java.util.List;

import app.model2.Contacts;

import util.StringUtil;
import app.util.SelranoUtil;
import logging.Logger;
import trace.ClickTracer;

/**
 * 添加联系方式
 */
public class AddContactWayActivity extends BaseActivity {

    /**
     * Number field; both save paths refuse to go on while its text is blank.
     */
    public NoShareEditText contactWayInput;

    /**
     * Its positions follow getAllType, which may leave out typeNames index 1, so a position is
     * always mapped back through the type name before it is used.
     */
    public Spinner typeSpinner;

    /**
     * Its checked state becomes the contact's usable flag on save; cantUseRadio is only set when a
     * stored contact is shown.
     */
    public RadioButton canUseRadio;

    public RadioButton cantUseRadio;

    /**
     * Null while adding and set from the "con_way" extra when editing; it picks the save path, the
     * delete button's visibility and whether stored values are shown.
     */
    public Contacts contactWay;

    /**
     * Filled in onCreate in a fixed order; an entry's index is the type number stored in Contacts,
     * and index 3 is the type whose code is typed into cordEdit.
     */
    public List<String> typeNames = new ArrayList<String>();

    /**
     * Login user name joined with its domain; used as the new contact's jid and as the key for the
     * duplicate check and the rank lookup.
     */
    public String userAccount;

    public TextView areaView;

    /**
     * Editable code field, shown only for type index 3; every other type reads its code from
     * codeView.
     */
    public NoShareEditText cordEdit;

    public TextView codeView;

    /**
     * Its text is compared with resource strings in areaClickListener to decide which picker
     * opens.
     */
    public TextView areaTopName;

    /**
     * Starts from resource defaults and is replaced by the picker's answer in onActivityResult.
     */
    public String countryName;

    public String countryCode;

    public ImageView areaSpinnerIcon;

    /**
     * Raised in initview; the spinner's first selection writes default area and code, so this flag
     * lets that one call put the stored values back.
     */
    public boolean fillPending;

    /**
     * Per-type counts indexed like typeNames; a non-zero count is appended to the type name when a
     * contact is named. init replaces this default with the "counts" intent extra.
     */
    public int[] counts = { 0, 0, 0, 0 };

    public ContactDao contactManager;

    public Button saveButton;

    public Button deleteButton;

    /**
     * Opens the country code picker when the label shows contact_area, or the factory area picker
     * when it shows contact_factory; any other text does nothing. Both use request code 0, so
     * onActivityResult tells them apart by the selected type alone.
     */
    public View.OnClickListener areaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            ClickTracer.enterClick(arg0);
            try {
                Logger.log(Log.DEBUG, "qiang   areaListener  ");
                String areaTopText = areaTopName.getText().toString();
                Logger.log(Log.DEBUG, "qiang   areaListener  " + areaTopText);
                if (AddContactWayActivity.this.getResources().getString(R.string.contact_area).equals(areaTopText)) {
                    Intent intnet = new Intent(context, CountryCodeActivity.class);
                    intnet.putExtra("from", "addContact");
                    startActivityForResult(intnet, 0);
                } else if (AddContactWayActivity.this.getResources().getString(R.string.contact_factory).equals(areaTopText)) {
                    Intent ii = new Intent(context, SelectFactoryAreaActivity.class);
                    startActivityForResult(ii, 0);
                }
            } finally {
                ClickTracer.exitClick();
            }
        }
    };

    /**
     * Sends the edited contact back under "contacts" with result code 200 and closes; while
     * adding, contactWay is null and the click does nothing.
     */
    public View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            ClickTracer.enterClick(arg0);
            try {
                if (contactWay != null) {
                    Intent intent = new Intent();
                    intent.putExtra("contacts", contactWay);
                    AddContactWayActivity.this.setResult(200, intent);
                    AddContactWayActivity.this.finish();
                }
            } finally {
                ClickTracer.exitClick();
            }
        }
    };

    /**
     * Saves only when the number field has non-blank text, otherwise shows a toast and stays open.
     * With a stored contact it edits that object in place and returns it with its prior values;
     * without one it builds a new contact after a duplicate check.
     */
    public View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.enterClick(v);
            try {
                if (!StringUtil.isBlank(contactWayInput.getText().toString())) {
                    if (contactWay != null) {
                        // Snapshot taken before any setter runs, returned as "old_contacts" so the
                        // caller receives both the before and after values.
                        Contacts oldcontacts = new Contacts();
                        oldcontacts.setContactArea(contactWay.getContactArea());
                        oldcontacts.setContactName(contactWay.getContactName());
                        oldcontacts.setContactNum(contactWay.getContactNum());
                        oldcontacts.setContactState(contactWay.getContactState());
                        oldcontacts.setCountryCode(contactWay.getCountryCode());
                        oldcontacts.setRankId(contactWay.getRankId());
                        oldcontacts.setType(contactWay.getType());

                        // The old type comes from the stored index and the new one from the
                        // spinner text mapped into typeNames, so filtered spinner positions never
                        // reach the stored type.
                        String oldTypeString = typeNames.get(contactWay.getType());
                        String newTypeString = typeSpinner.getSelectedItem().toString();
                        contactWay.getContactName();
                        int i = typeNames.indexOf(newTypeString);
                        contactWay.setType(typeNames.indexOf(newTypeString));
                        Logger.log(Log.DEBUG, "yyh====type===>" + contactWay.getType());

                        // The name is rebuilt only when the type changes: moving to index 2 with
                        // counts[2] == 3 gives that type's name followed by "3", a count of 0
                        // gives the bare name, and keeping the type keeps the old name.
                        if (!oldTypeString.equals(newTypeString)) {
                            if (counts[i] == 0) {
                                contactWay.setContactName(newTypeString);
                            } else {
                                String tmp = newTypeString + String.valueOf(counts[i]);
                                contactWay.setContactName(tmp);
                            }
                        }
                        if (canUseRadio.isChecked()) {
                            contactWay.setContactState(true);
                        } else {
                            contactWay.setContactState(false);
                        }

                        contactWay.setContactArea(areaView.getText().toString());

                        // Type 3 reads its code from cordEdit and the others from codeView,
                        // matching which of the two fields is visible.
                        if (contactWay.getType() == 3) {
                            contactWay.setCountryCode(cordEdit.getText().toString());
                        } else {
                            contactWay.setCountryCode(codeView.getText().toString());
                        }

                        contactWay.setContactNum(contactWayInput.getText().toString());

                        Intent intent = new Intent();
                        intent.putExtra("contacts", contactWay);
                        intent.putExtra("old_contacts", oldcontacts);
                        // Result code 400 marks an edit.
                        AddContactWayActivity.this.setResult(400, intent);
                        AddContactWayActivity.this.finish();
                    } else {
                        // j is the typeNames index of the chosen type; it is stored as the type
                        // and passed as a string to the duplicate check.
                        int j = typeNames.indexOf(typeSpinner.getSelectedItem().toString());
                        String typeName = typeSpinner.getSelectedItem().toString();
                        // The check uses the same account, type, number and code source that would
                        // be saved; on a match it shows a toast and returns without finishing,
                        // leaving contactWay null so the user can retry.
                        if (contactManager.existsContact(userAccount, String.valueOf(j), contactWayInput.getText().toString(), j == 3 ? cordEdit.getText().toString() : codeView.getText().toString())) {
                            ToastUtil.show(context.getResources().getString(R.string.telephone_exist));
                            return;
                        }
                        contactWay = new Contacts();
                        // Same naming rule as the edit path, applied every time because the
                        // contact is new.
                        if (counts[j] == 0) {
                            contactWay.setContactName(typeName);
                        } else {
                            String tmp = typeName + String.valueOf(counts[j]);
                            contactWay.setContactName(tmp);
                        }
                        contactWay.setType(j);
                        if (canUseRadio.isChecked()) {
                            contactWay.setContactState(true);
                        } else {
                            contactWay.setContactState(false);
                        }

                        contactWay.setContactArea(areaView.getText().toString());

                        if (contactWay.getType() == 3) {
                            contactWay.setCountryCode(cordEdit.getText().toString());
                        } else {
                            contactWay.setCountryCode(codeView.getText().toString());
                        }
                        contactWay.setJid(userAccount);
                        // Takes the rank one above the highest stored for this account, so a
                        // maximum of 4 gives 5.
                        int rank = ContactDao.getInstance(context).getMaxRankId(userAccount);
                        rank++;
                        contactWay.setRankId(rank);

                        contactWay.setContactNum(contactWayInput.getText().toString());

                        Intent intent = new Intent();
                        intent.putExtra("contacts", contactWay);
                        // Result code 300 marks a new contact.
                        AddContactWayActivity.this.setResult(300, intent);
                        AddContactWayActivity.this.finish();
                    }
                } else {
                    ToastUtil.show(context.getResources().getString(R.string.contact_no_blank));
                }
            } finally {
                ClickTracer.exitClick();
            }
        }
    };

    /**
     * Builds a new list of five fixed area names on each call, in the order shown.
     */
    public List<String> getAllFactory() {
        List<String> typeData = new ArrayList<String>();
        typeData.add("龙华区"); // 0
        typeData.add("武汉区"); // 1
        typeData.add("观澜区"); // 2
        typeData.add("大连区"); // 3
        typeData.add("台湾");
        return typeData;
    }

    /**
     * Copy of typeNames with index 1 dropped unless the feature check passes; with it off the list
     * has three entries and position 1 is typeNames index 2. typeNames itself is never changed.
     */
    public List<String> getAllType() {
        List<String> typeData = new ArrayList<String>(typeNames);
        if (!StringUtil.isFeatureEnabled(context)) {
            typeData.remove(1);
        }
        return typeData;
    }

    /**
     * Must run after typeNames is filled and before initview, which reads contactWay and counts.
     */
    public void init() {
        contactManager = ContactDao.getInstance(context);
        userAccount = StringUtil.addDomain(SelranoUtil.getLoginConfig(context).getUserName(), SelranoUtil.getLoginConfig(context).getDomain());
        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        contactWay = (Contacts) bundle.getSerializable("con_way");
        counts = intent.getIntArrayExtra("counts");
        if (StringUtil.isBlank(bundle)) {
            contactWay = null;
        }
    }

    /**
     * Binds the views and listeners, then shows either the stored contact or the defaults;
     * fillPending is raised first so the spinner's first selection restores the stored area and
     * code.
     */
    public void initview() {
        fillPending = true;
        countryName = this.getResources().getString(R.string.country_normal_name);
        countryCode = this.getResources().getString(R.string.country_normal_code);
        saveButton = (Button) this.findViewById(R.id.save_normal_btn);
        saveButton.setOnClickListener(saveClickListener);
        deleteButton = (Button) this.findViewById(R.id.del_normal_btn);
        // Delete is offered only when editing an existing contact.
        if (contactWay == null) {
            deleteButton.setVisibility(View.GONE);
        } else {
            deleteButton.setVisibility(View.VISIBLE);
        }
        deleteButton.setOnClickListener(deleteClickListener);

        contactWayInput = (NoShareEditText) findViewById(R.id.contact_way);
        typeSpinner = (Spinner) findViewById(R.id.spinner_type);
        RadioGroup stateRadioGroup = (RadioGroup) findViewById(R.id.contactway_radiogroup);
        canUseRadio = (RadioButton) findViewById(R.id.radio_can_use);
        cantUseRadio = (RadioButton) findViewById(R.id.radio_cant_use);
        areaTopName = (TextView) this.findViewById(R.id.contact_area_topname);
        cordEdit = (NoShareEditText) this.findViewById(R.id.contact_cord_edit);
        areaView = (TextView) this.findViewById(R.id.contact_area);
        codeView = (TextView) this.findViewById(R.id.contact_cord);
        areaView.setOnClickListener(areaClickListener);
        areaSpinnerIcon = (ImageView) this.findViewById(R.id.area_spinner);
        ImageView numSpinnerIcon = (ImageView) this.findViewById(R.id.num_spinner);
        areaSpinnerIcon.setOnClickListener(areaClickListener);
        // Both number fields accept only digits, '+', ',' and '#', with the phone class as input
        // type.
        contactWayInput.setKeyListener(new NumberKeyListener()
        {

            @Override
            public char[] getAcceptedChars() {
                return new char[] { '1', '2', '3', '4', '5', '6', '7', '8', '9', '0', '+', ',', '#' };
            }

            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_PHONE;
            }
        });
        cordEdit.setKeyListener(new NumberKeyListener()
        {

            @Override
            public char[] getAcceptedChars() {
                return new char[] { '1', '2', '3', '4', '5', '6', '7', '8', '9', '0', '+', ',', '#' };
            }

            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_PHONE;
            }
        });

        // The adapter gets the possibly filtered list, so spinner positions index getAllType, not
        // typeNames.
        ContactTypeAdapter adapter = new ContactTypeAdapter(getAllType(), this);
        typeSpinner.setAdapter(adapter);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ClickTracer.enterItemSelected(view, position);
                try {
                    TextView tv = null;
                    // Returns early when there is no row view or no selected_item text view,
                    // skipping both the restyling and the type-dependent field changes.
                    if (view == null) {
                        return;
                    }
                    Logger.log(Log.DEBUG, "qiang    setOnItemSelectedListener ");
                    // 选择项的样式修改
                    tv = (TextView) view.findViewById(R.id.selected_item);

                    if (tv != null) {
                        tv.setTextColor(AddContactWayActivity.this.getResources().getColor(R.color.light_orange));
                        tv.setBackgroundResource(R.color.selrano_assisted_color_divide_line);
                        tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    } else {
                        return;
                    }
                    // Maps the position back to a typeNames index by name; with the feature off,
                    // position 2 is typeNames index 3.
                    int i = typeNames.indexOf(getAllType().get(position));
                    // Index 1 uses the factory label, the longhua_factory area and code "560";
                    // index 3 shows cordEdit with China and "+86"; every other index shows
                    // codeView with China and "+86". The same defaults are written whether or not
                    // a contact is being edited.
                    if (i == 1) {
                        areaTopName.setText(AddContactWayActivity.this.getResources().getString(R.string.contact_factory));
                        if (contactWay != null && !TextUtils.isEmpty(contactWay.getContactArea()) && !TextUtils.isEmpty(contactWay.getCountryCode())) {
                            areaView.setText(context.getResources().getString(R.string.longhua_factory));
                            codeView.setText("560");

                        } else {
                            areaView.setText(context.getResources().getString(R.string.longhua_factory));
                            codeView.setText("560");
                        }
                        codeView.setVisibility(View.VISIBLE);
                        cordEdit.setVisibility(View.GONE);
                    } else if (i == 3) {
                        areaTopName.setText(AddContactWayActivity.this.getResources().getString(R.string.contact_area));
                        if (contactWay != null && !TextUtils.isEmpty(contactWay.getContactArea()) && !TextUtils.isEmpty(contactWay.getCountryCode())) {
                            areaView.setText(context.getResources().getString(R.string.china));

                            codeView.setText("+86");
                            codeView.setVisibility(View.GONE);
                            cordEdit.setVisibility(View.VISIBLE);
                        } else {
                            areaView.setText(context.getResources().getString(R.string.china));
                            codeView.setText("+86");
                            codeView.setVisibility(View.GONE);
                            cordEdit.setVisibility(View.VISIBLE);
                        }
                    } else {
                        codeView.setVisibility(View.VISIBLE);
                        cordEdit.setVisibility(View.GONE);
                        areaTopName.setText(AddContactWayActivity.this.getResources().getString(R.string.contact_area));
                        if (contactWay != null && !TextUtils.isEmpty(contactWay.getContactArea()) && !TextUtils.isEmpty(contactWay.getCountryCode())) {
                            areaView.setText(context.getResources().getString(R.string.china));
                            codeView.setText("+86");
                        } else {
                            areaView.setText(context.getResources().getString(R.string.china));
                            codeView.setText("+86");
                        }

                    }
                    // 首次选择时回填已保存的地区和区号
                    if (fillPending && contactWay != null) {
                        // Puts back the stored area and code that the defaults above just
                        // replaced; clearing the flag lets later type changes keep their defaults.
                        areaView.setText(contactWay.getContactArea());
                        codeView.setText(contactWay.getCountryCode());
                        fillPending = false;
                    }
                } finally {
                    ClickTracer.exitItemSelected();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Editing: the spinner position comes from the stored type via its name, so stored type 2
        // with the feature off selects position 1.
        if (contactWay != null) {
            String type = typeNames.get(contactWay.getType());
            int num = getAllType().indexOf(type);
            typeSpinner.setSelection((int) Integer.valueOf(getAllType().indexOf(type)));
            // The stored code goes into codeView, and also into cordEdit for type 3, along with
            // the stored area, number and state.
            final String cord = contactWay.getCountryCode();
            Logger.log(Log.DEBUG, "qiang    cord " + cord);
            final String way = contactWay.getContactNum();
            areaView.setText(contactWay.getContactArea());
            contactWayInput.setText(way);
            codeView.setText(cord);
            if (contactWay.getContactState()) {
                canUseRadio.setChecked(true);
            } else {
                cantUseRadio.setChecked(true);
            }
            // Sets the label that areaClickListener reads until the spinner listener sets it again
            // for the selected type.
            if (contactWay.getType() == 1) {
                areaTopName.setText(this.getResources().getString(R.string.contact_area));
            } else {
                areaTopName.setText(this.getResources().getString(R.string.contact_factory));
            }

            if (contactWay.getType() == 3) {
                codeView.setVisibility(View.GONE);
                cordEdit.setVisibility(View.VISIBLE);
                cordEdit.setText(cord);
            } else {
                codeView.setVisibility(View.VISIBLE);
                cordEdit.setVisibility(View.GONE);
            }
        } else {
            // Adding: resource defaults, the first spinner entry, and the factory label until the
            // listener sets the label for that type.
            areaView.setText(countryName);
            codeView.setText(countryCode);
            typeSpinner.setSelection(0);
            areaTopName.setText(this.getResources().getString(R.string.contact_factory));
        }
    }

    /**
     * Spinner adapter over a list of type names; each row inflates spinner_item, whose
     * selected_item text view is the one onItemSelected restyles.
     */
    public class ContactTypeAdapter extends BaseAdapter {

        public List<String> types;

        public LayoutInflater inflater;

        public ContactTypeAdapter(List<String> ats, Context context) {
            this.types = ats;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return types.size();
        }

        public Object getItem(int position) {
            return types.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView through its ViewHolder2 tag, so selected_item is looked up once per
         * inflated row; the label's tag is also set to the type name.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder2 holder;
            if (convertView == null) {
                holder = new ViewHolder2();
                convertView = inflater.inflate(R.layout.spinner_item, parent, false);
                holder.label = (TextView) convertView.findViewById(R.id.selected_item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder2) convertView.getTag();
            }
            holder.label.setText(types.get(position));
            holder.label.setTag(types.get(position));
            return convertView;
        }

        public class ViewHolder2 {
            public TextView label;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result changes anything, so a cancelled picker leaves the area and code as
        // they were; requestCode is not examined.
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            countryCode = bundle.getString("countryCode");
            countryName = bundle.getString("countryName");
            Logger.log(Log.DEBUG, "countryName===================" + countryName);
            Logger.log(Log.DEBUG, "countryCode===================" + countryCode);
            // Decided by the typeNames index of the selected type. Index 1 stores the code as
            // returned, index 3 leaves codeView alone, and every other index adds a leading '+'.
            int selectedType = typeNames.indexOf(typeSpinner.getSelectedItem().toString());
            if (selectedType == 1) {
                codeView.setText(countryCode);
            } else if (selectedType != 3) {
                codeView.setText("+" + countryCode);
            }
            // The area name is written for every type, including index 3, where the code field is
            // left alone.
            areaView.setText(countryName);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * typeNames must be filled before init and initview, because getAllType, the spinner listener
     * and initview all index into it.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.add_contact_ui);
        this.initTopBar(this.getResources().getString(R.string.add_contact_way));
        typeNames.add(context.getResources().getString(R.string.mobile_phone));
        typeNames.add(context.getResources().getString(R.string.extend_phone));
        typeNames.add(context.getResources().getString(R.string.fixed_phone));
        typeNames.add(context.getResources().getString(R.string.other_phone));
        init();
        initview();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
