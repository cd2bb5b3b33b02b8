/*
 * Stand-in for the native client library: the natives of fieldvalue.AssetReference, on the
 * reference's parts (stubs.ReferenceState). A display string is what the first part names (a
 * file's path); setting one sets the reference to the file of that path.
 */
package com.norridex.cumulus.fieldvalue;

import com.norridex.cumulus.Asset;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.exceptions.UnresolvableAssetReferenceException;
import com.norridex.cumulus.stubs.AssetState;
import com.norridex.cumulus.stubs.Handles;
import com.norridex.cumulus.stubs.ReferenceState;
import com.norridex.cumulus.utils.JPack;

import java.io.File;

final class StandInAssetReference {

    private static ReferenceState state(AssetReference self) {
        return Handles.of(self);
    }

    static void initNativeFromString1(AssetReference self, CumulusSession session, String pathOrXML, String handlingSet) {
        Handles.attach(self, new ReferenceState(Handles.of(session), ReferenceState.parse(pathOrXML), handlingSet));
    }

    static boolean hasValue1(AssetReference self) {
        return state(self).parts.countItems() > 0;
    }

    static void clearValue1(AssetReference self) {
        state(self).parts = JPack.newListPack();
    }

    static String getDisplayString1(AssetReference self) {
        ReferenceState state = state(self);
        return state.parts.countItems() == 0 ? "" : ReferenceState.display(state.part(0));
    }

    static String getDisplayString2(AssetReference self, String localeName) {
        return getDisplayString1(self);
    }

    static void setFromDisplayString1(AssetReference self, String path) {
        state(self).parts = ReferenceState.forFile(new File(path));
    }

    static void setFromDisplayString2(AssetReference self, String localeName, String path) {
        setFromDisplayString1(self, path);
    }

    static CumulusSession getCumulusSession1(AssetReference self) {
        return state(self).session.cumulusSession();
    }

    static boolean supportsVersioning1(AssetReference self) {
        try {
            return state(self).file().isFile();
        } catch (UnresolvableAssetReferenceException e) {
            return false;
        }
    }

    static int countLevels1(AssetReference self) {
        ReferenceState state = state(self);
        int levels = 0;
        for (int i = 0; i < state.parts.countItems(); i++)
            levels = Math.max(levels, state.part(i).getInt(ReferenceState.LEVEL) + 1);
        return levels;
    }

    static int countParts1(AssetReference self) {
        return state(self).parts.countItems();
    }

    static AssetReferencePart getPart1(AssetReference self, int index) {
        ReferenceState state = state(self);
        state.part(index);
        return Handles.make(AssetReferencePart.class, new ReferenceState.Part(state, index));
    }

    static AssetReferencePart getPart2(AssetReference self, GUID storage) {
        return getPart1(self, state(self).index(storage));
    }

    static String getAsXML1(AssetReference self) {
        return state(self).parts.getXML();
    }

    static Asset getAsset1(AssetReference self, boolean allowProxyAsset) throws UnresolvableAssetReferenceException {
        ReferenceState state = state(self);
        return Handles.make(Asset.class, new AssetState(state.file(), state.session, state.handlingSet));
    }

    private StandInAssetReference() {
    }
}
