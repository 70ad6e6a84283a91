/*
 * Copies each custom_msg message into a new ShareRecord and hands it to the handler's static
 * handleRecord.
 */
package com.lenovo.anyshare;

class CustomMessageListener implements MessageListener {
    final CustomMessageHandler handler;

    CustomMessageListener(CustomMessageHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onMessage(BaseMessage message) {
        // The type string check is what makes the cast below sound; messages of any other type are
        // ignored.
        if (message.getType().equals("custom_msg")) {
            CustomMessage msg = (CustomMessage) message;
            ShareRecord record = new ShareRecord();
            record.id = msg.getId();
            record.sender = msg.getSender();
            record.timestamp = msg.getTimestamp();
            record.tag = msg.getTag();
            record.script = msg.getScript();
            CustomMessageHandler.handleRecord(this.handler, record);
        }

    }
}
