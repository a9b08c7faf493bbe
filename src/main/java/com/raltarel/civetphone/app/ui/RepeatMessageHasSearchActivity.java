/*
 * Lets the user pick recent chats or searched contacts and groups, then forwards content to them.
 * The content can be message XML strings, one file, several image files, a PDF link or a raw
 * string extra. parserIntent reads the launching extras and initView wires the SearchView and
 * adapter. Typing restarts a loader whose onQurey asks ChatSearchManager, while an empty query
 * restores the recent-chat list built by refreshList. A single pick runs through onSingleSelected
 * and sendListener; a multi-selection gathers into selectedContacts and selectedMembers and runs
 * through onClick and submitListener. Both paths pass each message string to
 * SendMsgService.createMessage, and uploads report back on the main looper through sendHandler or
 * batchSendHandler.
 */
package com.raltarel.civetphone.app.ui;

import android.annotation.SuppressLint;
import android.app.LoaderManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.contact.MessageParser;
import app.contacts.ui.ContactInfoView;
import app.dialog.DialogHelper;
import app.download.UploadUtil;
import app.file.FileUtil;
import app.loader.ListLoader;
import logging.Logger;
import app.message.AdvertisementMsg;
import app.message.BaseMsg;
import app.message.BaseMsg.MsgType;
import app.message.DocMsg;
import app.message.EmojiMsg;
import app.message.MediaMsg;
import app.model2.SearchBean;
import app.store.ChatSearchManager;
import app.store.ConferenceDao;
import app.store.ContacterManager;
import trace.ClickTracer;
import util.DateUtil;
import app.util.ForwardDialog;
import app.util.ImageLoader;
import app.util.ImageUtils;
import app.util.PictureDialogHelper;
import util.StringUtil;
import selrano.config.AppConstant;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.adapter.recycler.ClickViewHolder;
import com.raltarel.civetphone.app.adapter.recycler.DividerItemDecoration;
import com.raltarel.civetphone.app.adapter.recycler.RepeatMessageHasSearchAdapter;
import com.raltarel.civetphone.app.service.SendMsgService;
import com.raltarel.civetphone.app.ui.contacts.ContactsSelectActivity;
import app.util.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

/**
 * 转发消息界面
 */
