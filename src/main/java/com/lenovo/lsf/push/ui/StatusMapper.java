package com.lenovo.lsf.push.ui;

import java.util.Map;

/** Store of the received system-message bodies by id (SysMsgShareDaoImpl). */
public interface StatusMapper {
    /** Deletes the body stored under id. */
    int getStatusName(int id);

    /** Stores a body; returns its id. */
    int getStatusCode(String name);

    /** Every stored body by id. */
    Map<Integer, String> getStatusNames();
}
