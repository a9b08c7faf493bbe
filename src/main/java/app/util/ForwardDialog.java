/*
 * Builds and shows a forward-confirmation dialog from the forward_dialog_new layout. It has two
 * modes: named recipients through showSingle then showRecipients, or a horizontal strip of avatars
 * for SearchBean entries through showMultiForward. Every show path inflates a fresh layout, fills
 * the public view fields through bindViews, shows titleLayout or multiLayout and hides the other,
 * then passes the view to showView, which replaces the dialog field. Callers must show the dialog
 * before calling showRecipients, loadAvatar or getInputText, because those read fields that
 * bindViews sets. Several short methods only forward to the main ones under other names.
 */
package app.util;

import util.StringUtil;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.model.bean.VCardInfo;
import com.raltarel.civetphone.data.manager.AccountManager;
import com.raltarel.view.widget.EmojiTextView;
import com.raltarel.view.widget.NoShareEditText;
import com.raltarel.view.widget.RoundRectImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.contact.ImageCache;
import app.model2.SearchBean;
import app.store.ConferenceDao;
import app.store.ContacterManager;
import app.store.VCardDao;
import selrano.config.AppConstant;

public class ForwardDialog {
	public Context context;
	/**
	 * Replaced on every show call, so dismiss only closes the most recently shown dialog.
	 */
	public Dialog dialog;
	public TextView titleText;
	public TextView tipsText;
	public NoShareEditText inputEdit;
	public ImageView iconView;
	public TextView confirmButton;
	public TextView dismissButton;
	public RecyclerView titleIconList;
	public LinearLayout titleLayout;
	public LinearLayout multiLayout;

	public TextView multiTitle;
	public RoundRectImageView sendWhatImage;
	public EmojiTextView sendWhatText;
	/** The same views under the names the call picker uses. */
	public RoundRectImageView coverImage;
	public EmojiTextView nameText;
	public NoShareEditText messageEdit;
	public TextView cancelButton;

	/**
	 * Only stores the context; no view field is set until a show method inflates and binds a
	 * layout.
	 */
	public ForwardDialog(Context context) {
		this.context = context;
	}

	/**
	 * Does nothing when no dialog has been shown yet.
	 */
	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	public final void showView(View view) {
		// A new AlertDialog is created on every call; an earlier dialog is not reused.
		dialog = new AlertDialog.Builder(context).create();
		Window window = dialog.getWindow();
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setCanceledOnTouchOutside(true);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		dialog.show();
		// The content view is set after show because AlertDialog installs its own layout when it
		// is first created, and that would replace a view set earlier.
		dialog.setContentView(view);
		// Clearing these two flags lets the edit field in the custom view take focus and bring up
		// the soft keyboard, which an AlertDialog without its own input view otherwise blocks.
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	}

	/**
	 * Expects a freshly inflated forward_dialog_new layout. The setup calls below use sendWhatText
	 * and sendWhatImage, so those ids must exist in the layout passed in.
	 */
	public final void bindViews(View layout) {
		titleText = (TextView) layout.findViewById(R.id.forward_dialog_title);
		tipsText = (TextView) layout.findViewById(R.id.forward_dialog_tips);
		inputEdit = (NoShareEditText) layout.findViewById(R.id.forward_dialog_edit_input);
		iconView = (ImageView) layout.findViewById(R.id.forward_dialog_icon);
		sendWhatImage = (RoundRectImageView) layout.findViewById(R.id.img_send_what);
		confirmButton = (TextView) layout.findViewById(R.id.button_confirm);
		dismissButton = (TextView) layout.findViewById(R.id.button_dismiss);
		titleIconList = (RecyclerView) layout.findViewById(R.id.forward_dialog_title_icon);
		titleLayout = (LinearLayout) layout.findViewById(R.id.dialog_title_layout);
		multiLayout = (LinearLayout) layout.findViewById(R.id.multi_ll);
		multiTitle = (TextView) layout.findViewById(R.id.multi_title);
		sendWhatText = (EmojiTextView) layout.findViewById(R.id.txt_send_what);
		sendWhatText.setShowType(1);
		sendWhatImage.setType(1);
		sendWhatImage.setBorderRadius(12);
		// The alias fields hold the very same view objects, so a change made through either name
		// affects one view.
		coverImage = sendWhatImage;
		nameText = sendWhatText;
		messageEdit = inputEdit;
		cancelButton = dismissButton;
	}

