/*
 * A bar of buttons for a public account's menu. initView, run by both inflating constructors,
 * inflates menu_view and creates the loading dialog; populateMenu then fills menu_list_layout with
 * one equal-weight cell per top-level entry. Entries with sub-menus get a PopupMenu, and the
 * caller's click listener receives every cell. Popup choices go to menuItemClickListener, which
 * either opens the screen resolved from the item's url or calls runMenuAction. runMenuAction shows
 * the dialog, sends the menu code from a worker thread, and has handler dismiss the dialog
 * afterwards.
 */
package com.raltarel.view.widget.input;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;

import com.raltarel.civetphone.R;
import app.util.ToastUtil;

import app.api.DefaultResultListener;
import api.bridge.ConversationApi;
import app.dialog.DialogHelper;
import logging.Logger;
import menu.PublicSrvMenu;
import trace.ClickTracer;
import app.util.ActivityHelper;
import app.util.SelranoUtil;
import app.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;

public class MenuComponent extends LinearLayout{
	
	public ImageButton chatChangeButton;
	public LinearLayout menuListLayout; 
	public String publicId;
	/**
	 * Starts empty; populateMenu replaces it with whatever list it is given, null included.
	 */
	public List<PublicSrvMenu>  menuBeans=new ArrayList<PublicSrvMenu>();
	public Context context;
	/**
	 * Created in initView; showLoading and dismissLoading both need it.
	 */
	public DialogHelper loadingDialog;
	
	public MenuComponent(Context context) {
		// Forwards with null attrs to the two-argument constructor, which runs initView.
		this(context, null);
	}

