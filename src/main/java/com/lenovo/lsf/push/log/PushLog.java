package com.lenovo.lsf.push.log;

/** The push log under the name PushLog. */
public class PushLog extends PushLogger
{
}
