/*
 * Stand-in for the catalog server, which cannot be had: its admin port, which
 * prefs.server.ServerPreferences talks to over TCP. It listens on a loopback port (PortNumber for
 * the server on this machine, else a free one) and answers each command from the server's state
 * and its ServerAdministration. The line starts with the header "BIN1"; then each message, both
 * ways, is a 4-byte big-endian length and a pack. A request holds the command (PCMD) and its
 * parameter (PARG); a reply holds the status (RSTA, 0 for refused) and a result (PARG). The first
 * command must be the login (LOGN) of an administrator. The licence cannot be set: every licence
 * is refused.
 */
package com.norridex.cumulus.stubs;

import com.norridex.cumulus.utils.Hex;
import com.norridex.cumulus.utils.JPack;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

public final class AdminServer implements AutoCloseable {

    private static final byte[] HEADER = "BIN1".getBytes(StandardCharsets.US_ASCII);
    private static final int COMMAND = JPack.buildKey("PCMD"), PARAMETER = JPack.buildKey("PARG"),
            STATUS = JPack.buildKey("RSTA"), SERVER_STATUS = JPack.buildKey("SVST"), LOGIN = JPack.buildKey("LOGN"),
            ADMIN_NAME = JPack.buildKey("ADMN"), ADMIN_PASSWORD = JPack.buildKey("ADPW"),
            ADMIN_PASSWORD_HASH = JPack.buildKey("ADHP"), REGISTRATION_URL = JPack.buildKey("RURL"),
            REGISTRATION_PDF = JPack.buildKey("PDFF"), BYTES = JPack.buildKey("Byte"),
            REGISTERED_NAME = JPack.buildKey("UNAM"), REGISTERED_COMPANY = JPack.buildKey("COMP");

    private final ServerAdministration administration;
    private final ServerSocket socket;
    private final Thread acceptor;

    AdminServer(ServerState server, int port) throws IOException {
        administration = ServerAdministration.of(server);
        socket = new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
        acceptor = daemon("stand-in admin port", this::accept);
    }

    /** Starts the admin port of the server on a free loopback port. */
    public static AdminServer start(ServerState server) throws IOException {
        return new AdminServer(server, 0);
    }

    public int port() {
        return socket.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        socket.close();
        // the port is free once the accepting thread has left its accept
        try {
            acceptor.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static Thread daemon(String name, Runnable work) {
        Thread thread = new Thread(work, name);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                Socket line = socket.accept();
                daemon("stand-in admin line", () -> serve(line));
            } catch (IOException e) {
                return; // closed
            }
        }
    }

    /** Serves one line until the client closes it; a refused login ends it. */
    private void serve(Socket line) {
        try (Socket closing = line) {
            DataInputStream in = new DataInputStream(line.getInputStream());
            DataOutputStream out = new DataOutputStream(line.getOutputStream());
            byte[] header = new byte[HEADER.length];
            in.readFully(header);
            if (!Arrays.equals(header, HEADER))
                return;
            UserState admin = null;
            while (true) {
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                JPack request = new JPack(data);
                JPack parameter = request.hasItem(PARAMETER) ? request.getPackage(PARAMETER) : null;
                JPack reply = JPack.newRecordPack();
                boolean done;
                if (admin == null) {
                    admin = request.getInt(COMMAND) == LOGIN ? login(parameter) : null;
                    done = admin != null;
                } else {
                    done = answer(admin, JPack.keyToString(request.getInt(COMMAND)), parameter, reply);
                }
                reply.putInt(STATUS, done ? 1 : 0);
                byte[] bytes = reply.getData();
                out.writeInt(bytes.length);
                out.write(bytes);
                out.flush();
                if (admin == null)
                    return;
            }
        } catch (IOException e) {
            // the client closed the line
        }
    }

    /** The administrator account named in the login data, if the password is its own. */
    private UserState login(JPack adminData) {
        if (adminData == null || !adminData.hasItem(ADMIN_NAME))
            return null;
        UserState user = administration.server.users.get(adminData.getString(ADMIN_NAME));
        String password = adminData.hasItem(ADMIN_PASSWORD) ? adminData.getString(ADMIN_PASSWORD) : "";
        return user != null && user.admin && user.password.equals(password) ? user : null;
    }

    /** Carries out a command; false when it is refused. */
    private boolean answer(UserState admin, String command, JPack parameter, JPack reply) throws IOException {
        JPack result = JPack.newRecordPack();
        switch (command) {
        case "STSS":
            result.putInt(SERVER_STATUS, administration.status());
            break;
        case "STAS":
            administration.start();
            break;
        case "STOS":
            administration.stop();
            break;
        case "GTLC":
            result = administration.license();
            break;
        case "GTLT":
            break; // the licence has no licence text: it holds no key
        case "GRIN":
            result = administration.registrationNames();
            break;
        case "SRIN":
            administration.setRegistrationNames(parameter);
            break;
        case "GURL":
            File page = File.createTempFile("registration", ".pdf");
            page.deleteOnExit();
            Files.write(page.toPath(), registrationPdf());
            result.putString(REGISTRATION_URL, page.toURI().toString());
            break;
        case "GPDF":
            result.putItemData(REGISTRATION_PDF, BYTES, registrationPdf());
            break;
        case "GTPR":
            result = administration.properties();
            break;
        case "STPR":
            return administration.saveProperties(parameter);
        case "GTAD":
            result.putString(ADMIN_NAME, admin.login);
            result.putString(ADMIN_PASSWORD_HASH, hash(admin.password));
            break;
        case "STAD":
            return setAdmin(admin, parameter);
        case "GFSI":
            result = administration.fileSharingVolumes();
            break;
        case "SFSI":
            administration.setFileSharingVolumes(parameter);
            break;
        default:
            return false; // among them the licence text (STLT): the stand-in accepts no licence
        }
        reply.putPackage(PARAMETER, result);
        return true;
    }

    /** Renames the administrator account and sets its password; false when the new name is taken. */
    private boolean setAdmin(UserState admin, JPack adminData) {
        ServerState server = administration.server;
        synchronized (server.users) {
            if (adminData.hasItem(ADMIN_NAME) && !adminData.getString(ADMIN_NAME).equals(admin.login)) {
                String name = adminData.getString(ADMIN_NAME);
                if (server.users.putIfAbsent(name, admin) != null)
                    return false;
                server.users.remove(admin.login);
                admin.login = name;
            }
        }
        if (adminData.hasItem(ADMIN_PASSWORD))
            admin.password = adminData.getString(ADMIN_PASSWORD);
        return true;
    }

    private static String hash(String password) {
        try {
            return Hex.encode(MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A one-page PDF with the server's address and the registration names. */
    private byte[] registrationPdf() {
        JPack names = administration.registrationNames();
        List<String> lines = Arrays.asList("Registration of the stand-in catalog server " + administration.server.address,
                "Name: " + (names.hasItem(REGISTERED_NAME) ? names.getString(REGISTERED_NAME) : ""),
                "Company: " + (names.hasItem(REGISTERED_COMPANY) ? names.getString(REGISTERED_COMPANY) : ""));
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 72 770 Td");
        for (String line : lines)
            text.append(" (").append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj 0 -18 Td");
        text.append(" ET");
        byte[] content = text.toString().getBytes(StandardCharsets.ISO_8859_1);
        String[] objects = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length + " >>\nstream\n" + new String(content, StandardCharsets.ISO_8859_1) + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>" };
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
