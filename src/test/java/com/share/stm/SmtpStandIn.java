package com.share.stm;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;

/**
 * GreenMail on a free port, with mail.smtp.host/port pointed at it. It runs in its own class
 * loader, as android-mail holds com.sun.mail.* classes of the same names built on javax.mail,
 * which GreenMail's jakarta.mail would pick up. Mails come back parsed as javax.mail messages.
 */
public final class SmtpStandIn implements AutoCloseable {
    private final ClassLoader loader;
    private final Object greenMail;

    public SmtpStandIn() throws Exception {
        List<URL> jars = new ArrayList<>();
        for (String marker : new String[] {"com/icegreen/greenmail/util/GreenMail.class", "jakarta/mail/Session.class",
                "jakarta/activation/DataHandler.class", "org/slf4j/LoggerFactory.class"}) {
            for (URL url : Collections.list(ClassLoader.getSystemResources(marker))) {
                String s = url.toString();
                jars.add(new URL(s.substring("jar:".length(), s.indexOf("!/"))));
            }
        }
        loader = new URLClassLoader(jars.toArray(new URL[0]), ClassLoader.getPlatformClassLoader());
        greenMail = inLoader(() -> {
            Class<?> setup = loader.loadClass("com.icegreen.greenmail.util.ServerSetup");
            Object smtp = setup.getConstructor(int.class, String.class, String.class).newInstance(0, "127.0.0.1", "smtp");
            Object gm = loader.loadClass("com.icegreen.greenmail.util.GreenMail").getConstructor(setup).newInstance(smtp);
            gm.getClass().getMethod("start").invoke(gm);
            return gm;
        });
        Object server = greenMail.getClass().getMethod("getSmtp").invoke(greenMail);
        System.setProperty("mail.smtp.host", "127.0.0.1");
        System.setProperty("mail.smtp.port", "" + server.getClass().getMethod("getPort").invoke(server));
    }

    /** The mails received so far. */
    public List<MimeMessage> received() throws Exception {
        return inLoader(() -> {
            Method whole = loader.loadClass("com.icegreen.greenmail.util.GreenMailUtil")
                    .getMethod("getWholeMessage", loader.loadClass("jakarta.mail.Part"));
            List<MimeMessage> mails = new ArrayList<>();
            for (Object m : (Object[]) greenMail.getClass().getMethod("getReceivedMessages").invoke(greenMail)) {
                byte[] raw = ((String) whole.invoke(null, m)).getBytes(StandardCharsets.ISO_8859_1);
                mails.add(new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(raw)));
            }
            return mails;
        });
    }

    @Override
    public void close() throws Exception {
        inLoader(() -> greenMail.getClass().getMethod("stop").invoke(greenMail));
        System.clearProperty("mail.smtp.host");
        System.clearProperty("mail.smtp.port");
    }

    private <T> T inLoader(Callable<T> call) throws Exception {
        ClassLoader before = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(loader);
        try {
            return call.call();
        } finally {
            Thread.currentThread().setContextClassLoader(before);
        }
    }
}
