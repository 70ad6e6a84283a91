package com.lenovo.lsf.push.log;

/** The push log under the name LevelLogger. */
public class LevelLogger extends PushLogger
{
}
