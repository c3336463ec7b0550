/*
 * One state's transition, applied to the machine that StateMachine.advance passes in.
 */
package com.lordara.base.legacy.state;

public interface StateHandler<T extends StateMachine> {
    void change(T target);
}
