/*
 * Base for message listeners; subclasses handle each delivered Message in onMessage.
 */
package com.lordara.base.legacy.message;

import android.os.Message;

/**
 * 消息接收器
 */

public abstract class MessageReceiver {

    private int count = 0;

    protected abstract void onMessage(Message msg);

}
