/*
 * Lists the chat history so that the messages handed in under "forwardMessage" can be sent to a
 * chosen chat. The header row switches the host to its contact tab. Tapping a chat opens a dialog,
 * and its send button opens ChatActivity in send mode with that chat as target and the messages
 * attached. onCreateView reads the arguments and inflates the layout, onActivityCreated builds the
 * list, header and adapter, and each onResume refills the adapter from MessageDao, so the adapter
 * has to exist before the first resume.
 */
package com.raltarel.civetphone.app.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.raltarel.civetphone.app.adapter.list.ChatListAdapter;
import com.raltarel.civetphone.app.ui.ChatActivity;
import com.raltarel.civetphone.constant.ContactMode;
import com.raltarel.civetphone.util.ActionSheet;

import java.util.ArrayList;
import app.model2.SortableEntry;
import app.store.MessageDao;
import com.raltarel.civetphone.view.widget.dialog.CenterProgressDialog;
import java.util.List;

/**
 * The lint check is suppressed because of the argument constructor. It keeps the messages in the
 * fragment's arguments, which a fragment the system recreates through the no-arg constructor gets
 * back.
 */
@SuppressLint({"ValidFragment"})
public class RepeatChatListListViewFragment extends BaseFragment
{
  Context activity;
  private ChatListAdapter adapter = null;
  private List chatItems = new ArrayList();
  private ArrayList forwardMessages;

  private View headerView;

  private TextView headerText;

  private View.OnClickListener headerClickListener = new RepeatHeaderClickListener(this);
  ActionSheet loadingHelper;
  private ListView listView = null;

  private AdapterView.OnItemClickListener itemClickListener = new RepeatItemClickListener(this);

  private View rootView;
  View.OnClickListener sendClickListener = new RepeatSendClickListener(this);
  String title;

  View.OnClickListener cancelClickListener = new RepeatCancelClickListener(this);

  public RepeatChatListListViewFragment()
  {
  }

  public RepeatChatListListViewFragment(ArrayList forwardMessages)
  {
    Bundle arguments = new Bundle();
    arguments.putStringArrayList("forwardMessage", forwardMessages);
    setArguments(arguments);
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    super.onCreateView(inflater, container, savedInstanceState);
    // Without arguments, forwardMessages stays null and openChat passes null along.
    if (getArguments() != null)
      this.forwardMessages = getArguments().getStringArrayList("forwardMessage");
    this.rootView = inflater.inflate(2130903384, container, false);
    this.activity = getActivity();
    this.loadingHelper = new ActionSheet(this.activity);
    return this.rootView;
  }

  public void onResume()
  {
    super.onResume();
    List history = MessageDao.getInstance(this.activity).getChatHistory();
    // Refilled from MessageDao on each resume; the adapter exists because onActivityCreated runs
    // before the first onResume.
    this.adapter.updateData(history);
  }

  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    // Falls back to the fragment's own view when the layout reference from onCreateView is
    // missing.
    if (this.rootView == null)
      this.rootView = getView();
    this.listView = ((ListView)this.rootView.findViewById(2131427650));
    // With a null root, attachToRoot has no effect and the inflated header view itself is
    // returned.
    this.headerView = LayoutInflater.from(this.activity).inflate(2130903385, null, true);
    this.headerText = ((TextView)this.headerView.findViewById(2131429099));
    // The header goes in before setAdapter and takes list position 0.
    this.listView.addHeaderView(this.headerView);
    this.adapter = new ChatListAdapter(this.activity, this.chatItems);
    this.listView.setAdapter(this.adapter);
    this.listView.setOnItemClickListener(this.itemClickListener);
  }

  protected final void openChat(String to)
  {
    Intent intent = new Intent(this.activity, ChatActivity.class);
    intent.putExtra("to", to);
    intent.putExtra("mode", ContactMode.send.toString());
    intent.putStringArrayListExtra("forwardMessage", this.forwardMessages);
    startActivity(intent);
  }

  public void onDestroy()
  {
    super.onDestroy();
    this.rootView = null;
    this.chatItems.clear();
    this.adapter = null;
    // Any dialog still open is closed before the helper is dropped.
    this.loadingHelper.dismissDialog();
    this.loadingHelper = null;
  }

  public void onPause()
  {
    super.onPause();
  }

  /** The header: a contact, not one of the chats, gets what is sent. */
  static class RepeatHeaderClickListener implements View.OnClickListener
  {
    final RepeatChatListListViewFragment f;

    RepeatHeaderClickListener(RepeatChatListListViewFragment f)
    {
      this.f = f;
    }

    public void onClick(View v)
    {
      // The host must be a ContacterFragmentActivity, or this cast throws ClassCastException.
      ContacterFragmentActivity host = (ContacterFragmentActivity)f.getActivity();
      host.showContentFragment(ContacterFragmentActivity.FragmentType.CONTACT);
      host.setTabState("contacters");
    }
  }

  /** A chat of the list (the header is row 0) is asked about before it gets what is sent. */
  static class RepeatItemClickListener implements AdapterView.OnItemClickListener
  {
    final RepeatChatListListViewFragment f;

    RepeatItemClickListener(RepeatChatListListViewFragment f)
    {
      this.f = f;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
      // Position 0 is the header row. Chat rows are offset by one, and the ListView's header-aware
      // adapter maps them back to chats.
      if (position == 0)
      {
        f.headerClickListener.onClick(view);
        return;
      }
      SortableEntry chat = (SortableEntry)parent.getAdapter().getItem(position);
      // The chosen chat's path is kept as the send target until the send button uses it.
      f.title = chat.getPath();
      CenterProgressDialog dialog = new CenterProgressDialog(f.activity);
      dialog.setCenterMessage(chat.getName());
      dialog.setCenterBack("notitle");
      dialog.setButtonListeners(f.sendClickListener, f.cancelClickListener);
      f.loadingHelper.showDialog(dialog);
    }
  }

  // Send button: closes the dialog, then opens the chat named by title with the messages.
  static class RepeatSendClickListener implements View.OnClickListener
  {
    final RepeatChatListListViewFragment f;

    RepeatSendClickListener(RepeatChatListListViewFragment f)
    {
      this.f = f;
    }

    public void onClick(View v)
    {
      f.loadingHelper.dismissDialog();
      f.openChat(f.title);
    }
  }

  // Cancel button: only closes the dialog; title keeps its value until the next chat is tapped.
  static class RepeatCancelClickListener implements View.OnClickListener
  {
    final RepeatChatListListViewFragment f;

    RepeatCancelClickListener(RepeatChatListListViewFragment f)
    {
      this.f = f;
    }

    public void onClick(View v)
    {
      f.loadingHelper.dismissDialog();
    }
  }
}
