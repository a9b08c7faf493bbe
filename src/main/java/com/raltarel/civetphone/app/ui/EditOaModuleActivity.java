/*
 * Lets the user choose and order which home-screen modules are shown. There is a top group,
 * limited to the OA_Advert and OA_btns blocks, and a bottom group drawn from OaMenuManager2, each
 * split into an enabled list and a disabled list shown in four drag lists. onCreate rebuilds the
 * bottom lists from the "OaInfo" JSON in one preferences file and the top lists from "OaInfoTop"
 * in another, then binds adapters whose click listeners move a tapped module between its enabled
 * and disabled list. Each move sets isChange (bottom) or isChangeTop (top), and so does each
 * bottom drag; these flags decide whether leaving asks first, which lists the save dialog writes
 * back and which result code is set. updateSections must follow every list change so empty
 * sections hide and the save button recolors.
 */
package com.raltarel.civetphone.app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Outline;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.adapter.recycler.DividerItemDecoration;
import com.raltarel.civetphone.app.adapter.recycler.OaModuleListAdapter;
import com.raltarel.view.widget.DensityUtil;
import com.raltarel.view.widget.ScrollImages;
import com.tencent.mmkv.MMKV;
import com.woxthebox.draglistview.DragItem;
import com.woxthebox.draglistview.DragListView;
import com.woxthebox.draglistview.swipe.ListSwipeHelper;
import com.woxthebox.draglistview.swipe.ListSwipeItem;

import app.dialog.DialogHelper;
import logging.Logger;
import app.model2.Module;
import app.model2.NamedStatus;
import app.model2.OaBlockInfo;
import app.store.OaMenuManager2;
import trace.ClickTracer;
import app.util.SelranoUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑应用模块页面，前台首页应用排序
 */
public class EditOaModuleActivity extends BaseActivity {
    /**
     * The two top views show the blocks from "OaInfoTop"; the two bottom views show modules
     * matched against "OaInfo".
     */
    public DragListView enabledModulesList;
    public DragListView topEnabledModulesList;
    public DragListView disabledModulesList;
    public DragListView topDisabledModulesList;
    /**
     * The enable and disable methods change the backing lists in place and then call
     * notifyDataSetChanged on the matching pair of these adapters.
     */
    public OaModuleListAdapter enabledModulesAdapter;
    public OaModuleListAdapter disabledModulesAdapter;
    public OaModuleListAdapter topEnabledModulesAdapter;
    public OaModuleListAdapter topDisabledModulesAdapter;
    /**
     * Final so loadTopModules can clear and refill the same two objects; getTopModules returns
     * these fields themselves, so the top adapters and the top enable/disable methods work on one
     * pair of lists.
     */
    public final ArrayList<Module> topEnabledModules = new ArrayList<>();
    public final ArrayList<Module> topDisabledModules = new ArrayList<>();
    /**
     * Set from the tapped row's tag by deleteClickListenerTop just before enableTopModule or
     * disableTopModule, which find the entry to move by this module's id.
     */
    public Module currentTopModule;
    /**
     * Set by deleteClickListener before enableModule or disableModule, which move this very object
     * with contains, remove and add.
     */
    public Module currentModule;
    public TextView saveButton;
    /**
     * Enabled modules followed by disabled ones as split in onCreate; in this class it is only
     * read by a log line.
     */
    public List<Module> allModules = new ArrayList<>();
    /**
     * Modules offered by OaMenuManager2; once any block is saved, onCreate shows only those whose
     * id appears in savedBlocks, otherwise all of them start enabled.
     */
    public List<Module> availableModules = new ArrayList<>();
    public List<Module> enabledModules = new ArrayList<>();
    public List<Module> disabledModules = new ArrayList<>();
    /**
     * isChange covers the bottom lists (a tap or the end of a drag), isChangeTop the top lists;
     * onCreate resets both and no method here sets them back to false.
     */
    public boolean isChange = false;
    public boolean isChangeTop = false;
    public LinearLayout topEnabledSection;
    public LinearLayout enabledSection;
    public LinearLayout topDisabledSection;
    public LinearLayout disabledSection;
    public LinearLayout enableInfoLayout;
    public LinearLayout disableInfoLayout;
    public TextView addToHomeText;
    public TextView dialogText;
    public ImageView dialogImage;
    /**
     * Read from the MMKV key "showed_home_app_info"; false makes onCreate show the intro dialog
     * once.
     */
    public boolean hasShownHomeInfo;
    /**
     * Blocks parsed from "OaInfo" in onCreate; a non-empty list makes saveBottomModules reuse each
     * stored block's "functions" array instead of writing an empty value.
     */
    public List<OaBlockInfo> savedBlocks = new ArrayList<>();

