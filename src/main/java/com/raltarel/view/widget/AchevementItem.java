/*
 * A list row that shows one achievement's star tiers and lets the user claim the reward for the
 * next tier. Create it with the Achievement constructor, then call inflateViews before
 * bindAchievement, because binding, showLoading and messageHandler all use views and
 * loadingHelper. bindAchievement looks up the tiers in AchievementStore, picks the tier at the
 * achievement's star rate, and shows a progress bar, a claim button or the achieved prompt. A
 * claim calls AchievementApi.receiveReward on a new thread and posts the result to messageHandler.
 * On the UI thread, the handler raises the star rate, saves it, refreshes the row and notifies the
 * hosting AchievementActivity.
 */
package com.raltarel.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.ui.AchievementActivity;
import com.raltarel.civetphone.app.ui.BaseActivity;
import com.raltarel.civetphone.data.dao.AchievementStore;
import com.raltarel.civetphone.data.service.AchievementApi;
import com.raltarel.civetphone.model.bean.Achievement;
import com.raltarel.civetphone.model.bean.AchievedStar;
import com.raltarel.civetphone.model.request.RequestParams;
import com.raltarel.civetphone.util.LoadingHelper;
import util.StringUtil;
import com.raltarel.view.widget.dialog.ItemDialogView;

import java.util.List;

@SuppressLint("NewApi")
public class AchevementItem extends LinearLayout {
	private Achievement achievement;
	private AchievementApi achievementService;
	private Context context;
	public AchievementViews views;
	private LoadingHelper loadingHelper;

	private void showLoading(String message) {
		ItemDialogView itemDialogView = new ItemDialogView(context);
		itemDialogView.setCenterProgressDialog(message);
		loadingHelper.showView(itemDialogView);
	}

	private void dismissLoading() {
		loadingHelper.dismiss();
	}

	@SuppressLint("NewApi")
	public AchevementItem(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
	}

	public AchevementItem(Context context, AttributeSet attr) {
		super(context, attr);
	}

	/**
	 * Only this constructor sets achievement, context and achievementService, which the rest of
	 * the class relies on.
	 */
	public AchevementItem(Context c, Achievement achievement) {
		super(c);
		this.achievement = achievement;
		this.context = c;
		achievementService = new AchievementApi(c);
	}

	/**
	 * 实例化界面
	 */
	public AchievementViews inflateViews() {
		// Inflates the layout into this row and creates loadingHelper. Both must exist before
		// bindAchievement or showLoading is called.
		views = new AchievementViews();
		LayoutInflater.from(context).inflate(R.layout.achievement_item, this);
		loadingHelper = new LoadingHelper(context);
		views.titleText = (TextView) findViewById(R.id.title_text);
		views.ruleText = (TextView) findViewById(R.id.rule_text);
		views.achievedPrompt = (TextView) findViewById(R.id.achieved_prompt);
		views.currentScore = (TextView) findViewById(R.id.current_score);
		views.highestRecord = (TextView) findViewById(R.id.highest_record);
		views.finishRate = (TextView) findViewById(R.id.finish_rate);
		views.finishProgress = (ProgressBar) findViewById(R.id.finish_progress);
		views.starRatingBar = (RatingBar) findViewById(R.id.star_RatingBar);
		views.receiveButton = (Button) findViewById(R.id.recieve_btn);
		return views;
	}

