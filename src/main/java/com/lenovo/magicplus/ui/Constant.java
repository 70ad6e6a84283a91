package com.lenovo.magicplus.ui;

/** Intents the screens share. */
final class Constant {
	/** Back to the main screen, where the PC connection shows. */
	static final String CONNECT_PC_INTENT = "com.lenovo.magicplus.action.MAINUI";
}
