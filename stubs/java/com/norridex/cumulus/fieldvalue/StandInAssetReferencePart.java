/*
 * Stand-in for the native client library: the natives of fieldvalue.AssetReferencePart: one part
 * of a reference (stubs.ReferenceState.Part). Setting its data changes the reference.
 */
package com.norridex.cumulus.fieldvalue;

import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.stubs.AssetFiles;
import com.norridex.cumulus.stubs.Handles;
import com.norridex.cumulus.stubs.ReferenceState;
import com.norridex.cumulus.utils.JPack;

final class StandInAssetReferencePart {

    private static ReferenceState.Part state(AssetReferencePart self) {
        return Handles.of(self);
    }

    private static JPack part(AssetReferencePart self) {
        ReferenceState.Part part = state(self);
        return part.reference.part(part.index);
    }

    static CumulusSession getCumulusSession1(AssetReferencePart self) {
        return state(self).reference.session.cumulusSession();
    }

    static GUID getAssetStorageUID1(AssetReferencePart self) {
        return part(self).getGUID(ReferenceState.CLASS);
    }

    static byte[] getBinaryData1(AssetReferencePart self) {
        return AssetFiles.bytes(part(self), ReferenceState.DATA);
    }

    static void setBinaryData1(AssetReferencePart self, byte[] data) {
        ReferenceState.Part part = state(self);
        part.reference.setData(part.index, data);
    }

    static int getLevel1(AssetReferencePart self) {
        return part(self).getInt(ReferenceState.LEVEL);
    }

    static String getName1(AssetReferencePart self) {
        return ReferenceState.name(getAssetStorageUID1(self));
    }

    static String getDisplayString1(AssetReferencePart self) {
        return ReferenceState.display(part(self));
    }

    private StandInAssetReferencePart() {
    }
}
