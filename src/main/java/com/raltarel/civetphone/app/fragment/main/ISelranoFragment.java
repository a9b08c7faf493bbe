/*
 * Renders a home screen made of function-icon sections, a banner carousel, quick tiles and the
 * user's card header. The sections are built from stored module groups and items plus a
 * block-layout JSON saved under "OaInfo". onCreateView binds views (initViews), draws from the
 * local cache (initOaList), and then calls initAutoPlay. initAutoPlay starts the carousel worker
 * and calls getOaFromWeb and loadHomeData. Background threads fetch modules, functions and
 * translations, merge them into the stored layout, and post to main-looper handlers that rebuild
 * the sections. The banner list keeps wrap-around copies at both ends, and a shared AtomicInteger
 * carries the next page from the worker thread to pageHandler.
 */
package com.raltarel.civetphone.app.fragment.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Outline;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.artifex.mupdf.AsyncTask;
import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.adapter.pager.RollingImagePagerAdapter;
import com.raltarel.civetphone.app.adapter.recycler.ClickViewHolder;
import com.raltarel.civetphone.app.ui.EditOaMenuListActivity;
import com.raltarel.civetphone.app.ui.EditOaModuleActivity;
import com.raltarel.civetphone.app.ui.WebViewActivity;
import com.raltarel.civetphone.model.bean.VCardInfo;
import com.raltarel.view.widget.OAFunc.OAFuncGridView;
import com.raltarel.view.widget.OAFunc.OaFuncPageView;
import com.raltarel.view.widget.OaFuncViewPager;
import com.raltarel.view.widget.PageRecyclerView;
import com.raltarel.view.widget.DensityUtil;
import com.raltarel.view.widget.emoji.EmojiCircleFlowIndicator;
import com.raltarel.view.widget.QrCodeDialog;
import com.raltarel.view.widget.TokenDialog;
import app.util.ToastUtil;
import com.stx.xhb.androidx.XBanner;
import com.tencent.mmkv.MMKV;
import com.umeng.analytics.MobclickAgent;

import app.store.OaMenuManager;
import app.store.OaMenuManager2;
import app.store.VCardDao;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import api.bridge.ProfileApi;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model2.AreaListInfo;
import app.model2.AuthorLink;
import app.model2.ActionListener;
import app.model2.ContactInfo;
import app.model2.LabelHolder;
import app.model2.LanguageEntry;
import app.model2.MenuItemInfo;
import app.model2.Module;
import app.model2.NamedStatus;
import app.model2.OaBlockInfo;

import app.api.DefaultResultListener;

import util.StringUtil;
import app.util.SelranoUtil;
import app.util.SystemUtil;
import app.util.UserResolver;
import app.util.ImageLoader;
import app.util.ImageUtils;

import logging.Logger;
import app.pref.UpdateTimePrefs;
import trace.ClickTracer;

/**
 * 希维特首页面fragment
 */

