/*
 * Roles a device can hold in a session; toString gives the lowercase name used in log messages.
 */
package com.lenovo.anyshare;

public enum NetworkRole
{
    IDLE("idle"),
    CLIENT("client"),
    SERVER("server");

    private final String name;

    private NetworkRole(String name)
    {
        this.name = name;
    }

    public String toString()
    {
        return this.name;
    }
}