    public View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.begin(v);
            try {
                // Same rule as onKeyDown: either isChange or isChangeTop leads to the exit prompt.
                if (isChange || isChangeTop) {
                    showExitConfirmDialog();
                    return;
                }

                // closeActivity ignores its argument, so null is enough; with no pending change
                // there is nothing to lose.
                closeActivity(null);
            } finally {
                ClickTracer.end();
            }
        }
    };

    private void closeActivity(View v) {
        finish();
    }

    /**
     * Handles taps in both top lists: the row's tag carries its Module, and status -1 marks a
     * disabled one, so the same tap enables or disables depending on where the row sits.
     */
    public View.OnClickListener deleteClickListenerTop = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            ClickTracer.begin(v);
            try {
                Module item = (Module) v.getTag();
                currentTopModule = item;
                // 根据当前状态启用或禁用顶部模块
                if (currentTopModule.getStatus() == -1) {
                    enableTopModule();
                } else {
                    disableTopModule();
                }

                // The "add to home" hint stays visible while either disabled list holds a module,
                // e.g. it hides again once the last disabled top block is re-enabled and the
                // bottom disabled list is empty.
                addToHomeText.setVisibility(disabledModules.size() > 0 || topDisabledModules.size() > 0 ? View.VISIBLE : View.GONE);
            } finally {
                ClickTracer.end();
            }
        }
    };


    /**
     * Same toggle for the two bottom lists; both bottom adapters share this listener, so it serves
     * either list.
     */
    public View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            ClickTracer.begin(v);
            try {
                Module item = (Module) v.getTag();
                currentModule = item;
                // 根据当前状态启用或禁用模块
                if (currentModule.getStatus() == -1) {
                    enableModule();
                } else {
                    disableModule();
                }
                addToHomeText.setVisibility(disabledModules.size() > 0 || topDisabledModules.size() > 0 ? View.VISIBLE : View.GONE);
            } finally {
                ClickTracer.end();
            }
        }
    };
    /**
     * With no pending change the tap does nothing at all; otherwise the confirm dialog leads to
     * saveConfirmListener or cancelSaveListener.
     */
    public View.OnClickListener save_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.begin(v);
            try {
                Logger.log(Log.DEBUG, "kpm save_onClickListener  ischange--->" + isChange);
                if (isChange || isChangeTop) {
                    //添加确认保存提示框
                    alertdialog();
                }
            } finally {
                ClickTracer.end();
            }
        }
    };

    /**
     * Chooses what to write from the two flags: only bottom changes save "OaInfo" and set result
     * 1002, only top changes save "OaInfoTop" and set 1010, both save both and set 1100. The
     * confirm dialog is closed before the progress dialog opens, and that progress dialog is
     * dismissed in onDestroy after finish.
     */
    public DialogInterface.OnClickListener saveConfirmListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            newAlertDialogUtil.dismiss();
            newAlertDialogUtil.showProgress("",
                    context.getResources().getString(R.string.modifing), null, false);
            if (isChange && !isChangeTop) {
                saveBottomModules();
                setResult(1002);
            } else if (!isChange && isChangeTop) {
                saveTopModules();
                setResult(1010);
            }else if (isChange && isChangeTop) {
                saveBottomModules();
                saveTopModules();
                setResult(1100);
            }
            finish();
        }
    };

    /**
     * Declining the save still leaves the screen, dropping every edit made here without writing
     * anything.
     */
    public DialogInterface.OnClickListener cancelSaveListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            newAlertDialogUtil.dismiss();
            finish();
        }
    };

    /**
     * Writes the bottom lists back to "OaInfo" in PREFS_NAME in on-screen order, enabled modules
     * first and then disabled ones; commit() stores it synchronously, so the value is on disk
     * before saveConfirmListener calls finish.
     */
    public final void saveBottomModules() {
        List themItems = new ArrayList();
        List statusItems = new ArrayList();

        // themItems and statusItems are parallel: index i holds the id and status of the same
        // module, with enabled modules filling the first indexes.
        for (Module enabledModule : enabledModules) {
            themItems.add(enabledModule.getId());
            statusItems.add(enabledModule.getStatus());

        }
        for (Module disabledModule : disabledModules) {
            themItems.add(disabledModule.getId());
            statusItems.add(disabledModule.getStatus());

        }
        SharedPreferences prefs = getAppContext().getSharedPreferences(SelranoUtil.PREFS_NAME, Context.MODE_PRIVATE);
        Logger.log(Log.DEBUG, "EditOaModuleActivity.syncContacter----------saveModuleIds:" + themItems);
        Logger.log(Log.DEBUG, "EditOaModuleActivity.syncContacter----------saveModuleStatus:" + statusItems);
        JSONObject jsonObject = new JSONObject();
        JSONArray modulearray = new JSONArray();
        try {

            // With saved blocks, the stored JSON is parsed again and each current id, in the new
            // order, is paired with its stored block so the old "functions" array is kept; an id
            // with no stored block is left out, and break stops at the first block with that id.
            if (savedBlocks.size() > 0) {
                JSONObject jsonObjectOrigin = new JSONObject(prefs.getString("OaInfo", ""));
                JSONArray modulearrayOrigin = jsonObjectOrigin.getJSONArray("block");
                for (int i = 0; i < themItems.size(); i++) {
                    for (int j = 0; j < modulearrayOrigin.length(); j++) {
                        JSONObject onemodule = modulearrayOrigin.getJSONObject(j);
                        if (onemodule.getString("blockID").equals(themItems.get(i))) {
                            JSONObject jsonObject1 = new JSONObject();
                            jsonObject1.put("blockID", themItems.get(i));
                            // The status comes from the Module object itself, so a module moved by
                            // enableModule or disableModule is written as 1 or -1.
                            jsonObject1.put("blockStatus", statusItems.get(i));
                            try {
                                // A stored block without a "functions" array is still written,
                                // only without that key.
                                jsonObject1.put("functions", onemodule.getJSONArray("functions"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            modulearray.put(jsonObject1);
                            Logger.log(Log.DEBUG, "EditOaModuleActivity.syncContacter----------modulearray:" + modulearray.toString());
                            break;
                        }
                    }
                }
            } else {
                // With no saved blocks, enabled ids are written with blockStatus 1 and disabled ids
                // with -1. "functions" is written as an empty string, which the parser in
                // onCreate skips.
                if (themItems.size() > 0) {
                    for (int i = 0; i < themItems.size(); i++) {

                        JSONObject jsonObject1 = new JSONObject();
                        jsonObject1.put("blockID", themItems.get(i));
                        // This index test works because themItems lists enabled ids first: with
                        // two enabled modules and one disabled, i = 0 and 1 get 1 and i = 2 gets
                        // -1.
                        jsonObject1.put("blockStatus", i < enabledModules.size() ? 1 : -1);
                        jsonObject1.put("functions", "");
                        modulearray.put(jsonObject1);
                    }
                }
            }
            jsonObject.put("block", modulearray);
            Logger.log(Log.DEBUG, "EditOaModuleActivity.syncContacter----------savejson1:" + jsonObject.toString());
        } catch (JSONException e) {
            Logger.log(Log.DEBUG, "EditOaModuleActivity.syncContacter----------JSONException:");
            e.printStackTrace();
        }
        Logger.log(Log.DEBUG, "EditOaModuleActivity.syncContacter----------savejson2:" + jsonObject.toString());
        prefs.edit().putString("OaInfo", jsonObject.toString()).commit();
    }

    /**
     * Rebuilds "OaInfoTop" from scratch in userPrefsName, a different file from "OaInfo": enabled
     * top blocks first with status 1, then disabled ones with -1, "functions" always empty, stored
     * asynchronously by apply(). Example: enabled [OA_btns] and disabled [OA_Advert] give blockTop
     * [{OA_btns, 1}, {OA_Advert, -1}], which loadTopModules reads back into the same split.
     */
    public final void saveTopModules() {
        JSONObject jsonObjectTop = new JSONObject();
        JSONArray modulearrayTop = new JSONArray();
        try {
            if (topEnabledModules.size() > 0){
                for (int i = 0; i < topEnabledModules.size(); i++) {
                    JSONObject jsonObject1 = new JSONObject();
                    jsonObject1.put("blockStatus", 1);
                    jsonObject1.put("blockID", topEnabledModules.get(i).getId());
                    jsonObject1.put("functions", "");
                    modulearrayTop.put(jsonObject1);
                    Logger.log(Log.DEBUG, "EditOaModuleActivity.syncContacter----------modulearrayTop.toString():" + modulearrayTop.toString());
                }
            }
            if (topDisabledModules.size() > 0){
                for (int i = 0; i < topDisabledModules.size(); i++) {
                    JSONObject jsonObject1 = new JSONObject();
                    jsonObject1.put("blockStatus", -1);
                    jsonObject1.put("blockID", topDisabledModules.get(i).getId());
                    jsonObject1.put("functions", "");
                    modulearrayTop.put(jsonObject1);
                    Logger.log(Log.DEBUG, "EditOaModuleActivity.syncContacter----------modulearrayTop.toString():" + modulearrayTop.toString());
                }
            }
            jsonObjectTop.put("blockTop", modulearrayTop);
            Logger.log(Log.DEBUG, "EditOaModuleActivity.syncContacter----------jsonObjectTop.toString():" + jsonObjectTop.toString());
        } catch (JSONException e) {
            Logger.log(Log.DEBUG, "EditOaModuleActivity.syncContacter----------JSONException:");
            e.printStackTrace();
        }
        getAppContext().getSharedPreferences(SelranoUtil.userPrefsName, Context.MODE_PRIVATE).edit().putString("OaInfoTop", jsonObjectTop.toString()).apply();
    }

    //退出确认提示框
    public final void showExitConfirmDialog() {
        LayoutInflater layoutInflater = getLayoutInflater();
        // Builds the leave-without-saving prompt from edit_home_dismiss_dialog; touches outside do
        // not close it, so the user has to pick one of its two buttons.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.edit_home_dismiss_dialog, null);
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setView(dialogView);

        Button buttonConfirm = (Button) dialogView.findViewById(R.id.button_confirm);
        Button buttonDismiss = (Button) dialogView.findViewById(R.id.button_dismiss);

        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        // Listeners are attached after show(); confirm closes the prompt and then the activity
        // without saving, while the dismiss button only closes the prompt and keeps the edits on
        // screen.
        buttonConfirm.setOnClickListener(v -> {
            dialog.dismiss();
            onExitConfirmed(this, v);
        });
        buttonDismiss.setOnClickListener(v -> onExitCancelled(dialog, v));
    }

    /**
     * Only closes the exit prompt; the screen and its pending changes stay as they are.
     */
    public static void dismissExitDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Moves currentModule from the disabled list to the end of the enabled list, sets its status
     * to 1 and flags a bottom change. The contains checks keep a repeated call from listing the
     * module twice.
     */
    public final void enableModule() {
        isChange = true;

        newAlertDialogUtil.dismiss();
        // 判断模块是否被禁用过,并作相应处理
        if (disabledModules.contains(currentModule)) {
            disabledModules.remove(currentModule);
        }
        currentModule.setStatus(1);
        //添加至module中
        if (!enabledModules.contains(currentModule)) {
            enabledModules.add(currentModule);
        }
        enabledModulesAdapter.notifyDataSetChanged();
        disabledModulesAdapter.notifyDataSetChanged();
        updateSections();
    }
    /**
     * Moves the top block whose id equals currentTopModule's id from disabled to enabled with
     * status 1. OA_btns goes to the front: with enabled [OA_Advert], set(0) puts OA_btns at index
     * 0 and the old head is appended, giving [OA_btns, OA_Advert]; any other id is appended.
     */
    public final void enableTopModule() {
        isChangeTop = true;

        newAlertDialogUtil.dismiss();
        for (int i = 0; i <topDisabledModules.size() ; i++) {
            if (Objects.equals(topDisabledModules.get(i).getId(), currentTopModule.getId())) {
                topDisabledModules.get(i).setStatus(1);
                if (topDisabledModules.get(i).getId().equals("OA_btns")){    // 添加到特定位置
                    if (topEnabledModules.size() > 0) {
                        Module module = topEnabledModules.get(0);
                        topEnabledModules.set(0,topDisabledModules.get(i));
                        topEnabledModules.add(module);
                    }else {
                        topEnabledModules.add(topDisabledModules.get(i));
                    }
                } else {
                    topEnabledModules.add(topDisabledModules.get(i));}
                topDisabledModules.remove(topDisabledModules.get(i));
            }
        }
        topEnabledModulesAdapter.notifyDataSetChanged();
        topDisabledModulesAdapter.notifyDataSetChanged();
        updateSections();
    }

    /**
     * Mirror of enableModule: the module gets status -1 and goes to the front of the disabled
     * list, so the most recently disabled module is shown first.
     */
    public final void disableModule() {
        isChange = true;

        newAlertDialogUtil.dismiss();
        // 判断模块是否被启用过,并作相应处理
        if (enabledModules.contains(currentModule)) {
            enabledModules.remove(currentModule);
        }
        currentModule.setStatus(-1);
        //添加至module中
        if (!disabledModules.contains(currentModule)) {
            disabledModules.add(0, currentModule);
        }
        enabledModulesAdapter.notifyDataSetChanged();
        disabledModulesAdapter.notifyDataSetChanged();
        updateSections();
    }

    /**
     * Moves the matching top block to the end of the disabled list with status -1; ids are
     * compared with Objects.equals, so a null id matches only another null.
     */
    public final void disableTopModule() {
        isChangeTop = true;

        newAlertDialogUtil.dismiss();
        for (int i = 0; i <topEnabledModules.size() ; i++) {
            if (Objects.equals(topEnabledModules.get(i).getId(), currentTopModule.getId())) {
                topEnabledModules.get(i).setStatus(-1);
                topDisabledModules.add(topEnabledModules.get(i));
                topEnabledModules.remove(topEnabledModules.get(i));
            }
        }
        topEnabledModulesAdapter.notifyDataSetChanged();
        topDisabledModulesAdapter.notifyDataSetChanged();
        updateSections();
    }

    /**
     * Recomputes visibility from the list sizes. The enable hint shows while either enabled list
     * is non-empty; with both empty the disable hint shows instead, and tapping that hint opens
     * the intro dialog. Each section hides when its own list is empty.
     */
    public final void updateSections() {
        if (topEnabledModules.size() == 0 && enabledModules.size() == 0) {
            enableInfoLayout.setVisibility(View.GONE);
            disableInfoLayout.setVisibility(View.VISIBLE);
        } else {
            enableInfoLayout.setVisibility(View.VISIBLE);
            disableInfoLayout.setVisibility(View.GONE);
        }

        topEnabledSection.setVisibility(topEnabledModules.size() == 0 ? View.GONE : View.VISIBLE);
        enabledSection.setVisibility(enabledModules.size() == 0 ? View.GONE : View.VISIBLE);
        topDisabledSection.setVisibility(topDisabledModules.size() == 0 ? View.GONE : View.VISIBLE);
        disabledSection.setVisibility(disabledModules.size() == 0 ? View.GONE : View.VISIBLE);

        // The save button takes store_color once any change is flagged; nothing here restores its
        // first color.
        if (isChange || isChangeTop) {
            saveButton.setTextColor(getResources().getColor(R.color.store_color));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back prompts when the bottom lists (isChange) or the top lists (isChangeTop) changed.
        // Only Back is consumed here; other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isChange || isChangeTop) {
                showExitConfirmDialog();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 弹出保存确认框
     */
    public void alertdialog() {
        // Asks whether to save the changes; the two listeners passed in decide between writing the
        // lists and leaving without writing.
        newAlertDialogUtil.showConfirm("", context.getResources().getString(R.string.save_modify),
                context.getResources().getString(R.string.cancel), context.getResources()
                        .getString(R.string.confirm), saveConfirmListener, cancelSaveListener);
    }

    @Override
    public void initTopBar(String title) {
        // Wires the title bar. saveButton is used without a null check, so the layout must contain
        // R.id.set, while a missing back view is tolerated.
        TextView back = (TextView) findViewById(R.id.title_back);

        this.titleView = (TextView)findViewById(R.id.ivTitleName);
        saveButton = (TextView) findViewById(R.id.set);
        saveButton.setOnClickListener(save_onClickListener);
        if (back != null)
            back.setOnClickListener(this.backClickListener);

        if (this.titleView != null && title != null)
            this.titleView.setText(title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters below: views are found before the outline providers and adapters use them,
        // savedBlocks is filled before the bottom lists are split, and initTopBar sets saveButton
        // before updateSections reads it.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.edit_oa_nodule);

        // Start with no pending change, so Back and the back view leave directly until something
        // is moved.
        isChange = false;
        isChangeTop = false;

        MMKV mmkv = MMKV.defaultMMKV();
        // Only read here; the flag is stored as true right after the intro dialog is shown at the
        // end of onCreate.
        hasShownHomeInfo = mmkv.decodeBool("showed_home_app_info", false);

        newAlertDialogUtil = new DialogHelper(this);

        enabledModulesList = findViewById(R.id.list_modules);
        topEnabledModulesList = findViewById(R.id.list_top_modules);
        disabledModulesList = findViewById(R.id.list_modules2);
        topDisabledModulesList = findViewById(R.id.list_top_modules2);

        topEnabledSection = (LinearLayout)findViewById(R.id.ll1);
        enabledSection = (LinearLayout)findViewById(R.id.ll2);
        topDisabledSection = (LinearLayout)findViewById(R.id.ll3);
        disabledSection = (LinearLayout)findViewById(R.id.ll4);

        enableInfoLayout = (LinearLayout)findViewById(R.id.enable_info);
        disableInfoLayout = (LinearLayout)findViewById(R.id.disable_info);
        addToHomeText = findViewById(R.id.add_to_home);
        dialogText = findViewById(R.id.dialog_txt);
        dialogImage = findViewById(R.id.dialog_img);
        dialogText.setOnClickListener(v -> this.onTitleHomeInfoClicked(this, v));
        dialogImage.setOnClickListener(v -> this.onImageHomeInfoClicked(this, v));
        disableInfoLayout.setOnClickListener(v -> this.onLayoutHomeInfoClicked(this, v));

        // Clips each list to a rectangle with 8dp rounded corners; the outline API exists from
        // Lollipop, so older devices keep square corners.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            enabledModulesList.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    int corner = DensityUtil.dpToPx(8.0F);
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), corner);
                }
            });
            enabledModulesList.setClipToOutline(true);

            topEnabledModulesList.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    int corner = DensityUtil.dpToPx(8.0F);
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), corner);
                }
            });
            topEnabledModulesList.setClipToOutline(true);

            disabledModulesList.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    int corner = DensityUtil.dpToPx(8.0F);
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), corner);
                }
            });
            disabledModulesList.setClipToOutline(true);

            topDisabledModulesList.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    int corner = DensityUtil.dpToPx(8.0F);
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), corner);
                }
            });
            topDisabledModulesList.setClipToOutline(true);
        }

        // 获取本地的存储再首页首界面中的Oa
        availableModules = OaMenuManager2.getInstance(this).getFuncGroups();

        //初始化导航栏
        initTopBar(this.getResources().getString(R.string.oa_edit_custom_home));

        SharedPreferences prefs = getAppContext().getSharedPreferences(SelranoUtil.PREFS_NAME, Context.MODE_PRIVATE);
        // When the stored text is missing or not valid JSON, the parse below throws JSONException,
        // which is caught; savedBlocks then stays empty, or holds only the blocks read before the
        // failure.
        String OaInfoJson = prefs.getString("OaInfo", "");

        Logger.log(Log.DEBUG, "EditOaModuleActivity.onCreate-------------OaInfoJson:" + OaInfoJson);
        try {
            JSONObject jsonObject = new JSONObject(OaInfoJson);
            JSONArray modulearray = jsonObject.getJSONArray("block");

            for (int i = 0; i < modulearray.length(); i++) {
                OaBlockInfo blockinfo = new OaBlockInfo();
                String blockjson = modulearray.get(i).toString();
                List functions = new ArrayList<NamedStatus>();
                List experiences = new ArrayList<>();
                JSONObject jsonObject2 = new JSONObject(blockjson);
                if (jsonObject2.has("blockID")) {
                    Logger.log(Log.DEBUG, "EditOaModuleActivity.onCreate-------------jsonObject.getString(\"blockID\"):" + jsonObject2.getString("blockID"));
                    blockinfo.setBlockId(jsonObject2.getString("blockID"));
                }
                if (jsonObject2.has("blockStatus")) {
                    Logger.log(Log.DEBUG, "EditOaModuleActivity.onCreate-------------jsonObject.getString(\"blockStatus\"):" + jsonObject2.getString("blockStatus"));
                    blockinfo.setBlockStatus(jsonObject2.getInt("blockStatus"));
                }


                // A "functions" value of "" (as written by both save methods) is skipped; any
                // other value is cast to a JSON array and each entry is read for its name and
                // status.
                if (jsonObject2.has("functions")) {
                    if (!jsonObject2.get("functions").equals("")){

                        JSONArray functionarray = (JSONArray) jsonObject2.get("functions");
                        for (int y = 0; y < functionarray.length(); y++) {
                            String functionjon = functionarray.get(y).toString();
                            JSONObject jsonObject3 = new JSONObject(functionjon);
                            NamedStatus oneFunction = new NamedStatus();
                            if (jsonObject3.has("name")) {
                                oneFunction.setName(jsonObject3.getString("name"));
                            }
                            if (jsonObject3.has("status")) {
                                oneFunction.setStatus(jsonObject3.getInt("status"));
                            }
                            functions.add(oneFunction);


                        }
                    }

                }

                savedBlocks.add(blockinfo);
            }

            Logger.log(Log.DEBUG, "EditOaModuleActivity.onCreate-------------oaInfos:" + savedBlocks.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The saved order wins: for each saved id, in stored order, a matching available module
        // goes to enabled when its saved status is 1, and otherwise gets status -1 and goes to
        // disabled. Example: saved [B:1, A:-1] with available [A, B, C] gives enabled [B] and
        // disabled [A], and C is shown in neither list; saved ids no longer available are dropped.
        if (savedBlocks.size() > 0) {
            List theItems = new ArrayList();
            List staItems = new ArrayList();
            //根据保存的服务进行顺序和状态筛选分组
            for (OaBlockInfo blockInfo : savedBlocks) {
                theItems.add(blockInfo.getBlockId());
                staItems.add(blockInfo.getBlockStatus());
            }
            List allModulesIds = new ArrayList();
            for (Module availableModule : availableModules) {
                allModulesIds.add(availableModule.getId());
            }
            for (int i = 0; i < theItems.size(); i++) {
                for (Module module : availableModules) {
                    if (((String) theItems.get(i)).equals(module.getId())) {
                        if ((Integer) staItems.get(i) == 1) {
                            enabledModules.add(module);
                        } else {
                            module.setStatus(-1);
                            disabledModules.add(module);
                        }
                    }

                }
            }

        } else {

            // With nothing saved, every available module starts enabled, in the order
            // OaMenuManager2 returns them.
            enabledModules.addAll(availableModules);
        }
        allModules.addAll(enabledModules);
        allModules.addAll(disabledModules);
        Logger.log(Log.DEBUG, "EditOaModuleActivity.onCreate---------------allModules:" + allModules);
        enabledModulesAdapter = new OaModuleListAdapter(this
                , deleteClickListener
                , enabledModules
                , R.layout.oa_module_item
                , R.id.drag_img
                , false);

        enabledModulesList.setAdapter(enabledModulesAdapter, true);
        enabledModulesList.getRecyclerView().setVerticalScrollBarEnabled(true);
        enabledModulesList.setLayoutManager(new LinearLayoutManager(this));
        enabledModulesList.setCanDragHorizontally(false);
        // Only the two bottom lists get CustomDragItem, whose drop handling flags isChange; the
        // top lists are not given one.
        enabledModulesList.setCustomDragItem(new EditOaModuleActivity.CustomDragItem(this, R.layout.oa_module_item));
        // themeIndex picks the divider drawable; any value other than 0, 1 or 2 leaves the list
        // without a divider.
        if (AppContext.themeIndex == 0) {
            enabledModulesList.getRecyclerView().addItemDecoration(new DividerItemDecoration(context, 1, R.drawable.divider_search_bg_theme1));
        } else if (AppContext.themeIndex == 1) {
            enabledModulesList.getRecyclerView().addItemDecoration(new DividerItemDecoration(context, 1, R.drawable.divider_search_bg_theme2));
        } else if (AppContext.themeIndex == 2) {
            enabledModulesList.getRecyclerView().addItemDecoration(new DividerItemDecoration(context, 1, R.drawable.divider_search_bg));
        }
        enabledModulesList.setSwipeListener(new ListSwipeHelper.OnSwipeListenerAdapter() {
            @Override
            public void onItemSwipeStarted(ListSwipeItem item) {
                super.onItemSwipeStarted(item);
            }
        });

        Logger.log(Log.DEBUG, "EditOaModuleActivity.onCreate---------------allModules:" + disabledModules);
        disabledModulesAdapter = new OaModuleListAdapter(this
                , deleteClickListener
                , disabledModules
                , R.layout.oa_module_item
                , R.id.drag_img
                , false);
        disabledModulesList.setAdapter(disabledModulesAdapter, true);
        disabledModulesList.getRecyclerView().setVerticalScrollBarEnabled(true);
        disabledModulesList.setLayoutManager(new LinearLayoutManager(this));
        disabledModulesList.setCanDragHorizontally(false);
        disabledModulesList.setCustomDragItem(new EditOaModuleActivity.CustomDragItem(this, R.layout.oa_module_item));
        if (AppContext.themeIndex == 0) {
            disabledModulesList.getRecyclerView().addItemDecoration(new DividerItemDecoration(context, 1, R.drawable.divider_search_bg_theme1));
        } else if (AppContext.themeIndex == 1) {
            disabledModulesList.getRecyclerView().addItemDecoration(new DividerItemDecoration(context, 1, R.drawable.divider_search_bg_theme2));
        } else if (AppContext.themeIndex == 2) {
            disabledModulesList.getRecyclerView().addItemDecoration(new DividerItemDecoration(context, 1, R.drawable.divider_search_bg));
        }
        disabledModulesList.setSwipeListener(new ListSwipeHelper.OnSwipeListenerAdapter() {
            @Override
            public void onItemSwipeStarted(ListSwipeItem item) {
                super.onItemSwipeStarted(item);
            }
        });

        // getTopModules(true) reloads both top lists from "OaInfoTop" and returns
        // topEnabledModules; the call for the disabled adapter reloads them again into the same
        // two objects, so each adapter ends up with its field list. If "OaInfoTop" is missing or
        // not valid JSON, both calls return null and that null is what the adapters receive.
        topEnabledModulesAdapter = new OaModuleListAdapter(this
                , deleteClickListenerTop
                , getTopModules(true)
                , R.layout.oa_module_item
                , R.id.drag_img
                , false
                , Boolean.TRUE);
        topEnabledModulesList.setAdapter(topEnabledModulesAdapter, true);
        // The top lists show no vertical scroll bar, unlike the bottom ones.
        topEnabledModulesList.getRecyclerView().setVerticalScrollBarEnabled(false);
        topEnabledModulesList.setLayoutManager(new LinearLayoutManager(this));
        topEnabledModulesList.setCanDragHorizontally(false);

        if (AppContext.themeIndex == 0) {
            topEnabledModulesList.getRecyclerView().addItemDecoration(new DividerItemDecoration(context, 1, R.drawable.divider_search_bg_theme1));
        } else if (AppContext.themeIndex == 1) {
            topEnabledModulesList.getRecyclerView().addItemDecoration(new DividerItemDecoration(context, 1, R.drawable.divider_search_bg_theme2));
        } else if (AppContext.themeIndex == 2) {
            topEnabledModulesList.getRecyclerView().addItemDecoration(new DividerItemDecoration(context, 1, R.drawable.divider_search_bg));
        }

        topDisabledModulesAdapter = new OaModuleListAdapter(this
                , deleteClickListenerTop
                , getTopModules(false)
                , R.layout.oa_module_item
                , R.id.drag_img
                , false
                , Boolean.TRUE);
        topDisabledModulesList.setAdapter(topDisabledModulesAdapter, true);
        topDisabledModulesList.getRecyclerView().setVerticalScrollBarEnabled(false);
        topDisabledModulesList.setLayoutManager(new LinearLayoutManager(this));
        topDisabledModulesList.setCanDragHorizontally(false);

        if (AppContext.themeIndex == 0) {
            topDisabledModulesList.getRecyclerView().addItemDecoration(new DividerItemDecoration(context, 1, R.drawable.divider_search_bg_theme1));
        } else if (AppContext.themeIndex == 1) {
            topDisabledModulesList.getRecyclerView().addItemDecoration(new DividerItemDecoration(context, 1, R.drawable.divider_search_bg_theme2));
        } else if (AppContext.themeIndex == 2) {
            topDisabledModulesList.getRecyclerView().addItemDecoration(new DividerItemDecoration(context, 1, R.drawable.divider_search_bg));
        }

        // Set once here from the loaded lists; the click listeners update it after each toggle.
        addToHomeText.setVisibility(disabledModules.size() > 0 || topDisabledModules.size() > 0 ? View.VISIBLE : View.GONE);

        // Runs after all four lists are filled and after initTopBar, since it reads saveButton.
        updateSections();

        // First visit only: show the two-image intro. The flag is stored right after show(), so
        // later visits skip it however this one is closed, including by a touch outside.
        if (!hasShownHomeInfo) {
            LayoutInflater layoutInflater = getLayoutInflater();
            View dialogView = LayoutInflater.from(this).inflate(R.layout.edit_home_info_dialog, null);
            AlertDialog dialog = new AlertDialog.Builder(context).create();
            dialog.setView(dialogView);

            ScrollImages scrollImages = (ScrollImages)dialogView.findViewById(R.id.scroll_images);

            scrollImages.setImageViews(new int[]{R.drawable.img_home_info1, R.drawable.img_home_info2});

            View viewPagerTip1 = dialogView.findViewById(R.id.swip1);
            View viewPagerTip2 = dialogView.findViewById(R.id.swip2);

            Button buttonConfirm = (Button) dialogView.findViewById(R.id.button_confirm);
            TextView dialogTitle = (TextView) dialogView.findViewById(R.id.dialog_title);
            TextView dialogInfo = (TextView) dialogView.findViewById(R.id.dialog_info);

            dialogTitle.setText(getString(R.string.oa_edit_custom_home));
            dialogInfo.setText(getString(R.string.oa_edit_service_home));
            scrollImages.setPageViews(viewPagerTip1, viewPagerTip2);

            dialog.setCanceledOnTouchOutside(true);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.show();
            buttonConfirm.setOnClickListener(v -> this.onStartupHomeInfoConfirmed(dialog, v));
            mmkv.encode("showed_home_app_info", true);
        }
    }

    @Override
    public void onDestroy() {
        // Dismisses whatever the dialog helper still shows, such as the progress dialog that
        // saveConfirmListener opens just before finish().
        super.onDestroy();
        if (newAlertDialogUtil != null) {
            newAlertDialogUtil.dismiss();
        }
    }

    /**
     * Floating copy of a row while it is dragged in a bottom list; as an inner class it can set
     * the activity's isChange and call updateSections.
     */
    public class CustomDragItem extends DragItem {

        public CustomDragItem(Context context, int layoutId) {
            super(context, layoutId);
        }

        @Override
        public void onBindDragView(View clickedView, View dragView) {
            // Copies the pressed row's title into the drag view so the floating copy shows the
            // right module name.
            CharSequence text = ((TextView) clickedView.findViewById(R.id.drag_title)).getText();
            ((TextView) dragView.findViewById(R.id.drag_title)).setText(text);
            dragView.setBackgroundColor(dragView.getResources().getColor(R.color.list_item_background));
        }

        @Override
        public void onEndDragAnimation(View view) {
            // Any finished drag counts as a change, even one dropped where it started, which turns
            // on the save prompt and the exit confirmation.
            isChange = true;
            updateSections();
        }
    }



    /**
     * Clears and refills both top lists from "OaInfoTop" in userPrefsName and returns the enabled
     * or the disabled one by getEnable; the other list is refilled too. Only the ids OA_Advert and
     * OA_btns are kept, each titled from resources; any other id is read but not added. Returns
     * null when the stored text is missing or not valid JSON.
     */
    public final ArrayList<Module> loadTopModules(boolean getEnable) {

        SharedPreferences prefs = getAppContext().getSharedPreferences(SelranoUtil.userPrefsName, Context.MODE_PRIVATE);
        String OaInfoJsonTop = prefs.getString("OaInfoTop", "");
        topEnabledModules.clear();
        topDisabledModules.clear();
        Logger.log(Log.DEBUG, "EditOAModuleActivity.getOaTop-------------OaInfoJsonTop:" + OaInfoJsonTop);
        try {
            JSONObject jsonObjectTop = new JSONObject(OaInfoJsonTop);
            JSONArray blockTop = jsonObjectTop.getJSONArray("blockTop");
            for (int i = 0; i < blockTop.length(); i++) {
                Module module = new Module();
                String blockJson = blockTop.get(i).toString();
                JSONObject jsonObject = new JSONObject(blockJson);
                // 判断是否包含blockID
                if (jsonObject.has("blockID")){
                    Logger.log(Log.DEBUG, "EditOAModuleActivity.getOaTop-------------jsonObject.has(\"blockID\"):" + jsonObject.has("blockID"));
                    module.setId(jsonObject.getString("blockID"));
                }
                // 判断是否包含blockStatus
                if (jsonObject.has("blockStatus")){
                    Logger.log(Log.DEBUG, "EditOAModuleActivity.getOaTop-------------jsonObject.has(\"blockStatus\"):" + jsonObject.has("blockStatus"));
                    module.setStatus(jsonObject.getInt("blockStatus"));
                }
                // 将数据添加到指定的集合中
                if (module.getId().equals("OA_Advert")){
                    module.setTitle(context.getResources().getString(R.string.oa_pager_title));
                    // Any status other than 1 puts the block in the disabled list.
                    if (module.getStatus() == 1){
                        // Enabled OA_Advert is appended while enabled OA_btns is inserted at index
                        // 0, so OA_btns leads the enabled list whatever the stored order; e.g.
                        // stored [OA_Advert:1, OA_btns:1] loads as [OA_btns, OA_Advert].
                        topEnabledModules.add(topEnabledModules.size(),module);
                    } else {
                        topDisabledModules.add(module);
                    }
                } else if (module.getId().equals("OA_btns")){
                    module.setTitle(context.getResources().getString(R.string.oa_fast_personalinfo));
                    if (module.getStatus() == 1){
                        topEnabledModules.add(0,module);
                    } else {
                        topDisabledModules.add(module);
                    }
                }
            }
            if (getEnable){
                return topEnabledModules;
            } else {
                return topDisabledModules;
            }
        } catch (JSONException e) {
            Logger.log(Log.DEBUG, "EditOAModuleActivity.getOaTop-------------JSONException:");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Pass-through to loadTopModules, so each call rereads preferences and resets both top lists.
     */
    public final ArrayList<Module> getTopModules(boolean enabled) {
        return loadTopModules(enabled);
    }

    private void showTitleHomeInfoDialog(View view) {
        // Opened by a tap on the hint text; shows the same two-image intro as onCreate but leaves
        // the MMKV flag alone. It differs from the image and layout versions only in its confirm
        // handler and in building the dialog with this rather than context.
        LayoutInflater layoutInflater = getLayoutInflater();
        View dialogView = LayoutInflater.from(this).inflate(R.layout.edit_home_info_dialog, null);
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(dialogView);

        ScrollImages scrollImages = (ScrollImages)dialogView.findViewById(R.id.scroll_images);

        scrollImages.setImageViews(new int[]{R.drawable.img_home_info1, R.drawable.img_home_info2});

        View viewPagerTip1 = dialogView.findViewById(R.id.swip1);
        View viewPagerTip2 = dialogView.findViewById(R.id.swip2);

        Button buttonConfirm = (Button) dialogView.findViewById(R.id.button_confirm);
        TextView dialogTitle = (TextView) dialogView.findViewById(R.id.dialog_title);
        TextView dialogInfo = (TextView) dialogView.findViewById(R.id.dialog_info);

        dialogTitle.setText(getString(R.string.oa_edit_custom_home));
        dialogInfo.setText(getString(R.string.oa_edit_service_home));
        scrollImages.setPageViews(viewPagerTip1, viewPagerTip2);

        // Unlike the exit prompt, this dialog may be closed by a touch outside it.
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        buttonConfirm.setOnClickListener(v -> this.onTitleHomeInfoConfirmed(dialog, v));
    }

    public static void dismissTitleHomeInfoDialog(AlertDialog dialog, View v) {
        // Only closes the intro dialog; nothing is saved or changed.
        dialog.dismiss();
    }

    private void showImageHomeInfoDialog(View view) {
        // Same intro dialog, opened by a tap on the hint image.
        LayoutInflater layoutInflater = getLayoutInflater();
        View dialogView = LayoutInflater.from(this).inflate(R.layout.edit_home_info_dialog, null);
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setView(dialogView);

        ScrollImages scrollImages = (ScrollImages)dialogView.findViewById(R.id.scroll_images);

        scrollImages.setImageViews(new int[]{R.drawable.img_home_info1, R.drawable.img_home_info2});

        View viewPagerTip1 = dialogView.findViewById(R.id.swip1);
        View viewPagerTip2 = dialogView.findViewById(R.id.swip2);

        Button buttonConfirm = (Button) dialogView.findViewById(R.id.button_confirm);
        TextView dialogTitle = (TextView) dialogView.findViewById(R.id.dialog_title);
        TextView dialogInfo = (TextView) dialogView.findViewById(R.id.dialog_info);

        dialogTitle.setText(getString(R.string.oa_edit_custom_home));
        dialogInfo.setText(getString(R.string.oa_edit_service_home));
        scrollImages.setPageViews(viewPagerTip1, viewPagerTip2);

        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        buttonConfirm.setOnClickListener(v -> this.onImageHomeInfoConfirmed(dialog, v));
    }

    private void showLayoutHomeInfoDialog(View view) {
        // Same intro dialog, opened by a tap on the disable hint that updateSections shows when
        // both enabled lists are empty.
        LayoutInflater layoutInflater = getLayoutInflater();
        View dialogView = LayoutInflater.from(this).inflate(R.layout.edit_home_info_dialog, null);
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setView(dialogView);

        ScrollImages scrollImages = (ScrollImages)dialogView.findViewById(R.id.scroll_images);

        scrollImages.setImageViews(new int[]{R.drawable.img_home_info1, R.drawable.img_home_info2});

        View viewPagerTip1 = dialogView.findViewById(R.id.swip1);
        View viewPagerTip2 = dialogView.findViewById(R.id.swip2);

        Button buttonConfirm = (Button) dialogView.findViewById(R.id.button_confirm);
        TextView dialogTitle = (TextView) dialogView.findViewById(R.id.dialog_title);
        TextView dialogInfo = (TextView) dialogView.findViewById(R.id.dialog_info);

        dialogTitle.setText(getString(R.string.oa_edit_custom_home));
        dialogInfo.setText(getString(R.string.oa_edit_service_home));
        scrollImages.setPageViews(viewPagerTip1, viewPagerTip2);

        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        buttonConfirm.setOnClickListener(v -> this.onLayoutHomeInfoConfirmed(dialog, v));
    }

    public static void onTitleHomeInfoConfirmed(AlertDialog dialog, View v) {
        // Each static on... handler wraps its action in ClickTracer.begin and end, with end in
        // finally so the trace is closed even if the action throws.
        ClickTracer.begin(v);
        try {
            dismissTitleHomeInfoDialog(dialog, v);
        } finally {
            ClickTracer.end();
        }
    }

    public static void onImageHomeInfoConfirmed(AlertDialog dialog, View v) {
        ClickTracer.begin(v);
        try {
            dismissImageHomeInfoDialog(dialog, v);
        } finally {
            ClickTracer.end();
        }
    }

    public static void onLayoutHomeInfoConfirmed(AlertDialog dialog, View v) {
        ClickTracer.begin(v);
        try {
            dismissLayoutHomeInfoDialog(dialog, v);
        } finally {
            ClickTracer.end();
        }
    }

    public static void onExitConfirmed(EditOaModuleActivity activity, View v) {
        ClickTracer.begin(v);
        try {
            // Leaves without saving; pending changes are discarded.
            activity.closeActivity(v);
        } finally {
            ClickTracer.end();
        }
    }

    public static void onTitleHomeInfoClicked(EditOaModuleActivity activity, View v) {
        ClickTracer.begin(v);
        try {
            // Only the title variant of the intro dialog is opened here.
            activity.showTitleHomeInfoDialog(v);
        } finally {
            ClickTracer.end();
        }
    }

    public static void onExitCancelled(AlertDialog dialog, View v) {
        ClickTracer.begin(v);
        try {
            // Keeps the screen open with its changes; only the prompt goes away.
            dismissExitDialog(dialog, v);
        } finally {
            ClickTracer.end();
        }
    }

    public static void onImageHomeInfoClicked(EditOaModuleActivity activity, View v) {
        ClickTracer.begin(v);
        try {
            activity.showImageHomeInfoDialog(v);
        } finally {
            ClickTracer.end();
        }
    }

    public static void onLayoutHomeInfoClicked(EditOaModuleActivity activity, View v) {
        ClickTracer.begin(v);
        try {
            activity.showLayoutHomeInfoDialog(v);
        } finally {
            ClickTracer.end();
        }
    }

    public static void onStartupHomeInfoConfirmed(AlertDialog dialog, View v) {
        ClickTracer.begin(v);
        try {
            // Closes the first-visit intro shown by onCreate; the MMKV flag was already stored
            // when it was shown.
            dismissStartupHomeInfoDialog(dialog, v);
        } finally {
            ClickTracer.end();
        }
    }

    public static void dismissStartupHomeInfoDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    public static void dismissImageHomeInfoDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    public static void dismissLayoutHomeInfoDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }
}
