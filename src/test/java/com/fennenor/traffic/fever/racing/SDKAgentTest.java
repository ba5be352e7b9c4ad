/*
 * Checks that GameActivity's lifecycle reaches SelfAgent and the task offer-wall through SDKAgent.
 * After start-up both have data from the config, a pause and resume clears the task list's showing
 * flag, and destroying the game removes the task listener.
 */
package com.fennenor.traffic.fever.racing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fennenor.traffic.fever.racing.adboost.SelfAgent;
import com.fennenor.traffic.fever.racing.task.TaskAgent;
import com.fennenor.traffic.fever.racing.task.TaskShowLocationType;
import com.fennenor.traffic.fever.racing.task.manager.ITaskManger;
import com.welsatec.game.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.StudioServer;

@RunWith(RobolectricTestRunner.class)
public class SDKAgentTest {

    @Test
    public void theGameActivitysLifecycleReachesTheSdkParts() throws Exception {
        StudioServer.start();
        Robolectric.buildActivity(Activity.class).setup(); // keeps the process when the game goes
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        // the config arrives and reaches the self-promotion ads and the task offer-wall
        for (int i = 0; i < 200 && !(SelfAgent.hasIcon() && TaskAgent.hasData(0, false, TaskShowLocationType.ALL)); i++) Thread.sleep(50);
        assertTrue(SelfAgent.hasIcon());
        assertTrue(TaskAgent.hasData(0, false, TaskShowLocationType.ALL));

        // The flag is set by hand, so the assert after resume shows that the resume path cleared
        // it.
        ITaskManger.getInstance().setShowTaskListIng(true);
        game.pause().resume();
        assertFalse(ITaskManger.getInstance().isShowTaskListIng());

        // A listener is set so that destroy has something to remove.
        TaskAgent.setTaskActiveListener((context, rewards) -> { });
        game.pause().stop().destroy();
        assertTrue(ITaskManger.getInstance().getTaskActiveListener() == null);
    }
}