	@SuppressLint("NewApi")
	public MenuComponent(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// this listener is built but never attached
		new OnClickListener() {

			@Override
			public void onClick(View v) {
				ClickTracer.begin(v);
			try{	
				Object tag = v.getTag();
				if (tag instanceof PopupMenu) {
					PopupMenu pop = (PopupMenu) tag;
					pop.show();
					return;
				}
				
				if (tag instanceof PublicSrvMenu) {
					PublicSrvMenu menu=(PublicSrvMenu)tag;
					if("LinkMsg".equals(menu.getAction())){
						
						Bundle bundle =new Bundle();
						Class<?> cls = SelranoUtil.parseActionUrl(menu.getUrl(), bundle);
						if(cls != null){
							Intent intent = new Intent();
							intent.setClass(MenuComponent.this.context, cls);
							intent.putExtra("url.key", menu.getUrl());
							intent.putExtra("public_id_to_web", publicId);
							intent.putExtras(bundle);
							MenuComponent.this.context.startActivity(intent);
						}
						
					}else runMenuAction(menu.getCode());
				}
				}
				finally{ClickTracer.end();}	
			}
		};
		this.context = context;
		initView();
	}
	public MenuComponent(Context context, AttributeSet attrs) {
		super(context, attrs);
		// this listener is built but never attached
		new OnClickListener() {

			@Override
			public void onClick(View v) {
				ClickTracer.begin(v);
			try{	
				Object tag = v.getTag();
				if (tag instanceof PopupMenu) {
					PopupMenu pop = (PopupMenu) tag;
					pop.show();
					return;
				}
				
				if (tag instanceof PublicSrvMenu) {
					PublicSrvMenu menu=(PublicSrvMenu)tag;
					if("LinkMsg".equals(menu.getAction())){
						
						Bundle bundle =new Bundle();
						Class<?> cls = SelranoUtil.parseActionUrl(menu.getUrl(), bundle);
						if(cls != null){
							Intent intent = new Intent();
							intent.setClass(MenuComponent.this.context, cls);
							intent.putExtra("url.key", menu.getUrl());
							intent.putExtra("public_id_to_web", publicId);
							intent.putExtras(bundle);
							MenuComponent.this.context.startActivity(intent);
						}
						
					}else runMenuAction(menu.getCode());
				}
				}
				finally{ClickTracer.end();}	
			}
		};
		this.context = context;
		initView();
	}
	/**
	 * Built during field initialization with no Looper, so it binds to the thread that constructs
	 * the view, and dismissLoading runs there; the message contents are ignored.
	 */
	public Handler handler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			dismissLoading();
		}
			
		};
	public final void dismissLoading() {
		loadingDialog.dismiss();
	}
	public final void initView() {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.menu_view, this);
		loadingDialog = new DialogHelper(context);
		if (context instanceof Activity) {
			new ActivityHelper((Activity)context);
		}
	}
	/** The menu of a public account (any PublicSrvMenu entries, e.g. ChooseItem); see populateMenu. */
	public void setMenus(List<? extends PublicSrvMenu> items, String publicId, android.view.View.OnClickListener onMenuClickListener) {
		// The list is copied, so the caller's list and menuBeans are separate objects; a null
		// items throws in the ArrayList constructor before populateMenu's own null check.
		populateMenu(new ArrayList<PublicSrvMenu>(items), publicId, onMenuClickListener);
	}

	public List<PublicSrvMenu> getMenuBeans() {
		return menuBeans;
	}
	@SuppressLint("NewApi")
	public void populateMenu(List<PublicSrvMenu> entries, String publicId2,
			android.view.View.OnClickListener onMenuClickListener) {
		this.publicId =publicId2;
		this.setMenuBeans(entries);
		// Both views come from menu_view inflated in initView, and chatChangeButton gets its value
		// only here.
		chatChangeButton = (ImageButton) findViewById(R.id.chat_change_btn);
		menuListLayout = (LinearLayout) findViewById(R.id.menu_list_layout);
		// Old cells are cleared before the null check, so repeated calls replace the bar and a
		// null list leaves it empty.
		if (menuListLayout.getChildCount() > 0) {
			menuListLayout.removeAllViews();
		}
		if(entries==null) 	return;
		for (PublicSrvMenu entry : entries) {
			LinearLayout.LayoutParams par0 = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			par0.gravity = Gravity.CENTER;
			// Equal weights give each entry the same share of the bar; for example, three entries
			// each get a third.
			par0.weight = (float) 1.0;
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			RelativeLayout menuLayout = (RelativeLayout) inflater.inflate(
					R.layout.menu_item_layout, null);
			RelativeLayout menuView = (RelativeLayout) menuLayout.findViewById(R.id.menu_btn_layout);
			TextView textView = (TextView) menuLayout
					.findViewById(R.id.menut_item_text);
			textView.setTextColor(getResources().getColor(
                    com.artifex.R.color.selrano_navbar_title_text_color));
			textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			textView.setGravity(Gravity.CENTER);
			textView.setText(entry.getName());

			List<PublicSrvMenu> items = entry.getSubMenus();
			if (items != null && items.size() > 0) {
				//PopupMenu
				ContextThemeWrapper contex = new ContextThemeWrapper(context,  
                        R.style.top_bar_menu2);  
				PopupMenu pop= new PopupMenu(contex,menuLayout);
				Menu menuPop= pop.getMenu();
				
				
				for(PublicSrvMenu item:entry.getSubMenus()){
					MenuItem menuItem=menuPop.add(item.getName());
					// The Intent only carries action, code and url for the item;
					// menuItemClickListener reads them back by these same keys.
					Intent  intent =new Intent();
					intent.putExtra("action", item.getAction());
					intent.putExtra("code", item.getCode());
					intent.putExtra("url", item.getUrl());
					menuItem.setIntent(intent);
				}
				pop.setOnMenuItemClickListener(menuItemClickListener);
				// The cell's tag is a PopupMenu here and the PublicSrvMenu entry otherwise, so
				// onMenuClickListener must branch on the tag's type.
				menuLayout.setTag(pop);
			} else {
				ImageView img = (ImageView) menuLayout
						.findViewById(R.id.menut_item_arrow);
				img.setVisibility(View.GONE);
				menuLayout.setTag(entry);
				
			}
			// Every cell gets the caller's listener; this class attaches no listener of its own to
			// the cells.
			menuLayout.setOnClickListener(onMenuClickListener);
			menuListLayout.addView(menuLayout, par0);
			LinearLayout.LayoutParams par2 = new LinearLayout.LayoutParams(1,
					android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
			par2.gravity = Gravity.RIGHT;
			View v = new View(context);
			v.setBackgroundColor(context.getResources().getColor(R.color.seek_bar));

		}
		
	}

	/**
	 * "LinkMsg" opens the screen that SelranoUtil.parseActionUrl resolves, with event_type
	 * "ChannelMenu" in the extras; nothing happens if it resolves none. Any other action sends the
	 * code through runMenuAction.
	 */
	public PopupMenu.OnMenuItemClickListener menuItemClickListener= new PopupMenu.OnMenuItemClickListener() {
		
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			Intent intent=item.getIntent();
			String action=intent.getStringExtra("action");
			String code=intent.getStringExtra("code");
			if("LinkMsg".equals(action)){
				Bundle bundle =new Bundle();
				bundle.putString("event_type", "ChannelMenu");
				Class<?> cls = SelranoUtil.parseActionUrl(intent.getStringExtra("url"), bundle);
				if(cls != null){
					Intent linkIntent = new Intent();
					linkIntent.setClass(context, cls);
					linkIntent.putExtra("url.key", intent.getStringExtra("url"));
					linkIntent.putExtra("public_id_to_web", publicId);
					// putExtras runs last, so any extras parseActionUrl puts in bundle replace the
					// url and public id extras when the keys are the same.
					linkIntent.putExtras(bundle);
					context.startActivity(linkIntent);
				}
			}else runMenuAction(code);
			// Returning false tells PopupMenu that the click was not handled here.
			return false;
		}
	};
	
	public void clearMenu(){
		// menuListLayout stays null until the first populateMenu, hence the guard.
		if(menuListLayout!=null) menuListLayout.removeAllViews();
	}

	/**
	 * The dialog is shown before the network check, so the offline path has to dismiss it. The
	 * request runs off the main thread and posts to handler once clickMenu returns, which closes
	 * the dialog.
	 */
	public final void runMenuAction(final String action) {
		showLoading(context.getResources().getString(R.string.loading_data_prompt));
		
		if (!SystemUtil.isNetworkConnected(context)) {
			dismissLoading();
			ToastUtil.show(context.getResources().getString(R.string.check_connection));
			return;
		}
		Thread thread=new Thread(new Runnable() {
			@Override
			public void run() {
				// If clickMenu throws, no message is sent and the loading dialog stays open.
				ConversationApi.getInstance(context).clickMenu(
						new DefaultResultListener(), action,
						SelranoUtil.getLoginConfig(context).getUsername());
				Logger.log(
						3,
						"Mandy action code +++++>  " + action);
				handler.sendEmptyMessage(0);
			}
		});
		thread.start();
	}
	
	public final void showLoading(String text) {
		
		loadingDialog.showProgressDialogWithKey("",text, null, false);
	}
	
	public void setChatChangeBtnListener(android.view.View.OnClickListener onClickListener) {
		// chatChangeButton is assigned only in populateMenu, so calling this before it throws a
		// NullPointerException.
		chatChangeButton.setOnClickListener(onClickListener);
	}
	
	public void setMenuBeans(List<PublicSrvMenu> menuBeans) {
		// The reference is kept as given, so later changes to the caller's list show up through
		// getMenuBeans.
		this.menuBeans = menuBeans;
	}
}
