package com.zalbezo.gp.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zalbezo.gp.EyouSDK;

/**
 * The game's side of the example: it starts the SDK and hands it the activity's results and end,
 * as a host game does. Everything else is called by ExampleMain, as the game's code would.
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EyouSDK.sdkInitialize(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EyouSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        EyouSDK.getInstance().onDestroy();
        super.onDestroy();
    }
}
