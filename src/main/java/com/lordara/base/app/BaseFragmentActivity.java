package com.lordara.base.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.lordara.base.keypattern.KeyPatternManager;
import com.lordara.base.keypattern.KeyPattern;
import com.lordara.base.keypattern.patterns.DebugDialog;
import com.lordara.base.keypattern.patterns.DebugServerToggle;
import com.lordara.base.keypattern.patterns.LogBroadcast;
import com.lordara.base.keypattern.patterns.OfflineToggle;
import com.lordara.base.keypattern.patterns.ShowInfoBroadcast;
import com.zalnotix.base.reporter.EventReporter;

/**
 * <h3>BaseFragmentActivity.java</h3>
 * <p/>
 * Fragment基础界面类<br/>
 * 需要监控界面进入、退出的Activity，都可以继承这个类或者{@link BaseActivity}<br/>
 * 该类基于v4包中的{@link FragmentActivity}
 * <p/>
 */

public abstract class BaseFragmentActivity extends FragmentActivity {

    /**
     * Runs on every creation, so the default patterns are handed to KeyPatternManager again each
     * time a screen is created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerKeyPatterns(
                /* 注册自定义按键组合事件默认 */
                new DebugDialog(),      // Debug对话框
                new OfflineToggle(),    // 离线模式开关
                new DebugServerToggle(),// Debug服务器
                new LogBroadcast(),     // 日志广播
                new ShowInfoBroadcast() // 信息界面
        );
    }

    /**
     * Reporting runs after super, so it sees the Activity already resumed.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // 事件上报
        EventReporter.INSTANCE.onResume(this);
    }

    /**
     * Paired with onResume; subclasses must call super to keep both reports balanced.
     */
    @Override
    protected void onPause() {
        super.onPause();

        // 事件上报
        EventReporter.INSTANCE.onPause(this);
    }

    /**
     * 按键抬起时交给{@link KeyPatternManager}处理按键组合事件
     * @param keyCode 按键值
     * @param event 事件
     * @return 父类的处理结果
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // 按键组合事件
        KeyPatternManager.INSTANCE.onKeyClick(this, keyCode);
        // Patterns see every key, but the key still goes to the framework, so pattern handling
        // never consumes it.
        return super.onKeyUp(keyCode, event);
    }

    /**
     * 注册用户按键组合事件
     * @param keyPatterns 按键组合事件定义类
     */
    public void registerKeyPatterns(KeyPattern... keyPatterns) {
        // Subclasses may call this to add their own patterns after super.onCreate has registered
        // the defaults.
        KeyPatternManager.INSTANCE.register(keyPatterns);
    }
}
