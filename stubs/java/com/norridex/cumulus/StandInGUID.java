/*
 * Stand-in for the native client library: the natives of GUID.
 */
package com.norridex.cumulus;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.UUID;

final class StandInGUID {

    /** Fills the GUID with a fresh random value. */
    static void initNative1(GUID self) throws ReflectiveOperationException {
        UUID uuid = UUID.randomUUID();
        byte[] data = ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits()).array();
        GUID value = new GUID(data);
        for (String name : new String[] { "m_data1", "m_data2", "m_data3", "m_data4" }) {
            Field f = GUID.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(self, f.get(value));
        }
    }

    /** The UID of a field's child field for one language: derived from both, the same each time. */
    static GUID createLanguageFieldGUID1(GUID self, int languageID) {
        byte[] data = ByteBuffer.allocate(20).put(self.getData()).putInt(languageID).array();
        UUID uuid = UUID.nameUUIDFromBytes(data);
        return new GUID(ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits()).array());
    }

    private StandInGUID() {
    }
}
