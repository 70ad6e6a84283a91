/*
 * Reports the script bridge's capability level to the page.
 */
package com.lenovo.leos.appstore.webjs;

public interface IWebJsInterface {
	/** 获取当前脚本能力版本号 */
	int getApiLevel();

}