	public void show() {
		showSingle();
	}

	/**
	 * Forwards to showRecipients, so a show call must come first to bind titleText and iconView.
	 */
	public void setMembers(ArrayList<String> jids, boolean isMulti) {
		showRecipients(jids, isMulti);
	}

	public String getMessage() {
		return getInputText();
	}

	/**
	 * Hides the title row and shows the avatar strip. The adapter keeps the caller's list itself,
	 * not a copy.
	 */
	public void showMultiForward(ArrayList<SearchBean> list) {
		View layout = LayoutInflater.from(context).inflate(R.layout.forward_dialog_new, null);
		bindViews(layout);
		titleLayout.setVisibility(View.GONE);
		multiLayout.setVisibility(View.VISIBLE);
		LinearLayoutManager layoutManager = new LinearLayoutManager(context,RecyclerView.HORIZONTAL,false);
		RecyclerView.Adapter adapter = new HeadAdapter(list);
		titleIconList.setLayoutManager(layoutManager);
		titleIconList.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		showView(layout);
	}

	/**
	 * 加载单个联系人或群组的头像
	 * @param bean
	 */
	public void loadAvatar(SearchBean bean){
		// Exactly one head means a single contact. A blank id gets the same placeholder drawable
		// through loadAvatar instead of a contact lookup.
		if (bean.getHeads().size() == 1) {
			if(!StringUtil.isBlank(bean.getId())){
				ImageUtils.loadContactAvatar(iconView.getContext(), bean.getId(), iconView,
						R.drawable.pin_person_nophoto_74);
			}else {
				ImageUtils.loadAvatar(context, "", iconView, R.drawable.pin_person_nophoto_74);
			}
		} else {
			// A group chat that the current user is not a member of shows the quit_talking
			// drawable instead of a composite head.
			if (!StringUtil.isBlank(bean.getId()) && StringUtil.isGroupChat(bean.getId())
					&& !ConferenceDao.getInstance(context).isCurrentUserInConf((bean.getId()))) {
				ImageUtils.loadAvatar(context, "", iconView, R.drawable.quit_talking);
			} else {
				// The placeholder is set before loadGroupHead, so any image left in the view from
				// an earlier bind is replaced.
				iconView.setImageResource(R.drawable.pin_person_nophoto_74);
				ImageUtils.loadGroupHead(bean.getHeads(), context, bean.getId(), iconView);
			}
		}
	}

