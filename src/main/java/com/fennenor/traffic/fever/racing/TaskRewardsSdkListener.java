/*
 * Listener for task rewards that restates onReward, passing the context, the reward's name and its
 * amount.
 */
package com.fennenor.traffic.fever.racing;

import android.content.Context;

import com.fennenor.traffic.fever.racing.task.TaskRewardsListener;

public interface TaskRewardsSdkListener extends TaskRewardsListener {
	@Override
	public void onReward(Context context, String rewardName, int rewards);
}
