package com.lenovo.anyshare;

/**
 * The bound sharing service as its clients hold it; get(0) is its ShareListener.
 */
public class AccountProfile {
    private final Object[] services;

    public AccountProfile(Object... services) {
        this.services = services;
    }

    public Object get(int index) {
        return services[index];
    }
}
