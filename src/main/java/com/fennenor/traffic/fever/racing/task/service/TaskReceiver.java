package com.fennenor.traffic.fever.racing.task.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fennenor.traffic.fever.racing.task.util.TaskTools;

public class TaskReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if(!TaskTools.isOpenTaskSystem())
            return;
        ReceiverHandler.getInstance().onReceive(intent);
    }
}
