/*
 * A QuickEntry that also carries an integer position, defaulting to 0.
 */
package com.lenovo.leos.appstore.data;

public class InsertQuickEntry extends QuickEntry {
    int position;

    public int getPosition() {
        return this.position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
