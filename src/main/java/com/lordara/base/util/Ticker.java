package com.lordara.base.util;

/**
 * 节拍器任务，由 {@link TimerUtils} 调度
 */
public class Ticker {

    public abstract static class Task extends TimerUtils.Task {
    }
}
