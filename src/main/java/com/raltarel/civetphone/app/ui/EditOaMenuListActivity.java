/*
 * Edits the order and on/off state of the function entries of one module, chosen by the "moduleId"
 * intent extra. onCreate builds two lists, enabledMenus and disabledMenus. It fills them from the
 * module's entries in OaMenuManager2 and from the "OaInfo" JSON in shared preferences, whose
 * blocks carry a blockID, a blockStatus and name/status functions. For the "ChannelService" module
 * it also uses the user's subscriptions. The lists are shown in two four-column grids, and only
 * the enabled grid allows dragging. Tapping an entry's button moves it between the lists and sets
 * isChange, which decides whether saving is offered and whether leaving asks for confirmation.
 * syncContacter writes the result back: "ChannelService" uploads on a worker thread and finishes
 * through resultHandler, while every other module rewrites the JSON synchronously and finishes
 * with result 1001.
 */
package com.raltarel.civetphone.app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.adapter.recycler.DividerItemDecoration;
import com.raltarel.civetphone.app.adapter.recycler.OaMenuEditListAdapter;
import com.raltarel.view.widget.NoScrollDragListView;
import com.raltarel.view.widget.ScrollImages;
import com.raltarel.view.widget.DensityUtil;
import app.util.ToastUtil;
import com.tencent.mmkv.MMKV;
import com.woxthebox.draglistview.DragItem;
import com.woxthebox.draglistview.swipe.ListSwipeHelper;
import com.woxthebox.draglistview.swipe.ListSwipeItem;

import api.bridge.ProfileApi;
import app.dialog.DialogHelper;
import logging.Logger;
import app.model2.MenuItemInfo;
import app.model2.Module;
import app.model2.NamedStatus;
import app.model2.OaBlockInfo;
import app.model2.SubscribeMainBean;
import request.AddressRequest;
import app.store.OaMenuManager2;
import app.store.SubscribeManager;
import trace.ClickTracer;
import app.util.SelranoUtil;
import app.util.ImageLoader;
import util.StringUtil;
import app.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all editing state in instance fields shared by the click listeners, the drag callbacks and
 * syncContacter; onCreate must fill the lists before initView binds the adapters to them.
 */
public class EditOaMenuListActivity extends BaseActivity {
    /**
     * Grid of enabled entries; drag-reordering here changes the order that syncContacter saves,
     * because the adapter works on enabledMenus directly.
     */
    public NoScrollDragListView enabledListView;
    public NoScrollDragListView disabledListView;
    /**
     * Both adapters are built over the live enabledMenus and disabledMenus lists, so every move
     * must call notifyDataSetChanged on both.
     */
    public OaMenuEditListAdapter enabledAdapter;
    public OaMenuEditListAdapter disabledAdapter;

    /**
     * Enabled entries followed by disabled entries, captured once in onCreate; initView uses it
     * only to choose between the grid and the empty placeholder.
     */
    public List<MenuItemInfo> menus = new ArrayList<>();
    /**
     * Entries stored for this module in OaMenuManager2; the non-channel branch of onCreate clears
     * it once its items are copied into the two lists.
     */
    public List<MenuItemInfo> moduleMenus = new ArrayList<>();