	/**
	 * The current user's JID, with the default domain added, always comes first, and the list
	 * entries follow in order without removing duplicates.
	 */
	public void showRecipients(ArrayList<String> list, boolean isMulti) {
		ArrayList<String> userJids = new ArrayList<String>();
		userJids.clear();
		String currentUserJid = StringUtil.addDefaultDomain(AccountManager.getInstance(context).getCurrentJid());
		if (!userJids.contains(currentUserJid)) {
			userJids.add(currentUserJid);
		}

		for (String userJid : list) {
			System.out.println("tracer:::name userJid" + userJid);
			userJids.add(userJid);
		}

		// In multi mode the title is the display names joined by "、", and the icon is a composite
		// head keyed by the last JID in userJids.
		if (isMulti) {
			Map<String, String> userMap = new HashMap<>();
			// 好友头像
			// 用户名+分隔符
			StringBuilder sb = new StringBuilder();
			int length = userJids.size();
			for (int i = 0; i < length; i++) {
				VCardInfo vCardInfo = VCardDao.getInstance(context).getVCardInfo(userJids.get(i));
				String name = ContacterManager.getInstance(context).getDisplayName(userJids.get(i));
				// A JID with no vCard maps to an empty head type, so it still takes a place in the
				// composite head.
				String headType = vCardInfo == null ? "" : vCardInfo.getHeadType();
				userMap.put(userJids.get(i), headType);
				// Contacts with no display name are left out of the title but still counted for
				// the head.
				if (name != null && !name.equals("")) {
					sb.append(name + "、");
				}
			}

			// userJids always holds at least the current user, so length - 1 is never negative.
			// With an empty list, the key is the current user's own JID.
			String fileName = AppConstant.appFilesPath + File.separator + ImageUtils.groupImgDir + File.separator
					+ userJids.get(length - 1);
			// Any cached head for this file name is removed first, so loadGroupHead does not pick
			// up an image built for an earlier member set.
			if (ImageCache.getCachedDrawable(fileName, ImageUtils.ImageSize.head) != null) {
				ImageCache.removeFromCache(fileName, ImageUtils.ImageSize.head);
			}
			iconView.setImageResource(R.drawable.pin_person_nophoto_74);
			ImageUtils.loadGroupHead(userMap, context, userJids.get(length - 1), iconView);
			if (sb.length() > 0) {
				// Drops the trailing separator: names A and B build "A、B、", which becomes "A、B".
				sb.deleteCharAt(sb.length() - 1);
			}
			titleText.setText(sb);
			sb.delete(0, sb.length());
		} else {
			// Single mode reads only list.get(0), so list must hold at least one entry. Extra
			// entries and the current user added above are not used.
			if(!StringUtil.isBlank(list.get(0))){
				ImageUtils.loadContactAvatar(iconView.getContext(), list.get(0), iconView,
						R.drawable.pin_person_nophoto_74);
			}else {
				ImageUtils.loadAvatar(context, "", iconView, R.drawable.pin_person_nophoto_74);
			}
			titleText.setText(ContacterManager.getInstance(context).getDisplayName(list.get(0)));
		}
	}

	public String getInputText() {
		return inputEdit.getText().toString();
	}

	public void showSingle() {
		View view = LayoutInflater.from(context).inflate(R.layout.forward_dialog_new, null);
		bindViews(view);
		titleLayout.setVisibility(View.VISIBLE);
		multiLayout.setVisibility(View.GONE);
		showView(view);
	}

	/**
	 * An inner class, so bind can reach the dialog's context for the blank-id fallback.
	 */
	public class HeadAdapter extends RecyclerView.Adapter<HeadAdapter.HeadHolder> {
		public ArrayList<SearchBean> items;

		public HeadAdapter(ArrayList<SearchBean> items){
			this.items = items;
		}

		@Override
		public void onBindViewHolder(HeadHolder holder, int position) {
			holder.bind(items.get(position));
		}

		@Override
		public HeadHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.round_head,parent,false);
			return new HeadHolder(view);
		}

		@Override
		public int getItemCount() {
			// A null list shows an empty strip instead of failing.
			return items == null ? 0 : items.size();
		}

		public class HeadHolder extends RecyclerView.ViewHolder{
			public ImageView headView;

			public HeadHolder(View itemView) {
				super(itemView);
				headView = (ImageView) itemView.findViewById(R.id.choose_select_head);
			}

			/**
			 * Uses only the bean's id and never its heads, so each entry gets one avatar.
			 */
			public void bind(SearchBean bean){
				if(!StringUtil.isBlank(bean.getId())){
					ImageUtils.loadContactAvatar(headView.getContext(), bean.getId(), headView,
							R.drawable.pin_person_nophoto_74);
				}else {
					ImageUtils.loadAvatar(context, "", headView, R.drawable.pin_person_nophoto_74);
				}
			}
		}
	}
}
