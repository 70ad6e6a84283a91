/*
 * Logs each call that goes through a dynamic proxy, forwards it to the wrapped target by
 * reflection, and then logs how long it took.
 */
package com.lenovo.upgrade;

import com.lenovo.d.a.util.Logger;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class LoggingInvocationHandler implements InvocationHandler {
    Logger logger = new Logger();
    Object target;
    String tag;

    public LoggingInvocationHandler(Object target) {
        // The tag defaults to the target's simple class name, for example DefaultUpgradeService.
        this(target, target.getClass().getSimpleName());
    }

    public LoggingInvocationHandler(Object target, String tag) {
        this.target = target;
        this.tag = tag;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        logger.debug(tag + "．invoke: " + method.getName());
        long start = System.currentTimeMillis();
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            // Rethrows the target's own exception, such as UpgradeException, instead of the
            // reflection wrapper; the finally block logs elapsed milliseconds for both success and
            // failure.
            throw e.getCause();
        } finally {
            long ends = System.currentTimeMillis();
            logger.debug(tag + "．invoke: " + method.getName() + " ends. Time: " + (ends - start) + "");
        }
    }
}
