/*
 * Holds the current StateHandler; advance delegates one step to it, and the handler may replace
 * itself through setHandler. A handler must be set before advance is called.
 */
package com.lordara.base.legacy.state;

public class StateMachine {

    private StateHandler handler;

    public StateMachine(StateHandler h) {
        this.handler = h;
    }

    public void setHandler(StateHandler h) {
        this.handler = h;
    }

    public void advance() {
        handler.change(this);
    }

}