@SuppressLint("ValidFragment")
public class RepeatMessageHasSearchActivity extends BaseActivity implements MediaPlayer.OnPreparedListener,
		SearchView.OnQueryTextListener, ClickViewHolder.OnItemClickListener, ClickViewHolder.OnItemCheckListener, ClickViewHolder.OnItemLongClickListener,
		LoaderManager.LoaderCallbacks<ArrayList<SearchBean>>, ListLoader.QueryProvider<SearchBean>, RepeatMessageHasSearchAdapter.SelectionListener,View.OnClickListener{

	/**
	 * Set to this activity in initView, so it stays null while parserIntent runs and anything that
	 * needs it must come after initView.
	 */
	public Context context;
	public Button dismissButton;

	public EditText searchEditText;

	public TextView titleView;
	public RecyclerView recyclerView = null;
	public RepeatMessageHasSearchAdapter adapter = null;
	public SearchView searchView;
	public LinearLayout fromListLayout;
	/**
	 * Read from the "pdfuuid" extra, and its state picks the document branch in the send
	 * listeners: non-empty posts straight to sendHandler, null starts an upload, and an empty
	 * string sends nothing.
	 */
	public String pdfUuid="";

	/**
	 * Handed to the adapter when it is built and cleared in onDestroy; refreshList and the loader
	 * replace the adapter's items rather than filling this list.
	 */
	public List<SearchBean> contactList = new ArrayList<SearchBean>();
	/**
	 * Starts as true; when false, onActivityResult ignores the members returned by the contact
	 * picker, and no "limit" is passed to the picker.
	 */
	public boolean canMultiselect = true;
	/**
	 * Upper bound on selections checked in onSelected against the size of selectedMembers; -1
	 * turns the check off. With 9, once the map holds 9 ids a tenth pick is refused with a toast.
	 */
	public int limit = 9;
	public TextView roomNameView;
	/**
	 * Ids of chosen chats mapped to true. The same map is given to the adapter, filled from the
	 * picker's result and pruned by removeListener, so both lists must be edited together.
	 */
	public ArrayMap<String, Boolean> selectedMembers = new ArrayMap<String, Boolean>();
	public Button submitButton;

	/**
	 * Ordered chosen beans that the multi-forward dialog lists and submitListener sends to, one
	 * recipient per entry; created empty in initView.
	 */
	public ArrayList<SearchBean> selectedContacts = null;
	/** 当前查询条件 */
	public String searchQuery = "";
	/** 所有数据 */
	public List<SearchBean> allContacts = null;
	/**
	 * Holds AppContext.isHidden() as seen at the last onResume, so a search is reloaded only when
	 * the app is hidden now and was not hidden before.
	 */
	public Boolean wasHidden = true;
	/**
	 * 转发集合
	 */
	public ArrayList<String> forwardMsgList = new ArrayList<String>();
	/**
	 * 是否合并转发
	 */
	public boolean isCombineForward = false;

	/**
	 * Built in initView and dismissed and cleared in onDestroy.
	 */
	public DialogHelper loadingDialog;

	/**
	 * Built in onCreate after initView because it needs context; sendHandler shows upload progress
	 * in it and dismisses it once a document message is sent.
	 */
	public DialogHelper progressDialog;

	/**
	 * Replaced each time a confirmation dialog opens; the send listeners and both handlers read
	 * its input text, so they need a dialog to have been shown first.
	 */
	public ForwardDialog forwardDialog;

	/**
	 * Preview dialog opened from a selected-contact row; onTouch and removeListener dismiss it.
	 */
	public PictureDialogHelper touchHelper;


	/**
	 * Starts from the "for_cover" string extra, but parserIntent replaces it with the base64
	 * thumbnail of the first forwarded image or video message. A value containing "http" is loaded
	 * with loadImage, anything else with loadSimple.
	 */
	public String coverUrl;

	/**
	 * Shares the "for_cover" key with coverUrl; getIntExtra yields 0 when that extra holds a
	 * string. Drawn when there is no cover URL, no type, or the type is the audio label.
	 */
	public int coverRes;

	public String forName;

	/**
	 * When non-empty, the dialogs show this in tipsText in place of the message-count text.
	 */
	public String forType;

	/**
	 * Shown as the item text in the multi-forward dialog only when forName is empty.
	 */
	public String voiceDuration;

	/**
	 * The launching intent; the send listeners read its "isFormPdf", "string_extra", "filePath"
	 * and "filePaths" extras to decide what to send.
	 */
	public Intent intent;

	public boolean isExternal;

	/**
	 * Single file to forward; its MIME type picks the image, video or document path, and the
	 * document title is its last path segment.
	 */
	public String filePath;

	/**
	 * True exactly when the "filePaths" extra is present; the image files are then turned into
	 * messages rather than using forwardMsgList from the intent.
	 */
	public boolean isImageForward = false;

	public ArrayList<String> filePaths;

	/**
	 * Recipient of the single-selection path; it is also put into the file name of a copied gif in
	 * toMessageContent.
	 */
	public String jid;

	/**
	 * Duration in milliseconds from MediaPlayer.getDuration, stored by onPrepared; stays 0 if the
	 * probe never prepares.
	 */
	public int videoDuration;

	/**
	 * Recipient of the message being built; sendHandler replaces it with a "jid" from the message
	 * bundle when one is present.
	 */
	public String targetJid;


	/**
	 * 是否从表情进入
	 */
	public boolean isFromEmoji = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repeat_message_search_new);
		parserIntent();
		initView();
		progressDialog = new DialogHelper(context);
	}


	@Override
	public void parserIntent() {
		intent = getIntent();
		filePath = intent.getStringExtra("filePath");
		filePaths = intent.getStringArrayListExtra("filePaths");
		isImageForward = filePaths != null;
		isExternal = intent.getBooleanExtra("isExternal", false);
		pdfUuid = intent.getStringExtra("pdfuuid");

		forwardMsgList = intent.getStringArrayListExtra("forwardMsgList");
		coverUrl = intent.getStringExtra("for_cover");
		voiceDuration = intent.getStringExtra("voice_duration") ;
		forType = intent.getStringExtra("for_type");
		// Only the first forwarded message is inspected: if it parses to an image or video with a
		// thumbnail, that thumbnail becomes the cover and the type label becomes the picture
		// string, overriding the extras read just above.
		if (forwardMsgList != null && !forwardMsgList.isEmpty()) {
			String forMsg = forwardMsgList.get(0);
			if (StringUtil.hasValue(forMsg)) {
				BaseMsg baseMsg = MessageParser.parseMessage(forMsg);
				if (null != baseMsg) {
					if (baseMsg.getType() == MsgType.image || baseMsg.getType() == MsgType.video) {
						MediaMsg msg = (MediaMsg) baseMsg;
						if (StringUtil.hasValue(msg.getBinValue())) {
							coverUrl = msg.getBinValue();
							forType = getString(R.string.fa_picture);
						}
					}
				}
			}
		}
		isCombineForward = intent.getBooleanExtra("isCombineForward", false);
		isFromEmoji = intent.getBooleanExtra("isFromEmoji", false);
		coverRes = intent.getIntExtra("for_cover", 0);
		forName = intent.getStringExtra("for_name");
		// The player exists only to read the video's length; it is released if the path cannot be
		// set or preparing fails, and otherwise onPrepared releases it.
		if(!TextUtils.isEmpty(filePath)) {
			String type = FileUtil.getMimeType(filePath);
			if (type.contains("video")) {
				MediaPlayer mediaPlayer = new MediaPlayer();
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				// set File Path
				try {
					mediaPlayer.setDataSource(filePath);
				} catch (IOException e) {
					e.printStackTrace();
					mediaPlayer.release();
					return;
				}
				mediaPlayer.setOnPreparedListener(this);
				// start prepairing
				try {
					mediaPlayer.prepare();
				} catch (IOException e) {
					e.printStackTrace();
					mediaPlayer.release();
				}
			}
		}
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		videoDuration = mediaPlayer.getDuration();
		mediaPlayer.release();
		Logger.log(Log.DEBUG, "do====RepeatMessageActivity.video duration " + videoDuration);
		searchView.clearFocus();
		searchView.setFocusable(false);
	}



	/**
	 * Finds the views, builds the adapter on contactList and selectedMembers, and restyles the
	 * SearchView by reaching its internal framework views.
	 */
	public final void initView() {
		context=this;
		searchView=(SearchView)this.findViewById(R.id.search_contacter);
		fromListLayout = (LinearLayout) findViewById(R.id.ll_from_list);
		fromListLayout.setOnClickListener(this);
		titleView=(TextView)this.findViewById(R.id.tv_title);
		titleView.setText(R.string.select_more_contacts);
		roomNameView = (TextView)findViewById(R.id.roomname);
		LinearLayout bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
		submitButton = (Button) findViewById(R.id.submit_choose);
		dismissButton = (Button)findViewById(R.id.button_dismiss);
		submitButton.setOnClickListener(this);
		dismissButton.setOnClickListener(v -> {
			ClickTracer.onClickStart(v);
			try {
				onBackClick(v);
			} finally {
				ClickTracer.onClickEnd();
			}
		});
		selectedContacts = new ArrayList<SearchBean>();
		adapter = new RepeatMessageHasSearchAdapter(context, contactList, selectedMembers, canMultiselect);
		initTopBar(getResources()
				.getString(R.string.select_to_send));

		recyclerView = (RecyclerView) this
				.findViewById(R.id.chat_recyclerView);
		LinearLayoutManager layoutManager = new LinearLayoutManager(
				getApplicationContext(), LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addItemDecoration(new DividerItemDecoration(this,
				1,
				R.drawable.divider_search_bg));
		loadingDialog = new DialogHelper(context);
		searchView.setVisibility(View.VISIBLE);
		searchView.setQuery(searchQuery, false);
		searchView.setQueryHint(getResources()
				.getString(R.string.search));
		// The SearchView's internal frame, plate, icons and text field are looked up by framework
		// ids resolved at runtime with getIdentifier, then given this app's drawables and layout.
		int search_edit_frame = searchView.getContext().getResources().getIdentifier("android:id/search_edit_frame", null, null);
		LinearLayout search_edit_frame_layout = (LinearLayout)searchView.findViewById(search_edit_frame);
		search_edit_frame_layout.setBackgroundResource(R.drawable.searchbar_bg);
		int search_plate = searchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
		LinearLayout search_plate_layout = (LinearLayout)searchView.findViewById(search_plate);
		search_plate_layout.setBackgroundResource(R.drawable.searchbar_bg);

		int search_mag_icon = searchView.getContext().getResources().getIdentifier("android:id/search_mag_icon", null, null);
		ImageView search_mag_icon_image = (ImageView)searchView.findViewById(search_mag_icon);
		LinearLayout.LayoutParams mImageViewLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mImageViewLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		// Margins are in raw pixels, and the same params object is then reused for the close
		// button.
		mImageViewLayoutParams.setMargins(10, 0, 10, 0);
		search_mag_icon_image.setLayoutParams(mImageViewLayoutParams);
		search_mag_icon_image.setImageResource(R.drawable.icon_title_search);

		searchView.setIconifiedByDefault(false);
		int search_close_btn = searchView.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
		ImageView delete_image = (ImageView)searchView.findViewById(search_close_btn);
		delete_image.setLayoutParams(mImageViewLayoutParams);
		delete_image.setImageResource(R.drawable.icon_searchbar_cancel);

		int search_src_text = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
		searchEditText =(EditText)searchView.findViewById(search_src_text);
		searchEditText.setTextSize(14);
		// From API 23 the text-selection menu is cut down to copy, paste, select all and cut,
		// matched by their localized titles.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			searchEditText.setCustomSelectionActionModeCallback(new android.view.ActionMode.Callback() {


				@Override
				public boolean onCreateActionMode(android.view.ActionMode mode, Menu menu) {
					return true;
				}

				@Override
				public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu) {
					for (int i = 0; i < menu.size(); ++i) {

						MenuItem item = menu.getItem(i);

						Log.v("yzh===========menuItem", item.getTitle().toString());

						if (!item.getTitle().toString().equalsIgnoreCase(getResources().getString(android.R.string.copy))
								&& !item.getTitle().toString().equalsIgnoreCase(getResources().getString(android.R.string.paste))
								&& (!item.getTitle().toString().equalsIgnoreCase(getResources().getString(android.R.string.selectAll)))
								&& !item.getTitle().toString().equalsIgnoreCase(getResources().getString(android.R.string.cut))) {


							menu.removeItem(item.getItemId());
							// Removing an item shifts the later ones down by one, so the index
							// steps back to visit the item that moved into this slot.
							i--;


						}

					}
					return true;
				}

				@Override
				public boolean onActionItemClicked(android.view.ActionMode mode, MenuItem item) {

					return true;
				}

				@Override
				public void onDestroyActionMode(android.view.ActionMode mode) {

				}
			});
		}
		LinearLayout.LayoutParams mSrcTextLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT,1);
		mSrcTextLayoutParams.gravity = Gravity.CENTER;
		searchEditText.setLayoutParams(mSrcTextLayoutParams);
		searchEditText.setTextColor(getResources()
				.getColor(R.color.text_main_color));
		// Opens the SearchView expanded so the text field shows at once instead of just the search
		// icon.
		searchView.onActionViewExpanded();
		searchView.setOnQueryTextListener(this);
		adapter.setListener(this);
		recyclerView.setAdapter(adapter);
		adapter.onViewDetached(this);
	}

	@Override
	public void onResume(){
		super.onResume();
		if(AppContext.isHidden() && searchQuery != null && !searchQuery.isEmpty()) {
			if(!wasHidden) {
				getLoaderManager().restartLoader(0, null, this);
			}
		}
		wasHidden = AppContext.isHidden();
		refreshList();
		searchView.clearFocus();
	}

	@Override
	public void onPause(){
		super.onPause();
		searchView.clearFocus();
		searchView.setFocusable(false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 200 && data != null) {
			ArrayList<String> members = data.getStringArrayListExtra("members");
			// An empty member list clears the label but leaves the current selection untouched.
			if (members.size() > 0) {
				if (!canMultiselect) {
					return;
				}
				for (String jid : members) {
					selectedMembers.put(jid, true);
				}
				for (int i = 0; i < members.size(); i++) {
					SearchBean bean = new SearchBean();
					bean.setId(members.get(i));
					bean.setTitle(ContacterManager.getInstance(context).getDisplayName(members.get(i)));
					selectedContacts.add(bean);
				}
				updateSubmitButton(selectedContacts.size());
				roomNameView.setText(context.getResources().getString(R.string.chosen)+"(" + members.size() + ")");
			} else {
				roomNameView.setText("");
			}

		}
	}

	@Override
	public void onClick(View v) {
		ClickTracer.onClickStart(v);
		try {
			if (v.getId() == R.id.submit_choose) {
				if (searchEditText.getText().toString().trim().length() > 0) {
					searchEditText.setText(null);
					searchEditText.clearFocus();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
				} else {
					if (selectedContacts.size() == 0) {
						ToastUtil.show(context.getResources()
								.getString(R.string.no_select_people));
						return;
					}

					String title = "";
					for (int i = 0; i < selectedContacts.size(); i++) {
						// Each name, or the user part of its id when the title is null, is cut to
						// maxNameWidth width units and joined with "; "; the text is only shown
						// when exactly one contact is chosen.
						title += subStringCN((selectedContacts.get(i).getTitle() != null ? selectedContacts.get(i).getTitle().toString() : StringUtil.getUserPart(selectedContacts.get(i).getId())), maxNameWidth);
						if (i != selectedContacts.size() - 1) {
							title += "; ";
						}
					}
					forwardDialog = new ForwardDialog(this);
					forwardDialog.showMultiForward(selectedContacts);
					if (selectedContacts.size() == 1) {
						forwardDialog.multiTitle.setText(title);
					} else {
						forwardDialog.multiTitle.setVisibility(View.GONE);
					}
					// The count in the tips follows the payload: forwarded messages for a combined
					// forward, image files for an image forward, and otherwise the message list
					// size or 1. A non-empty forType replaces this text further down.
					if (isCombineForward) {
						forwardDialog.tipsText.setText(String.format(context.getResources()
										.getString(R.string.combine_forward_tips),
								forwardMsgList.size()));
					} else if (isImageForward) {
						forwardDialog.tipsText.setText(String.format(context.getResources()
										.getString(R.string.onebyone_forward_tips),
								filePaths.size()));
					} else {
						forwardDialog.tipsText.setText(String.format(context.getResources()
										.getString(R.string.onebyone_forward_tips),
								forwardMsgList != null ? forwardMsgList.size() : 1));
					}
					// The picture is hidden without any cover, loaded from coverUrl when a
					// non-audio type is known, and otherwise taken from coverRes.
					if (coverRes == 0 && (coverUrl == null || coverUrl.isEmpty())) {
						forwardDialog.sendWhatImage.setVisibility(View.GONE);
					} else if (coverUrl != null && !coverUrl.isEmpty() && StringUtil.hasValue(forType) && !forType.equals(getString(R.string.audio))) {
						if (coverUrl.contains("http")) {
							ImageLoader.loadImage(context, coverUrl, forwardDialog.sendWhatImage);
						} else {
							ImageLoader.loadSimple(context, coverUrl, forwardDialog.sendWhatImage);
						}

					} else {
						forwardDialog.sendWhatImage.setImageResource(coverRes);
					}

					if (null != forType && !forType.isEmpty()) {
						forwardDialog.tipsText.setText(forType);
					}
					if (null != forName && !forName.isEmpty()) {
						forwardDialog.sendWhatText.setTextString(forName);
					} else if (null != voiceDuration && !voiceDuration.isEmpty()) {
						forwardDialog.sendWhatText.setTextString(voiceDuration);
					} else {
						forwardDialog.sendWhatText.setVisibility(View.GONE);
					}

					forwardDialog.confirmButton.setOnClickListener(submitListener);
					//显示所选数量
					forwardDialog.confirmButton.setText(getString(R.string.btn_submit) + "(" + selectedContacts.size() + ")");
					forwardDialog.dismissButton.setOnClickListener(cancelListener);
				}

			} else if (v.getId()==R.id.ll_from_list) {
				// Opens the contact picker with request code 200 and passes on what it needs to
				// send by itself: the selection, limit, payload extras and cover. For an image
				// forward the files are turned into message XML here, so the picker gets
				// ready-made messages.
				Intent intent = new Intent(this, ContactsSelectActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("mode", 3);
				bundle.putBoolean("isCombineForward", isCombineForward);
				if (canMultiselect) {
					bundle.putInt("limit", limit);
				}
				bundle.putBoolean("canMultiselect", canMultiselect);
				if (null != this.intent) {
					if (null != this.intent.getStringExtra("isFormPdf")) {
						bundle.putString("isFormPdf", this.intent.getStringExtra("isFormPdf"));
						bundle.putString("url", this.intent.getStringExtra("url"));
						bundle.putString("name", this.intent.getStringExtra("name"));
					}
					if (null != this.intent.getStringExtra("string_extra")) {
						bundle.putString("string_extra", this.intent.getStringExtra("string_extra"));
					}

					if (null != this.intent.getStringExtra("filePath")) {
						filePath = this.intent.getStringExtra("filePath");
						isExternal = this.intent.getBooleanExtra("isExternal", isExternal);
						bundle.putString("filePath", filePath);
						bundle.putBoolean("isExternal", isExternal);
					}

					if (null != this.intent.getStringExtra("pdfuuid")) {
						pdfUuid = this.intent.getStringExtra("pdfuuid");
						bundle.putString("pdfuuid", pdfUuid);
					}
					if (isImageForward) {
						forwardMsgList = new ArrayList<>();
						for (int i = 0; i < filePaths.size(); i++) {
							String imageContent = toMessageContent(filePaths.get(i));
							if (!TextUtils.isEmpty(imageContent)) {
								forwardMsgList.add(imageContent);
							}
						}
						bundle.putBoolean("isImageForward", isImageForward);
					}

				}
				bundle.putStringArrayList("forwardMsgList", forwardMsgList);
				bundle.putBoolean("isFromEmoji", isFromEmoji);
				ArrayList<String> list = new ArrayList<String>();
				list.addAll(selectedMembers.keySet());
				bundle.putStringArrayList("members", list);
				intent.putExtras(bundle);
				// The cover goes under "for_cover" as a string when a URL exists and as an int
				// resource otherwise, matching how parserIntent reads that key both ways.
				if (coverUrl != null && !coverUrl.isEmpty()) {
					intent.putExtra("for_cover", coverUrl);
				} else {
					intent.putExtra("for_cover", coverRes);
				}
				intent.putExtra("for_name", forName);
				intent.putExtra("for_type", forType);
				startActivityForResult(intent, 200);
				Logger.log(Log.DEBUG,"do====lij===================RepeatMessageActivity======message.what==");
			}
		} finally {
			ClickTracer.onClickEnd();
		}
	}

	/**
	 * Shows the count only when it is positive: 3 gives the confirm label followed by "(3)", and 0
	 * gives the bare label.
	 */
	public void updateSubmitButton(int count) {
		if (count > 0) {
			submitButton.setText(context.getResources().getString(R.string.confirm)+"(" + count + ")");
		} else {
			submitButton.setText(context.getResources().getString(R.string.confirm));
		}
	}


	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}

	@Override
	public boolean onQueryTextChange(String query) {
		searchQuery=query.trim();
		if(searchQuery.length()==0) {
			adapter.onFilterChanged(searchQuery);
			adapter.setItems(allContacts);
			adapter.notifyDataSetChanged();
		} else {
			getLoaderManager().restartLoader(0, null, this);
		}
		return false;
	}


	private void onBackClick(View view) {
		finish();
	}

	@Override
	public Loader<ArrayList<SearchBean>> onCreateLoader(int id, Bundle args) {
		return new ListLoader<SearchBean>(this, this);
	}

	@Override
	public void onLoadFinished(Loader<ArrayList<SearchBean>> loader,ArrayList<SearchBean> data) {
		adapter.onFilterChanged(searchQuery);
		adapter.setItems(data);
		recyclerView.setAdapter(adapter);
	}

	@Override
	public void onLoaderReset(Loader<ArrayList<SearchBean>> loader) {
		adapter.onFilterChanged(searchQuery);
		adapter.setItems(null);
		recyclerView.setAdapter(adapter);
	}

	@Override
	public ArrayList<SearchBean> onQurey() {
		String condition = searchQuery.toLowerCase();
		ArrayList<SearchBean> searchBeanList = ChatSearchManager.getInstance(getApplicationContext())
				.searchAll(condition);
		return searchBeanList;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		contactList.clear();
		loadingDialog.dismiss();
		loadingDialog = null;
		getLoaderManager().destroyLoader(0);
	}

	@Override
	public boolean onItemLongClick(View v, int position) {
		return false;
	}

	@Override
	public boolean onSelected(SearchBean bean, boolean selected) {
		if (!selected) {
			int index = -1;
			for (int i = 0; i < selectedContacts.size(); i++) {
				if (selectedContacts.get(i).getId().equals(bean.getId())) {
					index = i;
					break;
				}
			}
			if (index != -1) {
				selectedContacts.remove(index);
				updateSubmitButton(selectedContacts.size());
			}
			return true;
		} else {
			if (limit != -1 && selectedMembers.size() >= limit) {
				Logger.log(Log.DEBUG,"do====ContactsSelectActivity limit :" + limit + " map.size :" + selectedMembers.size());
				ToastUtil.show(String.format(
						getResources().getString(R.string.mention_limit_new), limit));
				return false;
			}
			selectedContacts.add(bean);
			updateSubmitButton(selectedContacts.size());
		}
		return true;
	}


	@Override
	public void onItemClick(View v, int position) {
		if (((View) v.getParent()).getId() == R.id.recyclerview_bottom) {
			touchHelper = new PictureDialogHelper(this);
			ContactInfoView view = new ContactInfoView(context, removeListener);
			view.getDelBtn().setTag(selectedContacts.get(position));
			touchHelper.showPictureDialog(view);
			ImageView image = view.getImage();
			int size = 0;
			// The head count is capped at 4 but only compared with 0: no heads loads a personal
			// avatar, a group the user is not in gets the quit image, and any other case draws the
			// group head.
			size = selectedContacts.get(position).getHeads().size()>4?4:selectedContacts.get(position).getHeads().size();
			if(size == 0){
				ImageUtils.loadContactAvatar(context, selectedContacts.get(position).getId()
						, image, R.drawable.pin_person_nophoto_74);
			}else{
				if(!StringUtil.isBlank(selectedContacts.get(position).getId())
						&& StringUtil.isGroupChat(selectedContacts.get(position).getId())
						&& !ConferenceDao.getInstance(context).isCurrentUserInConf(selectedContacts.get(position).getId())){
					Logger.log(Log.DEBUG,"RepeatMessageHasSearchAdapter---------------heads not contains self---bean.getId()---" + selectedContacts.get(position).getId());
					ImageUtils.loadAvatar(context, "", image, R.drawable.quit_talking);
				}else{
					image.setImageResource(R.drawable.pin_person_nophoto_74);
					ImageUtils.loadGroupHead(selectedContacts.get(position).getHeads(), context, selectedContacts.get(position).getId(), image);
				}
			}
			TextView name = view.getNameView();
			name.setText(selectedContacts.get(position).getTitle());
		}
	}

	/** 列表刷新 */
	public final void refreshList() {
		allContacts = ChatSearchManager.getInstance(context).listRecentChats();
		if(allContacts == null) {
			allContacts = new ArrayList<SearchBean>();
		}
		allContacts.add(0, new SearchBean(0, 3));
		adapter.setItems(allContacts);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onSingleSelected(SearchBean bean) {
		jid = bean.getId();
		String title = bean.getTitle() != null ? bean.getTitle().toString() : StringUtil.getUserPart(bean.getId());
		if (!isFromEmoji) {
			forwardDialog = new ForwardDialog(this);
			forwardDialog.showSingle();
			forwardDialog.titleText.setText(title);
			forwardDialog.loadAvatar(bean);
			if (isCombineForward) {
				forwardDialog.tipsText.setText(getString(R.string.combine_forward_tips,forwardMsgList.size()));
			} else if (filePaths != null) {
				forwardDialog.tipsText.setText(getString(R.string.onebyone_forward_tips,filePaths.size()));
			} else {
				forwardDialog.tipsText.setText(getString(R.string.onebyone_forward_tips,forwardMsgList != null ? forwardMsgList.size() : 1));
			}
			if (coverRes == 0 && (coverUrl == null || coverUrl.isEmpty())) {
				forwardDialog.sendWhatImage.setVisibility(View.GONE);
			} else if (coverUrl != null && !coverUrl.isEmpty() && StringUtil.hasValue(forType) && !forType.equals(getString(R.string.audio))) {
				if (coverUrl.contains("http")) {
					ImageLoader.loadImage(context, coverUrl, forwardDialog.sendWhatImage);
				} else {
					ImageLoader.loadSimple(context, coverUrl,forwardDialog.sendWhatImage);
				}
			} else {
				forwardDialog.sendWhatImage.setImageResource(coverRes);
			}

			if (null != forType && !forType.isEmpty()) {
				forwardDialog.tipsText.setText(forType);
			}
			if (null != forName && !forName.isEmpty()) {
				forwardDialog.sendWhatText.setTextString(forName);
			} else {
				forwardDialog.sendWhatText.setVisibility(View.GONE);
			}
			forwardDialog.confirmButton.setOnClickListener(sendListener);
			forwardDialog.dismissButton.setOnClickListener(cancelListener);
		} else {
			Intent intent = new Intent(this, ChatActivity.class);
			intent.putExtra("to", jid);
			startActivity(intent);
		}
	}

	/**
	 * Width budget in units for subStringCN, where a character with code 161 or above counts as
	 * two.
	 */
	public static int maxNameWidth = 10;//最大宽度

	/**
	 * 格式化名称，截取固定长度
	 */
	public static String subStringCN(String str, int length) {
		if (str == null) {
			return str;
		}
		StringBuffer sb = new StringBuffer();
		int count = 0;
		char[] cs = str.trim().toCharArray();
		for (int i = 0; i < cs.length; i++) {
			if (cs[i] >= 161) {
				count += 2;
			} else {
				count += 1;
			}
		}
		if (count <= length) {
			return str;
		}
		count = 0;//回退
		for (int i = 0; i < cs.length; i++) {
			if (cs[i] >= 161) {
				count += 2;
				if (count + 3 > length) {
					return sb.append("...").toString();
				}
				sb.append(cs[i]);
			} else {
				count += 1;
				if (count + 3 > length) {
					return sb.append("...").toString();
				}
				sb.append(cs[i]);
			}
		}
		return sb.append("...").toString();
	}

	/** 单选转发确认 */
	public View.OnClickListener sendListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ClickTracer.onClickStart(v);
			try {
				final String text = forwardDialog.getInputText();
				Intent returnIntent = new Intent();
				returnIntent.putExtra("confID", jid);
				returnIntent.putExtra("roomId", jid);
				returnIntent.putExtra("canMultiselect", canMultiselect);
				returnIntent.putExtra("leave_to_friend", text);
				if(isCombineForward){
					setResult(201,returnIntent);
				}else{
					setResult(200,returnIntent);
				}
				if (intent != null) {
					Logger.log(Log.DEBUG, "do====1");
					if (null != intent.getStringExtra("isFormPdf")) {
						Logger.log(Log.DEBUG, "do====2");
						String url = intent.getStringExtra("url");
						String name = intent.getStringExtra("name");

						AdvertisementMsg adtMsg = new AdvertisementMsg(MsgType.advertisement);
						if (null != name) {
							Logger.log(Log.DEBUG, "do====3");
							adtMsg.setTitle(name);
						}
						if (null != url) {
							Logger.log(Log.DEBUG, "do====4");
							adtMsg.setLink(url);
						}
						Logger.log(Log.DEBUG, "do====5");
						// With a typed note, the payload and the note go to the end of
						// forwardMsgList; every entry then in the list is sent in order and the
						// list is emptied. Without a note only the payload is sent.
						if (text != null && text.length() > 0) {
							if(forwardMsgList == null){
								forwardMsgList = new ArrayList<>();
							}
							forwardMsgList.add(adtMsg.toXml());
							forwardMsgList.add(text);
							for (String msg : forwardMsgList) {
								SendMsgService.createMessage(context, msg, jid);
							}
							forwardMsgList.clear();
						} else {
							SendMsgService.createMessage(context, adtMsg.toXml(), jid);
						}
					}
					if (null != intent.getStringExtra("string_extra")) {
						String stringExtra = intent.getStringExtra("string_extra");
						targetJid = jid;
						if (text != null && text.length() > 0) {
							if(forwardMsgList == null){
								forwardMsgList = new ArrayList<>();
							}
							forwardMsgList.add(stringExtra);
							forwardMsgList.add(text);
							for (String msg : forwardMsgList) {
								SendMsgService.createMessage(context, msg, jid);
							}
							forwardMsgList.clear();
						} else {
							SendMsgService.createMessage(context, stringExtra, jid);
						}
					}
					if(null != intent.getStringExtra("filePath")){
						filePath = intent.getStringExtra("filePath");
						targetJid = jid;
						Logger.log(Log.DEBUG, "sz---filePath----------filePath---->" + filePath);
						String filetype = FileUtil.getMimeType(filePath);
						String cotent = null;
						Logger.log(Log.DEBUG, "do====RepeatMessageActivity.handler.getFileType:" + filetype);
						// The MIME type decides the content: images become a media message through
						// toMessageContent and videos one with a JPEG thumbnail at quality 50.
						// Anything else is treated as a document, which is sent through
						// sendHandler.
						if(filetype.contains("image")){
							cotent = toMessageContent(filePath);
						}else  if(filetype.contains("video")){
							File file = new File(filePath);
							try{
								Logger.log(Log.DEBUG, "do====RepeatMessageActivity.video duration "+videoDuration);
								Bitmap bitmap = ImageUtils.getVideoThumbnail(filePath);
								if (bitmap != null) {
									ByteArrayOutputStream baos = new ByteArrayOutputStream();
									bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
									byte[] bitmapBytes = baos.toByteArray();
									String binValue = StringUtils.encodeBase64(bitmapBytes);
									MediaMsg msg = new MediaMsg();
									msg.setMsgId(StringUtil.appendRandomSuffix(getLoginConfig().getUsername()));
									msg.setBinValue(binValue);
									msg.setFilePath(filePath);
									msg.setType(MsgType.video);
									msg.setDuration(videoDuration);
									msg.setFileSize(file.length());
									cotent = msg.toXml();
								}
								FileInputStream fin=new FileInputStream(file);
								byte[] bt = new byte[(int) file.length()];
								fin.read(bt);
								fin.close();
							}catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}else{
							Logger.log(Log.DEBUG, "do====RepeatMessageActivity=="+pdfUuid);
							// A known uuid is posted straight to sendHandler as message 1; a null
							// uuid uploads the file with sendHandler as the callback for progress,
							// success and failure.
							if(pdfUuid != null){
								if(!pdfUuid.isEmpty()){
									Message message = new Message();
									message.what = 1;
									Bundle bundle = new Bundle();
									bundle.putString("uuid", pdfUuid);
									message.setData(bundle);
									sendHandler.sendMessage(message);
								}
							}else {
								UploadUtil.uploadCompressed(filePath, getLoginConfig().getUsername(), 11, sendHandler, true);
							}
						}

						// An empty content here means the document path is in use or the media
						// could not be read, so nothing is sent from this block.
						if(!TextUtils.isEmpty(cotent)){
							Logger.log(Log.DEBUG, "do====RepeatMessageActivity.filetype image or video content!=null");
							if (text != null && text.length() > 0) {
								if(forwardMsgList == null){
									forwardMsgList = new ArrayList<>();
								}
								forwardMsgList.add(cotent);
								forwardMsgList.add(text);
								for (String msg : forwardMsgList) {
									SendMsgService.createMessage(context, msg, targetJid);
								}
								forwardMsgList.clear();
							} else {
								SendMsgService.createMessage(context, cotent, targetJid);
							}
						}else{
							Logger.log(Log.DEBUG, "do====RepeatMessageActivity.filetype image or video content=null maybe !doctype");
						}
					}

					// Each image file becomes a message, files that give empty content are
					// dropped, and the note is sent last.
					if (null != intent.getStringArrayListExtra("filePaths")) {
						targetJid = jid;
						forwardMsgList = new ArrayList<>();
						for (int i = 0; i < RepeatMessageHasSearchActivity.this.filePaths.size(); i++) {
							String imageContent = toMessageContent(filePaths.get(i));
							if (!TextUtils.isEmpty(imageContent)) {
								forwardMsgList.add(imageContent);
							}
						}
						if (text != null && text.length() > 0) {
							forwardMsgList.add(text);
						}
						for (String s : forwardMsgList) {
							SendMsgService.createMessage(RepeatMessageHasSearchActivity.this, s, targetJid);
						}
						forwardMsgList.clear();
					}
				}
				forwardDialog.dismiss();
				// With a file extra the activity stays open here; for a document, sendHandler
				// finishes it after the message is sent.
				if (intent.getStringExtra("filePath") == null) {
					RepeatMessageHasSearchActivity.this.finish();
				}
			} finally {
				ClickTracer.onClickEnd();
			}
		}
	};


	/**
	 * Closes the dialog only; the selection and the pending payload are kept.
	 */
	public View.OnClickListener cancelListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ClickTracer.onClickStart(v);
			try {
				forwardDialog.dismiss();
			} finally {
				ClickTracer.onClickEnd();
			}
		}
	};

	@Override
	public void onTouch(View view, MotionEvent event,
						int position) {
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			Logger.info("TOUCH-td", "enter1");
		}else if (event.getAction() == MotionEvent.ACTION_UP) {
			if(touchHelper!=null){
				touchHelper.dismissAll();
			}
		}else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			if(touchHelper!=null){
				touchHelper.dismissAll();
			}
		}
	}

	public View.OnClickListener removeListener = new View.OnClickListener() {
		// Removes the previewed contact from both selectedContacts and selectedMembers so the two
		// stay in step, then redraws the list so its check marks match.
		@Override
		public void onClick(View v) {
			ClickTracer.onClickStart(v);
			try {
				if (touchHelper != null) {
					touchHelper.dismissAll();
				}
				SearchBean bean = (SearchBean) v.getTag();
				int index = -1;
				for (int i = 0; i < selectedContacts.size(); i++) {
					if (selectedContacts.get(i).getId().equals(bean.getId())) {
						index = i;
						break;
					}
				}
				if (index != -1) {
					selectedMembers.remove(bean.getId());
					selectedContacts.remove(index);
					updateSubmitButton(selectedContacts.size());
					adapter.notifyDataSetChanged();
				}
			} finally {
				ClickTracer.onClickEnd();
			}
		}
	};

	/** 多选转发确认 */
	public View.OnClickListener submitListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ClickTracer.onClickStart(v);
			try {
				final String text = forwardDialog.inputEdit.getText().toString();
				for (int l = 0; l < selectedContacts.size(); l++) {
					// Forwarded messages are sent here except for an image forward, whose files
					// are handled by the filePaths branch below.
					if (!isImageForward && forwardMsgList != null && forwardMsgList.size() > 0) {
						// For a combined forward the list is rebuilt for each recipient from the
						// open ChatActivity, when there is one.
						if (isCombineForward && ChatActivity.getInstance() != null) {
							forwardMsgList = ChatActivity.getInstance().getForwardMsgList(selectedContacts.get(l).getId());
						}
						if (text != null && text.length() > 0) {
							forwardMsgList.add(text);
						}
						for (String msg : forwardMsgList) {
							SendMsgService.createMessage(context, msg, selectedContacts.get(l).getId());
						}
					}
					if (intent != null) {
						if (null != intent.getStringExtra("isFormPdf")) {

							String url = intent.getStringExtra("url");
							String name = intent.getStringExtra("name");

							AdvertisementMsg adtMsg = new AdvertisementMsg(MsgType.advertisement);
							if (null != name) {
								adtMsg.setTitle(name);
							}
							if (null != url) {
								adtMsg.setLink(url);

							}
							if (text != null && text.length() > 0) {
								if(forwardMsgList == null){
									forwardMsgList = new ArrayList<>();
								}
								forwardMsgList.add(adtMsg.toXml());
								forwardMsgList.add(text);
								for (String msg : forwardMsgList) {
									SendMsgService.createMessage(context, msg, selectedContacts.get(l).getId());
								}
								forwardMsgList.clear();
							} else {
								SendMsgService.createMessage(context, adtMsg.toXml(), selectedContacts.get(l).getId());
							}
						}
						if (null != intent.getStringExtra("string_extra")) {
							String stringExtra = intent.getStringExtra("string_extra");
							targetJid = selectedContacts.get(l).getId();
							if (text != null && text.length() > 0) {
								if(forwardMsgList == null){
									forwardMsgList = new ArrayList<>();
								}
								forwardMsgList.add(stringExtra);
								forwardMsgList.add(text);
								for (String msg : forwardMsgList) {
									SendMsgService.createMessage(context, msg, targetJid);
								}
								forwardMsgList.clear();
							} else {
								SendMsgService.createMessage(context, stringExtra, targetJid);
							}
						}
						if(null != intent.getStringExtra("filePath")){
							filePath = intent.getStringExtra("filePath");
							targetJid = selectedContacts.get(l).getId();
							Logger.log(Log.DEBUG, "sz---filePath----------filePath---->" + filePath);
							String filetype = FileUtil.getMimeType(filePath);
							String cotent = null;
							Logger.log(Log.DEBUG, "do====RepeatMessageActivity.handler.getFileType:" + filetype);
							if(filetype.contains("image")){
								cotent = toMessageContent(filePath);
							}else  if(filetype.contains("video")){
								File file = new File(filePath);
								try{
									Logger.log(Log.DEBUG, "do====RepeatMessageActivity.video duration "+videoDuration);
									Bitmap bitmap = ImageUtils.getVideoThumbnail(filePath);
									if (bitmap != null) {
										ByteArrayOutputStream baos = new ByteArrayOutputStream();
										bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
										byte[] bitmapBytes = baos.toByteArray();
										String binValue = StringUtils.encodeBase64(bitmapBytes);
										MediaMsg msg = new MediaMsg();
										msg.setMsgId(StringUtil.appendRandomSuffix(getLoginConfig().getUsername()));
										msg.setBinValue(binValue);
										msg.setFilePath(filePath);
										msg.setType(MsgType.video);
										msg.setDuration(videoDuration);
										msg.setFileSize(file.length());
										cotent = msg.toXml();
									}
									FileInputStream fin=new FileInputStream(file);
									byte[] bt = new byte[(int) file.length()];
									fin.read(bt);
									fin.close();

								}catch (FileNotFoundException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}else{

								Logger.log(Log.DEBUG, "do====RepeatMessageActivity=="+pdfUuid);
								if(pdfUuid != null){
									if(!pdfUuid.isEmpty()){
										Message message = new Message();
										message.what = 1;
										Bundle bundle = new Bundle();
										bundle.putString("uuid", pdfUuid);
										// The bundle carries this contact's id so sendHandler
										// sends the document to it rather than to the last
										// targetJid.
										bundle.putString("jid", targetJid);
										message.setData(bundle);
										sendHandler.sendMessage(message);
									}
								}else if(l==0) {
									// 只上传一次，由批量回调发给所有人
									UploadUtil.uploadCompressed(filePath, getLoginConfig().getUsername(), 11, batchSendHandler, true);
								}
							}

							if(!TextUtils.isEmpty(cotent)){
								Logger.log(Log.DEBUG, "do====RepeatMessageActivity.filetype image or video content!=null");
								if (text != null && text.length() > 0) {
									if(forwardMsgList == null){
										forwardMsgList = new ArrayList<>();
									}
									forwardMsgList.add(cotent);
									forwardMsgList.add(text);
									for (String msg : forwardMsgList) {
										SendMsgService.createMessage(context, msg, targetJid);
									}
									forwardMsgList.clear();
								} else {
									SendMsgService.createMessage(context, cotent, targetJid);
								}
							}else{
								Logger.log(Log.DEBUG, "do====RepeatMessageActivity.filetype image or video content=null maybe !doctype");
							}
						}

						if (null != intent.getStringArrayListExtra("filePaths")) {
							targetJid = jid;
							forwardMsgList = new ArrayList<>();
							for (int i = 0; i < RepeatMessageHasSearchActivity.this.filePaths.size(); i++) {
								String imageContent = toMessageContent(filePaths.get(i));
								if (!TextUtils.isEmpty(imageContent)) {
									forwardMsgList.add(imageContent);
								}
							}
							if (text != null && text.length() > 0) {
								forwardMsgList.add(text);
							}
							for (String s : forwardMsgList) {
								SendMsgService.createMessage(context,
										s,
										selectedContacts.get(l).getId());
							}
							forwardMsgList.clear();
						}
					}
					// The note appended for this recipient is taken off the end again, so the next
					// recipient gets the same messages plus one copy of the note. With [m1, m2]
					// and note t, each contact receives m1, m2, t.
					if (text != null && text.length() > 0) {
						if (forwardMsgList != null && forwardMsgList.size() > 0) {
							forwardMsgList.remove(forwardMsgList.size() - 1);
						}
					}
				}
				forwardDialog.dismiss();
				if (forwardMsgList != null) {
					ToastUtil.show(context.getResources()
							.getString(R.string.successfully_sent));
				}
				finish();
			} finally {
				ClickTracer.onClickEnd();
			}
		}
	};

	/** 发送图文转发链接 */
	public Handler sendHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message message) {
			if (message.what == 1) {
				Logger.log(Log.DEBUG, "sz---00----------00---->");
				String uuid = message.getData().getString("uuid");
				String jid = message.getData().getString("jid");
				if(!StringUtil.isBlank(jid)){
					targetJid = jid;
				}
				Logger.log(Log.DEBUG, "sz--handle uuid====>" + uuid);
				DocMsg docMsg = new DocMsg();
				docMsg.setUuid(uuid);
				// The title is the part after the last "/", so "/sdcard/docs/report.pdf" is titled
				// "report.pdf".
				docMsg.setTitle(filePath.split("/")[filePath.split("/").length - 1]);
				docMsg.setFileSize(new File(filePath).length());
				Logger.log(Log.DEBUG, "sz---00----------00---->");
				String text = forwardDialog.getInputText();
				if (text != null && text.length() > 0) {
					if(forwardMsgList == null){
						forwardMsgList = new ArrayList<>();
					}
					forwardMsgList.add(docMsg.toXml());
					forwardMsgList.add(text);
					for (String msg : forwardMsgList) {
						SendMsgService.createMessage(context, msg, targetJid);
					}
					forwardMsgList.clear();
				} else {
					SendMsgService.createMessage(RepeatMessageHasSearchActivity.this, docMsg.toXml(),
							targetJid);
				}
				// After the document is sent it shows success, closes the progress dialog and
				// finishes the activity.
				ToastUtil.show(context.getResources().getString(R.string.successfully_sent));
				progressDialog.dismiss();
				finish();
			} else if (message.what == 2) {
				progressDialog.showProgressDialogWithKey("", "上传中："+message.arg2 +"%", new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
						return false;
					}
				},false);
				progressDialog.progressDialog.setMessage(context.getResources().getString(
						R.string.uploading_header)
						+ message.arg2
						+ context.getResources().getString(R.string.uploading_footer));
				progressDialog.progressDialog.show();
			} else if (message.what == 0) {
				ToastUtil.show(context.getResources().getString(
						R.string.sending_fail));
			}
		}
	};

	/**
	 * 供批量转发调用
	 * 发送图文转发链接
	 */
	public Handler batchSendHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message message) {
			if (message.what == 1) {
				for(int i = 0;i < selectedContacts.size();i++) {
					Logger.log(Log.DEBUG, "sz---00----------00---->");
					String uuid = message.getData().getString("uuid");
					SearchBean bean = selectedContacts.get(i);
					targetJid = bean.getId();
					Logger.log(Log.DEBUG, "sz--handle uuid====>" + uuid);
					DocMsg docMsg = new DocMsg();
					docMsg.setUuid(uuid);
					docMsg.setTitle(filePath.split("/")[filePath.split("/").length - 1]);
					docMsg.setFileSize(new File(filePath).length());
					Logger.log(Log.DEBUG, "sz---00----------00---->");
					String text = forwardDialog.getInputText();
					if (text != null && text.length() > 0) {
						if(forwardMsgList == null){
							forwardMsgList = new ArrayList<>();
						}
						forwardMsgList.add(docMsg.toXml());
						forwardMsgList.add(text);
						for (String msg : forwardMsgList) {
							SendMsgService.createMessage(context, msg, targetJid);
						}
						forwardMsgList.clear();
					} else {
						SendMsgService.createMessage(RepeatMessageHasSearchActivity.this, docMsg.toXml(),
								targetJid);
					}
				}
				ToastUtil.show(context.getResources().getString(R.string.successfully_sent));
			} else if (message.what == 2) {
				Logger.log(Log.DEBUG, "sz---in handler parcent--->");
			} else if (message.what == 0) {
				ToastUtil.show(context.getResources().getString(
						R.string.sending_fail));
			}
		}
	};

	/** 实体类封装转发自定义数据 */
	public final String toMessageContent(String filePath) {

		String content = "";
		// The gif test is only a case-sensitive suffix check, so a ".GIF" file takes the image
		// branch.
		if (!filePath.endsWith(".gif")) {
			File file = new File(filePath);
			try {
				FileInputStream fin = new FileInputStream(file);
				byte[] bt = new byte[(int) file.length()];
				fin.read(bt);
				fin.close();
				// Decoding goes through the context cast to BaseActivity, so this needs initView
				// to have set context to this activity.
				Bitmap bitmap = ((BaseActivity) context).decodeFile(file);
				MediaMsg msg = new MediaMsg(MsgType.image);
				msg.setMsgId(StringUtil.appendRandomSuffix(getLoginConfig().getUsername()));
				// fileName keeps its leading "/", and the timestamp is inserted before the first
				// dot. Example: "/x/a.b.jpg" becomes chatImgDir + "/a" + millis + ".b.jpg". A name
				// without a dot gets the timestamp at its end.
				String fileName = filePath.substring(filePath.lastIndexOf("/"));
				int dotIndex = fileName.indexOf(".");
				if (dotIndex < 0) {
					dotIndex = fileName.length();
				}
				String tempPath = AppConstant.appFilesPath + File.separator + ImageUtils.chatImgDir + fileName.substring(0, dotIndex) +
						System.currentTimeMillis() + fileName.substring(dotIndex);
				Logger.log(Log.DEBUG, "do===RepeatMessageActivity.tempPath=" + tempPath);
				msg.setFilePath(tempPath);
				// The copy goes to the chat image folder and the message points at the copy; the
				// thumbnail is the decoded bitmap as base64 JPEG at quality 50.
				FileUtil.copyFileByPath(filePath, tempPath);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
				byte[] bitmapBytes = baos.toByteArray();
				String binValue = StringUtils.encodeBase64(bitmapBytes);
				msg.setBinValue(binValue);
				content = msg.toXml();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			/** 表情自定义消息 */
			String time = DateUtil.formatCalendar(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss SSS");
			// The colons of the time are turned into dashes because the text becomes part of a
			// file name: "HH:mm:ss" turns into "HH-mm-ss".
			time = time.replace(':', '-');
			// The name is built from the user part of jid and the time, so two gifs copied within
			// the same millisecond for one chat would get the same name.
			String newFileName = "chat_" + StringUtil.getUserPart(jid) + "_" + time + ".gif";
			String saveFile = context.getFilesDir().getAbsolutePath() + File.separator + ImageUtils.chatImgDir + File.separator + newFileName;
			File destFile = new File(saveFile);
			FileUtil.copyFileTo(filePath, destFile);
			EmojiMsg emojiMsg = new EmojiMsg();
			emojiMsg.setType(MsgType.gif);
			emojiMsg.setFilePath(saveFile);
			emojiMsg.setMsgId(StringUtil.appendRandomSuffix(getLoginConfig().getUsername()));
			// The gif is sent as an EmojiMsg that points at the copy in the app's private files
			// folder.
			emojiMsg.setRes(1);
			content = emojiMsg.toXml();
		}
		return content;
	}
}
