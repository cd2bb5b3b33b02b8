/*
 * Stand-in for the native client library: the natives of modules.NativeModule, answered by the
 * installed module that the handle stands for (stubs.ModuleState). The dialogs show through the
 * desktop-client host (ui.ClientHost.showModuleDialog): OK takes what they show, Cancel nothing.
 * The storage for files on this machine: its reference data are the data of the Unix file part of
 * the stand-in's asset references (stubs.ReferenceState); it browses for a folder only, as the
 * host's dialog offers one: the user's home folder, or the new folder of the default name in it.
 * The filter's settings: the compression quality of each format that ImageIO writes compressed,
 * by the format's index. The metadata module reads an image's ImageIO metadata, which the image
 * holds itself. The packer writes the assets' files into a new ZIP file of the name it is given;
 * its parameters (Name) hold that name.
 */
package com.norridex.cumulus.modules;

import com.norridex.cumulus.Asset;
import com.norridex.cumulus.AssetCollection;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.FieldListEntry;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.MultiRecordItemCollection;
import com.norridex.cumulus.exceptions.UnresolvableAssetReferenceException;
import com.norridex.cumulus.stubs.AssetFiles;
import com.norridex.cumulus.stubs.AssetState;
import com.norridex.cumulus.stubs.Handles;
import com.norridex.cumulus.stubs.Images;
import com.norridex.cumulus.stubs.ModuleState;
import com.norridex.cumulus.stubs.ReferenceState;
import com.norridex.cumulus.stubs.SessionState;
import com.norridex.cumulus.ui.ClientHost;
import com.norridex.cumulus.utils.JPack;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class StandInNativeModule {

    /** The packer's parameter: the name of the package it writes. */
    private static final int PACKAGE_NAME = JPack.buildKey("Name");

    private static ModuleState state(NativeModule self) {
        return Handles.of(self);
    }

    /** The session that a module's result is seen in: the caller's, else the modules'. */
    private static SessionState session(CumulusSession session) {
        return session == null ? ModuleState.SESSION : Handles.<SessionState>of(session);
    }

    private static Asset asset(File file, SessionState session, String handlingSet) {
        return Handles.make(Asset.class, new AssetState(file, session, handlingSet));
    }

    /** Settings given earlier, as a new pack to fill in; none given: an empty one. */
    private static JPack copy(JPack settings) {
        return settings == null ? JPack.newRecordPack() : new JPack(settings.getData());
    }

    static CumulusSession getCumulusSession1(NativeModule self) {
        return ModuleState.SESSION.cumulusSession();
    }

    static GUID getGUID1(NativeModule self) {
        return state(self).uid;
    }

    static String getName1(NativeModule self, int languageID) {
        return state(self).name(languageID);
    }

    static boolean supportsType1(NativeModule self, int assetModuleType) {
        return state(self).is(assetModuleType);
    }

    static FieldListEntry[] getAvailableRecordFields1(NativeModule self) {
        return state(self).recordFields();
    }

    static FieldListEntry[] getAvailableCategoryFields1(NativeModule self) {
        return state(self).categoryFields();
    }

    static void showAboutDialog1(NativeModule self) {
        ModuleState module = state(self);
        StringBuilder text = new StringBuilder(module.name(0)).append(' ').append(module.uid);
        for (ModuleState.Format format : module.formats)
            text.append(format.index == 0 ? "\nReads " : ", ").append(format.name);
        ClientHost.showModuleDialog("About " + module.name(0), text.toString());
    }

    // ------------------------------------------------------------------ settings of the filter's formats

    private static List<ModuleState.Format> formatsWithSettings(ModuleState module) {
        return module.formats.stream().filter(ModuleState.Format::hasSettings).collect(Collectors.toList());
    }

    /** The format at the index in the module's list if it has settings, else null. */
    private static ModuleState.Format formatWithSettings(ModuleState module, int formatIndexInFilter) {
        List<ModuleState.Format> formats = module.formats;
        boolean listed = formatIndexInFilter >= 0 && formatIndexInFilter < formats.size();
        return listed && formats.get(formatIndexInFilter).hasSettings() ? formats.get(formatIndexInFilter) : null;
    }

    /** Shows the formats' settings, those given or else the defaults: OK returns them, Cancel an empty pack. */
    private static JPack showSettings(ModuleState module, JPack given, List<ModuleState.Format> formats) {
        JPack settings = copy(given);
        StringBuilder text = new StringBuilder();
        for (ModuleState.Format format : formats) {
            if (!settings.hasItem(format.index))
                settings.putDouble(format.index, format.defaultQuality);
            text.append(format.name).append(": compression quality ").append(settings.getDouble(format.index)).append('\n');
        }
        return ClientHost.showModuleDialog(module.name(0) + " Preferences", text.toString().trim()) ? settings : JPack.newRecordPack();
    }

    static boolean hasPreferencesDialog1(NativeModule self, CumulusSession cumulusSession) {
        return !formatsWithSettings(state(self)).isEmpty();
    }

    static JPack showPreferencesDialog1(NativeModule self, CumulusSession cumulusSession, JPack prefsModulePreferencesPack) {
        ModuleState module = state(self);
        if (!hasPreferencesDialog1(self, cumulusSession))
            throw new CumulusException("module " + module.name(0) + " has no preferences");
        return showSettings(module, prefsModulePreferencesPack, formatsWithSettings(module));
    }

    static boolean hasFormatPreferencesDialog1(NativeModule self, CumulusSession cumulusSession, JPack prefsModulePreferencesPack,
            int formatIndexInFilter) {
        return formatWithSettings(state(self), formatIndexInFilter) != null;
    }

    static JPack showFormatPreferencesDialog1(NativeModule self, CumulusSession cumulusSession, JPack prefsModulePreferencesPack,
            int formatIndexInFilter) {
        ModuleState module = state(self);
        ModuleState.Format format = formatWithSettings(module, formatIndexInFilter);
        if (format == null)
            throw new CumulusException("format " + formatIndexInFilter + " of " + module.name(0) + " has no settings");
        return showSettings(module, prefsModulePreferencesPack, Collections.singletonList(format));
    }

    // ------------------------------------------------------------------ the asset storage

    static boolean canBrowseForAsset1(NativeModule self, CumulusSession cumulusSession, boolean allowContainer, boolean allowAsset) {
        return state(self).is(Module.MODULE_ASSET_STORAGE) && allowContainer;
    }

    static Asset browseForAsset1(NativeModule self, CumulusSession cumulusSession, boolean allowContainer, boolean allowAsset,
            String title, String defaultNameForContainer) {
        if (!canBrowseForAsset1(self, cumulusSession, allowContainer, allowAsset))
            throw new CumulusException("module " + state(self).name(0) + " cannot browse for a file");
        File home = new File(System.getProperty("user.home"));
        File folder = defaultNameForContainer == null ? home : new File(home, defaultNameForContainer);
        if (!ClientHost.showModuleDialog(title, "Choose the folder " + folder))
            return null;
        if (!folder.exists())
            AssetFiles.io(() -> Files.createDirectory(folder.toPath()));
        return asset(folder, session(cumulusSession), "");
    }

    static byte[] createAssetReferenceData1(NativeModule self, CumulusSession cumulusSession, Asset asset) {
        state(self).expect(Module.MODULE_ASSET_STORAGE);
        return ReferenceState.data(ReferenceState.forFile(Handles.<AssetState>of(asset).file).getPackageAt(0)).getData();
    }

    /** The file that reference data name. */
    private static File file(NativeModule self, byte[] data) {
        state(self).expect(Module.MODULE_ASSET_STORAGE);
        try {
            return ReferenceState.path(ReferenceState.forData(GUID.UID_AS_UNIX_FILE, data));
        } catch (IllegalArgumentException | UnresolvableAssetReferenceException e) {
            throw new CumulusException("no reference data of " + state(self).name(0) + ": " + e.getMessage());
        }
    }

    static Asset resolveAssetReferenceData1(NativeModule self, CumulusSession cumulusSession, byte[] data, boolean showUI,
            Asset container) {
        return asset(AssetFiles.existing(file(self, data)), session(cumulusSession), "");
    }

    /** Valid: the storage's data, naming a file that is there; files on this machine belong to no one catalog. */
    static boolean isValidExclusiveAssetReference1(NativeModule self, CumulusSession cumulusSession, byte[] binaryData,
            String catalogName) {
        try {
            return file(self, binaryData).exists();
        } catch (CumulusException e) {
            return false;
        }
    }

    // ------------------------------------------------------------------ the metadata module

    static boolean isMetadataAsset1(NativeModule self, CumulusSession cumulusSession, Asset asset) {
        state(self).expect(Module.MODULE_ASSET_METADATA);
        try {
            Images.info(Handles.<AssetState>of(asset).data(), false);
            return true;
        } catch (CumulusException e) {
            return false;
        }
    }

    static Asset getMetadataAsset1(NativeModule self, CumulusSession cumulusSession, Asset asset) {
        return isMetadataAsset1(self, cumulusSession, asset) ? asset : null;
    }

    // ------------------------------------------------------------------ the packer

    static boolean hasParametersDialog1(NativeModule self, CumulusSession cumulusSession) {
        return state(self).is(Module.MODULE_ASSET_ACTION_PACKER);
    }

    /** Shows the name of the package, the one given or else Assets.zip: OK returns the parameters, Cancel null. */
    static JPack showParametersDialog1(NativeModule self, CumulusSession cumulusSession, JPack sourceParamsPack,
            MultiRecordItemCollection multiRecordItemCollection) {
        ModuleState module = state(self).expect(Module.MODULE_ASSET_ACTION_PACKER);
        JPack parameters = copy(sourceParamsPack);
        if (!parameters.hasItem(PACKAGE_NAME))
            parameters.putString(PACKAGE_NAME, "Assets.zip");
        return ClientHost.showModuleDialog(module.name(0), "Package the assets as " + parameters.getString(PACKAGE_NAME)) ? parameters : null;
    }

    /** Writes a ZIP file of the assets' files into the container, under the name or the name with a number. */
    static Asset packageAssets1(NativeModule self, AssetCollection assetCollection, Asset destinationContainer, String parameters) {
        state(self).expect(Module.MODULE_ASSET_ACTION_PACKER);
        List<File> files = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (Asset asset : assetCollection) {
            AssetState state = Handles.of(asset);
            files.add(state.data());
            names.add(state.file.getName());
        }
        AssetState container = Handles.of(destinationContainer);
        File target = AssetFiles.freeName(AssetFiles.folder(container.file), parameters);
        AssetFiles.io(() -> {
            try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(target.toPath(), StandardOpenOption.CREATE_NEW))) {
                for (int i = 0; i < files.size(); i++) {
                    zip.putNextEntry(new ZipEntry(names.get(i)));
                    Files.copy(files.get(i).toPath(), zip);
                    zip.closeEntry();
                }
            } catch (IOException e) {
                Files.deleteIfExists(target.toPath());
                throw e;
            }
            return null;
        });
        return asset(target, container.session, container.handlingSet);
    }

    private StandInNativeModule() {
    }
}
