/*
 * Stand-in for the native client library: the natives of CumulusSession. A session made with
 * new CumulusSession() is local; a server login gives a remote one.
 */
package com.norridex.cumulus;

import com.norridex.cumulus.stubs.CatalogState;
import com.norridex.cumulus.stubs.Handles;
import com.norridex.cumulus.stubs.LocalCatalogs;
import com.norridex.cumulus.stubs.MultiCollectionState;
import com.norridex.cumulus.stubs.OpenCatalog;
import com.norridex.cumulus.stubs.Schema;
import com.norridex.cumulus.stubs.SessionState;

import java.io.File;

final class StandInCumulusSession {

    static SessionState state(CumulusSession session) {
        return Handles.of(session);
    }

    static boolean initNative1(CumulusSession self) {
        Handles.attach(self, new SessionState(false, null));
        return true;
    }

    static int getLanguageID1(CumulusSession self) {
        return state(self).languageID;
    }

    static void setLanguageID1(CumulusSession self, int languageID) {
        state(self).languageID = languageID;
    }

    static UserContext getUserContext1(CumulusSession self) {
        SessionState session = state(self);
        return Handles.make(UserContext.class, session, session.user.guest, session.user.admin);
    }

    /** Answers from the licence: the server's for a remote session; a local session has none. */
    static boolean getHasFeature1(CumulusSession self, int featureID) {
        SessionState session = state(self);
        return session.remote && session.connection.server.licensedFeatures.contains(featureID);
    }

    /** A catalog file on this machine, opened in a local session (CumulusSession.openCatalog decides who may open one). */
    static Catalog openCatalog1(CumulusSession self, String catalogFilePath) {
        SessionState session = state(self);
        CatalogState catalog = LocalCatalogs.open(new File(catalogFilePath));
        return Handles.make(Catalog.class, new OpenCatalog(catalog, session.remote ? new SessionState(false, null) : session), catalog.id);
    }

    static MultiRecordItemCollection newMultiRecordItemCollection1(CumulusSession self) {
        return (MultiRecordItemCollection) new MultiCollectionState(state(self), Schema.RECORDS).wrapper();
    }

    static MultiCategoryItemCollection newMultiCategoryItemCollection1(CumulusSession self) {
        return (MultiCategoryItemCollection) new MultiCollectionState(state(self), Schema.CATEGORIES).wrapper();
    }

    private StandInCumulusSession() {
    }
}
