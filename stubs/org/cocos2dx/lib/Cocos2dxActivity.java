// Stand-in for the cocos2d-x engine's activity (the engine is not rebuilt here): it shows the view
// that onCreateView() gives and runs GL-thread work at once, since there is no GL thread.
package org.cocos2dx.lib;

import android.os.Bundle;

import mp.PaymentActivity;

public class Cocos2dxActivity extends PaymentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The engine's onCreate wraps this view in a layout first.
        setContentView(onCreateView());
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    public void runOnGLThread(Runnable runnable) {
        runnable.run();
    }
}
