/*
 * Callback through which the game learns of the reward paid for a finished task.
 */
package com.fennenor.traffic.fever.racing.plugin;

import android.content.Context;

/**
 * Told when a completed task pays its reward.
 */
public interface TaskActiveListener {
    void onReward(Context context, int rewards);
}
