/*
 * Launch screen that starts the app's services and then forwards the user exactly once. onCreate
 * loads the layout, user info and config, may request a splash ad, starts FileService and the push
 * service, configures and starts statistics, registers push, and arms a two-second timer. The
 * timer, ad dismissal, ad failure and the skip button all call redirectTo. The isRedirected flag
 * lets only the first of these start the next screen, which is Welcome on first launch and
 * BottomTabActivity afterwards.
 */
package com.synerix.intention.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;

import com.synerix.intention.AppConfig;
import com.synerix.intention.AppContext;
import com.synerix.intention.R;
import com.synerix.intention.common.DeLog;
import com.synerix.intention.observer.FileService;
import com.synerix.intention.ui.base.BaseActivity;
import com.qq.e.splash.SplashAd;
import com.qq.e.splash.SplashAdListener;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;
import com.tencent.stat.MtaSDkException;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatReportStrategy;
import com.tencent.stat.StatService;

import java.util.Random;

public class SplashActivity extends BaseActivity {
    public static final String TAG = SplashActivity.class.getName();
    private AppContext mAppContext;
    private AppConfig appConfig;
    private Button ad_btn_skip;
    private FrameLayout ad_splashcontainer;
    /**
     * Set by the first redirectTo call, so the timer and the ad callbacks cannot start a second
     * activity.
     */
    private boolean isRedirected;
    public static final int INTERVAL_RATE = 2;// 更新间隔2天
    /**
     * Overwritten from the first_pref preference inside redirectTo, so its initial false never
     * decides the target.
     */
    public boolean isFirstIn = false;// 是否第一次进入

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // An exception in any of these steps is only printed, and the steps after it, including
        // the redirect timer, do not run.
        try {
            setContentView(R.layout.activity_splash);
            mAppContext = (AppContext) getApplicationContext();
            appConfig = AppConfig.getAppConfig(mAppContext);
            mAppContext.initUserInfo();
            ad_btn_skip = (Button) findViewById(R.id.ad_btn_skip);
            ad_splashcontainer = (FrameLayout) findViewById(R.id.ad_splashcontainer);
            loadSplashAd();
            // 启动service
            startService(new Intent(mAppContext, FileService.class));
            initMTAConfig(false);
            // 统计
            try {
                StatService.startStatService(this, StatConfig.getAppKey(this), "2.0.4");
            } catch (MtaSDkException e) {
                e.printStackTrace();
            }
            // 信鸽推送注册帐号
            if (mAppContext.isLogin() && mAppContext.getUserInfo() != null) {
                // A logged-in user with loaded info registers push under the value from getUser().
                // Otherwise the device registers without an account.
                XGPushManager.registerPush(mAppContext, mAppContext.getUserInfo().getUser());
            } else {
                XGPushManager.registerPush(mAppContext);
            }
            Intent service = new Intent(mAppContext, XGPushService.class);
            mAppContext.startService(service);
            animation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 显示开屏的广告
    private void loadSplashAd() {

        Random rand = new Random();
        int bound = 3;
        // nextInt(3) yields 0, 1 or 2, and only 1 requests an ad, so about one launch in three
        // tries to show one; with num 2 the timer is the only way out.
        int num = rand.nextInt(bound);
        if (num == 1) {
            new SplashAd(this, ad_splashcontainer, "YOUR_GDT_APP_ID", "YOUR_SPLASH_POS_ID", new SplashAdListener() {
                @Override
                public void onAdDismissed() {
                    DeLog.i(TAG, "splash dismissed");
                    // 广告结束，跳转主界面
                    if (isFinishing() == false) {
                        // Skipped when the activity is already finishing, for example after the
                        // timer has redirected.
                        redirectTo();
                    }
                }

                @Override
                public void onAdFailed(int arg0) {
                    DeLog.i(TAG, "splash fail fail" + arg0);

                    redirectTo();
                }

                @Override
                public void onAdPresent() {
                    DeLog.i(TAG, "splash  present");
                    // The skip button is made visible only here, once an ad is shown.
                    ad_btn_skip.setVisibility(View.VISIBLE);
                }
            });

            ad_btn_skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    redirectTo();
                }
            });
        }
    }

    private void animation() {
        // Runs on the UI thread after 2000 ms whether or not an ad appeared. If an ad or the skip
        // button redirected earlier, the isRedirected check makes this call do nothing.
        ad_splashcontainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                redirectTo();
            }
        }, 2000);
    }

    /**
     * 检查更新间隔
     */
    @Deprecated
    private boolean checkUpdateRate() {
        // The last check time is stored as a millisecond string. An empty value means none was
        // saved, so the current time is saved and false is returned.
        String last_time = appConfig.getUpdateRate();
        long current_time = System.currentTimeMillis();
        float xxxx;
        if (!"".equals(last_time)) {
            long last_time_l = Long.parseLong(last_time);
            xxxx = current_time - last_time_l;
            // Float division keeps fractions of a day: a gap of 259,200,000 ms gives 3.0, which
            // exceeds INTERVAL_RATE, so the time is reset and true is returned. A gap of exactly
            // 2.0 days returns false.
            float time = (float) (xxxx / 1000 / 3600 / 24);
            DeLog.d(TAG, "current interval day :" + time + ",xxxx=" + (current_time - last_time_l));
            if (time > INTERVAL_RATE) {
                appConfig.setUpdateRate(current_time + "");
                return true;
            }
        } else {
            appConfig.setUpdateRate(current_time + "");
        }
        return false;
    }

    private void redirectTo() {
        if (!isRedirected) {
            Intent intent;
            SharedPreferences sp = getSharedPreferences("first_pref", MODE_PRIVATE);
            // Defaults to true when the key is absent. Welcome stores false, so later launches go
            // to BottomTabActivity.
            isFirstIn = sp.getBoolean("isFirstIn", true);
            if (isFirstIn)// 第一次进入
            {
                intent = new Intent(mAppContext, Welcome.class);
            } else// 不是第一次进入
            {
                intent = new Intent(mAppContext, BottomTabActivity.class);
            }
            startActivity(intent);
            // Finishing keeps the splash out of the back stack, so Back from the next screen does
            // not return here.
            finish();
            isRedirected = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initMTAConfig(boolean isDebugMode) {
        if (isDebugMode) { // 调试时，建议设置debug模式为true。
            StatConfig.setDebugEnable(true);
        } else {
            // Only this non-debug branch, which onCreate uses, turns on automatic exception
            // capture and sends statistics at app launch.
            StatConfig.setDebugEnable(false);
            StatConfig.setAutoExceptionCaught(true);
            StatConfig.setStatSendStrategy(StatReportStrategy.APP_LAUNCH);
        }
    }
}
