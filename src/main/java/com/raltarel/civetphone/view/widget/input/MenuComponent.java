/*
 * A menu bar whose buttons are built from a list of MenuBean entries. buildMenu empties the row
 * container and inflates one item per bean. A bean with sub-menus gets a PopupMenu, stored as the
 * item's tag, and each sub-item carries its action, code and url in an Intent. A bean without
 * sub-menus stores itself as the tag and hides its arrow. Every item click goes to one shared row
 * listener, and every popup choice goes to one popup listener, both built with this component.
 * startMenuRequest and dismissProgress show and close a loading dialog around a background task.
 */
package com.raltarel.civetphone.view.widget.input;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.ui.BaseActivity;
import com.raltarel.civetphone.util.DynamicDataManager;
import com.raltarel.civetphone.util.NetworkUtil;
import app.util.ToastUtil;
import com.raltarel.civetphone.view.widget.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class MenuComponent extends LinearLayout  {
	static final Class<?>[] constructorSignature = new Class[] { Context.class, AttributeSet.class };
	String menuTitle;
	Context context;
	private List<MenuBean> menuBeans = new ArrayList<MenuBean>();
	private LinearLayout menuListLayout;
	private View.OnClickListener rowClickListener = new MenuRowClickListener(this);//设置按钮事件监听器
	private PopupMenu.OnMenuItemClickListener popupClickListener = new PopupItemClickListener(this);//菜单项点击监听器
	Handler handler = new MenuHandler(this);
	DynamicDataManager progressHelper;
	private ImageButton changeButton;
	public MenuComponent(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initView();
	}

	public MenuComponent(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public MenuComponent(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	private void initView() {

		LayoutInflater inflate = LayoutInflater.from(context);
		inflate.inflate(R.layout.menu_view, this);
		progressHelper = new DynamicDataManager(this.context);
		// The cast requires the context to be a BaseActivity. A LayoutInflater accepts a factory
		// only once, so the factory is installed only when none is set yet.
		if (((BaseActivity)context).getLayoutInflater().getFactory() == null) {
			((BaseActivity)context).getLayoutInflater().setFactory(new MenuLayoutFactory(this));//设置布局工厂
		}
	}

	@SuppressLint("NewApi")
	public final void buildMenu(List<MenuBean> bl,String menuTitle) {

		this.menuTitle = menuTitle;
		// Stores the given list itself, even when it is null.
		this.setMenuBeans(bl);

		// Both views are looked up here and not in initView. setChatChangeBtnListener therefore
		// works only after buildMenu has run; before that, changeButton is null.
		changeButton = (ImageButton)this.findViewById(R.id.chat_change_btn);
        menuListLayout = (LinearLayout)this.findViewById(R.id.menu_list_layout);
        // Old rows are removed so that calling buildMenu again replaces the menu and does not add
        // to it.
        if(menuListLayout.getChildCount()>0){
		    menuListLayout.removeAllViews();
        }

		// A null list leaves the bar empty.
		if (bl != null) {
			for (MenuBean bean : bl) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflated with no parent, so the layout params given to addView below decide the
				// item's size.
				RelativeLayout menuItemLayout = (RelativeLayout) inflater.inflate(R.layout.menu_item_layout, null);
				RelativeLayout menuBtnLayout=(RelativeLayout)menuItemLayout.findViewById(R.id.menu_btn_layout);
				TextView textView = (TextView) menuItemLayout.findViewById(R.id.menut_item_text);
				textView.setGravity(Gravity.CENTER);
				textView.setText(bean.name);


				List<MenuBean> secondMenus = bean.subMenus;//子菜单项

				// A null or empty sub-menu list makes the entry a plain button.
				if (secondMenus != null && secondMenus.size() > 0) {//有子菜单项
					PopupMenu pmenu = new PopupMenu(context, menuItemLayout);
					Menu menu = pmenu.getMenu();

					for(MenuBean obj : bean.subMenus){
						MenuItem item = menu.add(obj.name);
						// The extras travel with the MenuItem, so the popup listener can read
						// action, code and url back through getIntent.
						Intent intent = new Intent();
						intent.putExtra("action", obj.action);
						intent.putExtra("code", obj.code);
						intent.putExtra("url", obj.url);
						item.setIntent(intent);
					}

					pmenu.setOnMenuItemClickListener(popupClickListener);
					// The tag is a PopupMenu for a parent entry and a MenuBean for a leaf entry.
					menuItemLayout.setTag(pmenu);
				}else{
					ImageView menuImage=(ImageView)menuItemLayout.findViewById(R.id.menut_item_arrow);
					menuImage.setVisibility(View.GONE);
					menuItemLayout.setTag(bean);
				}

				menuItemLayout.setOnClickListener(rowClickListener);
				menuBtnLayout.setBackgroundResource(R.drawable.menu_btn_item);
				
				// Every item gets weight 1, so all items share the row equally.
				LinearLayout.LayoutParams menuItemParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
				menuItemParams.gravity=Gravity.CENTER;
				menuItemParams.weight=1;
				this.menuListLayout.addView(menuItemLayout,menuItemParams);
				
				// A divider 1 pixel wide follows every item, the last one included.
				LinearLayout.LayoutParams lineParams=new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.FILL_PARENT);
				lineParams.gravity=Gravity.RIGHT;
				View vLine = new View(context);
				vLine.setBackgroundResource(R.drawable.menu_comp_vert_line);
				this.menuListLayout.addView(vLine,lineParams);
			}
		}
	}

	public void setChatChangeBtnListener( View.OnClickListener  listener){
		changeButton.setOnClickListener(listener);
	}

	public List<MenuBean> getMenuBeans() {
		return menuBeans;
	}

	public void setMenuBeans(List<MenuBean> menuBeans) {
		this.menuBeans = menuBeans;
	}
	/**
	 * Walks the tree depth-first and returns only views that are not ViewGroups, in child order.
	 * The root is never included, and an empty group adds nothing.
	 */
	public  List<View> collectLeafViews(ViewGroup v){
		List<View> allChildViews = new ArrayList<View>();
		for(int i=0; i<v.getChildCount(); i++){
			View tmp = v.getChildAt(i);
			if(tmp instanceof ViewGroup){
				allChildViews.addAll(collectLeafViews((ViewGroup)tmp));
			}else{
				allChildViews.add(tmp);
			}
		}
		return allChildViews;
	}

	// 显示加载框；有网络时在后台线程执行请求，否则关闭加载框并提示检查网络
	static void startMenuRequest(MenuComponent component, String data) {
		// The dialog is shown before the network check. The offline branch must therefore close it
		// itself, while on the online path it stays up until dismissProgress is called.
		String prompt = component.context.getResources().getString(R.string.loading_data_prompt);
		LoadingDialog dialog = new LoadingDialog(component.context);
		dialog.setCenterProgressDialog(prompt);
		component.progressHelper.showDialog(dialog);
		if (NetworkUtil.isNetworkAvailable(component.context)) {
			// Each call starts a new thread, so repeated calls run tasks at the same time.
			new Thread(new MenuActionTask(component, data)).start();
		} else {
			component.progressHelper.dismissDialog();
			ToastUtil.show(component.context.getResources().getString(R.string.check_connection));
		}
	}

	static void dismissProgress(MenuComponent component) {
		component.progressHelper.dismissDialog();
	}

	public final void clearMenu() {
		// buildMenu may not have run yet, in which case there is nothing to clear; menuBeans is
		// left as it was.
		if ( menuListLayout != null ) {
			menuListLayout.removeAllViews();
		}
	}
}
