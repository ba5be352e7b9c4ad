package com.fennenor.traffic.fever.racing.task;

import android.content.Context;

/**
 * Reward callback registered through TaskAgent.setRewardsListener, once per reward name (the task
 * id when the branch names none) with the amount earned.
 */
public interface TaskRewardsListener {

    void onReward(Context context, String rewardName, int rewards);

}
