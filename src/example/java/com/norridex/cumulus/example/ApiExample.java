package com.norridex.cumulus.example;

import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.Pack;
import com.norridex.cumulus.Server;
import com.norridex.cumulus.exceptions.LoginFailedException;
import com.norridex.cumulus.exceptions.PasswordExpiredException;
import com.norridex.cumulus.exceptions.ServerNotFoundException;
import com.norridex.cumulus.utils.JPack;

/**
 * Uses the library as a program would: starts the API from the install folder that the system
 * property com.norridex.cumulus.path names, opens a session, builds a pack and reads it back,
 * tries to log in to the server on this machine, and stops the API.
 */
public final class ApiExample {

    public static void main(String[] args) {
        Cumulus.CumulusStart();
        try {
            CumulusSession session = Cumulus.newSession();
            System.out.println("Started from " + Cumulus.getInstallPath() + ", session language " + session.getLanguageID());

            Pack pack = Pack.newRecordPack();
            pack.putString(Pack.buildKey("Name"), "example");
            pack.putInt(Pack.buildKey("Size"), 42);
            JPack read = new JPack(pack.getData());
            System.out.println("Read back through JPack: " + read.getString(JPack.buildKey("Name")) + ", "
                    + read.getInt(JPack.buildKey("Size")));

            try {
                Server.openConnection(false, "localhost", "admin", "");
                System.out.println("Logged in");
            } catch (LoginFailedException | PasswordExpiredException | ServerNotFoundException | CumulusException e) {
                System.out.println("Login refused: " + e.getMessage());
            }
        } finally {
            Cumulus.CumulusStop();
        }
    }

    private ApiExample() {
    }
}
