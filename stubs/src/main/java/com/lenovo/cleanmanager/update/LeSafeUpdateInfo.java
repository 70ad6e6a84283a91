// Stand-in for the security app's update SDK: the answer of an update query (see LeSafeUpdate).
package com.lenovo.cleanmanager.update;

public class LeSafeUpdateInfo {
}
