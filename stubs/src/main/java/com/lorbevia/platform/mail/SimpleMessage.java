package com.lorbevia.platform.mail;

/**
 * Stand-in for the platform's mail message.
 */
public class SimpleMessage {
    final String text;
    final String contentType;
    String subject;
    String from;
    String to;

    public SimpleMessage(String text, String contentType) {
        this.text = text;
        this.contentType = contentType;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setTo(String to) {
        this.to = to;
    }
}
