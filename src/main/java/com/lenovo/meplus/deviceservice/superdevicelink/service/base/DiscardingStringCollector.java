/*
 * A StringCollector whose addItem ignores every item, so this method never grows its items list.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.base;

public class DiscardingStringCollector extends StringCollector {
    @Override // com.lenovo.meplus.deviceservice.superdevicelink.service.base.StringCollector
    public void addItem(String item) {
    }
}
