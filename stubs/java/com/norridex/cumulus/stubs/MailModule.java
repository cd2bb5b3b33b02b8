/*
 * Stand-in for the catalog server, which cannot be had: its mail module, for db.mail.MailManager.
 * It keeps the mail server configurations and a queue of messages; no mail leaves the machine:
 * messages are queued and never delivered. A request holds the message (Mess: Send, SenA, SenF,
 * SenN, Queu, DelM, Read, Writ, Test) and its data (Data). A message is queued when it is
 * finished (SenF), with each attachment put together from its chunks (SenA); a message finished
 * with the deletion mark is dropped. Testing a configuration opens a connection to its mail
 * server and expects the SMTP greeting (220), then says QUIT.
 */
package com.norridex.cumulus.stubs;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.server.services.mail.MailServerConfiguration;
import com.norridex.cumulus.utils.InvalidTypeException;
import com.norridex.cumulus.utils.JPack;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

final class MailModule implements ModuleHandler {

    static final String NAME = "{465d45d8-a733-41a9-a960-6c4e595294ee}";
    private static final int MESSAGE = JPack.buildKey("Mess"), DATA = JPack.buildKey("Data"), CONFIGURATION = JPack.buildKey("Cnfg"),
            RECIPIENTS = JPack.buildKey("Rcpt"), SUBJECT = JPack.buildKey("Subj"), ASSET_ID = JPack.buildKey("AsID"),
            ASSET_DATA = JPack.buildKey("AssD"), MARK_FOR_DELETION = JPack.buildKey("MrDl"), BYTES = JPack.buildKey("Byte"),
            SERVER = JPack.buildKey("Serv"), PORT = JPack.buildKey("Port"), SECURITY = JPack.buildKey("Secu"),
            SEND_NOTIFICATIONS = JPack.buildKey("UNot"), NOTIFICATIONS_LEVEL = JPack.buildKey("NotL"),
            NOTIFICATIONS_ADDRESS = JPack.buildKey("NotA");

    /** A queued message and its attachments by name. */
    private static final class QueuedMessage {
        final JPack message;
        final Map<String, ByteArrayOutputStream> attachments = new LinkedHashMap<>();
        boolean finished;

        QueuedMessage(JPack message) {
            this.message = message;
        }
    }

    private final Map<GUID, QueuedMessage> queue = new LinkedHashMap<>();
    private JPack configurations = JPack.newListPack();

    @Override
    public synchronized byte[] handle(Connection connection, CatalogState catalog, String module, byte[] data) {
        JPack request = new JPack(data);
        JPack parameter = request.hasItem(DATA) ? request.getPackage(DATA) : null;
        JPack reply = JPack.newRecordPack();
        switch (JPack.keyToString(request.getInt(MESSAGE))) {
        case "Send":
            if (!parameter.hasItem(RECIPIENTS))
                throw new CumulusException("a message needs a recipient");
            GUID id = new GUID();
            QueuedMessage queued = new QueuedMessage(parameter);
            queued.message.putGUID(MESSAGE, id);
            queue.put(id, queued);
            reply.putGUID(MESSAGE, id);
            break;
        case "SenA":
            queued(parameter).attachments.computeIfAbsent(parameter.getString(ASSET_ID), name -> new ByteArrayOutputStream())
                    .writeBytes(item(parameter, ASSET_DATA));
            break;
        case "SenF":
            if (parameter.hasItem(MARK_FOR_DELETION) && parameter.getBoolean(MARK_FOR_DELETION))
                queue.remove(queued(parameter).message.getGUID(MESSAGE));
            else
                queued(parameter).finished = true;
            break;
        case "SenN":
            notify(parameter);
            break;
        case "Queu":
            reply = JPack.newListPack();
            for (QueuedMessage message : queue.values())
                if (message.finished)
                    reply.putPackageAt(message.message);
            break;
        case "DelM":
            for (int i = 0; i < parameter.countItems(); i++)
                queue.remove(parameter.getGuidAt(i));
            break;
        case "Read":
            reply = new JPack(configurations.getData());
            break;
        case "Writ":
            configurations = parameter;
            break;
        case "Test":
            test(parameter.getPackage(CONFIGURATION));
            break;
        default:
            throw new CumulusException("the mail module takes no message " + JPack.keyToString(request.getInt(MESSAGE)));
        }
        return reply.getData();
    }

    private QueuedMessage queued(JPack parameter) {
        QueuedMessage queued = queue.get(parameter.getGUID(MESSAGE));
        if (queued == null || queued.finished)
            throw new CumulusException("no message being sent with that ID");
        return queued;
    }

    private static byte[] item(JPack pack, int key) {
        try {
            return pack.getItemData(key, BYTES);
        } catch (InvalidTypeException e) {
            throw new CumulusException(e.getMessage());
        }
    }

    /** Queues the notification to each configuration that sends notifications of its level (the subject) or lower. */
    private void notify(JPack notification) {
        int level = Integer.parseInt(notification.getString(SUBJECT));
        for (int i = 0; i < configurations.countItems(); i++) {
            JPack configuration = configurations.getPackageAt(i);
            boolean sends = configuration.hasItem(SEND_NOTIFICATIONS) && configuration.getInt(SEND_NOTIFICATIONS) > 0;
            int least = configuration.hasItem(NOTIFICATIONS_LEVEL) ? configuration.getInt(NOTIFICATIONS_LEVEL) : 0;
            if (!sends || level < least || !configuration.hasItem(NOTIFICATIONS_ADDRESS))
                continue;
            JPack message = new JPack(notification.getData());
            GUID id = new GUID();
            message.putGUID(MESSAGE, id);
            message.putString(RECIPIENTS, configuration.getString(NOTIFICATIONS_ADDRESS));
            QueuedMessage queued = new QueuedMessage(message);
            queued.finished = true;
            queue.put(id, queued);
        }
    }

    /** Opens a connection to the configuration's mail server and expects its greeting. */
    private static void test(JPack configuration) {
        if (!configuration.hasItem(SERVER))
            throw new CumulusException("the configuration names no mail server");
        String host = configuration.getString(SERVER);
        int security = configuration.hasItem(SECURITY) ? configuration.getInt(SECURITY) : MailServerConfiguration.Security.TLS.getID();
        int port = configuration.hasItem(PORT) ? configuration.getInt(PORT) : security == MailServerConfiguration.Security.SSL.getID() ? 465 : 25;
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), 5000);
            socket.setSoTimeout(5000);
            String greeting = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII)).readLine();
            if (greeting == null || !greeting.startsWith("220"))
                throw new CumulusException("the mail server " + host + ":" + port + " did not greet: " + greeting);
            OutputStream out = socket.getOutputStream();
            out.write("QUIT\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
        } catch (IOException e) {
            throw new CumulusException("cannot reach the mail server " + host + ":" + port + ": " + e.getMessage());
        }
    }
}
