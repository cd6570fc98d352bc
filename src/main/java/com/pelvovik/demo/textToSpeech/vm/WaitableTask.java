package com.pelvovik.demo.textToSpeech.vm;

/**
 * 可等待的任务基类
 * run() 先执行具体任务，然后最多等待15秒，直到 notifyDone() 被调用
 */
public abstract class WaitableTask implements Runnable {
    private final Object lock = new Object(); // 用于线程同步的锁对象
    private boolean done; // 是否已收到完成通知，受 lock 保护

    /**
     * 执行具体的任务操作，由子类实现
     */
    abstract void execute();

    /**
     * 等待任务完成通知
     * 使当前线程进入等待状态，直到被通知或超时
     */
    private void awaitDone() {
        synchronized (lock) {
            try {
                // This holds the pool thread until the callback ends, which caps parallel
                // syntheses at the number of pool threads. If notifyDone runs before wait starts,
                // the recorded flag lets the wait be skipped.
                if (!done) {
                    lock.wait(15000); // 等待15秒或直到被通知
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 通知等待的线程继续执行
     * 唤醒一个正在此锁对象上等待的线程
     */
    public void notifyDone() {
        synchronized (lock) {
            done = true;
            lock.notify();
        }
    }

    /**
     * 任务的执行入口方法
     * 先执行具体任务，然后等待完成通知
     */
    @Override
    public void run() {
        // The pool counts this task as completed only after the wait ends, whether it succeeded,
        // failed or timed out.
        synchronized (lock) {
            done = false;
        }
        execute(); // 执行子类定义的具体任务
        awaitDone(); // 等待任务完成通知
    }
}
