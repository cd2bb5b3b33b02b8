/*
 * Stand-in for the native client library: the natives of AssetCollection and of its iterator. A
 * collection is a list of assets (stubs.AssetState) seen in a session.
 */
package com.norridex.cumulus;

import com.norridex.cumulus.stubs.AssetState;
import com.norridex.cumulus.stubs.Handles;
import com.norridex.cumulus.stubs.SessionState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class StandInAssetCollection {

    /** What an AssetCollection's handle stands for. */
    private static final class Assets {
        final SessionState session;
        final List<AssetState> assets;

        Assets(SessionState session, List<AssetState> assets) {
            this.session = session;
            this.assets = assets;
        }
    }

    static AssetCollection collection(SessionState session, List<AssetState> assets) {
        return Handles.make(AssetCollection.class, new Assets(session, assets));
    }

    /** The assets of a collection, in its order. */
    static List<AssetState> assets(AssetCollection collection) {
        return new ArrayList<>(Handles.<Assets>of(collection).assets);
    }

    /** A collection holds nothing open. */
    static void close1(AssetCollection self) {
    }

    static AssetCollection create1(Asset[] assets) {
        List<AssetState> states = new ArrayList<>();
        for (Asset asset : assets)
            states.add(StandInAsset.state(asset));
        return collection(states.isEmpty() ? null : states.get(0).session, states);
    }

    static CumulusSession getCumulusSession1(AssetCollection self) {
        SessionState session = Handles.<Assets>of(self).session;
        return session == null ? null : session.cumulusSession();
    }

    /** The iterator's handle stands for a java.util.Iterator over the collection's assets. */
    static Object iterator1(AssetCollection self) throws ClassNotFoundException {
        return Handles.make(Class.forName(AssetCollection.class.getName() + "$Iterator"),
                assets(self).iterator());
    }

    static boolean hasNext1(Object iterator) {
        return Handles.<Iterator<AssetState>>of(iterator).hasNext();
    }

    static Asset next1(Object iterator) {
        return StandInAsset.asset(Handles.<Iterator<AssetState>>of(iterator).next());
    }

    private StandInAssetCollection() {
    }
}
