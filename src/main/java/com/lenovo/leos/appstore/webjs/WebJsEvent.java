/*
 * Event name constants, of which only the resume event is defined.
 */
package com.lenovo.leos.appstore.webjs;

public class WebJsEvent {
//网页事件回调给客户端
	
	public static final String EVENT_RESUME="event_resume";
}
