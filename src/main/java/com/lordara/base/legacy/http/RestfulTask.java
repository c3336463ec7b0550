/*
 * Repeats a RestfulRequester call as a three-state machine, one transition per advance. IDLE and
 * WAIT_FOR_NEXT_ROUND both send the request and move to WAIT_FOR_RESPONSE; from there the task
 * goes back to IDLE when a ticker is present, otherwise to WAIT_FOR_NEXT_ROUND. TaskTicker calls
 * advance from a Ticker.Task.
 */
package com.lordara.base.legacy.http;

import com.lordara.base.legacy.state.StateHandler;
import com.lordara.base.legacy.state.StateMachine;
import com.lordara.base.util.Ticker;

import java.lang.ref.WeakReference;

public class RestfulTask extends StateMachine {

    private String url;
    private Object body;
    private Object extra;
    private TaskTicker ticker;
    private int interval = 1000;
    private String suffix = "";
    private int maxRounds = 5;
    private RestfulRequester requester = new RestfulRequester();

    protected RestfulTask() {
        super(State.IDLE);
    }

    /**
     * body goes out as the query params and suffix as the appended string; a non-null extra
     * becomes the POST entity, otherwise a GET is sent.
     */
    private void sendRequest() {
        if (extra == null) {
            requester.send(url, body, suffix);
        } else {
            requester.send(url, body, suffix, extra);
        }
    }

    private boolean hasTicker() {
        return (ticker != null);
    }


    private enum State implements StateHandler<RestfulTask> {
        IDLE {
            @Override
            public void change(RestfulTask target) {
                target.sendRequest();
                target.setHandler(State.WAIT_FOR_RESPONSE);
            }
        },

        WAIT_FOR_RESPONSE {
            @Override
            public void change(RestfulTask target) {
                if (target.hasTicker()) {
                    target.setHandler(State.IDLE);
                } else {
                    target.setHandler(State.WAIT_FOR_NEXT_ROUND);
                }
            }
        },

        WAIT_FOR_NEXT_ROUND {
            @Override
            public void change(RestfulTask target) {
                target.sendRequest();
                target.setHandler(State.WAIT_FOR_RESPONSE);
            }
        }
    }


    static class TaskTicker extends Ticker.Task {

        /**
         * Weak so the ticker does not keep a discarded task alive; once the task is collected,
         * onActive does nothing.
         */
        private WeakReference<RestfulTask> taskRef;

        TaskTicker(RestfulTask task) {
            taskRef = new WeakReference<>(task);
        }

        @Override
        protected void onActive() {
            RestfulTask task = taskRef.get();
            if (task != null) task.advance();
        }
    }
}
