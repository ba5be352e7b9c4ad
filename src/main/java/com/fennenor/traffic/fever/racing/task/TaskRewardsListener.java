package com.fennenor.traffic.fever.racing.task;

import android.content.Context;

/**
 * Reward callback registered through TaskAgent.setRewardsListener. The amount is passed as a
 * string.
 */
public interface TaskRewardsListener {

    void onReward(Context mContext, String num, int successed);

}
