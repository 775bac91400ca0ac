package com.share.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.share.stm.SmtpStandIn;
import com.share.stm.Stub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

@RunWith(RobolectricTestRunner.class)
public class MailTest {

    @Test
    public void aFailedIdProofMailIsReportedToSupport() throws Exception {
        try (SmtpStandIn smtp = new SmtpStandIn()) {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            GMail.context = activity.getApplicationContext();
            // the photos named here are not in the STM folder, so the send fails
            new SendMailTask(activity).execute(2, "Passport", "Passport Verification", "Please find my ID proof");
            Stub.waitFor(() -> smtp.received().size() == 1);
            MimeMessage report = smtp.received().get(0);
            assertEquals("support@stm.example", report.getAllRecipients()[0].toString());
            assertEquals("Error report", report.getSubject());
            // The report is multipart; part 0 holds the text body, which is cast to String.
            String body = (String) ((Multipart) report.getContent()).getBodyPart(0).getContent();
            assertTrue(body, body.startsWith("ID proof mail not sent"));
            assertTrue(body, body.contains("Passport_1.jpg"));
        }
    }
}