    /**
     * Entries shown as enabled, in saved order; each has status 1 once it has been moved here.
     */
    public List<MenuItemInfo> enabledMenus = new ArrayList<>();
    /**
     * Entries shown as disabled, each with status -1; newly disabled entries go to the front.
     */
    public List<MenuItemInfo> disabledMenus = new ArrayList<>();
    /**
     * Login user name combined with its domain; syncContacter passes only its user part to the
     * upload call.
     */
    public String userToken;
    public DialogHelper dialogHelper;
    /**
     * Entry whose button was tapped last; moveSelectedToEnabled and moveSelectedToDisabled act on
     * it, so it must be set before either is called.
     */
    public MenuItemInfo selectedMenu;
    public LinearLayout emptyLayout;
    public ImageView emptyImage;
    public TextView emptyTopText;
    public TextView emptyBottomText;
    public Button tryButton;
    /**
     * Module being edited; "ChannelService" switches both loading and saving to the
     * subscription-based path.
     */
    public String moduleId;
    public String moduleTitle;
    /**
     * Block from the stored JSON whose blockID equals moduleId, or null when none matches or the
     * module is "ChannelService".
     */
    public OaBlockInfo sortOaInfo;
    /**
     * True once anything was changed; save only opens its dialog when set, and back or top-bar
     * back then ask before discarding.
     */
    public boolean isChange = false;
    /** Set by DragListView (OA menu list type) when a row is dragged to a new place. */
    public static boolean isChanged = false;
    public TextView saveTextView;
    /**
     * Every block parsed from the stored "OaInfo" JSON, in stored order; syncContacter
     * re-serialises all of them so other modules' settings survive a save.
     */
    public List<OaBlockInfo> oaInfos = new ArrayList<OaBlockInfo>();
    public TextView dialogText;
    public TextView addToHomeText;
    public ImageView dialogImage;
    /**
     * Read from MMKV; false means the help dialog has not been shown yet, so onCreate shows it.
     */
    public boolean showedOaAppInfo;
    public LinearLayout enabledSection;
    public LinearLayout disabledSection;
    /**
     * enableInfo and disableInfo are hints of which updateLayout shows exactly one, depending on
     * whether any entry is enabled.
     */
    public LinearLayout enableInfo;
    public LinearLayout disableInfo;
    /**
     * Opens the subscription screen from the empty placeholder's button.
     */
    public View.OnClickListener add_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.onClickStart(v);
            try {

                // Marking a change here means that, after returning, save is offered and leaving
                // asks for confirmation, even if nothing in the lists moved.
                isChange = true;
                Logger.log(Log.DEBUG, "jdoe   add contact  ---ischange--->" + isChange);
                Intent i = new Intent(getContext(), SubscriptionPlatformActivity.class);
                startActivity(i);
            } finally {
                ClickTracer.onClickEnd();
            }
        }
    };
    /**
     * Save in the top bar; with no change it does nothing at all, so the user stays on the screen.
     */
    public View.OnClickListener save_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.onClickStart(v);
            try {

                Logger.log(Log.DEBUG, "jdoe save_onClickListener  ischange--->" + isChange);
                // Only an edited list is worth confirming and saving.
                if (isChange) {

                    alertdialog();

                }
            } finally {
                ClickTracer.onClickEnd();
            }
        }
    };


    /**
     * Receives the outcome of the "ChannelService" save; being bound to the main looper lets the
     * worker thread and the offline path both end on the UI thread with toasts and finish.
     */
    public Handler resultHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            // what 1 carries the upload's Boolean result and toasts only on failure; any other
            // what, such as the 0 sent when offline, toasts that nothing took effect.
            if (msg.what == 1) {
                boolean bisSucess = (boolean) msg.obj;
                if (!bisSucess)
                    ToastUtil.show(
                            EditOaMenuListActivity.this.context.getResources().getString(R.string.modify_fail));
            } else
                ToastUtil.show(
                        EditOaMenuListActivity.this.context.getResources().getString(R.string.modify_noeffect));
            // Both outcomes clear the flag and close the screen with result 1001, so a failed
            // upload still leaves the screen.
            isChange = false;
            setResult(1001);

            finish();
            super.handleMessage(msg);
        }
    };


    /**
     * Confirming the save dialog starts the save.
     */
    public DialogInterface.OnClickListener saveConfirmListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            dialogHelper.dismiss();
            // The flag is written synchronously with commit before syncing starts, so it is set
            // even when the later upload fails.
            getAppContext().getSharedPreferences(SelranoUtil.PREFS_NAME, 0).edit().putBoolean("isoachanged", true).commit();
            dialogHelper.showProgressDialogWithKey("", context.getResources().getString(R.string.modifing), null, false);
            // The progress dialog is shown first because the "ChannelService" path returns at once
            // and reports back later through resultHandler.
            syncContacter();
        }
    };

    /**
     * Declining to save drops all edits and leaves the screen.
     */
    public DialogInterface.OnClickListener saveCancelListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            dialogHelper.dismiss();
            finish();
        }
    };


    /**
     * Closes whatever dialogHelper shows and leaves the screen without saving.
     */
    public View.OnClickListener cancle_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.onClickStart(v);
            try {
                dialogHelper.dismiss();
                finish();
            } finally {
                ClickTracer.onClickEnd();
            }
        }
    };
    /**
     * Only closes the dialog; lists and isChange stay as they are.
     */
    public DialogInterface.OnClickListener cancle_deleteListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            dialogHelper.dismiss();
        }
    };
    /**
     * Toggle button of a grid item; the same listener serves both adapters.
     */
    public View.OnClickListener deleteClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            ClickTracer.onClickStart(v);
            try {
                // The view's tag must hold the row's MenuItemInfo, otherwise the cast fails.
                selectedMenu = (MenuItemInfo) v.getTag();

                // Status -1 marks a disabled entry, so it moves up; any other status counts as
                // enabled and moves down.
                if (selectedMenu.getStatus() == -1) {
                    moveSelectedToEnabled();
                } else {
                    moveSelectedToDisabled();
                }

            } finally {
                ClickTracer.onClickEnd();
            }
        }
    };


    /**
     * Floating view that follows the finger during a drag in the enabled grid.
     */
    public class CustomDragItem extends DragItem {

        public CustomDragItem(Context context, int layoutId) {
            super(context, layoutId);
        }

        @Override
        public void onBindDragView(View clickedView, View dragView) {
            CharSequence text = ((TextView) clickedView.findViewById(R.id.drag_title)).getText();
            ((TextView) dragView.findViewById(R.id.drag_title)).setText(text);
            Drawable drawable = ((ImageView) clickedView.findViewById(R.id.drag_cover)).getDrawable();
            ((ImageView) dragView.findViewById(R.id.drag_cover)).setImageDrawable(drawable);
            // A solid background keeps the floating copy from showing the grid through it.
            dragView.setBackgroundColor(dragView.getResources().getColor(R.color.list_item_background));
        }

        @Override
        public void onEndDragAnimation(View dropTargetView) {
            isChange = true;
            updateLayout();

        }
    }

    /**
     * Recomputes which sections and hints are visible from the two list sizes; call it after every
     * change to either list.
     */
    public final void updateLayout() {

        // With enabledMenus empty the disable hint shows and the enable hint hides, and the other
        // way round otherwise.
        if (enabledMenus.size() == 0) {
            enableInfo.setVisibility(View.GONE);
            disableInfo.setVisibility(View.VISIBLE);
        } else {
            enableInfo.setVisibility(View.VISIBLE);
            disableInfo.setVisibility(View.GONE);
        }
        enabledSection.setVisibility(
                enabledMenus.size() == 0 ? View.GONE : View.VISIBLE);
        disabledSection.setVisibility(
                disabledMenus.size() == 0 ? View.GONE : View.VISIBLE);
        addToHomeText.setVisibility(
                disabledMenus.size() == 0 ? View.GONE : View.VISIBLE);
        // The save label is recoloured only on change and is never reset here, since the screen
        // closes after saving.
        if (isChange)
            saveTextView.setTextColor(getResources().getColor(R.color.store_color));
    }

    /**
     * Moves selectedMenu from the disabled list to the end of the enabled list. For example, with
     * enabled [A, B] and disabled [C], tapping C gives enabled [A, B, C] and disabled [].
     */
    public final void moveSelectedToEnabled() {
        isChange = true;
        dialogHelper.dismiss();
        // The contains checks keep a repeated tap from removing a missing item or adding a
        // duplicate.
        if (disabledMenus.contains(selectedMenu))

        {
            disabledMenus.remove(selectedMenu);
        }

        selectedMenu.setStatus(1);
        if (!enabledMenus.contains(selectedMenu))

        {
            enabledMenus.add(selectedMenu);
        }
        // Both adapters are refreshed because both backing lists changed.
        enabledAdapter.notifyDataSetChanged();
        disabledAdapter.notifyDataSetChanged();
        updateLayout();
    }

    /**
     * Moves selectedMenu from the enabled list to the front of the disabled list. For example,
     * with enabled [A, B] and disabled [C], tapping B gives enabled [A] and disabled [B, C].
     */
    public final void moveSelectedToDisabled() {
        isChange = true;
        dialogHelper.dismiss();

        if (enabledMenus.contains(selectedMenu))

        {
            enabledMenus.remove(selectedMenu);
        }
        selectedMenu.setStatus(-1);
        // Inserting at index 0 puts the most recently disabled entry first.
        if (!disabledMenus.contains(selectedMenu))
            disabledMenus.add(0, selectedMenu);
        enabledAdapter.notifyDataSetChanged();
        disabledAdapter.notifyDataSetChanged();
        updateLayout();
    }

    /**
     * Same choice as the hardware back key in onKeyDown: ask only when there are edits.
     */
    private void handleBackClick(View view) {
        if (isChange) {
            showDiscardDialog();
        } else {
            finish();
        }
    }

    /**
     * Leaves without writing anything; the lists exist only in this activity, so the edits are
     * lost.
     */
    private void discardChanges(View view) {

        finish();
    }

    /**
     * The static dismiss helpers only close the dialog they receive; the on... wrappers call them
     * inside click tracing.
     */
    public static void dismissDiscardDialog(AlertDialog builder, View view) {
        builder.dismiss();
    }

    public static void dismissOaEditInfo(AlertDialog builder, View view) {
        builder.dismiss();
    }


    /**
     * Builds the two-image help dialog shown from the hint text; showServiceInfo, showDisableInfo
     * and the first-run dialog in onCreate build the same content.
     */
    private void showOaEditInfo(View view) {
        getLayoutInflater();
        View dialog = LayoutInflater.from(this).inflate(R.layout.edit_home_info_dialog, null);

        AlertDialog builder = new AlertDialog.Builder(context)
                .create();
        builder.setView(dialog);
        ScrollImages imags = dialog.findViewById(R.id.scroll_images);
        // Both help pages use the same two drawables; the swip1 and swip2 views are handed to
        // ScrollImages together with them.
        int[] imId = {R.drawable.oa_app_info1, R.drawable.oa_app_info2};
        imags.setImageViews(imId);
        View swip1 = dialog.findViewById(R.id.swip1);
        View swip2 = dialog.findViewById(R.id.swip2);
        Button confirm = dialog.findViewById(R.id.button_confirm);
        ((TextView) dialog.findViewById(R.id.dialog_title)).setText(getString(R.string.oa_edit_oa));
        ((TextView) dialog.findViewById(R.id.dialog_info)).setText(getString(R.string.oa_edit_service_oa));

        imags.setPageViews(swip1, swip2);


        builder.setCanceledOnTouchOutside(true);
        // A transparent window background lets the inflated layout supply the dialog's visible
        // shape.
        builder.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        builder.show();
        // The listener is set after show(); the button already exists because the layout was
        // inflated above.
        confirm.setOnClickListener(v -> onOaEditInfoClose(builder, v));


    }

    public static void dismissServiceInfo(AlertDialog builder, View view) {
        builder.dismiss();
    }

    /**
     * Opened from the hint image, with the same content as showOaEditInfo.
     */
    private void showServiceInfo(View view) {
        getLayoutInflater();
        View dialog = LayoutInflater.from(this).inflate(R.layout.edit_home_info_dialog, null);
        AlertDialog builder = new AlertDialog.Builder(context)
                .create();
        builder.setView(dialog);
        ScrollImages imags = (ScrollImages) dialog.findViewById(R.id.scroll_images);
        int[] imId = {R.drawable.oa_app_info1, R.drawable.oa_app_info2};
        imags.setImageViews(imId);
        View swip1 = dialog.findViewById(R.id.swip1);
        View swip2 = dialog.findViewById(R.id.swip2);
        Button confirm = dialog.findViewById(R.id.button_confirm);
        ((TextView) dialog.findViewById(R.id.dialog_title)).setText(getString(R.string.oa_edit_oa));
        ((TextView) dialog.findViewById(R.id.dialog_info)).setText(getString(R.string.oa_edit_service_oa));
        imags.setPageViews(swip1, swip2);
        builder.setCanceledOnTouchOutside(true);
        builder.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        builder.show();
        confirm.setOnClickListener(v -> onServiceInfoClose(builder, v));
    }

    public static void dismissDisableInfo(AlertDialog builder, View view) {
        builder.dismiss();
    }

    /**
     * Opened from the disable hint, with the same content as showOaEditInfo.
     */
    private void showDisableInfo(View view) {
        getLayoutInflater();
        View dialog = LayoutInflater.from(this).inflate(R.layout.edit_home_info_dialog, null);
        AlertDialog builder = new AlertDialog.Builder(context)
                .create();
        builder.setView(dialog);
        ScrollImages imags = dialog.findViewById(R.id.scroll_images);
        // 添加图片实例
        int[] imId = {R.drawable.oa_app_info1, R.drawable.oa_app_info2};
        imags.setImageViews(imId);
        View swip1 = dialog.findViewById(R.id.swip1);
        View swip2 = dialog.findViewById(R.id.swip2);
        Button confirm = dialog.findViewById(R.id.button_confirm);
        ((TextView) dialog.findViewById(R.id.dialog_title)).setText(getString(R.string.oa_edit_oa));
        ((TextView) dialog.findViewById(R.id.dialog_info)).setText(getString(R.string.oa_edit_service_oa));
        imags.setPageViews(swip1, swip2);

        builder.setCanceledOnTouchOutside(true);
        builder.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        builder.show();
        confirm.setOnClickListener(v -> onDisableInfoClose(builder, v));
    }

    public static void dismissFirstRunInfo(AlertDialog builder, View view) {
        builder.dismiss();
    }

    /**
     * Asks whether to drop unsaved edits; shown only when isChange is set.
     */
    public final void showDiscardDialog() {
        getLayoutInflater();
        View dialog = LayoutInflater.from(this).inflate(R.layout.edit_home_dismiss_dialog, null);
        AlertDialog builder = new AlertDialog.Builder(context)
                .create();
        builder.setView(dialog);
        Button confirm = dialog.findViewById(R.id.button_confirm);
        Button dismiss = dialog.findViewById(R.id.button_dismiss);
        // Touching outside does not close it, so the user must pick one of the two buttons.
        builder.setCanceledOnTouchOutside(false);
        builder.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        builder.show();
        // Confirm leaves the screen without saving through discardChanges.
        confirm.setOnClickListener(v -> onDiscardConfirmClick(EditOaMenuListActivity.this, v));
        // Dismiss only closes the dialog and keeps editing.
        dismiss.setOnClickListener(v -> onDiscardDismissClick(builder, v));
    }


    /**
     * Save confirmation; the two labels and the two listeners are passed to dialogHelper in that
     * order.
     */
    public void alertdialog() {
        dialogHelper.showAlertDialog("", context.getResources().getString(R.string.save_modify),
                context.getResources().getString(R.string.cancel),
                context.getResources().getString(R.string.confirm),
                saveConfirmListener, saveCancelListener);
    }

    /**
     * Wires the top bar: save always, back and title only when their views exist in the layout.
     */
    @Override
    public void initTopBar(String title) {
        TextView leftBtn = (TextView) findViewById(R.id.title_back);
        titleView = (TextView) findViewById(R.id.ivTitleName);
        saveTextView = (TextView) findViewById(R.id.set);

        saveTextView.setOnClickListener(save_onClickListener);
        // The back view is optional in the layout, so its listener is attached only when it is
        // present.
        if (leftBtn != null) {

            leftBtn.setOnClickListener(v -> onTopBarBack(EditOaMenuListActivity.this, v));

        }
        // titleView is assigned to the inherited field so that other code can change the title
        // later.
        if (titleView != null && title != null) {
            titleView.setText(title);
        }
    }

    /**
     * Binds both grids to their lists and sets up the empty placeholder; menus, enabledMenus and
     * disabledMenus must already be filled.
     */
    public final void initView() {
        System.out.println("BlueRiver:::alloaMenus.size() " + menus.size());
        enabledListView = (NoScrollDragListView) findViewById(R.id.list_menus);
        // Outline clipping needs API 21, so older devices get square corners.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            enabledListView.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    int ivRadius = DensityUtil.dp2px(8.0F);
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), ivRadius);
                }
            });
            enabledListView.setClipToOutline(true);
        }
        // The final flag differs between the two adapters: true for the enabled grid and false for
        // the disabled one.
        enabledAdapter = new OaMenuEditListAdapter(this, deleteClickListener, enabledMenus, R.layout.oa_menu_item,
                R.id.frameLayout, true);
        enabledListView.getRecyclerView().setVerticalScrollBarEnabled(false);
        // Four entries per row; scrolling is turned off below, so the grid lays out all its rows
        // inside the page.
        enabledListView.setLayoutManager(new GridLayoutManager(this, 4));
        enabledListView.setAdapter(enabledAdapter, true);
        // Enabled entries can be dragged in both directions to reorder the grid.
        enabledListView.setCanDragHorizontally(true);
        enabledListView.setScrollingEnabled(false);
        enabledListView.setCustomDragItem(new CustomDragItem(this, R.layout.oa_menu_item));
        // Theme index 0, 1 or 2 picks a divider drawable; any other index adds no divider.
        if (AppContext.themeIndex == 0) {
            enabledListView.getRecyclerView().addItemDecoration(new DividerItemDecoration(context, 1, R.drawable.divider_search_bg_theme1));
        } else if (AppContext.themeIndex == 1) {
            enabledListView.getRecyclerView().addItemDecoration(new DividerItemDecoration(context, 1, R.drawable.divider_search_bg_theme2));
        } else if (AppContext.themeIndex == 2) {
            enabledListView.getRecyclerView().addItemDecoration(new DividerItemDecoration(context, 1, R.drawable.divider_search_bg));
        }

        enabledListView.setSwipeListener(new ListSwipeHelper.OnSwipeListenerAdapter() {
            @Override
            public void onItemSwipeStarted(ListSwipeItem item) {
                super.onItemSwipeStarted(item);
            }
        });
        disabledListView = (NoScrollDragListView) findViewById(R.id.list_menuD);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            disabledListView.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    int ivRadius = DensityUtil.dp2px(8.0F);
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), ivRadius);
                }
            });
            disabledListView.setClipToOutline(true);
        }
        disabledAdapter = new OaMenuEditListAdapter(this, deleteClickListener, disabledMenus, R.layout.oa_menu_item,
                R.id.frameLayout, false);
        disabledListView.getRecyclerView().setVerticalScrollBarEnabled(false);
        disabledListView.setLayoutManager(new GridLayoutManager(this, 4));
        disabledListView.setAdapter(disabledAdapter, true);
        // The disabled grid cannot be dragged, so its order comes only from
        // moveSelectedToDisabled.
        disabledListView.setCanDragHorizontally(false);
        disabledListView.setDragEnabled(false);
        disabledListView.setScrollingEnabled(false);
        disabledListView.setCustomDragItem(new CustomDragItem(this, R.layout.oa_menu_item));
        if (AppContext.themeIndex == 0) {
            disabledListView.getRecyclerView().addItemDecoration(new DividerItemDecoration(context, 1, R.drawable.divider_search_bg_theme1));
        } else if (AppContext.themeIndex == 1) {
            disabledListView.getRecyclerView().addItemDecoration(new DividerItemDecoration(context, 1, R.drawable.divider_search_bg_theme2));
        } else if (AppContext.themeIndex == 2) {
            disabledListView.getRecyclerView().addItemDecoration(new DividerItemDecoration(context, 1, R.drawable.divider_search_bg));
        }
        disabledListView.setSwipeListener(new ListSwipeHelper.OnSwipeListenerAdapter() {
            @Override
            public void onItemSwipeStarted(ListSwipeItem item) {
                super.onItemSwipeStarted(item);
            }
        });


        // 加载空布局实现
        emptyLayout = (LinearLayout) findViewById(R.id.empty_show);
        emptyImage = (ImageView) findViewById(R.id.empty_image);
        emptyTopText = (TextView) findViewById(R.id.thost_top);
        emptyBottomText = (TextView) findViewById(R.id.thost_down);
        // The placeholder shows only the top text; the bottom text stays hidden.
        emptyBottomText.setVisibility(View.GONE);
        tryButton = (Button) findViewById(R.id.btn_try_do);
        tryButton.setText(context.getResources().getString(R.string.set));
        // The placeholder button opens the subscription screen through add_onClickListener.
        tryButton.setOnClickListener(add_onClickListener);
        ImageLoader.loadOriginalSize(R.drawable.pic_empty, emptyImage, context);
        emptyTopText.setText(context.getResources().getString(R.string.no_phone_book));

        // With no entries in either list, the enabled grid is replaced by the placeholder and its
        // button.
        if (menus != null && menus.size() > 0) {
            enabledListView.setVisibility(View.VISIBLE);

            emptyLayout.setVisibility(View.GONE);
            tryButton.setVisibility(View.GONE);
        } else {
            enabledListView.setVisibility(View.GONE);

            emptyLayout.setVisibility(View.VISIBLE);
            tryButton.setVisibility(View.VISIBLE);
        }
        Logger.log(Log.DEBUG, "jdoe end initview  ischange--->" + isChange);
    }

    /**
     * Loads the module's entries and the saved layout, splits them into enabled and disabled
     * lists, then builds the views and shows the help dialog once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initTopBar and initView look up their views.
        setContentView(R.layout.edit_oa_menulist);
        if (getIntent().getStringExtra("moduleTitle") != null) {
            moduleTitle = getIntent().getStringExtra("moduleTitle");
            initTopBar(moduleTitle);
        } else
            initTopBar(getResources().getString(R.string.oa_edit_oa));
        // Reads the login config twice to join the user name and the domain into one token.
        userToken = StringUtil.addDomain(SelranoUtil.getLoginConfig(context).getUsername(),
                SelranoUtil.getLoginConfig(context).getDomain());
        MMKV mmkv = MMKV.defaultMMKV();
        // Defaults to false, so a first visit shows the help dialog at the end of onCreate.
        showedOaAppInfo = mmkv.decodeBool("showed_oa_app_info",false);

        dialogHelper = new DialogHelper(this);
        moduleId = getIntent().getStringExtra("moduleId");
        // Entries registered for this module; onCreate's branches below decide which of them show
        // and in what order.
        moduleMenus = OaMenuManager2.getInstance(context).getFuncsByModule(moduleId);
        Logger.log(Log.DEBUG,
                "EditOaMenuListActivity.onCreate-------------alloaMenus:" + moduleMenus);
        String str=getAppContext().getSharedPreferences(SelranoUtil.PREFS_NAME, 0).getString(
                "OaInfo","");
        Logger.log(Log.DEBUG,
                "EditOaMenuListActivity.onCreate-------------OaInfoJsonz:" + str );
        // An empty or malformed "OaInfo" string throws JSONException, which is only printed;
        // blocks parsed before the error stay in oaInfos.
        try {
            JSONArray jsonArray=new JSONObject(str).getJSONArray("block");
            for (int i = 0; i < jsonArray.length(); i++) {
                OaBlockInfo oaBlockInfo=new OaBlockInfo();

                String jsonData = jsonArray.get(i).toString();
                JSONObject jsonObject=new JSONObject(jsonData);

                if (jsonObject.has("blockID")) {
                    Logger.log(Log.DEBUG,
                            "EditOaMenuListActivity.onCreate-------------jsonObject.getString(\"blockID\"):" + jsonObject.getString("blockID"));
                    oaBlockInfo.setBlockId(jsonObject.getString("blockID"));
                }
                if (jsonObject.has("blockStatus")){
                    Logger.log(Log.DEBUG,
                            "EditOaMenuListActivity.onCreate-------------jsonObject.getString(\"blockStatus\"):" + jsonObject.getString("blockStatus"));
                    oaBlockInfo.setBlockStatus(jsonObject.getInt("blockStatus"));

                }
                List<NamedStatus> namedStatusList=new ArrayList<>();
                // syncContacter stores "functions" as an empty string for modules it did not edit,
                // so that value is skipped instead of being cast to an array.
                if (jsonObject.has("functions")&&!jsonObject.get("functions").equals("")) {
                    JSONArray jsonArray2= (JSONArray) jsonObject.get("functions");
                    for (int j = 0; j < jsonArray2.length(); j++) {
                        String jsonData2 = jsonArray2.get(j).toString();
                        JSONObject jsonObject2=new JSONObject(jsonData2);
                        NamedStatus namedStatus=new NamedStatus();
                        if (jsonObject2.has("name")) {
                            namedStatus.setName(jsonObject2.getString("name"));

                        }
                        if (jsonObject2.has("status")) {
                            namedStatus.setStatus(jsonObject2.getInt("status"));

                        }
                        namedStatusList.add(namedStatus);

                    }

                }
                // Every parsed block gets a list, which is empty when it had no functions, so
                // later loops over getFunctions() find a list.
                oaBlockInfo.setFunctions(namedStatusList);
                oaInfos.add(oaBlockInfo);

            }
            Logger.log(Log.DEBUG, "EditOaMenuListActivity" +
                    ".onCreate-------------oaInfos:" + oaInfos.toString());
        } catch (JSONException e) {
            // Parsing stops at the first error and onCreate carries on with whatever oaInfos
            // holds.
            e.printStackTrace();
        }

        enabledSection = (LinearLayout) findViewById(R.id.ll2);
        disabledSection = (LinearLayout) findViewById(R.id.ll4);
        addToHomeText = (TextView) findViewById(R.id.add_to_home);
        dialogText = (TextView) findViewById(R.id.dialog_txt);
        dialogImage = (ImageView) findViewById(R.id.dialog_img);
        enableInfo = (LinearLayout) findViewById(R.id.enable_info);
        disableInfo = (LinearLayout) findViewById(R.id.disable_info);




        // For "ChannelService" the disabled list comes from the user's subscriptions instead of
        // the stored block statuses.
        if ("ChannelService".equals(moduleId)) {
            List<SubscribeMainBean> subscribes = SubscribeManager.getInstance(context)
                    .getAllSubscribed();
            // enabledMenus is pointed at moduleMenus only inside this loop, so with no
            // subscriptions both lists stay empty.
            if (subscribes != null && subscribes.size() > 0) {
                for (int i = 0; i < subscribes.size(); i++) {
                    SubscribeMainBean bean = subscribes.get(i);
                    enabledMenus = moduleMenus;
                    // Subscriptions already registered as functions of the module are skipped, so
                    // they are not offered twice.
                    if (!OaMenuManager2
                            .getInstance(context)
                            .funcExists(bean.getUserJid(), "ChannelService")) {
                        MenuItemInfo info = new MenuItemInfo();
                        info.setId(bean.getNumber());
                        info.setOaFuncId(bean.getUserJid());
                        info.setImageUrl(SelranoUtil.completeImagePath(bean.getImageName()));
                        info.setName(bean.getSubContent());
                        info.setActionUrl("channel://" + bean.getUserJid());
                        info.setModuleId("ChannelService");
                        // New entries start disabled, with an action URL built from the
                        // subscription's JID.
                        info.setStatus(-1);
                        enabledMenus = moduleMenus;
                        disabledMenus.add(info);
                    }
                }

            }
        } else {

            // When several blocks share moduleId, the last one wins.
            for (int i = 0; i < oaInfos.size(); i++) {
                Logger.log(Log.DEBUG,
                        "EditOaMenuListActivity.onCreate-------------getModuleId:" + oaInfos.get(i).getBlockId() + "-----moduleId:" + moduleId);
                if (oaInfos.get(i).getBlockId().equals(moduleId)) {
                    sortOaInfo = oaInfos.get(i);
                }
            }

            // Both lists are emptied before being filled from the stored block.
            enabledMenus.clear();
            disabledMenus.clear();
            Logger.log(Log.DEBUG,
                    "EditOaMenuListActivity.onCreate-------------sortoaInfo:" + sortOaInfo);
            Logger.log(Log.DEBUG,
                    "EditOaMenuListActivity.onCreate-------------alloaMenus:" + moduleMenus);
            // The stored order is used only when the block exists and both it and the module have
            // entries; otherwise all module entries start enabled in store order.
            if (sortOaInfo != null&&sortOaInfo.getFunctions().size()>0&&moduleMenus.size()>0)

            {

                List<NamedStatus> oaInfolist = sortOaInfo.getFunctions();
                // Walks the stored functions in their saved order and finds module entries whose
                // OaFuncId matches each name. For example, stored [b:1, a:-1, c:1] with module
                // entries [a, b, c, d] gives enabled [b, c] and disabled [a]; d matches no name
                // and shows in neither grid.
                for (int i = 0; i < oaInfolist.size(); i++) {

                    for (MenuItemInfo menuItemInfo : moduleMenus
                            ) {
                        if (oaInfolist.get(i).getName().equals(menuItemInfo.getOaFuncId())) {
                            if (oaInfolist.get(i).getStatus() == 1) {
                                enabledMenus.add(menuItemInfo);
                            } else {
                                // Any stored status other than 1 counts as disabled and is
                                // normalised to -1 on the entry.
                                menuItemInfo.setStatus(-1);
                                disabledMenus.add(menuItemInfo);
                            }
                        }
                    }

                }


            } else

            {
                // With nothing stored for the module, every entry starts enabled.
                enabledMenus.addAll(moduleMenus);

            }
            // Safe to clear because add and addAll above copied the references into the two lists.
            moduleMenus.clear();


        }

        // The hint text, hint image and disable hint each open the same help dialog.
        dialogText.setOnClickListener(v -> onOaEditInfoClick(EditOaMenuListActivity.this, v));
        dialogImage.setOnClickListener(v -> onServiceInfoClick(EditOaMenuListActivity.this, v));
        disableInfo.setOnClickListener(v -> onDisableInfoClick(EditOaMenuListActivity.this, v));
        // Captures the starting state for initView's empty check; later moves do not update menus.
        menus.addAll(enabledMenus);
        menus.addAll(disabledMenus);
        Logger.log(Log.DEBUG, "EditOaMenuListActivity.onCreate-------------allMenus:" + menus);
        // initView must run before updateLayout's first call, as it sets up the grids the layout
        // refers to.
        initView();
        updateLayout();
        // Shown only while the MMKV flag is still false.
        if (!showedOaAppInfo){
            getLayoutInflater();
            View dialog = LayoutInflater.from(this).inflate(R.layout.edit_home_info_dialog, null);
            AlertDialog builder = new AlertDialog.Builder(context)
                    .create();
            builder.setView(dialog);
            ScrollImages imags = dialog.findViewById(R.id.scroll_images);
            // 添加图片实例
            int[] imId = {R.drawable.oa_app_info1, R.drawable.oa_app_info2};
            imags.setImageViews(imId);
            View swip1 = dialog.findViewById(R.id.swip1);
            View swip2 = dialog.findViewById(R.id.swip2);
            Button confirm = dialog.findViewById(R.id.button_confirm);
            ((TextView) dialog.findViewById(R.id.dialog_title)).setText(getString(R.string.oa_edit_oa));
            ((TextView) dialog.findViewById(R.id.dialog_info)).setText(getString(R.string.oa_edit_service_oa));
            imags.setPageViews(swip1, swip2);

            builder.setCanceledOnTouchOutside(true);
            builder.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            builder.show();
            // The confirm button only closes the dialog; touching outside does the same.
            confirm.setOnClickListener(v -> onFirstRunDialogClick(builder, v));
            // The flag is stored as soon as the dialog is shown, so it appears once even if the
            // user leaves without closing it.
            mmkv.encode("showed_oa_app_info",true);
        }
    }

    /**
     * Each static on... wrapper below runs its action between ClickTracer.onClickStart and
     * onClickEnd, with the end call in finally so it runs even when the action throws.
     */
    public static void onFirstRunDialogClick(AlertDialog recievedialog, View v) {
        ClickTracer.onClickStart(v);
        try {
            dismissFirstRunInfo(recievedialog, v);
        } finally {
            ClickTracer.onClickEnd();
        }
    }

    /**
     * Top-bar back goes through handleBackClick, so it asks first when there are unsaved edits.
     */
    public static void onTopBarBack(EditOaMenuListActivity activity, View v) {
        ClickTracer.onClickStart(v);
        try {
            activity.handleBackClick(v);
        } finally {
            ClickTracer.onClickEnd();
        }
    }

    public static void onOaEditInfoClose(AlertDialog recievedialog, View v) {
        ClickTracer.onClickStart(v);
        try {
            dismissOaEditInfo(recievedialog, v);
        } finally {
            ClickTracer.onClickEnd();
        }
    }

    public static void onServiceInfoClose(AlertDialog recievedialog, View v) {
        ClickTracer.onClickStart(v);
        try {
            dismissServiceInfo(recievedialog, v);
        } finally {
            ClickTracer.onClickEnd();
        }
    }

    public static void onDisableInfoClose(AlertDialog recievedialog, View v) {
        ClickTracer.onClickStart(v);
        try {
            dismissDisableInfo(recievedialog, v);
        } finally {
            ClickTracer.onClickEnd();
        }
    }

    /**
     * Discard confirmed: finishes through discardChanges.
     */
    public static void onDiscardConfirmClick(EditOaMenuListActivity activity, View v) {
        ClickTracer.onClickStart(v);
        try {
            activity.discardChanges(v);
        } finally {
            ClickTracer.onClickEnd();
        }
    }

    public static void onOaEditInfoClick(EditOaMenuListActivity activity, View v) {
        ClickTracer.onClickStart(v);
        try {
            activity.showOaEditInfo(v);
        } finally {
            ClickTracer.onClickEnd();
        }
    }

    /**
     * Discard declined: only the discard dialog closes.
     */
    public static void onDiscardDismissClick(AlertDialog recievedialog, View v) {
        ClickTracer.onClickStart(v);
        try {
            dismissDiscardDialog(recievedialog, v);
        } finally {
            ClickTracer.onClickEnd();
        }
    }

    public static void onServiceInfoClick(EditOaMenuListActivity activity, View v) {
        ClickTracer.onClickStart(v);
        try {
            activity.showServiceInfo(v);
        } finally {
            ClickTracer.onClickEnd();
        }
    }

    public static void onDisableInfoClick(EditOaMenuListActivity activity, View v) {
        ClickTracer.onClickStart(v);
        try {
            activity.showDisableInfo(v);
        } finally {
            ClickTracer.onClickEnd();
        }
    }

    /**
     * dialogHelper.dismiss() runs after super.onDestroy() so that no dialog owned by dialogHelper
     * is left showing once the activity is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        dialogHelper.dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back either asks about discarding or finishes, and returns true in both cases so the
        // default back action does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isChange) {
                showDiscardDialog();
            } else {
                finish();
            }
            return true;
        }
        // Only back is handled here; every other key keeps its default handling.
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Adds nothing beyond the base behaviour.
     */
    @Override
    public void onResume() {
        super.onResume();


    }


    /**
     * Rebuilds the stored JSON with a new "ChannelService" block that lists every given entry with
     * status 1, at the old block's position and with its old blockStatus. For example, blocks [X,
     * ChannelService(status 0), Y] and entries [m1, m2] give [X, {ChannelService, 0, [m1:1,
     * m2:1]}, Y].
     */
    public static String rendNewJson(String oaInfojson, List<MenuItemInfo> subBeans) {
        String saveJson;
        try {
            JSONObject jsonObject = new JSONObject(oaInfojson);

            // 获取oa的json列表
            JSONArray jsonArray = jsonObject.getJSONArray("block");
            List<JSONObject> jsonObjects = new ArrayList<>();
            // index stays -1 when no block is "ChannelService"; numbersStatus keeps the stored
            // status when one is found.
            int index=-1;
            int numbersStatus=1;
            // 将oa的json对象逐项保存
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                jsonObjects.add(jsonObject2);
                // With several "ChannelService" blocks, the last one is replaced and the earlier
                // ones are kept as they are.
                if (jsonObject2.has("blockID") && jsonObject2.getString("blockID").equals("ChannelService")) {
                    numbersStatus=jsonObject2.getInt("blockStatus");
                    index=i;
                }
            }
            // Without a "ChannelService" block the input comes back re-serialised with no changes.
            if (index>=0){
                jsonObjects.remove(index);
                JSONObject json=new JSONObject();
                json.put("blockID","ChannelService");
                json.put("blockStatus", numbersStatus);
                JSONArray jsonArray1=new JSONArray();
                for (MenuItemInfo bean : subBeans) {
                    JSONObject json1 = new JSONObject();
                    json1.put("name", bean.getOaFuncId());
                    // Status is fixed at 1 because callers pass only the enabled entries.
                    json1.put("status", 1);
                    jsonArray1.put(json1);
                }
                json.put("functions", jsonArray1);
                // Re-inserting at the same index keeps the other blocks in their stored order.
                jsonObjects.add(index,json);
                jsonObject.put("block", new JSONArray(jsonObjects));

                saveJson = jsonObject.toString();
            }else
                saveJson = jsonObject.toString();


        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed input, including an empty string, makes the method return an empty string,
            // and syncContacter stores that value.
            saveJson = "";
        }
        return saveJson;
    }

    /**
     * Static accessors that read or write this instance's state, or run its methods, for a caller
     * that holds only the activity.
     */
    public static void updateLayoutOf(EditOaMenuListActivity editOaMenuListActivity) {
        editOaMenuListActivity.updateLayout();
    }

    public static String getUserToken(EditOaMenuListActivity editOaMenuListActivity) {
        return editOaMenuListActivity.userToken;
    }

    public static DialogHelper getDialogHelper(EditOaMenuListActivity editOaMenuListActivity) {
        return editOaMenuListActivity.dialogHelper;
    }

    public static MenuItemInfo getSelectedMenu(EditOaMenuListActivity editOaMenuListActivity) {
        return editOaMenuListActivity.selectedMenu;
    }

    /**
     * Returns the value it just stored, so a call can also be used as an expression.
     */
    public static MenuItemInfo setSelectedMenu(EditOaMenuListActivity editOaMenuListActivity, MenuItemInfo menuItemInfo) {
        editOaMenuListActivity.selectedMenu = menuItemInfo;
        return menuItemInfo;
    }

    public static void moveSelectedToEnabledOf(EditOaMenuListActivity editOaMenuListActivity) {
        editOaMenuListActivity.moveSelectedToEnabled();
    }

    public static void moveSelectedToDisabledOf(EditOaMenuListActivity editOaMenuListActivity) {
        editOaMenuListActivity.moveSelectedToDisabled();
    }

    /**
     * Saves the edited lists; it runs on the UI thread after saveConfirmListener shows progress,
     * and every path ends by finishing the activity.
     */
    public void syncContacter() {
        List<MenuItemInfo> allMenus = new ArrayList<>();

        // Enabled entries come first, in displayed order, followed by the disabled ones.
        allMenus.addAll(enabledMenus);
        allMenus.addAll(disabledMenus);
        // "ChannelService" saves through the network and reports back through resultHandler; every
        // other module saves only to preferences.
        if ("ChannelService".equals(moduleId)) {

            // When offline, message 0 makes resultHandler show the "no effect" toast and finish
            // without uploading.
            if (!SystemUtil.isNetworkConnected(context)) {
                this.resultHandler.sendEmptyMessage(0);
                return;
            }

            // Removing every disabled entry leaves only the enabled ones, in their displayed
            // order.
            for (int i = 0; i < disabledMenus.size(); i++) {
                if (allMenus.contains(disabledMenus.get(i))) {
                    allMenus.remove(disabledMenus.get(i));
                }
            }


            // The upload runs on its own thread so that the network call stays off the UI thread.
            final List<MenuItemInfo> finalAllMenus = allMenus;
            (new Thread() {
                public void run() {
                    // The upload sends the user part of the token, the fixed string and the
                    // enabled entries, and returns whether it succeeded.
                    boolean bFlag = new ProfileApi(context).saveOaFunctions(
                            new AddressRequest(),
                            StringUtil.getUserPart(EditOaMenuListActivity.getUserToken(EditOaMenuListActivity.this)), "1481090824", finalAllMenus);
                    Logger.log(Log.DEBUG, "msmith=======uploadOAServiceMenuList=======bFlag====" + bFlag);

                    // Local function storage is updated only after a successful upload, with every
                    // entry tagged as belonging to "ChannelService".
                    if (bFlag) {
                        OaMenuManager2.getInstance(context).countFuncsByModule(
                                "ChannelService");

                        for (MenuItemInfo info : finalAllMenus)
                            info.setModuleId("ChannelService");
                        if (finalAllMenus != null)
                            OaMenuManager2.getInstance(context).saveFuncs(finalAllMenus);
                    }
                    // The stored JSON is rewritten whether the upload succeeded or not.
                    SharedPreferences pref = getAppContext().getSharedPreferences(SelranoUtil.PREFS_NAME, 0);
                    String OaInfojson = rendNewJson(
                            pref.getString("OaInfo", ""), finalAllMenus);

                    // commit writes synchronously, so the new JSON is on disk before the result
                    // message is sent.
                    pref.edit().putString("OaInfo", OaInfojson).commit();
                    Message msg = new Message();
                    msg.obj = Boolean.valueOf(bFlag);
                    msg.what = 1;
                    // what 1 tells resultHandler that msg.obj holds the upload result.
                    resultHandler.sendMessage(msg);
                    super.run();
                }
            }).start();
        } else {
            // Builds one name/status pair per entry in display order, enabled entries first.
            List<NamedStatus> functions = new ArrayList<>();
            // 新建保存列表，保存更新内容，逐项判断：
            for (int i = 0; i < allMenus.size(); i++) {
                // Status 1 is kept as it is; any other value is saved as -1.
                if (allMenus.get(i).getStatus() == 1) {
                    functions.add(i, new NamedStatus(allMenus.get(i).getOaFuncId(), 1));
                } else {
                    functions.add(i, new NamedStatus(allMenus.get(i).getOaFuncId(), -1));
                }
            }
            Logger.log(Log.DEBUG, "EditOaMenuListActivity.syncContacter----------functions:" + functions);
            JSONObject jsonObject = new JSONObject();
            try {
                // 新建JSONArray对象
                JSONArray modulearray = new JSONArray();
                // With blocks already stored, every block is written back and only this module's
                // functions are replaced.
                if (oaInfos.size() > 0) {
                    // A module with no stored block gets a new one with status 1, added at the
                    // end, so its functions are saved too.
                    if (sortOaInfo == null) {
                        OaBlockInfo newBlock = new OaBlockInfo();
                        newBlock.setBlockId(moduleId);
                        newBlock.setBlockStatus(1);
                        oaInfos.add(newBlock);
                    }
                    // 逐项保存oaInfo中json数据
                    for (int i = 0; i < oaInfos.size(); i++) {
                        // Only the block whose blockID equals moduleId gets the new functions; the
                        // others are written back with their parsed ones.
                        if (moduleId.equals(oaInfos.get(i).getBlockId())) {
                            oaInfos.get(i).setFunctions(functions);
                        }
                        // 创建数据对象
                        JSONObject moduleobject = new JSONObject();

                        JSONArray functionarray = new JSONArray();
                        for (NamedStatus function : oaInfos.get(i).getFunctions()
                                ) {
                            JSONObject functionobject = new JSONObject();
                            functionobject.put("name",function.getName());
                            functionobject.put("status",function.getStatus());
                            functionarray.put(functionobject);

                        }
                        moduleobject.put("blockID",oaInfos.get(i).getBlockId());
                        moduleobject.put("blockStatus",oaInfos.get(i).getBlockStatus());

                        moduleobject.put("functions",  functionarray);
                        modulearray.put(moduleobject);

                        Logger.log(Log.DEBUG,
                                "EditOaMenuListActivity.syncContacter----------modulearray:" + modulearray.toString());
                    }
                } else {
                    // With nothing stored yet, one block with status 1 is built for each module
                    // group known to OaMenuManager2.
                    List<Module> modulist = OaMenuManager2
                            .getInstance(getAppContext()).getFuncGroups();
                    Logger.log(Log.DEBUG,
                            "EditOaMenuListActivity.syncContacter----------modules:" + modulist);
                    if (modulist.size() > 0) {
                        for (int i = 0; i < modulist.size(); i++) {
                            JSONObject moduleobject = new JSONObject();

                            moduleobject.put("blockID", modulist.get(i).getModuleId());
                            moduleobject.put("blockStatus", 1);
                            // Only the edited module lists its entries, with their current status
                            // taken as it stands; the others get an empty "functions" string,
                            // which onCreate skips.
                            if (moduleId.equals(modulist.get(i).getModuleId())) {
                                JSONArray functionarray = new JSONArray();
                                for (MenuItemInfo bean : allMenus) {
                                    JSONObject functionobject = new JSONObject();
                                    functionobject.put("name", bean.getOaFuncId());
                                    functionobject.put("status", bean.getStatus());
                                    functionarray.put(functionobject);
                                }
                                moduleobject.put("functions", functionarray);
                            } else {
                                // onCreate's parser skips this empty string instead of treating it
                                // as an array.
                                moduleobject.put("functions", "");
                            }
                            modulearray.put(moduleobject);
                        }
                    }
                }
                // 所有json写入总json数组对象
                jsonObject.put("block", modulearray);
                Logger.log(Log.DEBUG,
                        "EditOaMenuListActivity.syncContacter----------savejson1:"
                                + jsonObject.toString());

            } catch (JSONException e) {
                // On a JSON error, whatever blocks were already added still get saved below.
                Logger.log(Log.DEBUG,
                        "EditOaMenuListActivity.syncContacter----------JSONException:");
                e.printStackTrace();
            }
            SharedPreferences pref = getAppContext().getSharedPreferences(SelranoUtil.PREFS_NAME, 0);
            Logger.log(Log.DEBUG,
                    "EditOaMenuListActivity.syncContacter----------savejson2:"
                            + jsonObject.toString());
            // The rebuilt JSON replaces "OaInfo" synchronously before the activity finishes.
            pref.edit().putString("OaInfo", jsonObject.toString())
                    .commit();
            // The screen closes with 1001 without going through resultHandler, so this path shows
            // no toast.
            setResult(1001);
            finish();
        }
    }

}