public class ISelranoFragment extends MainBaseFragment implements PageRecyclerView.PageChangeListener,
        ClickViewHolder.OnItemClickListener, RollingImagePagerAdapter.AdPageListener {

    /**
     * Shared by all instances because it is static. xBanner, autoPlayDelay and the touch handler
     * all take it as given, in milliseconds. onFresh overwrites it from the stored
     * "reflashTime" value, so the default of 3 becomes 3000.
     */
    public static int autoPlayInterval = 3000;
    public static int getAutoPlayInterval() {
        return autoPlayInterval;
    }
    /**
     * Filled by initOaTopBlocks from the "OaInfoTop" preference, one Module per top block with its
     * enable flag. updateOaVisibility acts on it only when it holds exactly two entries.
     */
    public List<Module> topBlocks = new ArrayList<Module>();
    public Button reload_bt;
    public TextView oa_ad_titleTv;
    public TextView finger_line;
    public ScrollView scrollView;
    public String userNumber;
    public ProfileApi oaService;
    public LinearLayout personnalinfo_electronic,dynamic_token_view,edit_bt;
    public LinearLayout ll;
    public View rootView;
    public View score,custom,card;
    public List<LanguageEntry> oaLanguages;
    public List<AuthorLink> statisticsList;
    /**
     * One list instance is shared by xBanner, the RollingImagePagerAdapter and the indicator code.
     * setBannerList refills it in place instead of replacing it. Its first and last entries are
     * treated as wrap-around copies, so the dot count is its size minus two.
     */
    public List<ContactInfo> adBanners = new ArrayList<ContactInfo>();
    public OaFuncViewPager oaPager;
    public RollingImagePagerAdapter adapter;
    public EmojiCircleFlowIndicator circleView,more_view;
    /**
     * Next pager index for autoplay. It is written by the worker thread in autoPlayDelay and by
     * onAdIndexChanged on the main thread, which is why it is atomic. pageHandler receives its
     * value as the message code.
     */
    public AtomicInteger what = new AtomicInteger(1);
    /**
     * The worker loop in initAutoPlay runs only while the running thread is the one held here.
     * onDestroyView clears it, so the loop ends after its current sleep. Volatile makes that write
     * visible to the worker.
     */
    private volatile Thread autoPlayThread;
    public OaMenuManager adManager;
    public TextView usernameTv,Bu,Bu_title;
    public LinearLayout personalInfo;
    public ImageView headImage;
    /**
     * Cleared by touch down or move on the pager so autoplay pauses while the user drags.
     * autoPlayRunnable sets it back one interval after the finger lifts.
     */
    public boolean isAutoPlay = true;
    public VCardInfo vCardInfo;
    public String vCardUserId;
    /**
     * The ChannelService function list as last rendered. isChannelServiceChanged compares the
     * database against it by id and position to decide whether the channel section needs a
     * rebuild.
     */
    public List<MenuItemInfo> channelItems = new ArrayList<MenuItemInfo>();
    public LinearLayout fast_view,fast_personnalinfo_layout; //快捷栏,个人信息
    public FrameLayout frameLayout; //轮播图
    /**
     * Columns per grid page. buildOaPages and the row-shrinking step use it together with a
     * module's row count.
     */
    public int colum = 4;
    /**
     * onCreateView sets this to false so the first onFresh skips initOaList, because the sections
     * were just built, and flips it back to true. Every later onFresh rebuilds.
     */
    public boolean isNewData = true;
    public boolean showframeLayout;
    public boolean showoafastview;
    /**
     * Child index in ll of the ChannelService pager, whose page indicator sits at the next index.
     * refreshOaList replaces both views in place. -1 means no channel section has been added.
     */
    public int llIndexChannel = -1; //需要刷新的频道的索引
    /**
     * Row count of the ChannelService module, recorded by initOaList so refreshOaList can rebuild
     * the channel pager with the same height.
     */
    public int rowsChannel = -1;
    /**
     * Parsed "OaInfo" blocks in stored order. initOaList refills it, and that order decides the
     * order of the sections on screen.
     */
    public List<OaBlockInfo> oaInfos = new ArrayList<OaBlockInfo>();
    /**
     * Holds the block that matched the module most recently processed in initOaList. It is kept
     * across iterations of that loop.
     */
    public OaBlockInfo oaBlockInfo;

    /**
     * Runs on the main looper because the autoplay worker thread may not touch the ViewPager. The
     * message code is used directly as the page index to show.
     */
    public final Handler pageHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            oaPager.setCurrentItem(msg.what);
            super.handleMessage(msg);
        }
    };
    /**
     * One ImageView per entry of adBanners, in the same order, built by loadAdImages and handed to
     * the RollingImagePagerAdapter.
     */
    public ArrayList<ImageView> advs = new ArrayList<ImageView>();
    /**
     * adHandler jumps the pager to this index when it gets message 1, but only if the index is
     * below the indicator's dot count.
     */
    public int index = 1;
    /**
     * The first onResume after creation only clears this flag and skips the "isoachanged" check,
     * since onCreateView has just built every section.
     */
    public int skipOAResume = 1;
    public XBanner xBanner;

    public ISelranoFragment() {
        new ArrayList<>();
        new ArrayList<>();
        new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ClickTracer.onPageSelectedStart(position);
                try {
                    more_view.setCurrentIndex(position);
                } finally {
                    ClickTracer.onPageSelectedEnd();
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
        };
    }

    /**
     * Item decoration that leaves spacing pixels above each item and nothing on the other sides.
     * spacing starts at 0, so it adds no gap until set.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        public int spacing;

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            outRect.left = 0;
            outRect.right = 0;
            outRect.bottom = 0;
            outRect.top = spacing;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root view takes no layout params from the container at
        // this point.
        View view = inflater.inflate(R.layout.fragment_oa, null);
        // Starts the translation sync on its own thread first, so new titles can be stored before
        // getOaFromWeb later looks them up.
        syncOaMenuList();
        isNewData = false;
        // Raw user number without the default domain. getOaFromWeb adds the domain for the card
        // lookup but sends this raw value to the server.
        userNumber = SelranoUtil.getUserConfig(AppContext.getAppContext()).getUserNumber();
        // 初始化数据处理对象
        oaService = new ProfileApi(AppContext.getAppContext());
        rootView = view;
        initViews(view);
        // 点击加载
        SharedPreferences prefs = AppContext.getAppContext().getSharedPreferences(SelranoUtil.PREFS_NAME, Context.MODE_PRIVATE);
        String oaInfoJson = prefs.getString("OaInfo","");
        if (oaInfoJson == null || oaInfoJson.equals("")){
            reload_bt.setVisibility(View.VISIBLE);
        }
        // 打开名片二维码
        LinearLayout persoanl_qrcode = (LinearLayout) view.findViewById(R.id.personal_qrcode);
        persoanl_qrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracer.onClickStart(v);
                try {
                    Logger.log(Log.DEBUG, "dbg000---umeng------P3_MyQRCode---");
                    trackEvent("P3_MyQRCode");
                    QrCodeDialog qrCodeDialog = new QrCodeDialog(getActivity(), "ISelranoFragment");
                    qrCodeDialog.show();
                } finally {
                    ClickTracer.onClickEnd();
                }
            }
        });

        // Draws the sections from the local cache right away. The network result from getOaFromWeb
        // redraws them later through refreshHandler.
        initOaList();

        // Sizes the placeholder view to the system status bar height. The params object is changed
        // in place before the view is first laid out.
        int statusHeight = UserResolver.getStatusBarHeight(getContext());
        View statusBar = view.findViewById(R.id.statusBarView);
        ViewGroup.LayoutParams params = statusBar.getLayoutParams();
        params.height = statusHeight;

        // Has to follow initViews, because it uses oaPager, circleView and the banner views that
        // initViews binds.
        initAutoPlay();
        scrollView.smoothScrollBy(0, 0);
        return view;
    }

    // 同步OA栏目多语言数据
    public void syncOaMenuList() {
        if (SystemUtil.isNetworkConnected(AppContext.getAppContext())) {
            new Thread()
            {
                public void run() {
                    ProfileApi oaService = new ProfileApi(AppContext.getAppContext());
                    String updateTime = "";
                    // The last sync time is stored under "oalanguage" as "yyyy-MM-dd HH:mm:ss". It
                    // is sent to the server as epoch milliseconds in a string, and an empty value
                    // asks for everything. If parsing fails, updateTime stays "".
                    String updateTime_tmp = UpdateTimePrefs.getStringPref(AppContext.getAppContext(), "oalanguage");
                    Logger.log(Log.DEBUG, "ISelranoFragment.dealOaMenuList----------updateTime_tmp:" + updateTime_tmp);
                    if (updateTime_tmp == null || updateTime_tmp.equals("")){
                        updateTime = "";
                    }else {
                        try {
                            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(updateTime_tmp);
                            updateTime = String.valueOf(date.getTime());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    Logger.log(Log.DEBUG, "ISelranoFragment.dealOaMenuList----------updateTime:" + updateTime);
                    List<LanguageEntry> oaLanguageList = oaService.listOaLanguages(new DefaultResultListener(false),updateTime);
                    Logger.log(Log.DEBUG, "ISelranoFragment.dealOaMenuList----------oaLanguageList:" + oaLanguageList);
                    if(oaLanguageList!=null&&oaLanguageList.size()>0){
                        // Stores the first entry's update time under "oaFuncTime".
                        UpdateTimePrefs.putPref(AppContext.getAppContext(), "oaFuncTime", oaLanguageList.get(0).getUpdateTime());
                        OaMenuManager2.getInstance(AppContext.getAppContext()).getLanguages();
                        for(int i=0;i<oaLanguageList.size();i++){
                            LanguageEntry languageEntry = new LanguageEntry();
                            languageEntry.setMsgId(oaLanguageList.get(i).getMsgId());
                            languageEntry.setCn(oaLanguageList.get(i).getCn());
                            languageEntry.setEn(oaLanguageList.get(i).getEn());
                            languageEntry.setTw(oaLanguageList.get(i).getTw());
                            languageEntry.setJp(oaLanguageList.get(i).getJp());
                            languageEntry.setUpdateTime(oaLanguageList.get(i).getUpdateTime());
                            // Active flag 1 stores or overwrites the entry by msg id, -1 deletes
                            // it, and any other value is ignored. The entry is rebuilt field by
                            // field before saving.
                            if(oaLanguageList.get(i).getActive()==1){
                                Logger.log(Log.DEBUG, "ISelranoFragment.dealOaMenuList-------save------result"
                                        + OaMenuManager2.getInstance(AppContext.getAppContext()).saveLanguage(languageEntry));
                            }else if(oaLanguageList.get(i).getActive()==-1){
                                Logger.log(Log.DEBUG, "ISelranoFragment.dealOaMenuList-------del------result"
                                        + (long) OaMenuManager2.getInstance(AppContext.getAppContext()).deleteLanguage(oaLanguageList.get(i).getMsgId()));
                            }
                            if (oaLanguageList.get(i).getActive() == 1) {
                                OaMenuManager2.getInstance(AppContext.getAppContext()).saveLanguage(languageEntry);
                            }
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * Takes country, area and organization unit from the user's stored card, asks the server which
     * modules that user may see, and merges the answer into the stored layout and tables on a
     * worker thread. It ends by posting refreshHandler. With no card stored it does nothing, so no
     * refresh message is sent.
     */
    public final void getOaFromWeb(){
        //判断用户是否已经登录VCard获取用户信息
        VCardInfo vCardInfo = VCardDao.getInstance(AppContext.getAppContext()).queryVCardInfo(StringUtil.addDefaultDomain(userNumber));
        if (vCardInfo != null) {
            String contry = vCardInfo.getCountry();
            String area = vCardInfo.getArea();
            String bg = vCardInfo.getOrganizationUnit();
            if (!StringUtil.isBlank(bg)) {
                // Keeps only the part of the organization unit before the first "-". For example
                // "AB-CD-EF" becomes "AB", and "-CD" becomes "" because the first split element is
                // empty. A blank unit is sent as "".
                if (bg.contains("-")) {
                    String[] bgs = bg.split("-");
                    if (bgs.length > 0)
                        bg = bgs[0];
                }
            } else
                bg = "";

            //根据用户信息判断用户可见的OA栏目；
            AppContext.getAppContext().getSharedPreferences(SelranoUtil.PREFS_NAME, Context.MODE_PRIVATE);
            final String contry_pre = contry;
            final String area_pre= area;
            final String bg_pre = bg;
            // The module update time is passed to the server exactly as stored, without the date
            // parsing used for languages.
            final String updateTime = UpdateTimePrefs.getStringPref(AppContext.getAppContext(), "oamodules");
            Logger.log(Log.DEBUG, "ISelranoFragment.getOaFromWeb-----------updateTime=" + updateTime);
            new Thread()
            {
                public void run() {
                    oaLanguages = OaMenuManager2.getInstance(AppContext.getAppContext()).getLanguages();
                    Logger.log(Log.DEBUG, "ISelranoFragment.getOaFromWeb----------contry=" + contry_pre + "----area=" + area_pre + "---bg=" + bg_pre + "--userno" + userNumber + "----updatetime" + updateTime);
                    // Server list of modules visible to this user. moduleList is the local group
                    // table as it was before this sync, and the two are compared to find modules
                    // that were dropped.
                    List<Module> oaInfoList = oaService.listOaModules(new DefaultResultListener(false),userNumber,contry_pre,area_pre,bg_pre,updateTime);
                    List<Module> moduleList = OaMenuManager2.getInstance(AppContext.getAppContext()).getFuncGroups();
                    // When the server returns nothing, all merging is skipped and the thread goes
                    // straight to the refresh message, which redraws from the cache.
                    if (oaInfoList!=null&&oaInfoList.size()>0){
                        SharedPreferences prefs = AppContext.getAppContext().getSharedPreferences(SelranoUtil.PREFS_NAME, Context.MODE_PRIVATE);
                        String oaInfoJson = prefs.getString("OaInfo","");
                        Logger.log(Log.DEBUG, "ISelranoFragment.getOaFromWeb-------------OaInfoJson:" + oaInfoJson);
                        // Working copy parsed from the stored layout on this thread. It hides the
                        // field, which only initOaList refills. An empty or invalid "OaInfo"
                        // string ends parsing through JSONException, leaving the blocks parsed so
                        // far.
                        List<OaBlockInfo> oaInfos = new ArrayList<OaBlockInfo>();
                        try {
                            JSONObject oaInfoJ = new JSONObject(oaInfoJson);
                            JSONArray block = oaInfoJ.getJSONArray("block");
                                for (int i=0;i<block.length();i++){
                                    OaBlockInfo blockInfo = new OaBlockInfo();
                                    String oa_j = block.get(i).toString();
                                    JSONObject oaInfoJson_j = new JSONObject(oa_j);
                                    if (oaInfoJson_j.has("blockID"))
                                        blockInfo.setBlockId(oaInfoJson_j.getString("blockID"));
                                    if (oaInfoJson_j.has("blockStatus"))
                                        blockInfo.setBlockStatus(oaInfoJson_j.getInt("blockStatus"));
                                    List<NamedStatus> functionNameList = new ArrayList<NamedStatus>();
                                    // "functions" can be an empty string rather than an array,
                                    // because ChannelService blocks are saved that way. Those
                                    // blocks get an empty function list.
                                    if (oaInfoJson_j.has("functions")&&!oaInfoJson_j.get("functions").equals("")){
                                        JSONArray funcs = (JSONArray)oaInfoJson_j.get("functions");
                                            for (int k=0;k<funcs.length();k++){
                                            String funcJson = funcs.get(k).toString();
                                            JSONObject funcJson_j = new JSONObject(funcJson);
                                            NamedStatus namedStatus = new NamedStatus();
                                            if(funcJson_j.has("name"))
                                                namedStatus.setName(funcJson_j.getString("name"));
                                            if(funcJson_j.has("status"))
                                                namedStatus.setStatus(funcJson_j.getInt("status"));
                                            functionNameList.add(namedStatus);
                                        }
                                    }
                                    blockInfo.setFunctions(functionNameList);
                                    oaInfos.add(blockInfo);
                                }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        List<String> moduleIds = new ArrayList<String>();
                        for(Module oaInfo:oaInfoList){
                            moduleIds.add(oaInfo.getModuleId());
                        }
                        // Removes stored blocks whose module is in the local group table but
                        // missing from the server answer, so sections the user lost access to go
                        // away.
                        for(Module moduleL:moduleList){
                            if(!moduleIds.contains(moduleL.getModuleId())){
                                for(int i=0;i<oaInfos.size();i++){
                                    if(oaInfos.get(i).getBlockId().equals(moduleL.getModuleId())){
                                        oaInfos.remove(oaInfos.get(i));
                                    }
                                }
                            }
                        }
                        List<String> modelIds2 = new ArrayList<>();
                        for(OaBlockInfo oaInfo:oaInfos){
                            modelIds2.add(oaInfo.getBlockId());
                        }
                        Logger.log(Log.DEBUG, "ISelranoFragment.getOaFromWeb----oaInfos.size():" + oaInfos.size());
                         // With an existing layout, modules already in it keep their place. A
                         // status 2 module, except ChannelService, has its block reset to enabled
                         // with no saved function order. Modules not yet in the layout go to the
                         // front, so [A,B] plus a new C gives [C,A,B].
                         if (oaInfos.size()>0){
                            for(Module mL:oaInfoList){
                                if(modelIds2.contains(mL.getModuleId())){
                                    // Despite its name, this becomes true when a matching block is
                                    // found. A new block is appended only if none matched.
                                    boolean isModuleIdNew = false;

                                    for (int i=0;i<oaInfos.size();i++){

                                        if (oaInfos.get(i).getBlockId().equals(mL.getModuleId())){

                                            if (mL.getStatus()==2&&!mL.getModuleId().equals("ChannelService")){
                                                Logger.log(Log.DEBUG, "ISelranoFragment.getOaFromWeb---xxx------module.getModuleId()---" + mL.getModuleId());
                                                oaInfos.set(i,new OaBlockInfo(mL.getModuleId(),1));
                                            }
                                            isModuleIdNew = true;
                                            break;
                                        }
                                    }
                                    if (!isModuleIdNew){
                                        oaInfos.add(new OaBlockInfo(mL.getModuleId(),1));
                                    }
                                }else {
                                    oaInfos.add(0,new OaBlockInfo(mL.getModuleId(),1));
                                }
                            }
                        }else {
                             // With no stored layout, every returned module is appended in server
                             // order and enabled. Both branches add the same block.
                             for (Module mL:oaInfoList){
                                 if(!modelIds2.contains(mL.getModuleId())){
                                     oaInfos.add(new OaBlockInfo(mL.getModuleId(),1));
                                 }else {
                                     oaInfos.add(new OaBlockInfo(mL.getModuleId(),1));
                                 }
                             }
                        }

                        // The group table is cleared and rebuilt from the server answer. Modules
                        // with status -1 are left out, so initOaList will not draw them.
                        OaMenuManager2.getInstance(AppContext.getAppContext()).clearFuncs();
                        for (int i=0;i<oaInfoList.size();i++){
                            Module module = new Module();
                            module.setModuleId(oaInfoList.get(i).getModuleId());
                            module.setTitleId(oaInfoList.get(i).getTitleId());
                            module.setRows(oaInfoList.get(i).getRows());
                            if(oaInfoList.get(i).getStatus()!=-1){
                                OaMenuManager2.getInstance(AppContext.getAppContext()).saveFuncGroup(module);
                            }
                            LanguageEntry moduleLL = OaMenuManager2.getInstance(AppContext.getAppContext()).getLanguageByMsgId(oaInfoList.get(i).getTitleId());
                            // When no translation exists for the module title id, the server's
                            // default title is stored for all four languages with an empty update
                            // time. A later language sync can then overwrite it.
                            if (moduleLL==null){
                                String cn = oaInfoList.get(i).getDefaultTitle();
                                if(cn!=null&&!cn.equals("")){
                                    LanguageEntry languageEntry = new LanguageEntry();
                                    languageEntry.setMsgId(oaInfoList.get(i).getTitleId());
                                    languageEntry.setCn(cn);
                                    languageEntry.setEn(cn);
                                    languageEntry.setTw(cn);
                                    languageEntry.setJp(cn);
                                    languageEntry.setUpdateTime("");
                                    OaMenuManager2.getInstance(AppContext.getAppContext()).saveLanguage(languageEntry);
                                }
                            }
                        }
                        for(int z=0;z<oaInfoList.size();z++){
                            // Only modules with status 1 or 2 get their function lists handled.
                            // Status 2, or an empty local list, forces a server fetch. If the
                            // server returns an empty list, the module is still processed so its
                            // layout entry is rewritten with no functions.
                            if (oaInfoList.get(z).getStatus() == 2 || oaInfoList.get(z).getStatus() == 1) {
                                boolean isDefaultModel = false;
                                List<MenuItemInfo> oaMenuItems = OaMenuManager2.getInstance(AppContext.getAppContext()).getFuncsByModule(oaInfoList.get(z).getModuleId());
                                if(oaInfoList.get(z).getStatus() == 2 || oaMenuItems == null || oaMenuItems.size() == 0){
                                    oaMenuItems = oaService.listOaFunctions(new DefaultResultListener(false), oaInfoList.get(z).getModuleId(), userNumber);
                                    if(oaMenuItems!=null&&oaMenuItems.size()==0){
                                        isDefaultModel = true;
                                    }
                                } else if (oaInfoList.get(z).getStatus() == 1) {
                                    //后面有判断，这里暂时无逻辑
                                }
                                // A null server answer skips the module and leaves its stored
                                // functions and order untouched.
                                if (oaMenuItems != null && oaMenuItems.size() > 0 || isDefaultModel) {
                                    List<String> oaIds = new ArrayList<String>();
                                    for(MenuItemInfo oaItemInfo:oaMenuItems){
                                        oaIds.add(oaItemInfo.getOaFuncId());
                                    }
                                    List<NamedStatus> oaFuncInfos = new ArrayList<NamedStatus>();
                                    List<String> oaFuncNames = new ArrayList<String>();
                                    // Collects this module's saved function order from the layout.
                                    // It stays empty when the block was reset or newly added
                                    // above.
                                    for (OaBlockInfo oaInfo:oaInfos){
                                        if(oaInfo.getBlockId().equals(oaInfoList.get(z).getModuleId())){
                                            oaFuncInfos.addAll(oaInfo.getFunctions()); //移除或者添加需要
                                        }
                                    }
                                    for(NamedStatus oaFuncInfo:oaFuncInfos){
                                        oaFuncNames.add(oaFuncInfo.getName());
                                    }
                                    //a未排序是否有排序，没有就排序，有就插入未排序的b到a排序首位置
                                    if(oaFuncInfos.size() > 0){
                                        for(String f:oaIds){
                                            if(!oaFuncNames.contains(f)){
                                                oaFuncInfos.add(0,new NamedStatus(f,1));//默认1，启用
                                                oaFuncNames.add(0,f);
                                            }
                                        }
                                    } else {
                                        for(String f:oaIds){
                                            if(!oaFuncNames.contains(f)){
                                                oaFuncInfos.add(new NamedStatus(f,1));//默认1，启用
                                                oaFuncNames.add(f);
                                            }
                                        }
                                    }
                                    //排序过的oa顺序位置，但oa列表里不存在这个oa时，表示oa已经被删除需要移除
                                    for (int k = 0;k<oaFuncNames.size();k++){
                                        if(!oaIds.contains(oaFuncNames.get(k))){
                                            oaFuncInfos.remove(oaFuncNames.indexOf(oaFuncNames.get(k)));
                                            oaFuncNames.remove(oaFuncNames.get(k));
                                            k--;
                                        }
                                    }
                                    //程序走到这的时候oaFuncInfos 内存表也更新为最新的
                                    for (OaBlockInfo oaInfo:oaInfos){
                                        if(oaInfo.getBlockId().equals(oaInfoList.get(z).getModuleId())){
                                            oaInfo.setFunctions(oaFuncInfos); // 更新
                                        }
                                    }

                                    //存入本地
                                    JSONObject oaInfoJson_j = new JSONObject();
                                    JSONArray oaInfoJson_j2 = new JSONArray();
                                    try {
                                        for(int a=0;a<oaInfos.size();a++){
                                            JSONArray functionsArray_j2 = new JSONArray();
                                            for (NamedStatus functionName:oaInfos.get(a).getFunctions()){
                                                JSONObject functionsJson_j2 = new JSONObject();
                                                functionsJson_j2.put("name", functionName.getName());
                                                functionsJson_j2.put("status", functionName.getStatus());
                                                functionsArray_j2.put(functionsJson_j2);
                                            }
                                            JSONObject oaInfoJson_j4 = new JSONObject();
                                            String blockId = "ChannelService";
                                            // ChannelService blocks are stored with "functions" as
                                            // an empty string, so their order is never saved. The
                                            // readers check for "" before casting to an array.
                                            if(blockId.equals(oaInfos.get(a).getBlockId())){
                                                oaInfoJson_j4.put("blockID", oaInfos.get(a).getBlockId());
                                                oaInfoJson_j4.put("blockStatus", oaInfos.get(a).getBlockStatus());
                                                oaInfoJson_j4.put("functions","");
                                            }else{
                                                oaInfoJson_j4.put("blockID", oaInfos.get(a).getBlockId());
                                                oaInfoJson_j4.put("blockStatus", oaInfos.get(a).getBlockStatus());
                                                oaInfoJson_j4.put("functions",functionsArray_j2);
                                            }
                                            oaInfoJson_j2.put(oaInfoJson_j4);
                                        }
                                        oaInfoJson_j.put("block",oaInfoJson_j2);
                                    } catch (JSONException e) {
                                        Logger.log(Log.DEBUG, "ISelranoFragment.getOaFromWeb----------JSONException:");
                                        e.printStackTrace();
                                    }
                                    AppContext.getAppContext().getSharedPreferences(SelranoUtil.PREFS_NAME, Context.MODE_PRIVATE)
                                            .edit().putString("OaInfo",oaInfoJson_j.toString()).commit();
                                    OaMenuManager2.getInstance(AppContext.getAppContext()).countFuncsByModule(oaInfoList.get(z).getModuleId());
                                    // Saves each function row under this module id, with app_name
                                    // as the name resource. For modules other than ChannelService,
                                    // it stores the item's default name as a fallback translation
                                    // keyed by the item's name, but only if no translation exists
                                    // yet.
                                    for (int k=0;k<oaMenuItems.size();k++){
                                        MenuItemInfo menuItemInfo = new MenuItemInfo();
                                        menuItemInfo.setImageUrl(oaMenuItems.get(k).getImageUrl());
                                        menuItemInfo.setName(oaMenuItems.get(k).getName());
                                        menuItemInfo.setOaFuncId(oaMenuItems.get(k).getOaFuncId());
                                        menuItemInfo.setActionUrl(oaMenuItems.get(k).getActionUrl());
                                        menuItemInfo.setNameRes(R.string.app_name);
                                        menuItemInfo.setLabel(oaMenuItems.get(k).getLabel());
                                        menuItemInfo.setExpireDate(oaMenuItems.get(k).getExpireDate());
                                        menuItemInfo.setModuleId(oaInfoList.get(z).getModuleId());
                                        menuItemInfo.setDefaultName(oaMenuItems.get(k).getDefaultName());
                                        OaMenuManager2.getInstance(AppContext.getAppContext()).saveFunc(menuItemInfo);
                                        String module = "ChannelService";
                                        if (!oaInfoList.get(z).getModuleId().equals(module)
                                                && OaMenuManager2.getInstance(AppContext.getAppContext()).getLanguageByMsgId(oaMenuItems.get(k).getName()) == null){
                                            String cnMenu = oaMenuItems.get(k).getDefaultName();
                                            if(cnMenu!=null&&!cnMenu.equals("")){
                                                LanguageEntry languageEntry = new LanguageEntry();
                                                languageEntry.setMsgId(oaMenuItems.get(k).getName());
                                                languageEntry.setCn(cnMenu);
                                                languageEntry.setEn(cnMenu);
                                                languageEntry.setTw(cnMenu);
                                                languageEntry.setJp(cnMenu);
                                                languageEntry.setUpdateTime("");
                                                OaMenuManager2.getInstance(AppContext.getAppContext()).saveLanguage(languageEntry);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Sent whether or not the server returned modules, so the reload button is
                    // always hidden and the sections redrawn once the fetch ends.
                    refreshHandler.sendEmptyMessage(1);
                }
            }.start();
        }
    }

    /**
     * Main-looper handler for getOaFromWeb. Message 1 hides the reload button and rebuilds every
     * section from the updated cache. Other codes do nothing.
     */
    public Handler refreshHandler  = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                reload_bt.setVisibility(View.GONE);
                initOaList();
            }
            super.handleMessage(msg);
        }
    };

    // 频道模块有变化时只刷新频道部分
    public Handler channelHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            refreshOaList();
        }
    };

    /**
     * Reads the top-block settings from the user preferences. When none are stored, it writes
     * defaults with "OA_Advert" and "OA_btns" enabled, but leaves topBlocks as it was for this
     * call. The next call parses them. The status is written as the string "1" and read back with
     * getInt, which converts numeric strings.
     */
    public final void initOaTopBlocks(){
        SharedPreferences prefs = AppContext.getAppContext().getSharedPreferences(SelranoUtil.userPrefsName, 0);
        String oaInfoTop = prefs.getString("OaInfoTop","");
        if(StringUtil.isBlank(oaInfoTop)){
            JSONObject oaTopJson_j = new JSONObject();
            JSONArray oaTopJson_j2 = new JSONArray();
            try {
                JSONObject oaTopJson_j3 = new JSONObject();
                oaTopJson_j3.put("blockStatus", "1");  oaTopJson_j3.put("blockID", "OA_Advert");  oaTopJson_j3.put("functions","");
                JSONObject oaTopJson_j5 = new JSONObject();
                oaTopJson_j5.put("blockStatus", "1");  oaTopJson_j5.put("blockID", "OA_btns");  oaTopJson_j5.put("functions","");
                oaTopJson_j2.put(oaTopJson_j3);
                oaTopJson_j2.put(oaTopJson_j5);
                oaTopJson_j.put("blockTop",oaTopJson_j2);
            } catch (JSONException e) {
                Logger.log(Log.DEBUG, "EditOaModuleActivity.syncContacter----------JSONException:");
                e.printStackTrace();
            }

            prefs.edit().putString("OaInfoTop", oaTopJson_j.toString()).apply();
        }else{
            try {
                topBlocks.clear();
                JSONObject oaInfoTop_j = new JSONObject(oaInfoTop);
                JSONArray blockTop = oaInfoTop_j.getJSONArray("blockTop");
                for (int v = 0;v<blockTop.length();v++){
                    Module topBlock = new Module();
                    String oaInfoTopBlock = blockTop.get(v).toString();
                    JSONObject oaInfoTopBlock_j2 = new JSONObject(oaInfoTopBlock);
                    if (oaInfoTopBlock_j2.has("blockID"))
                        topBlock.setModuleId(oaInfoTopBlock_j2.getString("blockID"));
                    if (oaInfoTopBlock_j2.has("blockStatus"))
                        topBlock.setIsenable(oaInfoTopBlock_j2.getInt("blockStatus"));
                    topBlocks.add(topBlock);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Rebuilds only the channel pager and its indicator at llIndexChannel. The first removal takes
     * the pager. The indicator then moves into the same slot, so the second removal at the same
     * index takes it. The new pager is inserted at that index and its indicator right after.
     */
    public final void refreshOaList() {
        Logger.log(Log.DEBUG, "ISelranoFragment.refreshChannelService------llIndexChannel=" + llIndexChannel);
        if(llIndexChannel!=-1){ //刷新
            ll.removeViewAt(llIndexChannel);
            ll.removeViewAt(llIndexChannel);
            // Uses the channel's full database list in stored order. The layout order and status
            // filter in initOaList do not apply here, because channel blocks keep no function
            // order.
            List<MenuItemInfo> oaMenus = OaMenuManager2.getInstance(AppContext.getAppContext()).getFuncsByModule("ChannelService");
            channelItems = oaMenus;
            Logger.log(Log.DEBUG, "ISelranoFragment.refreshChannelService-------oaMenuItems==" + oaMenus);
            List<OAFuncGridView> pageGridViews = buildOaPages(oaMenus, rowsChannel, colum);
            int rowTmp = rowsChannel;
            // Shrinks the pager height when the items fit in fewer rows than allowed. With 4
            // columns and 3 rows, 6 items give 6/4=1 ≤ 2 and a remainder of 2, so 2 rows. 8 items
            // give exactly 2 rows, and 12 keep 3.
            if(oaMenus.size()/colum<=rowsChannel-1){
                if(oaMenus.size()%colum==0){
                    rowTmp = oaMenus.size()/colum;
                }else{
                    rowTmp = oaMenus.size()/colum + 1;
                }
            }
            ViewPager oapageView = new OaFuncPageView(ll.getContext(), pageGridViews, rowTmp);
            ll.addView(oapageView,llIndexChannel);
            // Screen density truncated to an int and used as a dp scale. At density 2.75 it
            // becomes 2, so the 18-unit indicator is 36 px tall.
            int padding = (int) AppContext.getAppContext().getResources().getDisplayMetrics().density;
            final EmojiCircleFlowIndicator flowIndicator = new EmojiCircleFlowIndicator(ll.getContext());
            flowIndicator.setCircleColor(AppContext.getAppContext().getResources().getColor(R.color.oa_circle_color));
            flowIndicator.setSelectColor(AppContext.getAppContext().getResources().getColor(R.color.main_color_one));
            flowIndicator.setCircleCount(pageGridViews.size());
            flowIndicator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, padding * 18));
            oapageView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }
                @Override
                public void onPageSelected(int position) {
                    ClickTracer.onPageSelectedStart(position);
                    try {
                        flowIndicator.setCurrentIndex(position);
                    } finally {
                        ClickTracer.onPageSelectedEnd();
                    }
                }
            });
            ll.addView(flowIndicator, llIndexChannel + 1);
        }
    }

    /**
     * Runs on a worker thread from onResume. It returns true only when both lists exist and differ
     * in size or in the function id at some position. A null list on either side counts as
     * unchanged.
     */
    public boolean isChannelServiceChanged() {
        List<MenuItemInfo> oaMenus = OaMenuManager2.getInstance(AppContext.getAppContext()).getFuncsByModule("ChannelService");
        if (oaMenus==null){
            return false;
        }else if(channelItems==null){
            return false;
        }else {
            if(oaMenus.size()==channelItems.size()){
                for (int i=0;i<oaMenus.size();i++){
                    if (oaMenus.get(i).getOaFuncId().equals(channelItems.get(i).getOaFuncId())){
                        continue;
                    }else {
                        return  true;
                    }
                }
            }else {
                return true;
            }
        }
        return false;
    }

    /**
     * Called by the ad adapter with the shown index. At the trailing wrap copy, the next autoplay
     * target is reset to 1, the first real banner. Otherwise it becomes the pager's current item
     * plus one.
     */
    @Override
    public void onAdIndexChanged(int index){
        if (index == 0) {
            int goCurrent = oaPager.getCurrentItem();
            what.set(goCurrent + 1);// 更新下标
        } else if (index == adapter.getCount() - 1) {
            what.set(1);
        }else{
            int goCurrent = oaPager.getCurrentItem();
            what.set(goCurrent + 1);// 更新下标
        }
    }

    /**
     * Builds a new adapter each time from the current views and banners and sets it on the pager.
     * The cast works because adBanners is created as an ArrayList.
     */
    public final void setupAdapter() {
        adapter = null;
        adapter = new RollingImagePagerAdapter(advs,AppContext.getAppContext());
        adapter.setAdPageListener(this);
        adapter.setAdList((ArrayList<ContactInfo>) adBanners);
        adapter.setOnAdClickListener(clickListener);
        oaPager.setAdapter(adapter);
    }

    public RollingImagePagerAdapter.AdClickListener clickListener = new RollingImagePagerAdapter.AdClickListener() {
        @Override
        public void onAdClick(String actionUrl) {
            Bundle params = new Bundle();
            if(StringUtil.hasValue(actionUrl)){
                Class<?> actionClass = SelranoUtil.parseActionUrl(actionUrl,params);
                if (actionClass != null) {
                    params.putString("event_type", "OABanner");
                    openActivity(actionClass, params);
                } else {
                    if (!StringUtil.isBlank(actionUrl) && actionUrl.toLowerCase().startsWith("channel://")) {
                        ;
                    } else {
                        ToastUtil.show(AppContext.getAppContext().getResources().getString(R.string.function_not_open));
                    }
                }
            }
        }
    };

    /**
     * Appends three children to ll for one module: a title row, the paged grid and its dot
     * indicator. This fixed pattern keeps the pager-plus-next-index pairing that refreshOaList
     * relies on.
     */
    public final void addOaSection(int pos, final String moduleId, final String title, List<OAFuncGridView> pageGridViews, int rowTmp, int colum){
        LayoutInflater inflater = LayoutInflater.from(AppContext.getAppContext());// 获取布局填充器
        View headOaView = inflater.inflate(R.layout.oa_item_title, null, false);// 加载布局文件

        TextView tvOaTitle = (TextView) headOaView.findViewById(R.id.tv_oa_title);
        ImageView tvOaEdit = (ImageView) headOaView.findViewById(R.id.tv_oa_edit);
        View tv = headOaView.findViewById(R.id.tv);
        // The divider in the title row is hidden only for the first section.
        if(pos == 0){
            tv.setVisibility(View.GONE);
        }
        tvOaTitle.setText(title);

        tvOaEdit.setVisibility(View.VISIBLE);
        // Opens the item editor for this module with request 1001. onActivityResult then rebuilds
        // the sections from the edited data.
        tvOaEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracer.onClickStart(v);
                try {
                    trackEvent("P3_BlockEdit");
                    Intent intent = new Intent(getContext(),EditOaMenuListActivity.class);
                    intent.putExtra("moduleId", moduleId);
                    intent.putExtra("moduleTitle", title);
                    startActivityForResult(intent,1001);
                } finally {
                    ClickTracer.onClickEnd();
                }
            }
        });
        ll.addView(headOaView);//放入所有的oa
        ViewPager pageView = new OaFuncPageView(ll.getContext(),pageGridViews,rowTmp);
        ll.addView(pageView);

        // After the pager is added it is the last child, so its index is recorded for the partial
        // channel refresh.
        if ("ChannelService".equals(moduleId)){
            //需要手动标记刷新那一块
            llIndexChannel = ll.getChildCount()-1; //当前模块的index下标,记录索引为了刷新用
        }
        int padding = (int) AppContext.getAppContext().getResources().getDisplayMetrics().density;
        final EmojiCircleFlowIndicator flowIndicator = new EmojiCircleFlowIndicator(ll.getContext());
        flowIndicator.setCircleColor(AppContext.getAppContext().getResources().getColor(R.color.oa_circle_color));
        flowIndicator.setSelectColor(AppContext.getAppContext().getResources().getColor(R.color.main_color_one));
        flowIndicator.setCircleCount(pageGridViews.size());
        flowIndicator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, padding * 18));
        pageView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                ClickTracer.onPageSelectedStart(position);
                try {
                    flowIndicator.setCurrentIndex(position);
                } finally {
                    ClickTracer.onPageSelectedEnd();
                }
            }
        });
        ll.addView(flowIndicator);
    }

    /**
     * Wires manual paging and autoplay for the ad pager, starts the worker thread, and then starts
     * the module and home-data loads.
     */
    public final void initAutoPlay() {
        new WeakReference<ISelranoFragment>(this);
        oaPager.addOnPageChangeListener(pageChangeListener);
        // Touching pauses autoplay. On finger up, any pending resume is cancelled and rescheduled
        // one interval later, so repeated taps keep pushing the resume back. Returning false lets
        // the pager still handle the swipe.
        oaPager.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch(event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                isAutoPlay = false;
                                break;
                            case MotionEvent.ACTION_MOVE:
                                isAutoPlay = false;
                                break;
                            case MotionEvent.ACTION_UP:
                                adHandler.removeCallbacks(autoPlayRunnable);
                                adHandler.postDelayed(autoPlayRunnable, getAutoPlayInterval());
                                break;
                        }

                        return false;
                    }
                });
        autoPlayThread = new Thread(new Runnable() {
            public void run() {
                // Loops until onDestroyView swaps the field out. When autoplay is on and there are
                // dots, autoPlayDelay advances and sleeps, then the index is posted to the main
                // thread. Otherwise the loop idles for one interval. Interrupts are ignored, so
                // only the field change stops it.
                while (Thread.currentThread() == autoPlayThread) {
                    if (isAutoPlay && circleView != null && circleView.getCircleCount() > 0) {
                        autoPlayDelay();
                        pageHandler.sendEmptyMessage(what.get());
                    } else {
                        try {
                            Thread.sleep(autoPlayInterval);
                        } catch (InterruptedException e) {
                        }
                    }
                }
            }
        });
        autoPlayThread.start();

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int page2ViewPagerHeight = (int)(dm.widthPixels * 0.5);
        int page2DateHeight = DensityUtil.dpToPx(AppContext.getAppContext().getResources(), 190);
        int page2OaItemHeight = DensityUtil.dpToPx(AppContext.getAppContext().getResources(), 90);
        int gridRows = (dm.heightPixels - page2ViewPagerHeight - page2DateHeight) / page2OaItemHeight;
        int density2 = (int)(160.0F * AppContext.getAppContext().getResources().getDisplayMetrics().density);
        if(density2>320){
            DensityUtil.dpToPx(AppContext.getAppContext().getResources(), 270);
        }
        // 初始化oa模块数据
        getOaFromWeb();
        statisticsList = new ArrayList<AuthorLink>();
        // 初始化广告和评分等数据
        loadHomeData();
    }

    /**
     * Rebuilds every section from the group table, the translations and the stored "OaInfo"
     * layout. It runs on the main thread and starts by clearing ll.
     */
    public final void initOaList(){
        ll.removeAllViews();

        // 获取moduleList by db
        List<Module> moduleList = OaMenuManager2.getInstance(AppContext.getAppContext()).getFuncGroups();
        List<LanguageEntry> languageEntryList = OaMenuManager2.getInstance(AppContext.getAppContext()).getLanguages();
        List<AreaListInfo> typeList = new ArrayList<AreaListInfo>();
        Logger.log(Log.DEBUG, "ISelranoFragment.initOaList----moduleList.size" + moduleList.size() + "---oaLanguages.size" + languageEntryList.size());
        Logger.log(Log.DEBUG, "ISelranoFragment.initOaList-------moduleList" + moduleList);
        Logger.log(Log.DEBUG, "ISelranoFragment.initOaList-------oaLanguages" + languageEntryList);

        String oaInfoJson = AppContext.getAppContext()   // 获取blockList
            .getSharedPreferences(SelranoUtil.PREFS_NAME, Context.MODE_PRIVATE)
            .getString("OaInfo","");
        Logger.log(Log.DEBUG, "ISelranoFragment.initOaList-------------OaInfoJson:" + oaInfoJson);

        // The field is cleared and refilled. An empty or invalid JSON string stops parsing through
        // JSONException, and an empty result switches to database order below.
        oaInfos.clear();
        try {
            JSONObject oaInfoJ = new JSONObject(oaInfoJson);
            JSONArray block = oaInfoJ.getJSONArray("block");
            for (int i=0;i<block.length();i++){
                OaBlockInfo blockInfo = new OaBlockInfo();
                String oa_j = block.get(i).toString();
                List<NamedStatus> functionNameList = new ArrayList<NamedStatus>();
                List<String> functionNames = new ArrayList<String>();
                JSONObject oaInfoJson_j = new JSONObject(oa_j);
                if (oaInfoJson_j.has("blockID"))
                    blockInfo.setBlockId(oaInfoJson_j.getString("blockID"));
                if (oaInfoJson_j.has("blockStatus"))
                    blockInfo.setBlockStatus(oaInfoJson_j.getInt("blockStatus"));
                if (oaInfoJson_j.has("functions")&&!oaInfoJson_j.get("functions").equals("")){
                    JSONArray funcs = (JSONArray)oaInfoJson_j.get("functions");
                    for (int l=0;l<funcs.length();l++){
                        String funcJson = funcs.get(l).toString();
                        JSONObject funcJson_j = new JSONObject(funcJson);
                        NamedStatus namedStatus = new NamedStatus();
                        if(funcJson_j.has("name"))
                            namedStatus.setName(funcJson_j.getString("name"));
                        if(funcJson_j.has("status"))
                            namedStatus.setStatus(funcJson_j.getInt("status"));
                        functionNameList.add(namedStatus);
                    }
                }
                blockInfo.setFunctions(functionNameList);
                oaInfos.add(blockInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        List<Module> moduleListShow = new ArrayList<Module>();
        // 获取功能项列表
        List<MenuItemInfo> oaMenusTmp = null;
        // 获取blockList中可以显示的模块
        if(oaInfos.size()>0){
            final List<String> modelIds = new ArrayList<>();
            final List<Integer> modelStatus = new ArrayList<>();
            for(OaBlockInfo oaInfo2:oaInfos){
                modelIds.add(oaInfo2.getBlockId());
                modelStatus.add(oaInfo2.getBlockStatus());
            }

            for(int i=0;i<modelIds.size();i++){// 存入可显示的moduleList
                if(modelStatus.get(i) == 1){
                    for (Module moduleL:moduleList){
                        if(modelIds.get(i).equals(moduleL.getModuleId())){
                            moduleListShow.add(moduleL);
                        }
                    }
                }
            }
        }else{
            moduleListShow.addAll(moduleList);
        }
        // 获取oa列表
        if (moduleListShow.size() > 0) {
            for (int j = 0;j < moduleListShow.size();j++) {
                final String model_id = moduleListShow.get(j).getModuleId();
                List<MenuItemInfo> oaMenus = OaMenuManager2.getInstance(AppContext.getAppContext()).getFuncsByModule(model_id);
                oaMenusTmp = new ArrayList<>();
                for (int k=0;k<oaInfos.size();k++){
                    if(oaInfos.get(k).getBlockId().equals(model_id)){
                        oaBlockInfo = oaInfos.get(k);
                    }
                }
                // With a saved function list and items in the database, only status-1 functions
                // are shown, in saved order. Otherwise every database item for the module is shown
                // as stored.
                if (oaBlockInfo!=null&&oaBlockInfo.getFunctions().size()>0&&oaMenus.size() > 0){ // 根据functions排序，移除不显示的项
                    oaMenusTmp.clear();
                    for(int n =0;n<oaBlockInfo.getFunctions().size();n++){
                        for(MenuItemInfo menuItemInfo:oaMenus){
                            if(oaBlockInfo.getFunctions().get(n).getName().equals(menuItemInfo.getOaFuncId()) && oaBlockInfo.getFunctions().get(n).getStatus() == 1){
                                oaMenusTmp.add(menuItemInfo); //每个模块oa显示出来的具体icon
                            }
                        }
                    }
                } else { // 不存在功能配置信息
                    oaMenusTmp = oaMenus;
                }

                // 根据titleId获取多语言后的title
                String title = null;
                int row = moduleListShow.get(j).getRows();
                LanguageEntry moduleLL = OaMenuManager2.getInstance(AppContext.getAppContext()).getLanguageByMsgId(moduleListShow.get(j).getTitleId());
                // Picks the title by app language: cn, tw and en map directly, "ja" uses the Jp
                // field, and anything else falls back to Chinese. With no translation row the
                // title stays null.
                if(moduleLL!=null){
                    String curLanguage = SelranoUtil.getLanguageType();
                    if(curLanguage.equals("cn")){
                        title = moduleLL.getCn();
                    }else if(curLanguage.equals("tw")){
                        title = moduleLL.getTw();
                    }else if(curLanguage.equals("en")){
                        title = moduleLL.getEn();
                    }else if(curLanguage.equals("ja")){
                        title = moduleLL.getJp();
                    }else{
                        title = moduleLL.getCn();
                    }
                }

                int type;
                String module = "ChannelService";
                // For the channel module, the full database list and row count are remembered for
                // isChannelServiceChanged and refreshOaList. Type 1 marks the channel section and
                // type 0 all others.
                if(model_id.equals(module)){
                    channelItems = oaMenus;
                    rowsChannel = row;
                    type = 1;
                } else {
                    type = 0;
                }

                Logger.log(Log.DEBUG, "ISelranoFragment.initData-----moduleId=" + model_id + "--title=" + title + "--type=" + type + "--row=" + row);
                typeList.add(new AreaListInfo(model_id,title,type,oaMenusTmp,row));
            }
        }
        if (typeList.size() > 0){
            for (int j = 0;j < typeList.size();j++){
                typeList.get(j).getType();
                String areaName = typeList.get(j).getAreaName();
                int maxRow = typeList.get(j).getMaxRow();
                List<MenuItemInfo> itemList = typeList.get(j).getItemList();
                List<OAFuncGridView> pageGridViews = buildOaPages(itemList, maxRow, colum);
                int rowTmp = maxRow;
                // Same row shrinking as refreshOaList: 6 items in 4 columns with a limit of 3 rows
                // give 2 rows.
                if (itemList.size() / colum <= maxRow - 1) {
                    if (itemList.size() % colum == 0) {
                        rowTmp = itemList.size() / colum;
                    } else {
                        rowTmp = itemList.size() / colum + 1;
                    }
                }
                // Passing j as the position lets addOaSection hide the divider of the first
                // section only.
                addOaSection(j , typeList.get(j).getAreaId(), areaName, pageGridViews, rowTmp, colum);
            }
        }
    }
        
    /**
     * Splits the items into pages of row*colum entries and makes one grid per page. With 10 items,
     * 2 rows and 4 columns, it makes pages of indices 0-7 and 8-9. A null or empty list gives no
     * pages.
     */
    public final List<OAFuncGridView> buildOaPages(
        List<MenuItemInfo> oaMenus, int row, int colum) {

        List<OAFuncGridView> pageList = new ArrayList<OAFuncGridView>();//每一页

        if(oaMenus!=null&&oaMenus.size()>0){
            int totalPages = oaMenus.size() % (row * colum) == 0 ? oaMenus.size()/ (row * colum) : oaMenus.size()/ (row * colum) + 1;  //计算Page的总页数
            for (int currentP = 1; currentP <= totalPages; currentP++) {
                List<MenuItemInfo> listArr = new ArrayList<MenuItemInfo>();
                int intNum = currentP * (row * colum) < oaMenus.size() ? currentP* (row * colum) : oaMenus.size();
                for (int i = (currentP - 1) * (row * colum); i < intNum; i++) {
                    listArr.add(oaMenus.get(i));
                }
                OAFuncGridView gridView = new OAFuncGridView(AppContext.getAppContext(), listArr);
                pageList.add(gridView);
            }

            // Every grid shares the same item listener, which reads the item from the view tag.
            for (OAFuncGridView gridView : pageList) {
                gridView.setOnItemClickListener(oaItemClickListener);
            }
        }
        return pageList;
    }

    /**
     * A function icon carries a MenuItemInfo under tag_oafunc. A tapped icon routes its action
     * URL, logs an analytics event keyed "[module]funcId", and opens the editor with request 1001
     * if it is the sort icon. Other views carry a LabelHolder whose label is opened as a web page.
     */
    public AdapterView.OnItemClickListener oaItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            ClickTracer.onItemClickStart(view, position);
            try {
                if (view.getTag(R.id.tag_oafunc) instanceof MenuItemInfo) {
                    MenuItemInfo itemInfo = (MenuItemInfo) view.getTag(R.id.tag_oafunc);
                    Bundle params = new Bundle();
                    String actionUrl = itemInfo.getActionUrl();
                    if (StringUtil.hasValue(actionUrl)) {
                        params.putString("event_type", "OAMenu");
                        Class<?> actionClass = SelranoUtil.parseActionUrl(actionUrl,params);
                        if (actionClass != null) {
                            openActivity(actionClass, params);
                        } else {
                            if (!StringUtil.isBlank(actionUrl) && actionUrl.toLowerCase().startsWith("channel://")) {
                                ;
                            } else {
                                ToastUtil.show(AppContext.getAppContext().getResources().getString(R.string.function_not_open));
                            }
                        }
                        Map<String, Object> params2 = new HashMap<String, Object>();
                        // 统计OA图标点击
                        String module = "[" + itemInfo.getModuleId() + "]";
                        String keyValueStr = module + itemInfo.getOaFuncId();
                        Logger.log(Log.DEBUG, "dbg000-----umeng------P3_OAItem---keyValueStr----" + keyValueStr);
                        params2.put("OAItemID", keyValueStr);
                        MobclickAgent.onEventObject(getActivity(),"P3_OAItem", params2);

                    }

                    if (itemInfo.getImageRes() == R.drawable.oa_sort_icon) {
                        Intent intent = new Intent(getContext(),EditOaMenuListActivity.class);
                        startActivityForResult(intent,1001);
                    }
                }
                else {
                    LabelHolder itemInfo = (LabelHolder) view.getTag();
                    Bundle params = new Bundle();
                    params.putString("url.key", itemInfo.getLabel());
                    params.putString("event_type", "OAInfo");
                    openActivity(WebViewActivity.class, params);

                }
            } finally {
                ClickTracer.onItemClickEnd();
            }
        }
    };

    /**
     * The real page the pager should rest on after a swipe. It is set in onPageSelected and
     * applied once scrolling stops.
     */
    public int currentPage = 0;  // 当前页数

    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int index) {
            ClickTracer.onPageSelectedStart(index);
            try {
                Logger.log(Log.DEBUG, "do====onPageChange===" + index);
                     // Maps the wrap copies to real pages. With a count of 5 (three real banners
                     // plus two copies), index 0 maps to 3 and index 4 maps to 1. Any other index
                     // is kept.
                     if (index==0) {
                         currentPage = adapter.getCount() - 2;
                     } else if(index == adapter.getCount()-1){
                         currentPage = 1;
                     }else {
                         currentPage = index;
                     }
            } finally {
                ClickTracer.onPageSelectedEnd();
            }
        }

        @Override //当滑动状态改变时调用
        public void onPageScrollStateChanged(int state) {

            // State 0 is the idle state, so after each swipe settles the pager jumps without
            // animation from a copy to its real page, which makes the loop look endless.
            if (state == 0) {// viewPager在滚动停止后，将viewPager的当前项改为当前页
                oaPager.setCurrentItem(currentPage, false); //currentPage 是当前页码数
            }
        }

        @Override //当前页面在滑动时触发
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }
    };

    /**
     * Called when the paged recycler reports a new page count, to size the lower indicator.
     */
    @Override
    public void onPageCountChanged(int pageCount) {
        more_view.setCircleCount(pageCount);
    }
    
    /**
     * Binds every view of the layout and sets its click handlers. It also fills the header from
     * the stored card, applies the user's banner and quick-bar switches and the stored top-block
     * visibility, and sets up the XBanner.
     */
    public final void initViews(View view) {
        LinearLayout blur_templayout = (LinearLayout) view.findViewById(R.id.oa_blur_templayout);
        blur_templayout.setVisibility(View.VISIBLE);
        View tempView = view.findViewById(R.id.oa_blur_bottom_empty);
        tempView.setVisibility(View.VISIBLE);

        scrollView = (ScrollView)view.findViewById(R.id.scroll_view); //主屏幕
        ll = (LinearLayout) view.findViewById(R.id.ll);
        reload_bt = (Button)(view.findViewById(R.id.load_again)); //点击刷新
        oa_ad_titleTv = (TextView)(view.findViewById(R.id.oa_ad_titleTv));  //广告详情字
        finger_line = (TextView)(view.findViewById(R.id.finger_line));  //下面分割线
        // The reload button calls getOaFromWeb again, which hides the button through
        // refreshHandler when it ends.
        reload_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracer.onClickStart(v);
                try {
                    getOaFromWeb();
                } finally {
                    ClickTracer.onClickEnd();
                }
            }
        });

        //我的证件
        personnalinfo_electronic = (LinearLayout)(view.findViewById(R.id.personnalinfo_electroniccard));
        personnalinfo_electronic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracer.onClickStart(v);
                try {
                    Logger.log(Log.DEBUG, "dbg000-----umeng------P3_MyCard---");
                    trackEvent("P3_MyCard");
                    Intent intent = new Intent();
                    intent.setClass(AppContext.getAppContext(), WebViewActivity.class);
                    // The card page URL comes from the "ecardurl" preference, falling back to the
                    // second menu URL in MainTabConfig.
                    String strHomeCardurl = AppContext.getAppContext().getSharedPreferences(SelranoUtil.PREFS_NAME, Context.MODE_PRIVATE).getString("ecardurl", MainTabConfig.menuUrls[1]);
                    intent.putExtra("url.key", strHomeCardurl);
                    startActivity(intent);
                } finally {
                    ClickTracer.onClickEnd();
                }
            }
        });
        //动态口令
        dynamic_token_view = (LinearLayout)(view.findViewById(R.id.dynamic_token));
        dynamic_token_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracer.onClickStart(v);
                try {
                    Logger.log(Log.DEBUG, "dbg000-----umeng----P3_Token----");
                    trackEvent("P3_Token");
                    TokenDialog dialog = new TokenDialog(getActivity());
                    dialog.show();
                } finally {
                    ClickTracer.onClickEnd();
                }
            }
        });
        //编辑模块
        edit_bt = (LinearLayout)(view.findViewById(R.id.edit_bt));
        edit_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracer.onClickStart(v);
                try {
                    trackEvent("P3_PageEdit");
                    Intent intent = new Intent(getContext(),EditOaModuleActivity.class);
                    // The module editor shares request 1001 with the item editor. Its result code
                    // chooses between rebuilding sections and updating top visibility.
                    startActivityForResult(intent,1001);
                } finally {
                    ClickTracer.onClickEnd();
                }
            }
        });

        // 获取用户信息并设置
        vCardUserId = StringUtil.addDefaultDomain(SelranoUtil.getUserConfig(AppContext.getAppContext()).getUserNumber());
        vCardInfo = VCardDao.getInstance(AppContext.getAppContext()).getVCardInfo(vCardUserId);

        headImage = (ImageView) view.findViewById(R.id.head_view);
        headImage.setImageResource(R.drawable.icivet_accommodation);

        if (vCardInfo != null){
            ImageUtils.loadHeadImage(this,vCardInfo.getHeadType(), headImage, R.drawable.pin_person_nophoto_74);
        }
        usernameTv = (TextView)view.findViewById(R.id.username);
        if (vCardInfo != null && vCardInfo.getNickname() != null){
            usernameTv.setText(AppContext.getAppContext().getResources().getString(R.string.hello) +"，"+ vCardInfo.getNickname());
        }

        Bu_title = (TextView)view.findViewById(R.id.Bu);
        Bu = (TextView)view.findViewById(R.id.Bg);
        personalInfo = (LinearLayout)view.findViewById(R.id.personal_info);
        if (vCardInfo != null && vCardInfo.getOrganizationUnitName() != null && !vCardInfo.getOrganizationUnitName().isEmpty()) {
            personalInfo.setVisibility(View.VISIBLE);
            // Splits the unit name at the first "-": "A-B-C" shows "A" as the title and "B-C"
            // below it. A name without "-" shows whole as the title with an empty second line.
            Bu_title.setText(StringUtils.substringBefore(vCardInfo.getOrganizationUnitName(), "-"));
            Bu.setText(StringUtils.substringAfter(vCardInfo.getOrganizationUnitName(), "-"));
        }else{
            personalInfo.setVisibility(View.GONE);
        }
        frameLayout = (FrameLayout)view.findViewById(R.id.view_pager_layout);
        fast_view = (LinearLayout)view.findViewById(R.id.oa_fast_view_layout);
        fast_personnalinfo_layout = (LinearLayout)view.findViewById(R.id.oa_fast_personnalinfo_layout);
        // User switches in "my_seeting", both on by default, hide the banner and the quick bar.
        // updateOaVisibility shows them again only while these stay on.
        SharedPreferences settings=getActivity().getSharedPreferences("my_seeting",0);
        showframeLayout = settings.getBoolean("UI_OABanner",true);
        showoafastview = settings.getBoolean("UI_OAInfo",true);
        Logger.log(Log.DEBUG, "ISelranoFragment.initView.frameLayoutis=========" + showframeLayout);
        Logger.log(Log.DEBUG, "ICivetFragment.initView.oafastviewis=========" + showoafastview);
        if(showframeLayout == false){
            frameLayout.setVisibility(View.GONE);
        }
        if(showoafastview == false){
            fast_view.setVisibility(View.GONE);
            fast_personnalinfo_layout.setVisibility(View.GONE);
        }

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int frameLayoutHeight = (int)(dm.widthPixels * 0.5);
        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, frameLayoutHeight);
        //广告指示器
        circleView = (EmojiCircleFlowIndicator) view.findViewById(R.id.advertise_circle_view);
        more_view = (EmojiCircleFlowIndicator) view.findViewById(R.id.more_circle_view);
        oaPager = (OaFuncViewPager) view.findViewById(R.id.view_pager);
        // Clips the ad pager to a rounded rectangle with a 10 dp radius through the view outline,
        // which exists only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            oaPager.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    int cornerRadius = DensityUtil.dip2px(10.0F);
                    outline.setRoundRect(0,0,view.getWidth(),view.getHeight(),cornerRadius);
                }
            });
            oaPager.setClipToOutline(true);
        }

        score = view.findViewById(R.id.score);
        // All three tiles share one listener that tells them apart by view id and reads the link
        // stored in each tile's tag.
        score.setOnClickListener(f5Click);
        custom = view.findViewById(R.id.custom);
        custom.setOnClickListener(f5Click);
        card = view.findViewById(R.id.card);
        card.setOnClickListener(f5Click);
        // Runs after the user switches are read, so a top block marked enabled cannot show a
        // section the user has switched off.
        updateOaVisibility();

        // 初始化banner控件
        xBanner = (XBanner) view.findViewById(R.id.xbanner);
        initXBanner();
    }

    /**
     * Sets up the XBanner with the current interval and a height fixed as a fraction of screen
     * width: 1080 px wide gives 420 px. Banner data is set only when banners are already loaded.
     */
    public final void initXBanner(){
        xBanner.setAutoPlayTime(autoPlayInterval);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) xBanner.getLayoutParams();
        float scrennWidth = getResources().getDisplayMetrics().widthPixels;
        layoutParams.height = (int) (scrennWidth * 0.3894736842105263);
        xBanner.setLayoutParams(layoutParams);
        // 设置viewpager的属性
        xBanner.setAutoPlayAble(true);
        xBanner.setIsClipChildrenMode(true);
        if(adBanners!=null&&adBanners.size()>0){
            xBanner.setBannerData(adBanners);
        }
        xBanner.setOnItemClickListener(new XBanner.OnItemClickListener() {
            @Override
            public void onItemClick(XBanner banner, Object model, View view, int position) {
                // 埋点统计点击
                ContactInfo rawData = (ContactInfo)model;
                String actionUrl=rawData.getPhone();
                Map<String, Object> params2=new HashMap<String, Object>();
                String keyValueStr= rawData.getAvatarUrl();
                // The analytics event is sent only when a banner id exists. The navigation below
                // follows the same routing as clickListener.
                if(StringUtil.hasValue(keyValueStr)){
                    Logger.log(Log.DEBUG, "dbg000--umeng----P3_BannerItem---keyValueStr----"+keyValueStr);
                    params2.put("bannerID",keyValueStr);
                    MobclickAgent.onEventObject(getActivity(),"P3_BannerItem", params2);
                }
                Bundle params = new Bundle();

                if(StringUtil.hasValue(actionUrl)){
                    Class<?> actionClass = SelranoUtil.parseActionUrl(actionUrl,params);
                    if (actionClass != null) {
                        params.putString("event_type", "OABanner");
                        openActivity(actionClass, params);
                    } else {
                        if (!StringUtil.isBlank(actionUrl) && actionUrl.toLowerCase().startsWith("channel://")) {
                            ;
                        } else {
                            ToastUtil.show(AppContext.getAppContext().getResources().getString(R.string.function_not_open));
                        }
                    }
                }
            }
        });
        // Loads each banner image with rounded corners of radius 32, showing the default ad
        // picture as placeholder or on error.
        xBanner.loadImage(new XBanner.XBannerAdapter() {
            @Override
            public void loadBanner(XBanner banner, Object model, View view, int position) {
                ContactInfo rawData = (ContactInfo)model;
                String src =  SelranoUtil.compressImagePath(rawData.getAlias(), false);
                ImageLoader.loadRoundImage(
                    getActivity(), src, R.drawable.default_ad, ((ImageView) view), 32);
            }
        });
        xBanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                ClickTracer.onPageSelectedStart(position);
                try {
                    Log.i("onPageSelected===>",""+position);
                    // Updates the dot indicator and caption with the same wrap-around mapping used
                    // for the ad pager.
                    onBannerPageSelected(position);
                } finally {
                    ClickTracer.onPageSelectedEnd();
                }
            }
        });
    }

    /**
     * Asks adHandler, on the main thread, to apply the current index to the pager and the caption.
     */
    public void sendAdUpdate() {
        Message msg = new Message();
        msg.what = 1;
        adHandler.sendMessage(msg);
    }

    /**
     * Builds one ImageView per banner, filling it with the compressed image path or the default
     * picture when the alias is empty. It sets the dot count to size minus two because both ends
     * are wrap copies. With fewer than three entries the count is zero or less, and autoplay and
     * adHandler then do nothing.
     */
    public final void loadAdImages() {
        advs.clear();
        if(adBanners!=null){
            Logger.log(Log.DEBUG, "do=====adBeen==size=" + adBanners.size());
            if(AppContext.getAppContext()!=null){
                for (ContactInfo adBean : adBanners) {
                    ImageView advImageView = new ImageView(AppContext.getAppContext());
                    advImageView.setScaleType(ImageView.ScaleType.FIT_XY); // 设置缩放模式
                    advs.add(advImageView);
                }
            }

            for (int i = 0; i < adBanners.size(); i++) {
                if(TextUtils.isEmpty(adBanners.get(i).getAlias())){
                    if(AppContext.getAppContext()!=null){
                        ImageLoader.loadDrawable(getActivity(),R.drawable.default_ad,advs.get(i));
                    }
                } else {
                    String src = SelranoUtil.compressImagePath(adBanners.get(i).getAlias(), false);
                    ImageLoader.loadImage(
                        getActivity(), src, R.drawable.default_ad, advs.get(i));
                }
            }
            circleView.setCircleCount(adBanners.size()-2);
        }
        sendAdUpdate();
    }

    /**
     * The tile URL is the author field of the link that loadHomeData stored in the tag. Until that
     * link arrives the URL is null: the analytics event is still sent but nothing opens. Targets
     * start with request 2001 so onActivityResult reloads the tiles.
     */
    public View.OnClickListener f5Click = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            ClickTracer.onClickStart(v);
            String url=null;
            try{
                switch(v.getId()) {
                    case R.id.score:
                        if (score.getTag()!=null) {
                            url= ((AuthorLink)score.getTag()).getAuthor();
                        }
                        Logger.log(Log.DEBUG, "dbg000-----umeng------P3_CreditsEarned-------");
                        trackEvent("P3_CreditsEarned");
                        break;
                    case R.id.custom:
                        if (custom.getTag()!=null) {
                            url= ((AuthorLink)custom.getTag()).getAuthor();
                        }
                        Logger.log(Log.DEBUG, "dbg000-----umeng------P3_RecentConsumption-------");
                        trackEvent("P3_RecentConsumption");
                        break;
                    case R.id.card:
                        if (card.getTag()!=null) {
                            url= ((AuthorLink)card.getTag()).getAuthor();
                        }
                        Logger.log(Log.DEBUG, "dbg000-----umeng------P3_LastAttendance-------");
                        trackEvent("P3_LastAttendance");
                        break;
                    default:
                        break;
                }
                Bundle params = new Bundle();
                if(StringUtil.hasValue(url)){
                    params.putString("event_type", "OAInfo");
                    Class<?> actionClass = SelranoUtil.parseActionUrl(url,params);
                    if (actionClass != null) {
                        openActivityForResult(actionClass,params,2001);
                    } else {
                        if (!StringUtil.isBlank(url) && url.toLowerCase().startsWith("channel://")) {
                            ;
                        } else {
                            ToastUtil.show(AppContext.getAppContext().getResources().getString(R.string.function_not_open));
                        }
                    }
                }
            } finally {
                ClickTracer.onClickEnd();
            }
        }
    };

    /**
     * Applies the stored top-block flags. -1 hides the banner or the quick bar with its info row,
     * and any other value shows them only when the user switch allows. Nothing changes unless
     * exactly two top blocks were read.
     */
    public final void updateOaVisibility(){
        initOaTopBlocks();
        if (topBlocks.size()==2){
            for (int i = 0;i<topBlocks.size();i++){
                if ("OA_Advert".equals(topBlocks.get(i).getModuleId())){
                    if (topBlocks.get(i).getIsenable()==-1)
                        frameLayout.setVisibility(View.GONE);
                    else {
                        if (showframeLayout)
                            frameLayout.setVisibility(View.VISIBLE);
                    }
                }else if ("OA_btns".equals(topBlocks.get(i).getModuleId())){
                    if (topBlocks.get(i).getIsenable()==-1){
                        fast_view.setVisibility(View.GONE);
                        fast_personnalinfo_layout.setVisibility(View.GONE);
                    }
                    else {
                        if (showoafastview) {
                            fast_view.setVisibility(View.VISIBLE);
                            fast_personnalinfo_layout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs on the autoplay worker thread. It advances the shared page counter and then sleeps for
     * the interval. When the count goes past circleCount, it wraps back to 1, never 0, because
     * page 0 is a wrap-around copy. A negative interval is made positive before sleeping.
     */
    public final void autoPlayDelay() {
        what.incrementAndGet();
        if (circleView != null && circleView.getCircleCount() > 0) {
            if (what.get() <= circleView.getCircleCount()) {
                // 播放下一页
            } else {
                what.getAndSet(1);// 回到第一页
            }
            try {
                if (ISelranoFragment.autoPlayInterval < 0) {
                    ISelranoFragment.autoPlayInterval = -ISelranoFragment.autoPlayInterval;
                }
                Thread.sleep(ISelranoFragment.autoPlayInterval);
            } catch (InterruptedException e) {
            }
        }
    }

    /* 自动播放广告用到的handler */
    public Handler adHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != 1) {
                return;
            }
            if (index < circleView.getCircleCount()) {
                oaPager.setCurrentItem(index, false);
                onBannerPageSelected(index);// 选中指示器指定的圆
            }
        }
    };

    /**
     * Posted one interval after the finger lifts, so autoplay resumes only after the user has left
     * the carousel alone that long.
     */
    public Runnable autoPlayRunnable = new Runnable() {
        @Override
        public void run() {
            isAutoPlay = true;
        }
    };

    /**
     * Same routing as oaItemClickListener for the paged recycler holder, but the item comes from
     * the plain view tag. The sort icon here opens the editor without a request code, so no result
     * rebuilds the sections.
     */
    @Override
    public void onItemClick(View view, int position) {
        Logger.log(Log.DEBUG, "dbg000-----onItemClick------onItemClick-------");
        if (view.getTag() instanceof MenuItemInfo) {
            MenuItemInfo itemInfo = (MenuItemInfo) view.getTag();
            Bundle params = new Bundle();
            String actionUrl = itemInfo.getActionUrl();
            if (StringUtil.hasValue(actionUrl)) {
                params.putString("event_type", "OAMenu");
                Class<?> actionClass = SelranoUtil.parseActionUrl(actionUrl,params);
                if (actionClass != null) {
                    openActivity(actionClass, params);
                } else {
                    if (!StringUtil.isBlank(actionUrl) && actionUrl.toLowerCase().startsWith("channel://")) {
                        ;
                    } else {
                        ToastUtil.show(AppContext.getAppContext().getResources().getString(R.string.function_not_open));
                    }
                }
            }

            if (itemInfo.getImageRes() == R.drawable.oa_sort_icon) {
                openActivity(EditOaMenuListActivity.class, params);
            }
        } else {
            LabelHolder itemInfo = (LabelHolder) view.getTag();
            Bundle params = new Bundle();
            params.putString("url.key", itemInfo.getLabel());
            params.putString("event_type", "OAInfo");
            openActivity(WebViewActivity.class, params);

        }
    }

    /**
     * The paged recycler's page changes move the lower indicator.
     */
    @Override
    public void onPageSelected(int position) {
        more_view.setCurrentIndex(position);
    }

    /**
     * Maps a pager position to a dot: position 0 (leading copy) is the last dot, the last position
     * (trailing copy) is the first dot, and others shift down by one. With 5 entries, positions 0,
     * 2 and 4 give dots 2, 1 and 0. The position must be inside adBanners.
     */
    public final void onBannerPageSelected(int position) {
        if (position == 0) {
            circleView.setCurrentIndex(circleView.getCircleCount() - 1);
        } else if (position == adBanners.size() - 1) {
            circleView.setCurrentIndex(0);
        } else {
            circleView.setCurrentIndex(position - 1);
        }
        // The caption shows the banner's remark, and the line under it is hidden when the remark
        // is blank. A new click listener is set on each selection and reads the banner from the
        // tag.
        if (oa_ad_titleTv != null) {
            oa_ad_titleTv.setText(adBanners.get(position).getRemark());
            if (StringUtil.isBlank(adBanners.get(position).getRemark())) {
                finger_line.setVisibility(View.GONE);
            } else {
                finger_line.setVisibility(View.VISIBLE);
            }
            oa_ad_titleTv.setTag(adBanners.get(position));
            oa_ad_titleTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClickTracer.onClickStart(v);
                    try {
                        String actionUrl=((ContactInfo)v.getTag()).getPhone();
                        Bundle params = new Bundle();
                        if(StringUtil.hasValue(actionUrl)){
                            Class<?> actionClass = SelranoUtil.parseActionUrl(actionUrl, params);
                            if (actionClass != null) {
                                params.putString("event_type", "OABanner");
                                openActivity(actionClass, params);
                            } else {
                                if (!StringUtil.isBlank(actionUrl) && actionUrl.toLowerCase().startsWith("channel://")) {
                                    ;
                                } else {
                                    ToastUtil.show(AppContext.getAppContext().getResources().getString(R.string.function_not_open));
                                }
                            }
                        }
                    } finally {
                        ClickTracer.onClickEnd();
                    }
                }
            });
        }
    }

    /**
     * Refills the shared list in place, so views holding the same list see the new entries. With
     * no input the list ends up empty, but the XBanner keeps its old data. Then the image views
     * and the pager adapter are rebuilt.
     */
    public final void setBannerList(List<ContactInfo> adBannersTmp) {
        if (null != adBanners) {
            adBanners.clear();
        }
        if (null != adBannersTmp && adBannersTmp.size() > 0 ) {
            for (ContactInfo adLink : adBannersTmp) {
                adBanners.add(adLink);
            }
        }

        if(null != adBanners && adBanners.size() > 0 ){
            // The XBanner autoplays only when there is more than one entry to move between.
            xBanner.setAutoPlayAble(adBanners.size() > 1);
            xBanner.setIsClipChildrenMode(true);
            xBanner.setBannerData(adBanners);
        }
        loadAdImages();
        setupAdapter();
    }

    /**
     * Shows cached banners first, so the carousel works offline. When online, two background tasks
     * run: one binds the stored mail address (its result is ignored), and one fetches the
     * quick-tile links.
     */
    public final void loadHomeData() {
        adManager = OaMenuManager.getInstance(AppContext.getAppContext());
        List<ContactInfo> adBannersTmp = adManager.getOaAdList();
        setBannerList(adBannersTmp);

        if (SystemUtil.isNetworkConnected(AppContext.getAppContext())) {
            // 刷新日程和待办信息
            new AsyncTask<String, Integer, ActionListener>() {
                @Override
                public ActionListener doInBackground(String... params) {
                    oaService = new ProfileApi(AppContext.getAppContext());
                    // 获取邮件信息
                    VCardInfo vCardInfo = VCardDao.getInstance(AppContext.getAppContext()).getVCardInfo(StringUtil.addDefaultDomain(SelranoUtil.getUserConfig(AppContext.getAppContext()).getUserNumber()));
                    if (vCardInfo != null && !StringUtil.isBlank(vCardInfo.getSuperNotesEmail())) {
                        String email = vCardInfo.getSuperNotesEmail();
                        return oaService.bindOaMail(new DefaultResultListener(false), StringUtil.getCurrentTabTag(AppContext.getAppContext()), email);
                    }
                    return null;
                }
                @Override
                public void onPostExecute(ActionListener result) {

                }
            }.execute();
            new AsyncTask<String, Integer, List<AuthorLink>>() {
                @Override
                public List<AuthorLink> doInBackground(String... params) {
                    String tabTag = SelranoUtil.getUserConfig(AppContext.getAppContext()).getUserNumber();
                    oaService = new ProfileApi(AppContext.getAppContext());
                    List<AuthorLink> authorLinks = oaService.listOaLinks(new DefaultResultListener(false),tabTag);
                    return authorLinks;
                }
                @Override
                public void onPostExecute(final List<AuthorLink>  authorLinks) {
                    // An empty or failed fetch keeps the previous list, so the tiles keep their
                    // last values. Each tile is matched by its link's url code, and its tag stores
                    // the link for f5Click.
                    if (authorLinks != null &&authorLinks.size()>0){
                        statisticsList = authorLinks;
                    }
                    if (statisticsList != null){
                        for (AuthorLink authorLink : statisticsList){
                            if (authorLink.getUrl().equals("zsf_EduTraining_SC")){
                                if (!TextUtils.isEmpty(authorLink.getTitle())) {
                                    ((TextView)rootView.findViewById(R.id.score_value)).setText(authorLink.getTitle());
                                }
                                score.setTag(authorLink);
                            }
                            if (authorLink.getUrl().equals("zsf_consumption_SC")){
                                if (!TextUtils.isEmpty(authorLink.getTitle())) {
                                    ((TextView)rootView.findViewById(R.id.custom_value)).setText(authorLink.getTitle());
                                }
                                custom.setTag(authorLink);
                            }
                            // 考勤
                            if (authorLink.getUrl().equals("zsf_cardlist_SC")){
                                // The attendance title has each space turned into a line break, so
                                // "A B" is shown on two lines.
                                String str = authorLink.getTitle() == null ? null : authorLink.getTitle().replace(" ", "\n");
                                if (!TextUtils.isEmpty(str)) {
                                    ((TextView)rootView.findViewById(R.id.card_value)).setText(str);
                                }
                                card.setTag(authorLink);
                            }
                        }
                    }
                    super.onPostExecute(authorLinks);
                }
            }.execute();
        }
    }

    /**
     * Request 2001 comes back from tile targets and reloads mail binding and tile values, the same
     * as loadHomeData. Request 1001 comes back from the editors: 1002 rebuilds the sections, 1010
     * updates only top visibility, 1100 does both, and any other result, including cancel,
     * rebuilds the sections.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode ==2001){
            if (rootView != null && SystemUtil.isNetworkConnected(AppContext.getAppContext())) {
                // 刷新日程和待办信息
                new AsyncTask<String, Integer, ActionListener>() {
                    @Override
                    public ActionListener doInBackground(String... params) {
                        oaService = new ProfileApi(AppContext.getAppContext());
                        // 获取邮件信息
                        VCardInfo vCardInfo = VCardDao.getInstance(AppContext.getAppContext()).getVCardInfo(StringUtil.addDefaultDomain(SelranoUtil.getUserConfig(AppContext.getAppContext()).getUserNumber()));
                        if (vCardInfo != null && !StringUtil.isBlank(vCardInfo.getSuperNotesEmail())) {
                            String email = vCardInfo.getSuperNotesEmail();
                            return oaService.bindOaMail(new DefaultResultListener(false), StringUtil.getCurrentTabTag(AppContext.getAppContext()), email);
                        }
                        return null;
                    }
                    @Override
                    public void onPostExecute(ActionListener result) {

                    }
                }.execute();
                new AsyncTask<String, Integer, List<AuthorLink>>() {
                    @Override
                    public List<AuthorLink> doInBackground(String... params) {
                        String tabTag = SelranoUtil.getUserConfig(AppContext.getAppContext()).getUserNumber();
                        oaService = new ProfileApi(AppContext.getAppContext());
                        List<AuthorLink> authorLinks = oaService.listOaLinks(new DefaultResultListener(false),tabTag);
                        return authorLinks;
                    }
                    @Override
                    public void onPostExecute(final List<AuthorLink>  authorLinks) {
                        if (authorLinks != null &&authorLinks.size()>0){
                            statisticsList = authorLinks;
                        }
                        if (statisticsList != null){
                            for (AuthorLink authorLink : statisticsList){
                                if (authorLink.getUrl().equals("zsf_EduTraining_SC")){
                                    if (!TextUtils.isEmpty(authorLink.getTitle())) {
                                        ((TextView)rootView.findViewById(R.id.score_value)).setText(authorLink.getTitle());
                                    }
                                    score.setTag(authorLink);
                                }
                                if (authorLink.getUrl().equals("zsf_consumption_SC")){
                                    if (!TextUtils.isEmpty(authorLink.getTitle())) {
                                        ((TextView)rootView.findViewById(R.id.custom_value)).setText(authorLink.getTitle());
                                    }
                                    custom.setTag(authorLink);
                                }
                                // 考勤
                                if (authorLink.getUrl().equals("zsf_cardlist_SC")){
                                    String str = authorLink.getTitle() == null ? null : authorLink.getTitle().replace(" ", "\n");
                                    if (!TextUtils.isEmpty(str)) {
                                        ((TextView)rootView.findViewById(R.id.card_value)).setText(str);
                                    }
                                    card.setTag(authorLink);
                                }
                            }
                        }
                        super.onPostExecute(authorLinks);
                    }
                }.execute();
            }
        }
        //跳设置
        if (requestCode == 1001){
            Logger.log(Log.DEBUG, "ISelranoFragment.onActivityResult-------------resultCode:" + resultCode);
            if (resultCode == 1002){
                initOaList();
            }else if (resultCode == 1010){
                updateOaVisibility();
            }else if (resultCode == 1100){
                initOaList();
                updateOaVisibility();
            }else {
                initOaList();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The first call after creation only resets isNewData, and later calls rebuild the sections.
     * Banners reload only once the adapter exists, which also means loadHomeData has set
     * adManager. The interval is read as seconds from MMKV "reflashTime": the default 3 becomes
     * 3000 ms. It applies to the XBanner now and to the worker at its next sleep.
     */
    @Override
    public void onFresh() {
        super.onFresh();
        Logger.log(Log.DEBUG, "do======ICivetFragment=TopSea:::=onFresh");
        if(isNewData){
            initOaList();
        }else{
            isNewData = true;
        }
        updateOaVisibility();

        if (adapter != null){
            // 刷新广告
            List<ContactInfo> adLinks = adManager.getOaAdList();
            setBannerList(adLinks);
        }
        int timeInterv = MMKV.defaultMMKV().decodeInt("reflashTime",3);//轮播图的自动轮播时间
        autoPlayInterval = timeInterv*1000;// 转化为毫秒
        xBanner.setAutoPlayTime(autoPlayInterval);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        // 更新顶部视图
        vCardInfo = VCardDao.getInstance(AppContext.getAppContext()).getVCardInfo(vCardUserId);
        if (vCardInfo != null){
            String headType = vCardInfo.getHeadType() == null ? "" : vCardInfo.getHeadType();
            ImageUtils.loadHeadImage(this,headType, headImage, R.drawable.pin_person_nophoto_74);
        }
        if (vCardInfo != null && vCardInfo.getNickname() != null){
            usernameTv.setText(AppContext.getAppContext().getResources().getString(R.string.hello) +"，"+ vCardInfo.getNickname());
        }
        if (vCardInfo != null && vCardInfo.getOrganizationUnitName() != null && !vCardInfo.getOrganizationUnitName().isEmpty()) {
            personalInfo.setVisibility(View.VISIBLE);
            Bu_title.setText(StringUtils.substringBefore(vCardInfo.getOrganizationUnitName(), "-"));
            Bu.setText(StringUtils.substringAfter(vCardInfo.getOrganizationUnitName(), "-"));
        }else{
            personalInfo.setVisibility(View.GONE);
        }

        // When the "isoachanged" flag is set, it is cleared before the check so each change is
        // handled once. The channel comparison runs on a worker thread, and any rebuild goes
        // through channelHandler on the main thread.
        if (skipOAResume == 1){
            skipOAResume = 0;
        }else {
            SharedPreferences prefs = AppContext.getAppContext().getSharedPreferences(SelranoUtil.PREFS_NAME, Context.MODE_PRIVATE);
            boolean isoachanged = prefs.getBoolean("isoachanged",false);
            Logger.log(Log.DEBUG, "ISelranoFragment.onResume----------isoachanged:" + isoachanged);
            if (isoachanged){
                prefs.edit().putBoolean("isoachanged",false).commit();
                new Thread(new Runnable() { //如果没有刷新，频道是没有addView的
                    @Override
                    public void run() {
                        if (isChannelServiceChanged()) {
                            channelHandler.sendEmptyMessage(1);
                        }
                    }
                }).start();
            }
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Clearing the field ends the autoplay loop after its current sleep, so the worker posts
        // no more page changes once the views are gone.
        autoPlayThread = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }
}
