/*
 * Redeclares the base onReward callback, which takes a context and an int reward count.
 */
package com.fennenor.traffic.fever.racing;

import android.content.Context;

public interface TaskActiveListener extends com.fennenor.traffic.fever.racing.plugin.TaskActiveListener {
    @Override
    void onReward(Context context, int rewards);
}
