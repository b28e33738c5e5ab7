// Stand-in for the Easemob IM SDK (in-process, in memory): a text message of a group conversation.
package com.easemob.chat;

public class EMMessage {
    private final String from;
    private final String text;
    private final long msgTime;

    EMMessage(String from, String text, long msgTime) {
        this.from = from;
        this.text = text;
        this.msgTime = msgTime;
    }

    public String getFrom() {
        return from;
    }

    public String getText() {
        return text;
    }

    /** Time sent, in milliseconds since the epoch. */
    public long getMsgTime() {
        return msgTime;
    }
}
