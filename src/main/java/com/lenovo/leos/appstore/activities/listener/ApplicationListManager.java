/*
 * Contract for looking up an Application and returning an int result.
 */
package com.lenovo.leos.appstore.activities.listener;

import com.lenovo.leos.appstore.Application;

public interface ApplicationListManager {
    /**
     * 子类重写此方法，实现按钮的数据适配
     */
    public int findApp(Application app);
}
