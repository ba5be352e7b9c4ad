/*
 * Hosts the game and forwards its lifecycle to SDKAgent. onCreate builds Racing, hands it to a
 * JniProxy, and calls the proxy's Init before Racing.OnCreate runs. It then shows a centered title
 * text as the content view, and starts SDKAgent only after that. Resume and restart reach the SDK
 * after the framework's own step; pause and destroy reach it before.
 */
package com.welsatec.game;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.fennenor.traffic.fever.racing.R;
import com.fennenor.traffic.fever.racing.SDKAgent;
import com.welsatec.util.JniProxy;

/**
 * The game's activity: the engine's Java side (Racing, JniProxy) and the SDK's lifecycle. The
 * native engine is a stand-in here (com.welsatec.util.g), so its view is a plain placeholder.
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Racing racing = new Racing(this);
        new JniProxy(this, racing).Init();
        racing.OnCreate(savedInstanceState);
        TextView engine = new TextView(this);
        engine.setText(R.string.app_name);
        engine.setTextColor(Color.WHITE);
        engine.setTextSize(32);
        engine.setGravity(Gravity.CENTER);
        engine.setBackgroundColor(Color.rgb(0x20, 0x40, 0x70));
        setContentView(engine);
        // Runs last, once the content view is in place.
        SDKAgent.onCreate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKAgent.onResume(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKAgent.onRestart(this);
    }

    @Override
    protected void onPause() {
        SDKAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // before super: the last activity's destroy ends the process (BaseApplication)
        SDKAgent.onDestroy(this);
        super.onDestroy();
    }
}
