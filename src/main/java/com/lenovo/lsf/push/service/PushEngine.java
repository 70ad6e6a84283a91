package com.lenovo.lsf.push.service;

/** What PushServiceImpl and the command engines ask of a push engine (poll or UDP); each overrides what it does. */
public interface PushEngine {
    default void onReset() {
    }

    default void openDatabase() {
    }

    default void onPause() {
    }

    default void onResume() {
    }

    default void enable() {
    }

    default void disable() {
    }

    default void onConnected() {
    }

    default void onDisconnected() {
    }

    default void start() {
    }

    default void stop() {
    }

    default void startEngine() {
    }

    default void stopEngine() {
    }

    default void onTtlExpired(int sequence) {
    }

    default void expire(int id) {
    }

    default void resetDayPollCount() {
    }

    default void startPollIfNeeded() {
    }

    default void stopPolling() {
    }

    default void suspend() {
    }

    default void resume() {
    }

    default void enableUdp() {
    }

    default void disableUdp() {
    }

    default void resumeFromSuspend() {
    }

    default void clearLastPollTime() {
    }
}
