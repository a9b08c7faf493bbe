/*
 * Runs a search screen over contacts, groups, chat records and public accounts. Each change to the
 * SearchView text updates keyWord and restarts loader 0. That loader gets this activity as its
 * QueryProvider, so onQurey picks a ChatSearchManager search by type. onLoadFinished then gives
 * the results to the adapter and shows either the list or the empty hint. Tapping a row either
 * opens another copy of this screen narrowed to one type, or opens a chat or a per-room match
 * list. onCreate must run findViews before parserIntent, because parserIntent reads and restyles
 * searchView.
 */
package com.raltarel.civetphone.app.ui;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.adapter.recycler.ClickViewHolder;
import com.raltarel.civetphone.app.adapter.recycler.DividerItemDecoration;
import com.raltarel.civetphone.app.adapter.recycler.SearchMainAdapter;
import com.raltarel.view.widget.DensityUtil;

import app.store.ChatSearchManager;

import java.io.Serializable;
import java.util.ArrayList;

import app.model2.SearchBean;

import app.loader.ListLoader;

import app.util.ImageLoader;

public class SearchMainActivity extends BaseActivity implements SearchView.OnQueryTextListener,
        ClickViewHolder.OnItemClickListener,
        LoaderManager.LoaderCallbacks<ArrayList<SearchBean>>,
        ListLoader.QueryProvider<SearchBean> {

    /**
     * Set in onCreate and onResume, so it refers to the screen in front, and cleared when that
     * screen is destroyed. getInstance returns null until an onCreate has run.
     */
    public static SearchMainActivity instance;

    /**
     * Returns the static reference as it stands, which is null before the first onCreate and after
     * the front screen's onDestroy.
     */
    public static SearchMainActivity getInstance() {
        return instance;
    }


    public LinearLayout emptyLayout;
    public ImageView emptyImage;
    public TextView topHint,downHint;
    public RecyclerView recyclerView;
    public SearchMainAdapter adapter;
    public String keyWord;
    public SearchView searchView;
    public EditText searchEditText;
    /**
     * Comes from the "type" extra. 0 to 3 choose contacts, groups, messages or public accounts in
     * onQurey; -1 and any other value fall through to searchAll.
     */
    public int type = -1;
    /**
     * Holds AppContext.isHidden() as of the last onResume. It starts true, so the first onResume
     * can never restart the loader.
     */
    public boolean wasHidden = true;

    /**
     * Both the empty layout and the list start hidden, and only a query reveals one of them.
     * keyWord is still null here because parserIntent runs later, so onLoadFinished and
     * onLoaderReset set the adapter's keyword again.
     */
    public void findViews() {
        emptyLayout = (LinearLayout) this.findViewById(R.id.empty_show);
        emptyImage=(ImageView)findViewById(R.id.empty_image);
        topHint=(TextView)findViewById(R.id.thost_top);
        downHint=(TextView)findViewById(R.id.thost_down);
        downHint.setTextSize(15);
        ImageLoader.loadOriginalSize(R.drawable.pic_empty,emptyImage,context);
        topHint.setText(context.getResources().getString(R.string.no_consistent_result_search));
        downHint.setText(context.getResources().getString(R.string.try_other_keyword));
        emptyLayout.setVisibility(View.GONE);
        recyclerView = (RecyclerView) this.findViewById(R.id.recyclerview);
        recyclerView.setVisibility(View.GONE);
        searchView = (SearchView) findViewById(R.id.search);
        searchView.setVisibility(View.VISIBLE);
        // Expands the SearchView at once, so its text field shows instead of only the collapsed
        // icon.
        searchView.onActionViewExpanded();
        searchView.setOnQueryTextListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1,R.drawable.divider_search_bg));
        // The adapter gets the newAlertDialogUtil inherited from BaseActivity.
        adapter = new SearchMainAdapter(getApplicationContext(),recyclerView, super.newAlertDialogUtil);
        adapter.setKeyword(keyWord);
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(this);
    }

    /**
     * searchEditText is only found inside parserIntent, so before that this does nothing.
     */
    public void hideSoftInputWindow() {
        if (searchEditText != null) {
            closeInput(searchEditText);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_main);
        this.getWindow().setBackgroundDrawable(null);
        this.initTopBar("");
        instance = this;
        findViews();
        // parserIntent puts the keyword from the intent into the box. SearchView passes that text
        // to onQueryTextChange, so a non-blank keyword starts the search with no typing.
        parserIntent();
    }


    @Override
    public Loader<ArrayList<SearchBean>> onCreateLoader(int id, Bundle args) {
        // Every loader built for id 0 is a ListLoader that gets its rows back from this activity's
        // onQurey.
        return new ListLoader<>(this, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops loader 0 so that no result is delivered to views that are already torn down.
        getLoaderManager().destroyLoader(0);
        // onItemClick can stack a second SearchMainActivity, which sets instance in its own
        // onCreate. The reference is cleared only if it still points to this screen.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Rows with itemType 1 open a new copy of this screen, filtered by the row's type and
        // keeping the current keyword. For example, a row with type 2 leads to a screen whose
        // onQurey calls searchChatRecords. Rows with itemType 2 are results, and other item types
        // do nothing.
        SearchBean item = (SearchBean) adapter.getItem(position);
        if(item.getItemType()==1) {
            Intent mIntent = new Intent(this, SearchMainActivity.class);
            mIntent.putExtra("type", item.getType());
            mIntent.putExtra("keyWord", keyWord);

            startActivity(mIntent);
        }else if(item.getItemType()==2){
            // A chat-record hit whose count is above 1 opens ChatItemDetailsActivity for that
            // room. With count 3 the details list opens; with count 1 the chat opens directly.
            if(item.getType()==2 && item.getCount()>1){
                Intent mIntent=new Intent(this,ChatItemDetailsActivity.class);
                mIntent.putExtra("msg_count",item.getCount());
                mIntent.putExtra("roomId",item.getId());
                mIntent.putExtra("keyWord",keyWord);
                mIntent.putExtra("chat_title",item.getTitle());
                // getHeads is cast to Serializable for the extra; if it returns a type that is not
                // Serializable, the cast throws at runtime.
                mIntent.putExtra("head_url", (Serializable)item.getHeads());
                mIntent.putExtra("key_hidden",item.getHidden());
                startActivity(mIntent);
            }else{
                Intent mIntent=new Intent(SearchMainActivity.this,ChatActivity.class);
                mIntent.putExtra("to",item.getId());
                // Only chat-record results add search_id and the fromActivity marker. Contacts and
                // other types reach ChatActivity with just "to".
                if(item.getType()==2) {
                    mIntent.putExtra("search_id", item.getId());
                    mIntent.putExtra("fromActivity", "SearchMessageActivity");
                }
                startActivity(mIntent);
            }

        }


    }

    @Override
    public void onLoaderReset(Loader<ArrayList<SearchBean>> loader) {

        // Empties the list but leaves the list and empty layout visibility unchanged.
        adapter.setKeyword(keyWord);
        adapter.setItems(null);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Focus is removed when the screen is left. onResume does not make the box focusable
        // again; only parserIntent sets focus, on creation.
        searchView.clearFocus();
        searchView.setFocusable(false);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Trimming makes whitespace-only input count as empty. For example, "  " becomes "", so
        // the loader is destroyed and neither the list nor the empty hint shows.
        keyWord = newText.trim();
        if (keyWord.length() == 0) {
            getLoaderManager().destroyLoader(0);
            adapter.setKeyword(keyWord);
            adapter.setItems(null);
            recyclerView.setAdapter(adapter);
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        } else{
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // restartLoader replaces any load still running for id 0, so only the newest keyword's
            // results reach onLoadFinished. The empty hint stays hidden until that result arrives.
            getLoaderManager().restartLoader(0, null, this);
        }
        // Returning false leaves the SearchView's default handling in place.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public ArrayList<SearchBean> onQurey() {
        // keyWord is non-empty when this runs, since loader 0 is only restarted for non-blank
        // text, here or in onResume. The per-type searches pass 0, and the default branch calls
        // searchAllLimited with 3.
        String key = keyWord.toLowerCase();
        ArrayList<SearchBean> searchDatas = null;
        if (type == 0) {
            searchDatas= ChatSearchManager.getInstance(getApplicationContext()).searchContacts(key, 0);
        } else if (type == 1) {
            searchDatas= ChatSearchManager.getInstance(getApplicationContext()).searchConferences(key, 0);
        } else if (type == 2) {
            searchDatas= ChatSearchManager.getInstance(getApplicationContext()).searchChatRecords(key, 0);
        } else if (type == 3) {
            searchDatas= ChatSearchManager.getInstance(getApplicationContext()).searchSubscriptions(key, 0);
        } else
            searchDatas= ChatSearchManager.getInstance(getApplicationContext()).searchAllLimited(key, 3);

        return searchDatas;
    }

    @Override
    public void onResume() {
        super.onResume();
        instance = this;
        // Reruns the search only when hidden mode switched on since the last resume and a keyword
        // exists. For example, wasHidden false, isHidden now true and keyword "abc" cause a
        // restart. Switching hidden mode off causes none.
        if (AppContext.isHidden() && !TextUtils.isEmpty(keyWord) && !wasHidden) {
            getLoaderManager().restartLoader(0, null, this);
        }
        wasHidden = AppContext.isHidden();

    }

    @Override
    public void parserIntent() {
        super.parserIntent();
        // With no "type" extra the value is -1: search everything and give the box focus.
        type = getIntent().getIntExtra("type", -1);
        keyWord = getIntent().getStringExtra("keyWord");
        searchView.setQuery(keyWord, false);
        searchView.setQueryHint(getApplicationContext().getResources().getString(R.string.search_more_content));
        if (searchView == null)
            return;

        // Restyle the SearchView's internal views, looked up by their framework ids
        int searchSrcTextId = searchView.getContext().getResources()
                .getIdentifier("android:id/search_edit_frame", null, null);
        LinearLayout  searchEditFrame = (LinearLayout) searchView
                .findViewById(searchSrcTextId);
        searchEditFrame.setBackgroundResource(R.drawable.searchbar_bg);


        int searchSrcTextId2 = searchView.getContext().getResources()
                .getIdentifier("android:id/search_plate", null, null);
        LinearLayout  searchEditText2 = (LinearLayout) searchView
                .findViewById(searchSrcTextId2);
        searchEditText2.setBackgroundResource(R.drawable.searchbar_bg);

        int magId = searchView.getContext().getResources()
                .getIdentifier("android:id/search_mag_icon", null, null);
        ImageView magImage = (ImageView) searchView.findViewById(magId);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity= Gravity.CENTER;
        // The search icon gets a 5dp left margin, converted to pixels for the current density.
        params.setMargins(DensityUtil.dpToPx(context.getResources(),5),0,0,0);
        magImage.setLayoutParams(params);
        magImage.setImageResource(R.drawable.icon_searchbar_search);
        // Keeps the text field expanded, not collapsed behind the icon.
        searchView.setIconifiedByDefault(false);

        int closeId = searchView.getContext().getResources()
                .getIdentifier("android:id/search_close_btn", null, null);
        ImageView closeImage=(ImageView) searchView.findViewById(closeId);
        LinearLayout.LayoutParams closeParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        closeParams.gravity=Gravity.CENTER;
        closeImage.setLayoutParams(closeParams);
        closeImage.setImageResource(R.drawable.icon_searchbar_cancel);

        int searchSrcId = searchView.getContext().getResources()
                .getIdentifier("android:id/search_src_text", null, null);
        searchEditText = (EditText) searchView
                .findViewById(searchSrcId);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23 on, the text-selection menu is filtered and keeps only copy, paste,
            // select all and cut, matched by title.
            searchEditText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    //此处进行过滤，指定要显示的菜单项
                    for (int i = 0; i < menu.size(); i++) {
                        MenuItem item = menu.getItem(i);
                        Log.v("kpw===========menuItem", item.getTitle().toString());
                        if (!item.getTitle().toString().equalsIgnoreCase(getResources().getString(android.R.string.copy))
                                && !item.getTitle().toString().equalsIgnoreCase(getResources().getString(android.R.string.paste))
                                && !item.getTitle().toString().equalsIgnoreCase(getResources().getString(android.R.string.selectAll))
                                && !item.getTitle().toString().equalsIgnoreCase(getResources().getString(android.R.string.cut))) {
                            menu.removeItem(item.getItemId());
                            i--;
                        }
                    }
                    return true;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return true;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {

                }

            });
        }

        searchEditText.setTextColor(getResources().getColor(R.color.text_main_color));
        // This finds the same view as searchEditText. Width 0 with weight 1 makes it fill the row
        // space left beside the icons.
        TextView searchEditTextView=(TextView)searchView.findViewById(searchSrcId);
        LinearLayout.LayoutParams textViewLayoutParams=new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        textViewLayoutParams.gravity=Gravity.CENTER;
        textViewLayoutParams.weight=1.0f;
        searchEditTextView.setLayoutParams(textViewLayoutParams);
        // This color is set after the text_main_color above, so it is the one that shows.
        searchEditTextView.setTextColor(context.getResources().getColor(R.color.selrano_search_edit_text_color));
        searchEditTextView.setTextSize(15);
        searchEditTextView.setHintTextColor(context.getResources().getColor(R.color.selrano_assisted_color_desc_text));

        // Only the unfiltered screen (type -1) takes focus. Filtered screens opened from
        // onItemClick start unfocused.
        if (type == -1) {
            searchView.requestFocus();
            searchView.setFocusable(true);
        } else {
            searchView.setFocusable(false);
            searchView.clearFocus();
        }

    }

    @Override
    public void onLoadFinished(Loader<ArrayList<SearchBean>> loader, ArrayList<SearchBean> data) {
        // The adapter gets the current keyword together with the rows, and is set on the list
        // again each time.
        adapter.setKeyword(keyWord);
        adapter.setItems(data);
        recyclerView.setAdapter(adapter);
        // A null or empty result shows the empty hint and hides the list.
        if (data != null && data.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }
}
