/*
 * Shows a contact's social details: a heading that depends on sex and the number of group chats
 * shared with them. onCreate must call parserIntent before initView, which reads isBoy, and
 * initView before showSameGroupCount, which needs tvGroups and jid. Tapping the group row opens
 * GroupChatActivity with the same jid and sex extras.
 */
package com.raltarel.civetphone.app.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import logging.Logger;
import app.store.ConferenceDao;
import trace.ClickTracer;
import util.StringUtil;

import com.raltarel.civetphone.R;

import java.util.List;

public class SocialInformationActivity extends BaseActivity implements View.OnClickListener {

    public TextView tvOurSameGroup;//共同拥有群聊
    public TextView tvGroups;//相关群聊
    public View sameGroupLayout;//相关群聊布局
    /**
     * Set again in parserIntent from the sex extra. It chooses between the boy and girl headings.
     */
    public boolean isBoy = true;//true表示男  false女

    public static final String INTENT_PARAM_JID = "jid";//跳转参数
    public static final String INTENT_PARAM_SEX = "sex";//跳转参数
    public String jid = "";
    public String sex ;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_information);
        initTopBar(getResources().getString(R.string.social_info));
        parserIntent();
        initView();
        showSameGroupCount();
    }

    @Override
    public void parserIntent() {
        Intent intent = getIntent();
        sex = intent.getStringExtra(INTENT_PARAM_SEX);
        String jidTmp = intent.getStringExtra(INTENT_PARAM_JID);
		Logger.log(Log.DEBUG,"do====SocialInformationActivity.parserIntent.jid:"+jidTmp);
		Logger.log(Log.DEBUG,"do====SocialInformationActivity.parserIntent.sex:"+sex);
        // Only "男" or "1" counts as boy. Any other value, including a missing extra (null, handled
        // by the constant-first equals), chooses the girl heading.
        if ("男".equals(sex) || "1".equals(sex)) {
            isBoy = true;
        } else {
            isBoy = false;
        }
        // jid keeps StringUtil.getUserPart of the raw extra. This is the value used in the group
        // query and forwarded on click.
        jid = StringUtil.getUserPart(jidTmp);
        super.parserIntent();
    }

    /**
     * 显示相关群聊个数
     */
    @SuppressLint("SetTextI18n")
	public final void showSameGroupCount() {
        //相关群聊
        List list = ConferenceDao.getInstance(getApplicationContext()).getSameGroups(jid);
        Logger.log(Log.DEBUG,"do====SocialInformationActivity.sameGroups.size:"+list.size());
        // The count comes before the resource text: 3 shared groups shows "3" followed by
        // our_shared_group.
        tvGroups.setText(list.size() + getResources().getString(R.string.our_shared_group));
    }

    /**
     * 初始化视图
     */
    public final void initView() {
        tvOurSameGroup = (TextView) findViewById(R.id.tv_our_same_group);
        tvGroups = (TextView) findViewById(R.id.tv_groups);
        if (isBoy) {
            tvOurSameGroup.setText(getResources().getString(R.string.our_shared_group_boy));
        } else {
            tvOurSameGroup.setText(getResources().getString(R.string.our_shared_group_girl));
        }
        sameGroupLayout = findViewById(R.id.same_group_layout);
        sameGroupLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        ClickTracer.trackStart(v);
        try {
            Logger.log(Log.DEBUG, "do====onClick");
            // The checks are independent ifs. A tap on the group row forwards jid and sex under
            // the same keys this activity reads.
            if (v.getId() == R.id.same_group_layout) {
                Intent intent = new Intent(SocialInformationActivity.this, GroupChatActivity.class);
                intent.putExtra(INTENT_PARAM_JID, jid);
                intent.putExtra(INTENT_PARAM_SEX, sex);
                startActivity(intent);
            }
            if (v.getId() == R.id.title_back) {
                finish();
            }
        } finally {
            ClickTracer.trackEnd();
        }
    }
}
