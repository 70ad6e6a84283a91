package com.lenovo.lsf.push.log;

public enum LogLevel
{
  DEBUG, INFO, WARNING, ERROR
}
