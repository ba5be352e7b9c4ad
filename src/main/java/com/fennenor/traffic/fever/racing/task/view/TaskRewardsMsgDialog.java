/*
 * Dialog that shows a completed-task reward message. When it is created it inflates its layout,
 * fills in the localized congratulation, button and earned-rewards texts, and appends the message
 * passed in. Tapping the button or the close icon dismisses it; tapping outside does not.
 */
package com.fennenor.traffic.fever.racing.task.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennenor.traffic.fever.racing.R;
import com.fennenor.traffic.fever.racing.task.manager.TaskLanguageManager;

/**
 * 弹出的任务完成效果 -- 恭喜您 你获得了X个奖励
 *
 * 初始化的时候 翻译文字
 */
class TaskRewardsMsgDialog extends Dialog implements View.OnClickListener {

    private TextView tvRewardsMsg;
    private String mMsg;

    /**
     * The message is only stored here and is shown later, in onCreate.
     */
    public TaskRewardsMsgDialog(Context context, int themeResId, String msg) {
        super(context, themeResId);
        mMsg = msg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simgamestraffic_rewardsmsg_dialog);
        setCanceledOnTouchOutside(false);
        initView();
        showRewardsMsg();
    }

    private void initView() {
        TextView tvButton = findViewById(R.id.simgamestraffic_tvButton);
        TextView tvCongratulate = findViewById(R.id.simgamestraffic_tv_congratulations);
        ImageView ivClose = findViewById(R.id.simgamestraffic_ivClose);
        tvRewardsMsg = findViewById(R.id.simgamestraffic_tv_rewards_msg);
        if (tvCongratulate != null) {
            tvCongratulate.setText(TaskLanguageManager.getInstance().matchCongratulationLang());
        }
        if (tvButton != null) {
            tvButton.setText(TaskLanguageManager.getInstance().matchGotItLang());
            tvButton.setOnClickListener(this);
        }
        ivClose.setOnClickListener(this);
    }

    private void showRewardsMsg() {
        if (tvRewardsMsg != null) {
            // The message is appended directly after the localized prefix, so any spacing must
            // come from msg itself; TaskShowMsg passes it with a leading space.
            tvRewardsMsg.setText(TaskLanguageManager.getInstance().matchEarnRewardsLang() + mMsg);
        }
    }

    @Override
    public void onClick(View v) {
        // The button and the close icon behave the same: both dismiss and drop the text view
        // reference.
        if (v != null) {
            if ( v.getId() == R.id.simgamestraffic_tvButton) {
                dismiss();
                if (tvRewardsMsg != null) {
                    tvRewardsMsg = null;
                }
            } else if (v.getId() == R.id.simgamestraffic_ivClose) {
                dismiss();
                if (tvRewardsMsg != null) {
                    tvRewardsMsg = null;
                }
            }
        }
    }
}
