/*
 * Reads a field from a class inside another installed package by loading that package's code and
 * using reflection. The constructor refuses any package whose signature does not match the calling
 * app, so readRemoteField only runs on an object that passed that check.
 */
package com.lenovo.d.a.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * A reader for external fields.
 * 
 */
public class RemoteFieldReader {

    Context hostContext;
    Context remoteContext;
    
    public RemoteFieldReader(Context hostContext, String packageName) throws PackageManager.NameNotFoundException {
        this.hostContext = hostContext;
        // CONTEXT_INCLUDE_CODE gives the context a class loader for the package's code, which
        // readRemoteField needs.
        Context packageContext = this.hostContext.createPackageContext(packageName, Context.CONTEXT_INCLUDE_CODE
                | Context.CONTEXT_IGNORE_SECURITY);
        if (this.hostContext.getPackageManager().checkSignatures(this.hostContext.getPackageName(),
                packageName) != PackageManager.SIGNATURE_MATCH) {
            throw new SecurityException("Package signature does not match host: " + packageName);
        }
        this.remoteContext = packageContext;
    }

    public Object readRemoteField(String fullClassName, String fieldName) throws Exception {
        Class<?> clazz = remoteContext.getClassLoader().loadClass(fullClassName);

        Constructor<?> constructor = clazz.getDeclaredConstructor();
        constructor.setAccessible(true);
        // The class must have a no-argument constructor, private ones included; the new instance
        // is what lets field.get read non-static fields.
        Object instance = constructor.newInstance();

        Field field = clazz.getDeclaredField(fieldName);
        field.setAccessible(true);

        return field.get(instance);
    }
}
