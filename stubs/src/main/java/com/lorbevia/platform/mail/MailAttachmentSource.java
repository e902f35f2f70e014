package com.lorbevia.platform.mail;

/**
 * Stand-in for the platform's mail attachment.
 */
public interface MailAttachmentSource {
}
