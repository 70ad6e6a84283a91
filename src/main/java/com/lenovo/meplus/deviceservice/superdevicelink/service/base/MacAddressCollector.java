/*
 * Collects MAC address strings in insertion order into the inherited items list; getItem returns
 * null for an index at or past the end.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.base;

public class MacAddressCollector extends StringCollector {
    public String macAddress = null;

    @Override // com.lenovo.meplus.deviceservice.superdevicelink.service.base.StringCollector
    public void addItem(String item) {
        this.items.add(item);
    }

    public String getItem(int i) {
        if (this.items.size() > i) {
            return this.items.get(i);
        }
        return null;
    }
}
