/*
 * Stand-in for the native client library: the natives of Pixmap, made with the JDK's imaging
 * (stubs.Images). Rotations are clockwise quarter turns; JPEG quality runs from 0 to 10 (the
 * best); a maxSize of 0 or less leaves the size as it is, except for createFromAsset, where it
 * gives the thumbnail size. rotateJpeg re-encodes the image rather than turning it losslessly.
 */
package com.norridex.cumulus;

import com.norridex.cumulus.stubs.AssetFiles;
import com.norridex.cumulus.stubs.Images;
import com.norridex.cumulus.utils.JPack;

import java.awt.image.BufferedImage;

final class StandInPixmap {

    private static byte[] jpeg(BufferedImage image, int quality) {
        return Images.encode(image, "jpeg", quality / 10f, null);
    }

    static JPack createPixmapPackFromJPEG1(byte[] jpeg) {
        return Images.pixmap(jpeg, Pixmap.JPEG);
    }

    static JPack createPixmapPackFromPNG1(byte[] png) {
        return Images.pixmap(png, Pixmap.PNG);
    }

    static byte[] getAsJPEG1(Pixmap self, CumulusSession session, JPack pack, int maxSize, int rotation, int quality) {
        return jpeg(Images.turn(Images.fit(Images.image(pack), maxSize), rotation), quality);
    }

    static byte[] getAsPNG1(Pixmap self, JPack pack, int maxSize, int rotation) {
        return Images.encode(Images.turn(Images.fit(Images.image(pack), maxSize), rotation), "png", -1, null);
    }

    static void rotateJPEG1(InputDataStream source, OutputDataStream destination, int rotation, int quality) {
        byte[] rotated = jpeg(Images.turn(Images.read(AssetFiles.io(source::readAllBytes)), rotation), quality);
        destination.write(rotated, 0, rotated.length);
    }

    static JPack readJPEGInfoFromAsset1(Asset asset) {
        return Images.info(StandInAsset.state(asset).data(), true);
    }

    static JPack getAssetInfo1(Asset asset) {
        return Images.info(StandInAsset.state(asset).data(), false);
    }

    static JPack createFromAsset1(Asset asset, String handlingSet, int maxSize, int rotation) {
        return Images.thumbnail(StandInAsset.state(asset).data(), maxSize, rotation);
    }

    static byte[] optimizeJPEG1(byte[] jpeg, int quality) {
        return jpeg(Images.read(jpeg), quality);
    }

    private StandInPixmap() {
    }
}
