/*
 * Shows the splash layout full screen without a title bar, then opens the activity registered for
 * the "cn.galrovex.game" action and finishes itself. A Timer set in onCreate starts that hand-off
 * after 2000 ms, and a permission-request result starts it as well. onDestroy cancels the timer,
 * so a hand-off that has not started yet does not run after the activity is destroyed.
 */
package cn.galrovex.basic.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import cn.galrovex.basic.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 启动页
 */
public class SplashActivity extends Activity {

    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //去掉Activity上面的标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        //去掉Activity上面的状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.galrovex_splash_activity);

        //2秒之后跳转到游戏主页面
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own background thread.
                startMainActivity();
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        startMainActivity();
    }

    /**
     * 跳转主页面
     */
    private void startMainActivity() {
        // Opens whichever activity declares the "cn.galrovex.game" action; if none does,
        // startActivity throws.
        Intent intent = new Intent("cn.galrovex.game");
        startActivity(intent);
        finish();
    }
}
