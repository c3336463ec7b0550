/*
 * Fans each dispatched Message out to three receiver lists. List 0 is posted to the looper of the
 * thread that built the dispatcher, list 1 to the main thread, and list 2 is delivered on a
 * background Notifier thread that starts on demand. The Notifier queues messages and exits after
 * its idle timeout with no new ones, then clears the dispatcher's thread field so the next
 * dispatch starts a new thread. Each list has its own lock, held while that list is iterated.
 */
package com.lordara.base.legacy.message;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lordara.base.debug.logger.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 消息分发器
 */

public class MessageDispatcher {
    /**
     * Indexes 0 and 1 pair with handlers[0] and handlers[1]; index 2 is served by the Notifier
     * thread.
     */
    private List<List<MessageReceiver>> listeners = new ArrayList<>();
    private Lock[] locks = new Lock[3];
    private Handler[] handlers;

    private Notifier notifier;
    private Thread thread;

    public MessageDispatcher() {
        for (int i = 0; i < 3; i++) {
            listeners.add(new ArrayList<MessageReceiver>());
            locks[i] = new ReentrantLock();
        }
        // A no-argument Handler needs a looper on the constructing thread, so one is prepared if
        // missing, and handlers[0] then posts to it.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        handlers = new Handler[2];
        handlers[0] = new Handler();
        handlers[1] = new Handler(Looper.getMainLooper());
        notifier = new Notifier(this);
    }

    public void dispatch(Message message) {
        forwardToNotifier(message);
        // Only the first two lists are walked here; list 2 was handled by forwardToNotifier above.
        for (int i = 0; i < 2; i++) {
            locks[i].lock();
            for (MessageReceiver receiver : listeners.get(i)) {
                if (receiver != null) {
                    // Each receiver gets its own task holding its own copy of the message, so
                    // receivers on different threads don't share one instance.
                    handlers[i].post(new MessageTask(receiver, message));
                }
            }
            locks[i].unlock();
        }
    }

    private void forwardToNotifier(Message message) {
        int size;
        // Only the size is read under the lock; if list 2 is empty, no thread starts and the
        // message is not queued.
        locks[2].lock();
        size = listeners.get(2).size();
        locks[2].unlock();
        if (size > 0) {
            // Started on the first message that list 2 needs, and again after an idle exit has
            // cleared the field.
            if (thread == null) {
                thread = new Thread(notifier);
                thread.start();
            }
            notifier.enqueue(message);
        }
    }

    static class Notifier implements Runnable {
        /**
         * A weak reference, so this thread doesn't keep the dispatcher reachable; once it is
         * collected, queued messages are no longer delivered.
         */
        private WeakReference<MessageDispatcher> owner;
        private Queue<Message> queue;
        /**
         * 标记线程是否在循环
         */
        private boolean hasPending;
        /**
         * 线程循环一个空闲时间循环
         */
        private int idleTimeout = 10000;

        Notifier(MessageDispatcher owner) {
            this.owner = new WeakReference<>(owner);
            // Starts true so that run enters its loop at least once.
            hasPending = true;
            queue = new LinkedList<>();
        }

        public void enqueue(Message message) {
            // Setting hasPending and notifying under the monitor wakes a waiting run, so it loops
            // again and does not exit.
            synchronized (this) {
                hasPending = true;
                queue.add(message);
                this.notify();
            }
        }

        @Override
        public void run() {
            Logger.log(getClass().getSimpleName(), "Notifier Background 线程(" + Thread.currentThread().getId() + ") 创建");
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            // Ends only when a wait finishes with no enqueue having set hasPending, i.e. after
            // idleTimeout milliseconds (10 s) with no messages.
            while (hasPending) {
                synchronized (this) {
                    MessageDispatcher dispatcher = owner.get();
                    if (dispatcher != null) {
                        // Receivers run while both the Notifier monitor and the list lock are
                        // held, so enqueue blocks until the current batch is done.
                        dispatcher.locks[2].lock();
                        while (!queue.isEmpty()) {
                            Message msg = queue.remove();
                            for (MessageReceiver receiver : dispatcher.listeners.get(2)) {
                                receiver.onMessage(msg);
                            }
                        }
                        dispatcher.locks[2].unlock();
                    }
                    try {
                        // Cleared before waiting: an enqueue during the wait sets it again, while
                        // a timeout leaves it false and ends the loop.
                        hasPending = false;
                        this.wait(idleTimeout);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            MessageDispatcher dispatcher = owner.get();
            if (dispatcher != null) {
                // Clearing the field lets the next forwardToNotifier start a new thread.
                dispatcher.thread = null;
            }
            Logger.log(getClass().getSimpleName(), "Notifier Background 线程 (" + Thread.currentThread().getId() + ") 空闲超时退出");
        }
    }

    /**
     * 经由 Handler 投递消息的任务
     */
    static class MessageTask implements Runnable {
        private MessageReceiver receiver;
        private Message message = new Message();

        MessageTask(MessageReceiver receiver, Message message) {
            // The task fills its own Message through copyFrom, so the caller's Message can change
            // or be reused after posting.
            this.message.copyFrom(message);
            this.receiver = receiver;
        }

        @Override
        public void run() {
            // Runs on the thread of the Handler the task was posted to.
            receiver.onMessage(message);
        }
    }
}
