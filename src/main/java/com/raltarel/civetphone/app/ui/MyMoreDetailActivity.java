/*
 * Shows the signed-in user's profile card details, one row per field. onCreate sets the layout,
 * binds every row and value view in initView, then init builds the user's jid from the login
 * config, loads its VCardInfo from VCardDao, and fills in each field. A row is made visible only
 * when its field has a value. The value from getSchool is shown in the hire-date row and is also
 * parsed as a date to show seniority in years. If no card is stored, all rows keep the visibility
 * set by the layout.
 */
package com.raltarel.civetphone.app.ui;

import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.model.bean.VCardInfo;

import app.store.VCardDao;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import logging.Logger;

import app.model2.PreferenceConfig;

import util.StringUtil;

public class MyMoreDetailActivity
  extends BaseActivity
{
  public TextView classNameView;
  public RelativeLayout classNameViewLayout;
  public String jid;
  public RelativeLayout emailLayout;
  public TextView emailView;
  public TextView gradeView;
  public RelativeLayout gradeViewLayout;
  public TextView hireDateView;
  public RelativeLayout hireDateViewLayout;
  public PreferenceConfig loginConfig;
  public RelativeLayout mSelranoNoLayout;
  public TextView mSelranoNoView;
  public RelativeLayout mCompanyLayout;
  public TextView mCompanyView;
  public RelativeLayout mDepartmentLayout;
  public TextView mDepartmentView;
  public RelativeLayout mMobileLayout;
  public RelativeLayout mPersonalLayout;
  public RelativeLayout mSuperNotesLayout;
  public TextView mobileView;
  public TextView personalView;
  public TextView seniorityView;
  public RelativeLayout seniorityViewLayout;
  public TextView subOrgView;
  public RelativeLayout subOrgViewLayout;
  public TextView superNotesView;
  public VCardInfo vCardInfo;
  
  public final void init()
  {
    loginConfig = getLoginConfig();
    // The jid is built from the login config with the domain added, then lowercased before the
    // lookup.
    jid = StringUtil.addDomain(loginConfig.getDefaultTitle(), loginConfig.getTag()).toLowerCase();
    vCardInfo = VCardDao.getInstance(context).getVCardInfo(jid);
    if (vCardInfo != null)
    {
      // The number row shows only the user part of the card's jid, and appears only when both the
      // jid and that part have a value.
      if ((StringUtil.hasValue(vCardInfo.getJid())) && (StringUtil.hasValue(StringUtil.getUserPart(vCardInfo.getJid()))))
      {
        mSelranoNoLayout.setVisibility(0);
        mSelranoNoView.setText(StringUtil.getUserPart(vCardInfo.getJid()));
      }
      if (StringUtil.hasValue(vCardInfo.getOrganization()))
      {
        mCompanyView.setText(vCardInfo.getOrganization());
        mCompanyLayout.setVisibility(0);
      }
      if (StringUtil.hasValue(vCardInfo.getOrganizationUnit()))
      {
        mDepartmentView.setText(vCardInfo.getOrganizationUnit());
        mDepartmentLayout.setVisibility(0);
      }
      // When the mobile is empty its text is set to the "not bound" string, but the row is hidden
      // anyway. Email follows the same pattern.
      if (StringUtil.hasValue(vCardInfo.getContactMobile()))
      {
        mobileView.setText(vCardInfo.getContactMobile());
        mMobileLayout.setVisibility(0);
      }
      else
      {
        mobileView.setText(context.getResources().getString(R.string.no_bind));
        mMobileLayout.setVisibility(8);
      }
      // An email ending in "/verfying" is treated as not bound and hidden, like an empty one.
      if ((StringUtil.hasValue(vCardInfo.getContactEmail())) && (!vCardInfo.getContactEmail().endsWith("/verfying")))
      {
        emailView.setText(vCardInfo.getContactEmail());
        emailLayout.setVisibility(0);
      }
      else
      {
        emailView.setText(context.getResources().getString(R.string.no_bind));
        emailLayout.setVisibility(8);
      }
      // Unlike mobile and email, the remaining optional fields are only ever shown here, never
      // hidden.
      if (StringUtil.hasValue(vCardInfo.getSuperNotesEmail()))
      {
        superNotesView.setText(vCardInfo.getSuperNotesEmail());
        mSuperNotesLayout.setVisibility(0);
      }
      if (StringUtil.hasValue(vCardInfo.getHobby()))
      {
        personalView.setText(vCardInfo.getHobby());
        mPersonalLayout.setVisibility(0);
      }
      if (StringUtil.hasValue(vCardInfo.getCompany()))
      {
        subOrgView.setText(vCardInfo.getCompany());
        subOrgViewLayout.setVisibility(0);
      }
      if (StringUtil.hasValue(vCardInfo.getBirthday()))
      {
        classNameView.setText(vCardInfo.getBirthday());
        classNameViewLayout.setVisibility(0);
      }
      if (StringUtil.hasValue(vCardInfo.getWebsite()))
      {
        gradeView.setText(vCardInfo.getWebsite());
        gradeViewLayout.setVisibility(0);
      }
      if (StringUtil.hasValue(vCardInfo.getSchool()))
      {
        hireDateView.setText(vCardInfo.getSchool());
        hireDateViewLayout.setVisibility(0);
      }
      // seniority in years, counted from the hire date up to today
      if (StringUtil.hasValue(vCardInfo.getSchool()))
      {
        // Slashes are replaced with dashes before parsing, so a date written year/month/day also
        // fits the "yyyy-MM-dd" pattern.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String str = "";
        Date now = new Date();
        Logger.log(Log.DEBUG, "dev02=====date=====" + now.toString());
        try
        {
          Date hireDate = format.parse(vCardInfo.getSchool().replaceAll("/", "-"));
          // Elapsed milliseconds are divided by 86400000 with integer division, plus 1, then
          // divided by 365 and formatted with one decimal. For example, 182 full days gives
          // 183/365 = 0.501, shown as ".5" because "#" drops the leading zero; 730 days gives
          // 731/365 = 2.003, shown as "2.0".
          str = new DecimalFormat("#.0").format((float)((now.getTime() - hireDate.getTime()) / 86400000L + 1L) / 365.0F);
          Logger.log(Log.DEBUG, "dev02=====year=====" + str);
        }
        catch (ParseException e)
        {
          Logger.log(Log.DEBUG, "dev02=====ParseException=====" + e.toString());
          e.printStackTrace();
        }
        if ((str != null) && (!str.isEmpty()))
        {
          Logger.log(Log.DEBUG, "dev02=====year==end1===" + str);
          seniorityView.setText(str);
          seniorityViewLayout.setVisibility(0);
        }
        Logger.log(Log.DEBUG, "dev02=====year==end2===" + str);
      }
    }
  }
  
  /**
   * initView must run before init, because init writes into these views.
   */
  public final void initView()
  {
    mSelranoNoLayout = ((RelativeLayout)findViewById(R.id.friend_civetno_layout));
    mSelranoNoView = ((TextView)findViewById(R.id.friend_civetno));
    mCompanyLayout = ((RelativeLayout)findViewById(R.id.friend_company_layout));
    mCompanyView = ((TextView)findViewById(R.id.friend_company));
    mDepartmentLayout = ((RelativeLayout)findViewById(R.id.friend_department_layout));
    mDepartmentView = ((TextView)findViewById(R.id.friend_department));
    mMobileLayout = ((RelativeLayout)findViewById(R.id.friend_phone_layout));
    mobileView = ((TextView)findViewById(R.id.friend_phone));
    emailLayout = ((RelativeLayout)findViewById(R.id.friend_email_layout));
    emailView = ((TextView)findViewById(R.id.friend_email));
    mSuperNotesLayout = ((RelativeLayout)findViewById(R.id.friend_supernotes_layout));
    superNotesView = ((TextView)findViewById(R.id.friend_supernotes));
    mPersonalLayout = ((RelativeLayout)findViewById(R.id.friend_jobTitle_layout));
    personalView = ((TextView)findViewById(R.id.friend_jobTitle));
    subOrgViewLayout = ((RelativeLayout)findViewById(R.id.friend_subOrg_layout));
    subOrgView = ((TextView)findViewById(R.id.friend_subOrg));
    classNameViewLayout = ((RelativeLayout)findViewById(R.id.friend_className_layout));
    classNameView = ((TextView)findViewById(R.id.friend_className));
    gradeViewLayout = ((RelativeLayout)findViewById(R.id.friend_grade_layout));
    gradeView = ((TextView)findViewById(R.id.friend_grade));
    hireDateViewLayout = ((RelativeLayout)findViewById(R.id.friend_hireDate_layout));
    hireDateView = ((TextView)findViewById(R.id.friend_hireDate));
    seniorityViewLayout = ((RelativeLayout)findViewById(R.id.friend_seniority_layout));
    seniorityView = ((TextView)findViewById(R.id.friend_seniority));
  }
  
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.mysettings_more_detail);
    // The top bar is built after setContentView, since it looks up views in this layout.
    initTopBar(getResources().getString(R.string.detail));
    initView();
    init();
  }
  
  public void onDestroy()
  {
    super.onDestroy();
  }
}
