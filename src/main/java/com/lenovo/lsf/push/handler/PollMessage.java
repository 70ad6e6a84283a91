package com.lenovo.lsf.push.handler;

/**
 * PollMessage class
 * @hide
 */
class PollMessage {

  // service identify
  String  sid;
  // message identify
  String  msgId;
  // message body
  String  body;

}
