/*
 * Gives every listed constant of DeviceStatus, OsType and ConnectState a case number, stored in
 * arrays indexed by ordinal and filled once when the class loads. A switch reads
 * array[value.ordinal()] and branches on that number.
 */
package com.lenovo.anyshare;

// Ordinal lookup tables for switches over these enums.
public class EnumSwitchMap {
	/**
	 * Sized to the enum's constant count, so any constant not assigned below keeps the default 0.
	 */
	static final int[] $SwitchMap$com$lenovo$anyshare$DeviceStatus = new int[DeviceStatus.values().length];
	public static final int[] $SwitchMap$com$lenovo$anyshare$OsType;
	public static final int[] $SwitchMap$com$lenovo$anyshare$ConnectState;

	static {
		// Each assignment is wrapped separately. If a constant is missing at run time, the
		// NoSuchFieldError is swallowed and only that slot stays 0, while the others are still
		// filled.
		try {
			$SwitchMap$com$lenovo$anyshare$DeviceStatus[DeviceStatus.ONLINE.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$lenovo$anyshare$DeviceStatus[DeviceStatus.OFFLINE.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		$SwitchMap$com$lenovo$anyshare$OsType = new int[OsType.values().length];
		try {
			$SwitchMap$com$lenovo$anyshare$OsType[OsType.ANDROID.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$lenovo$anyshare$OsType[OsType.WINDOWS.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$lenovo$anyshare$OsType[OsType.IOS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$lenovo$anyshare$OsType[OsType.WINPHONE.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		$SwitchMap$com$lenovo$anyshare$ConnectState = new int[ConnectState.values().length];
		try {
			$SwitchMap$com$lenovo$anyshare$ConnectState[ConnectState.IDLE.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$lenovo$anyshare$ConnectState[ConnectState.CONNECTING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$lenovo$anyshare$ConnectState[ConnectState.ERROR.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$lenovo$anyshare$ConnectState[ConnectState.CONNECTED.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
	}

}
