/*
 * Builds a multipart MIME message with one text part followed by one part per attached file, and
 * sends it with JavaMail's Transport. Callers construct it, optionally call addAttachment, then
 * call sendEmail. Each send creates a fresh session from just the host and port properties.
 */
package com.share.mail;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * A mail to the support address (string resource support_email), with optional attachments,
 * sent through the SMTP server named by the mail.smtp.host / mail.smtp.port system properties.
 */
public class GMail {
    /**
     * Static and set by other code. SendMailTask reads the support address through it, while this
     * class never uses it.
     */
    public static Context context;

    /**
     * Used only when the matching system property is unset.
     */
    static final String DEFAULT_SMTP_HOST = "smtp.gmail.com";
    static final String DEFAULT_SMTP_PORT = "587";

    String toEmail, emailSubject, emailBody;
    /**
     * addAttachment only records the File; nothing is read from it before sendEmail.
     */
    List<File> attachments = new ArrayList<File>();

    public GMail(String toEmail, String emailSubject, String emailBody) {
        this.toEmail = toEmail;
        this.emailSubject = emailSubject;
        this.emailBody = emailBody;
    }

    public void addAttachment(File file) {
        attachments.add(file);
    }

    public void sendEmail() throws MessagingException, IOException {
        Properties props = new Properties();
        props.put("mail.smtp.host", System.getProperty("mail.smtp.host", DEFAULT_SMTP_HOST));
        props.put("mail.smtp.port", System.getProperty("mail.smtp.port", DEFAULT_SMTP_PORT));
        Session mailSession = Session.getInstance(props);

        MimeMessage emailMessage = new MimeMessage(mailSession);
        // The single address given to the constructor is both sender and recipient.
        emailMessage.setFrom(new InternetAddress(toEmail));
        emailMessage.addRecipient(Message.RecipientType.TO, new InternetAddress(toEmail));
        emailMessage.setSubject(emailSubject);

        Multipart multipart = new MimeMultipart();
        MimeBodyPart textPart = new MimeBodyPart();
        textPart.setText(emailBody);
        multipart.addBodyPart(textPart);
        // Each file becomes its own body part, placed after the text part in the order the files
        // were added.
        for (File file : attachments) {
            MimeBodyPart filePart = new MimeBodyPart();
            filePart.attachFile(file);
            multipart.addBodyPart(filePart);
        }
        emailMessage.setContent(multipart);

        // Blocks on network I/O and throws MessagingException on failure, so on Android it must
        // run off the main thread.
        Transport.send(emailMessage);
    }
}