	/**
	 * 依据数据调整界面
	 * 
	 * @param achievement
	 */
	public void bindAchievement(Achievement achievement, int pos) {
		// With no tiers stored for this achievement, nothing is bound and no click listener is
		// set.
		List<AchievedStar> achievedStarList = AchievementStore
				.getInstance(context).getStars(achievement);
		final int starCount = achievedStarList.size();
		if (starCount > 0) {
			views.titleText.setText(achievedStarList.get(0).getTitle());
			views.titleText.setTag(achievement);
			views.starRatingBar.setNumStars(starCount);
			int dStarRate = achievement.getStarRate();
			// The loop runs up to and including starCount, so a star rate equal to the tier count
			// (every tier claimed) reaches the second branch. With 3 tiers, rate 1 checks tier 1's
			// target, while rate 3 shows the achieved prompt and uses tier 2's rule. A rate
			// outside 0..starCount matches no branch.
			for (int i = 0; i <= starCount; i++) {
				if (dStarRate == i && i != starCount) {
					// Reaching the tier's target shows the claim button and hides progress.
					// Otherwise progress is shown and the button hidden.
					if (achievement.getHighestScore() >= achievedStarList.get(i)
							.getTarget()) {
						views.receiveButton.setVisibility(View.VISIBLE);
						views.receiveButton.setTag(achievement);
						views.achievedPrompt.setVisibility(View.GONE);
						views.finishProgress.setVisibility(View.GONE);
						views.finishRate.setVisibility(View.GONE);
						views.currentScore.setVisibility(View.VISIBLE);
						views.highestRecord.setVisibility(View.VISIBLE);
					} else {
						views.receiveButton.setVisibility(View.GONE);
						views.receiveButton.setTag(achievement);
						views.achievedPrompt.setVisibility(View.GONE);
						views.finishProgress.setVisibility(View.VISIBLE);
						views.finishRate.setVisibility(View.VISIBLE);
						views.currentScore.setVisibility(View.VISIBLE);
						views.highestRecord.setVisibility(View.VISIBLE);
					}

					String rule = achievedStarList.get(i).getRule();
					// A non-empty custom rule on the achievement replaces the tier's own rule
					// text.
					if (!StringUtil.isEmpty((Object) achievement.getCustomRule()))
						rule = achievement.getCustomRule();
					views.ruleText.setText(rule);
					views.ruleText.setTag(achievement);
					views.achievedPrompt.setText(context.getResources()
							.getString(R.string.achievement_gained));
					views.achievedPrompt.setTag(achievement);

					views.finishRate.setText(achievement.getHighestScore()
							+ "/" + achievedStarList.get(i).getTarget());
					views.finishRate.setTag(achievement);
					// Integer percentage of the target. A highest score of 45 against a target of
					// 60 gives 4500 / 60 = 75.
					views.finishProgress.setProgress(
							(100 * achievement.getHighestScore())
									/ achievedStarList.get(i).getTarget());
					views.starRatingBar.setRating(achievement.getStarRate());
					break;
				}
				else if (dStarRate == i && i == starCount) {
					views.receiveButton.setVisibility(View.GONE);
					views.achievedPrompt.setVisibility(View.VISIBLE);
					views.finishProgress.setVisibility(View.GONE);
					views.finishRate.setVisibility(View.GONE);
					views.currentScore.setVisibility(View.GONE);
					views.highestRecord.setVisibility(View.GONE);
					String rule = achievedStarList.get(i-1).getRule();
					if (!StringUtil.isEmpty((Object) achievement.getCustomRule()))
						rule = achievement.getCustomRule();
					views.ruleText.setText(rule);
					views.ruleText.setTag(achievement);
					views.achievedPrompt.setText(context.getResources()
							.getString(R.string.achievement_gained));
					views.achievedPrompt.setTag(achievement);
					views.starRatingBar.setRating(achievement.getStarRate());
					break;
				}
			}

			views.currentScore.setText(context.getResources().getString(
					R.string.highest_record)
					+ Integer.toString(achievement.getHighestScore()));
			views.highestRecord.setText(context.getResources().getString(
					R.string.current_record)
					+ Integer.toString(achievement.getCurrentScore()));
			views.receiveButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showLoading(context.getResources().getString(
							R.string.wait));
					// Reads the star rate again from the store, which the handler updates after
					// each claim, so a second tap targets the next tier.
					int dStarRate = AchievementStore.getInstance(context)
							.getStarRate(achievement.getCode());
					// Finds the current tier. arg2 is 0 when another tier follows it and 1 when it
					// is the last. With 3 tiers, rate 2 takes the last-tier branch. If the score
					// is below the target, no request is sent.
					for (int i = 0; i < starCount; i++) {
						if (dStarRate == i && i != starCount-1) {
							if (achievement.getHighestScore() >= achievedStarList.get(i)
									.getTarget()) {
								// The server is asked for star level rate + 1, and cur carries the
								// tier index to the handler.
								final int targetStarLevel = dStarRate + 1;
								final int cur = i;
								new Thread() {
									@Override
									public void run() {
										super.run();

										// The network call runs off the UI thread. what 0 carries
										// the achievement and tier index back, and what 1 signals
										// failure.
										boolean success = achievementService
												.receiveReward(new RequestParams(),
														((BaseActivity)context)
																.getLoginConfig()
																.getUserName(),
														achievement.getId(),
														targetStarLevel);
										Message msg = new Message();
										if (success) {
											msg.what = 0;
											msg.obj = achievement;
											msg.arg1 = cur;
											msg.arg2 = 0;
										} else {
											msg.what = 1;
										}
										messageHandler.sendMessage(msg);
									}

								}.start();
							}
						} else if (dStarRate==i&&i==starCount-1) {
							if (achievement.getHighestScore() >= achievedStarList.get(i)
									.getTarget()) {
								final int targetStarLevel = dStarRate + 1;
								final int cur = i;
								new Thread() {
									@Override
									public void run() {
										super.run();

										boolean success = achievementService
												.receiveReward(new RequestParams(),
														((BaseActivity)context)
																.getLoginConfig()
																.getUserName(),
														achievement.getId(),
														targetStarLevel);
										Message msg = new Message();
										if (success) {
											msg.what = 0;
											msg.obj = achievement;
											msg.arg1 = cur;
											msg.arg2 = 1;
										} else {
											msg.what = 1;
										}
										messageHandler.sendMessage(msg);
									}

								}.start();
							}
							
						}
					}

				}
			});
		}
	}

	/**
	 * Holds the child views found by inflateViews, exposed through the public views field.
	 */
	public class AchievementViews {
		public TextView titleText;
		public TextView ruleText;
		public TextView achievedPrompt;
		public TextView currentScore;
		public TextView highestRecord;
		public TextView finishRate;
		public ProgressBar finishProgress;
		public RatingBar starRatingBar;
		public Button receiveButton;
	}

	/**
	 * Created with the no-argument Handler constructor, so messages run on the thread that built
	 * this row. The loading view is dismissed before either result is handled.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissLoading();
			switch (msg.what) {
			case 0:
				Achievement achievement = (Achievement) msg.obj;
				List<AchievedStar> achievedStarList = AchievementStore
						.getInstance(context).getStars((Achievement) msg.obj);
				// Another tier follows. The rule switches to tier arg1 + 1, and the stored rate
				// goes up by one and is saved. With targets 10 and 50 and a score of 30, claiming
				// tier 0 shows "30/50" and progress 60. If the score already meets the next
				// target, the visibilities are left as they were.
				if(msg.arg2==0){
					int dStarRate = AchievementStore.getInstance(context).getStarRate(
							achievement.getCode());
					String rule = achievedStarList.get(msg.arg1+1).getRule();
					if (!StringUtil.isEmpty((Object) achievement.getCustomRule()))
						rule = achievement.getCustomRule();
					views.ruleText.setText(rule);
					achievement.setStarRate(dStarRate + 1);
					AchievementStore.getInstance(context).save(achievement);
					// The toast reports the reward of the tier just claimed, tier arg1, not the
					// next one.
					ToastUtil2.show(String.format(
							context.getResources().getString(
									R.string.gain_achievement_reward),
									achievedStarList.get(msg.arg1).getReward()));
					if (achievement.getHighestScore() < achievedStarList.get(msg.arg1+1)
							.getTarget()) {
						views.receiveButton.setVisibility(View.GONE);
						views.achievedPrompt.setVisibility(View.GONE);
						views.finishProgress.setVisibility(View.VISIBLE);
						views.finishRate.setVisibility(View.VISIBLE);
						views.currentScore.setVisibility(View.VISIBLE);
						views.highestRecord.setVisibility(View.VISIBLE);
						views.finishRate.setText(achievement.getHighestScore()
								+ "/" + achievedStarList.get(msg.arg1+1).getTarget());
						views.finishProgress.setProgress(100
								* achievement.getHighestScore()
								/ achievedStarList.get(msg.arg1+1)
										.getTarget());
					}
					}
					else{

						// The last tier was claimed. The rate rises to the tier count, all
						// progress views are hidden, and the achieved prompt is shown.
						int dStarRate = AchievementStore.getInstance(context).getStarRate(
								achievement.getCode());
						String rule = achievedStarList.get(msg.arg1).getRule();
						if (!StringUtil.isEmpty((Object) achievement.getCustomRule()))
							rule = achievement.getCustomRule();
						views.ruleText.setText(rule);
						achievement.setStarRate(dStarRate + 1);
						AchievementStore.getInstance(context).save(achievement);
						views.receiveButton.setVisibility(View.GONE);
						views.achievedPrompt.setVisibility(View.VISIBLE);
						views.finishProgress.setVisibility(View.GONE);
						views.finishRate.setVisibility(View.GONE);
						views.currentScore.setVisibility(View.GONE);
						views.highestRecord.setVisibility(View.GONE);
						ToastUtil2.show(String.format(
								context.getResources().getString(
										R.string.gain_achievement_reward),
								achievedStarList.get(msg.arg1).getReward()));
					}
				// Requires the context to be an AchievementActivity, which is told to refresh its
				// star totals.
				views.starRatingBar.setRating(achievement.getStarRate());
				((AchievementActivity) context).updateStarRate();
				break;
			// On failure the star rate and the stored achievement stay unchanged.
			case 1:
				ToastUtil2.show(context.getResources().getString(
						R.string.achievement_failed));
				break;
			}
		}
	};
}
