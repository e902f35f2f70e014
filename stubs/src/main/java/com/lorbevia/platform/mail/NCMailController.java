package com.lorbevia.platform.mail;

/**
 * Stand-in for the platform's mail sender: a mail is printed to standard output.
 */
public class NCMailController {

    /**
     * The attachments and the flag are not used by the stand-in.
     */
    public static void sendSync(SimpleMessage message, MailAttachmentSource[] attachments, boolean flag) {
        System.out.println("MAIL from: " + message.from + "\nto: " + message.to + "\nsubject: " + message.subject
                + "\ncontent-type: " + message.contentType + "\n\n" + message.text + "\n");
    }
}
