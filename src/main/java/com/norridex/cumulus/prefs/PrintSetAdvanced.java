/*
 * Exposes a print set's advanced settings as typed getters and setters over a JPack store
 * inherited from BaseManager. Each setting has a fixed position in a registry of four-character
 * keys. A static block turns every registry key into an int data key once, and each accessor
 * passes that key and a fallback value to getOption or setOption. The PDF permission settings
 * share one int bit mask, edited one field at a time through setBitInValue. The field list and the
 * newer header and footer are child managers built on first access and registered with the base,
 * so later calls reuse the same instance; their classes are also listed in pathEntryToClass for
 * path lookups.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.constants.URLMode;
import com.norridex.cumulus.exceptions.InvalidArgumentException;
import com.norridex.cumulus.utils.JPack;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

public class PrintSetAdvanced extends BaseManager {
    /**
     * Values 0 to 8 for the stored thumbnail alignment; getThumbnailAlignment falls back to 4,
     * which is the CENTER constant, when nothing is stored.
     */
    public static final int THUMBNAILS_ALIGNMENT_OPTION_NORTH_WEST = 0;
    public static final int THUMBNAILS_ALIGNMENT_OPTION_NORTH = 1;
    public static final int THUMBNAILS_ALIGNMENT_OPTION_NORTH_EAST = 2;
    public static final int THUMBNAILS_ALIGNMENT_OPTION_WEST = 3;
    public static final int THUMBNAILS_ALIGNMENT_OPTION_CENTER = 4;
    public static final int THUMBNAILS_ALIGNMENT_OPTION_EAST = 5;
    public static final int THUMBNAILS_ALIGNMENT_OPTION_SOUTH_WEST = 6;
    public static final int THUMBNAILS_ALIGNMENT_OPTION_SOUTH = 7;
    public static final int THUMBNAILS_ALIGNMENT_OPTION_SOUTH_EAST = 8;

    /**
     * Values stored by setFieldAlignment; getFieldAlignment falls back to LEFT (0) when the key is
     * absent.
     */
    public static final int FIELD_ALIGNMENT_OPTION_LEFT = 0;
    public static final int FIELD_ALIGNMENT_OPTION_CENTER = 1;
    public static final int FIELD_ALIGNMENT_OPTION_RIGHT = 2;

    /**
     * Values for setFieldToThumbnailAlignment; the getter falls back to RIGHT_OF_THUMBNAIL (0).
     */
    public static final int FIELD_TO_THUMBNAIL_ALIGNMENT_OPTION_RIGHT_OF_THUMBNAIL = 0;
    public static final int FIELD_TO_THUMBNAIL_ALIGNMENT_OPTION_BELOW_THUMBNAIL = 1;
    public static final int FIELD_TO_THUMBNAIL_ALIGNMENT_OPTION_ABOVE_THUMBNAIL = 2;

    // Image source
    public static final int IMAGE_SOURCE_OPTION_THUMBNAIL = 0;
    /**
     * getImageSource falls back to this value (1) when unset, not to the thumbnail source (0).
     */
    public static final int IMAGE_SOURCE_OPTION_ENTIRE_ASSET = 1;

    // PDF security
    private static final int PDF_SECURITY_ALLOW_PRINTING = 2052;
    /**
     * Also contained in PDF_SECURITY_ALLOW_PRINTING, since 2052 = 2048 + 4, so clearing this bit
     * alone also makes pdfAllowPrinting report false.
     */
    private static final int PDF_SECURITY_ALLOW_DEGRADED_PRINTING = 4;
    /**
     * Each single-bit flag from here on is tested with a nonzero AND and changed through
     * setBitInValue, which leaves the other bits of the stored mask as they are.
     */
    private static final int PDF_SECURITY_ALLOW_DOCUMENT_CHANGES = 8;
    private static final int PDF_SECURITY_ALLOW_CONTENT_COPYING_AND_EXTRACTION_ALSO_FOR_SCREENREADERS = 16;
    private static final int PDF_SECURITY_ALLOW_MODIFY_ANNOTATIONS = 32;
    private static final int PDF_SECURITY_ALLOW_FILLIN = 256;
    private static final int PDF_SECURITY_ALLOW_SCREENREADERS = 512;
    private static final int PDF_SECURITY_ALLOW_DOCUMENT_ASSEMBLY = 1024;

    // Fallback value for default background color (white)
    private static final int BGCOLOR_FALLBACK_VALUE = Color.white.getRGB();

    // data keys:
    private static final int PAGE_BACKGROUND_COLOR = 0;

    /**
     * These constants index both registry and dataKeys, so each must equal the position of its
     * entry in the registry array. Inserting or reordering a registry entry shifts every later
     * accessor onto a different stored key.
     */
    private static final int GRID_ROWS = 1;
    private static final int GRID_COLUMNS = 2;
    private static final int GRID_OUTER_MARGINS_TOP = 3;
    private static final int GRID_OUTER_MARGINS_LEFT = 4;
    private static final int GRID_OUTER_MARGINS_BOTTOM = 5;
    private static final int GRID_OUTER_MARGINS_RIGHT = 6;
    private static final int GRID_INNER_MARGINS_HORIZONTAL = 7;
    private static final int GRID_INNER_MARGINS_VERTICAL = 8;
    private static final int GRID_DRAW_RECORD_FRAME = 9;

    private static final int THUMBNAILS_ALIGNMENT = 10;
    private static final int THUMBNAILS_BACKGROUND = 11;
    private static final int THUMBNAILS_RESOLUTION = 12;
    private static final int THUMBNAILS_MARGIN_TO_FIELDS = 13;
    private static final int THUMBNAILS_MARGIN_TO_FRAME = 14;
    private static final int THUMBNAILS_DRAW_FRAME = 15;

    private static final int HEADER = 16;
    private static final int FOOTER = 17;

    private static final int PDF_ALLOW_PDF = 18;
    private static final int PDF_ALLOW_WPP = 19;
    private static final int PDF_WPP_BASE_URL = 20;
    private static final int PDF_WPP_ALLOW_GUEST = 21;
    private static final int PDF_ENABLE_PDF_SECURITY = 22;
    private static final int PDF_SECURITY = 23;
    private static final int PDF_OWNER_PASSWORD = 24;
    private static final int PDF_OPEN_DOCUMENT_PASSWORD = 25;

    private static final int FIELD_LIST = 26;
    private static final int FIELD_TO_THUMBNAIL_ALIGNMENT = 27;
    private static final int FIELD_ALIGNMENT = 28;
    private static final int FIELD_BACKGROUND = 29;
    private static final int FIELD_SPACING = 30;
    private static final int FIELD_DRAW_FIELD_NAMES = 31;

    /**
     * The header and footer as child stores; they are read through getHeader72 and getFooter72,
     * not through getOption.
     */
    private static final int HEADER_SINCE_7_2 = 32;
    private static final int FOOTER_SINCE_7_2 = 33;

    private static final int IMAGE_SOURCE = 34;

    private static final int JPEG_QUALITY = 35;

    private static final int FIELDS_MARGIN_TO_FRAME = 36;

    private static final int PDF_ALLOW_EDITING_WHEN_PRINTING = 37;

    private static final int APPLY_ASSET_ACTION_ON_PRINTED_THUMBNAIL = 38;

    private static final int APPLIED_ASSET_ACTION_NAME = 39;

    /**
     * Holds the int id of a URLMode, not the enum itself; see getPDFURLMode.
     */
    private static final int PDF_URL_TYPE = 40;

    // registry:
    protected static final RegistryEntry[] registry = {
            new RegistryEntry("BgCl", int.class, "Page Background Color", false),
            new RegistryEntry("Rows", int.class, "Grid Rows", false),
            new RegistryEntry("Cols", int.class, "Grid Columns", false),
            new RegistryEntry("OMTp", double.class,
                    "Grid Outer Margins: Top", false),
            new RegistryEntry("OMLf", double.class,
                    "Grid Outer Margins: Left", false),
            new RegistryEntry("OMBt", double.class,
                    "Grid Outer Margins: Bottom", false),
            new RegistryEntry("OMRt", double.class,
                    "Grid Outer Margins: Right", false),
            new RegistryEntry("IMHz", double.class,
                    "Grid Inner Margins: Horizontal", false),
            new RegistryEntry("IMvt", double.class,
                    "Grid Inner Margins: Vertical", false),
            new RegistryEntry("RcFr", int.class, "Draw Record Frame", false),

            new RegistryEntry("ThAl", int.class, "Thumbnails: Alignment", false),
            new RegistryEntry("ThBC", int.class,
                    "Thumbnails: Background Color", false),
            new RegistryEntry("ThRs", int.class, "Thumbnails: Resolution", false),
            new RegistryEntry("ThMr", double.class,
                    "Thumbnails: Margin to Fields", false),
            new RegistryEntry("ThMF", double.class,
                    "Thumbnails: Margin to Frame", false),
            new RegistryEntry("ThFr", int.class, "Thumbnails: Draw Frame", false),

            // header and footer have been replaced by new objects,
            // see the "He72" and "Fo72" entries
            new RegistryEntry("Head", byte[].class, "Header", false),
            new RegistryEntry("Foot", byte[].class, "Footer", false),

            new RegistryEntry("PDFe", int.class, "PDF: Enable PDF Printing",
                    false),
            new RegistryEntry("PWPP", int.class,
                    "PDF: Enable WPP/ICP URL Links", false),
            new RegistryEntry("WPPB", String.class,
                    "PDF: WPP/ICP URL Link Base URL", false),
            new RegistryEntry("WPPG", int.class,
                    "PDF: WPP/ICP URL Link allows Guest Access", false),
            new RegistryEntry("PDFS", int.class, "PDF: Use PDF Security", false),
            new RegistryEntry("PDFs", int.class, "PDF: PDF Security Flags",
                    false),
            new RegistryEntry("POwn", String.class, "PDF: PDF Owner Password",
                    false),
            new RegistryEntry("POpn", String.class,
                    "PDF: PDF Open Document Password", false),

            new RegistryEntry("Fiel", RecordFieldList.class, "Field List", true),
            new RegistryEntry("FiTA", int.class,
                    "Fields: Alignment to Thumbnail", false),
            new RegistryEntry("FiAl", int.class, "Fields: Alignment", false),
            new RegistryEntry("FiBC", int.class,
                    "Fields: Background Color", false),
            new RegistryEntry("FiSp", double.class, "Fields: Spacing", false),
            new RegistryEntry("FiDN", int.class, "Fields: Print Field Names",
                    false),

            new RegistryEntry("He72", PrintSetDocumentStore.class,
                    "Header since 7.2", true),
            new RegistryEntry("Fo72", PrintSetDocumentStore.class,
                    "Footer since 7.2", true),

            new RegistryEntry("ImSc", int.class, "Image Source", false),

            new RegistryEntry("JPEG", int.class, "JPEG Quality", false),

            new RegistryEntry("FiMa", double.class,
                    "Fields: Margin to Frame", false),

            new RegistryEntry("PdfC", int.class, "PDF: Allow PDF changes when printing", false),

            new RegistryEntry("AAfA", int.class, "Apply Asset Action", false),

            new RegistryEntry("AANA", String.class, "Asset Action Name", false),

            new RegistryEntry("PURT", int.class, "PDF URL Type", false)
    };

    /**
     * One packed int key per registry entry, in registry order, filled by the static block below.
     * Accessors never build keys themselves; they index this array with the constants above.
     */
    protected static final int[] dataKeys = new int[registry.length];

    /**
     * Maps a registry key string to its child manager class, only for the three entries flagged as
     * children: the field list and the two document stores. Lookups are exact, so the
     * case-differing keys PDFS and PDFs stay distinct.
     */
    protected static final Map<String, Class> pathEntryToClass = new HashMap<String, Class>();

    static {
        int dataSize = registry.length;

        // Runs once during class initialization, so dataKeys is complete before any accessor of
        // any instance can run.
        for (int i = 0; i < dataSize; i++) {
            dataKeys[i] = JPack.buildKey(registry[i].key);

            // Only flagged entries get a map entry, so getChildClass returns null for plain
            // setting keys such as Rows.
            if (registry[i].childClass) {
                pathEntryToClass.put(registry[i].key, registry[i].clazz);
            }
        }
    }

    // constructor:
    protected PrintSetAdvanced(JPack coreData, Saver saver, String path,
                               PreferencesImpl preferences, ChangeManager changeManager) {
        // Hands the backing pack, saver, path, preferences and change manager to BaseManager; the
        // child getters below pass the same saver, preferences and change manager on to each child
        // they create.
        super(coreData, saver, path, preferences, changeManager);
    }

    @SuppressWarnings("magicnumber")
    public int getGridRows() {
        // Returns the stored row count, or 2 when none is stored. The setter stores any int as
        // given; no range check happens here, so zero or negative counts are accepted.
        return getOption(dataKeys[GRID_ROWS], 2);
    }

    public void setGridRows(final int rows) {
        setOption(dataKeys[GRID_ROWS], rows);
    }

    @SuppressWarnings("magicnumber")
    public int getGridColumns() {
        return getOption(dataKeys[GRID_COLUMNS], 2);
    }

    public void setGridColumns(final int cols) {
        setOption(dataKeys[GRID_COLUMNS], cols);
    }

    @SuppressWarnings("magicnumber")
    public double getOuterMarginsTop() {
        // All four outer margins fall back to 10.0 and both inner margins to 5.0; each is stored
        // as a double.
        return getOption(dataKeys[GRID_OUTER_MARGINS_TOP], 10.0d);
    }

    public void setOuterMarginsTop(final double margin) {
        setOption(dataKeys[GRID_OUTER_MARGINS_TOP], margin);
    }

    @SuppressWarnings("magicnumber")
    public double getOuterMarginsLeft() {
        return getOption(dataKeys[GRID_OUTER_MARGINS_LEFT], 10.0d);
    }

    public void setOuterMarginsLeft(final double margin) {
        setOption(dataKeys[GRID_OUTER_MARGINS_LEFT], margin);
    }

    @SuppressWarnings("magicnumber")
    public double getOuterMarginsBottom() {
        return getOption(dataKeys[GRID_OUTER_MARGINS_BOTTOM], 10.0d);
    }

    public void setOuterMarginsBottom(final double margin) {
        setOption(dataKeys[GRID_OUTER_MARGINS_BOTTOM], margin);
    }

    @SuppressWarnings("magicnumber")
    public double getOuterMarginsRight() {
        return getOption(dataKeys[GRID_OUTER_MARGINS_RIGHT], 10.0d);
    }

    public void setOuterMarginsRight(final double margin) {
        setOption(dataKeys[GRID_OUTER_MARGINS_RIGHT], margin);
    }

    @SuppressWarnings("magicnumber")
    public double getInnerMarginsHorizontal() {
        return getOption(dataKeys[GRID_INNER_MARGINS_HORIZONTAL], 5.0d);
    }

    public void setInnerMarginsHorizontal(final double margin) {
        setOption(dataKeys[GRID_INNER_MARGINS_HORIZONTAL], margin);
    }

    @SuppressWarnings("magicnumber")
    public double getInnerMarginsVertical() {
        return getOption(dataKeys[GRID_INNER_MARGINS_VERTICAL], 5.0d);
    }

    public void setInnerMarginsVertical(final double margin) {
        setOption(dataKeys[GRID_INNER_MARGINS_VERTICAL], margin);
    }

    @SuppressWarnings("magicnumber")
    public int getThumbnailAlignment() {
        return getOption(dataKeys[THUMBNAILS_ALIGNMENT], 4);
    }

    public void setThumbnailAlignment(final int alignment) {
        setOption(dataKeys[THUMBNAILS_ALIGNMENT], alignment);
    }

    @SuppressWarnings("magicnumber")
    public int getThumbnailBackgroundColor() {
        // Falls back to opaque white as a packed ARGB int (Color.white.getRGB(), which is -1 as a
        // signed int); getFieldBackgroundColor and getPageBackgroundColor use the same value.
        return getOption(dataKeys[THUMBNAILS_BACKGROUND],
                BGCOLOR_FALLBACK_VALUE);
    }

    public void setThumbnailBackgroundColor(final int color) {
        setOption(dataKeys[THUMBNAILS_BACKGROUND], color);
    }

    @SuppressWarnings("magicnumber")
    public int getThumbnailResolution() {
        return getOption(dataKeys[THUMBNAILS_RESOLUTION], 72);
    }

    public void setThumbnailResolution(final int value) {
        setOption(dataKeys[THUMBNAILS_RESOLUTION], value);
    }

    @SuppressWarnings("magicnumber")
    public double getThumbnailMarginToFields() {
        return getOption(dataKeys[THUMBNAILS_MARGIN_TO_FIELDS], 10.0d);
    }

    public void setThumbnailMarginToFields(final double value) {
        setOption(dataKeys[THUMBNAILS_MARGIN_TO_FIELDS], value);
    }

    @SuppressWarnings("magicnumber")
    public double getThumbnailMarginToFrame() {
        return getOption(dataKeys[THUMBNAILS_MARGIN_TO_FRAME], 5.0d);
    }

    public void setThumbnailMarginToFrame(final double value) {
        setOption(dataKeys[THUMBNAILS_MARGIN_TO_FRAME], value);
    }

    @SuppressWarnings("magicnumber")
    public double getFieldsMarginToFrame() {
        return getOption(dataKeys[FIELDS_MARGIN_TO_FRAME], 5.0d);
    }

    public void setFieldsMarginToFrame(final double value) {
        setOption(dataKeys[FIELDS_MARGIN_TO_FRAME], value);
    }

    /**
     * The registry declares this entry as int while this accessor passes a boolean fallback, so
     * the boolean overloads of getOption and setOption are used; the other flag getters follow the
     * same pattern.
     */
    public boolean drawThumbnailFrame() {
        return getOption(dataKeys[THUMBNAILS_DRAW_FRAME], false);
    }

    public void setDrawThumbnailFrame(final boolean value) {
        setOption(dataKeys[THUMBNAILS_DRAW_FRAME], value);
    }

    public boolean drawRecordFrame() {
        return getOption(dataKeys[GRID_DRAW_RECORD_FRAME], false);
    }

    public void setDrawRecordFrame(final boolean value) {
        setOption(dataKeys[GRID_DRAW_RECORD_FRAME], value);
    }

    public int getFieldAlignment() {
        return getOption(dataKeys[FIELD_ALIGNMENT], FIELD_ALIGNMENT_OPTION_LEFT);
    }

    public void setFieldAlignment(final int alignment) {
        setOption(dataKeys[FIELD_ALIGNMENT], alignment);
    }

    @SuppressWarnings("magicnumber")
    public int getFieldBackgroundColor() {
        return getOption(dataKeys[FIELD_BACKGROUND], BGCOLOR_FALLBACK_VALUE);
    }

    public void setFieldBackgroundColor(final int color) {
        setOption(dataKeys[FIELD_BACKGROUND], color);
    }

    @SuppressWarnings("magicnumber")
    public double getFieldSpacing() {
        return getOption(dataKeys[FIELD_SPACING], 10.0d);
    }

    public void setFieldSpacing(final double spacing) {
        setOption(dataKeys[FIELD_SPACING], spacing);
    }

    @SuppressWarnings("magicnumber")
    public int getJPEGQuality() {
        return getOption(dataKeys[JPEG_QUALITY], 7);
    }

    public void setJPEGQuality(final int quality) {
        setOption(dataKeys[JPEG_QUALITY], quality);
    }

    public boolean drawFieldNames() {
        return getOption(dataKeys[FIELD_DRAW_FIELD_NAMES], false);
    }

    public void setDrawFieldNames(final boolean draw) {
        setOption(dataKeys[FIELD_DRAW_FIELD_NAMES], draw);
    }

    public int getFieldToThumbnailAlignment() {
        return getOption(dataKeys[FIELD_TO_THUMBNAIL_ALIGNMENT],
                FIELD_TO_THUMBNAIL_ALIGNMENT_OPTION_RIGHT_OF_THUMBNAIL);
    }

    public void setFieldToThumbnailAlignment(final int align) {
        setOption(dataKeys[FIELD_TO_THUMBNAIL_ALIGNMENT], align);
    }

    /**
     * Retrieves the header of the print set as a byte array.
     *
     * @return byte array containing the header, or an empty array if none is set.
     * @deprecated since 7.2: There's now a new object which can be
     *             accessed through the getHeader72() method. This method here
     *             is only provided for compatibility with older versions.
     */
    @Deprecated
    public byte[] getHeader() {
        return getOption(dataKeys[HEADER], new byte[0]);
    }

    /**
     * Sets a new header for the print set.
     *
     * @param header The new header in bytes.
     * @deprecated since 7.2: There's now a new object which can be
     *             accessed through the getHeader72() method. This method here
     *             is only provided for compatibility with older versions.
     */
    @Deprecated
    public void setHeader(final byte[] header) {
        setOption(dataKeys[HEADER], header);
    }

    /**
     * @deprecated since 7.2: There's now a new object which can be
     *             accessed through the getFooter72() method. This method here
     *             is only provided for compatibility with older versions.
     */
    @Deprecated
    public byte[] getFooter() {
        return getOption(dataKeys[FOOTER], new byte[0]);
    }

    /**
     * @deprecated since 7.2: There's now a new object which can be
     *             accessed through the getFooter72() method. This method here
     *             is only provided for compatibility with older versions.
     */
    @Deprecated
    public void setFooter(final byte[] footer) {
        setOption(dataKeys[FOOTER], footer);
    }

    /**
     * Checks coreData directly for either of the newer keys, so this is true as soon as one of
     * them is stored, even if the other is absent. It does not consult registered child managers.
     */
    public boolean supportsHeaderFooter72() {
        return coreData.hasItem(dataKeys[HEADER_SINCE_7_2])
                || coreData.hasItem(dataKeys[FOOTER_SINCE_7_2]);
    }

    /**
     * Returns the cached child when one is registered; otherwise builds one over the stored data
     * for the header key.
     */
    public PrintSetDocumentStore getHeader72() {
        PrintSetDocumentStore printSetDocumentStore = (PrintSetDocumentStore) getBaseManager(dataKeys[HEADER_SINCE_7_2]);
        if (printSetDocumentStore == null) {
            // When nothing is stored under the key, the list-pack fallback from FallbackProvider
            // backs the new store. Its path is this manager's path extended with the registry key
            // through buildPath.
            printSetDocumentStore =
                    new PrintSetDocumentStore(getOption(dataKeys[HEADER_SINCE_7_2],
                            FallbackProvider.getListPackFallback()), saver, buildPath(registry[HEADER_SINCE_7_2].key),
                            preferences, changeManager);
            // Registering caches the store, so the next call gets this same instance from
            // getBaseManager instead of building a second one over the same data.
            register(dataKeys[HEADER_SINCE_7_2], printSetDocumentStore);
        }
        return printSetDocumentStore;
    }

    /**
     * Same lazy creation and caching as getHeader72, for the footer key.
     */
    public PrintSetDocumentStore getFooter72() {
        PrintSetDocumentStore printSetDocumentStore = (PrintSetDocumentStore) getBaseManager(dataKeys[FOOTER_SINCE_7_2]);
        if (printSetDocumentStore == null) {
            printSetDocumentStore =
                    new PrintSetDocumentStore(getOption(dataKeys[FOOTER_SINCE_7_2],
                            FallbackProvider.getListPackFallback()), saver, buildPath(registry[FOOTER_SINCE_7_2].key),
                            preferences, changeManager);
            register(dataKeys[FOOTER_SINCE_7_2], printSetDocumentStore);
        }
        return printSetDocumentStore;
    }

    public PrintSetDocumentStore setHeader72() {
        // Replaces the header with an empty store. The old child is deregistered first, so
        // getBaseManager can no longer hand it out, and its stored option is deleted before the
        // new empty list pack is registered. Any old store reference held by a caller is then no
        // longer registered here.
        deregister(dataKeys[HEADER_SINCE_7_2]);
        deleteOption(dataKeys[HEADER_SINCE_7_2]);
        PrintSetDocumentStore printSetDocumentStore =
                new PrintSetDocumentStore(JPack.newListPack(), saver, buildPath(registry[HEADER_SINCE_7_2].key),
                        preferences, changeManager);
        register(dataKeys[HEADER_SINCE_7_2], printSetDocumentStore);
        // Called after registration with the new store's path, which equals the old store's path
        // because both come from buildPath on the same registry key.
        changeManager.clear(printSetDocumentStore.path);
        return printSetDocumentStore;
    }

    public PrintSetDocumentStore setFooter72() {
        // Same replacement sequence as setHeader72: deregister, delete, build over an empty list
        // pack, register, then clear, for the footer key.
        deregister(dataKeys[FOOTER_SINCE_7_2]);
        deleteOption(dataKeys[FOOTER_SINCE_7_2]);
        PrintSetDocumentStore printSetDocumentStore =
                new PrintSetDocumentStore(JPack.newListPack(), saver, buildPath(registry[FOOTER_SINCE_7_2].key),
                        preferences, changeManager);
        register(dataKeys[FOOTER_SINCE_7_2], printSetDocumentStore);
        changeManager.clear(printSetDocumentStore.path);
        return printSetDocumentStore;
    }

    public int getPageBackgroundColor() {
        // Uses Color.white.getRGB() directly, the same value as BGCOLOR_FALLBACK_VALUE.
        return getOption(dataKeys[PAGE_BACKGROUND_COLOR], Color.white.getRGB());
    }

    public void setPageBackgroundColor(final int color) {
        setOption(dataKeys[PAGE_BACKGROUND_COLOR], color);
    }

    public int getImageSource() {
        return getOption(dataKeys[IMAGE_SOURCE],
                IMAGE_SOURCE_OPTION_ENTIRE_ASSET);
    }

    public void setImageSource(final int source) {
        setOption(dataKeys[IMAGE_SOURCE], source);
    }

    public boolean isPDFEnabled() {
        return getOption(dataKeys[PDF_ALLOW_PDF], false);
    }

    public void setPDFEnabled(final boolean value) {
        setOption(dataKeys[PDF_ALLOW_PDF], value);
    }

    public boolean isEditPDFSettingsWhenPrintingEnabled() {
        // Unlike the other PDF flags, this one falls back to true, so it reports true until a
        // false is stored.
        return getOption(dataKeys[PDF_ALLOW_EDITING_WHEN_PRINTING], true);
    }

    public void setEditPDFSettingsWhenPrintingEnabled(final boolean value) {
        setOption(dataKeys[PDF_ALLOW_EDITING_WHEN_PRINTING], value);
    }

    public boolean isPDFSecurityEnabled() {
        return getOption(dataKeys[PDF_ENABLE_PDF_SECURITY], false);
    }

    public void setPDFSecurityEnabled(final boolean value) {
        setOption(dataKeys[PDF_ENABLE_PDF_SECURITY], value);
    }

    public boolean isPDFWPPICPEnabled() {
        return getOption(dataKeys[PDF_ALLOW_WPP], false);
    }

    public void setPDFWPPICPEnabled(final boolean value) {
        setOption(dataKeys[PDF_ALLOW_WPP], value);
    }

    @SuppressWarnings("magicnumber")
    public String getPDFWPPICPBaseURL() {
        return getOption(dataKeys[PDF_WPP_BASE_URL],
                "http://your.wpp.server/Cumulus");
    }

    public void setPDFWPPICPBaseURL(final String url) {
        setOption(dataKeys[PDF_WPP_BASE_URL], url);
    }

    public boolean allowPDFWPPICPGuestLogin() {
        return getOption(dataKeys[PDF_WPP_ALLOW_GUEST], false);
    }

    public void setPDFWPPICPGuestLogin(final boolean value) {
        setOption(dataKeys[PDF_WPP_ALLOW_GUEST], value);
    }

    public URLMode getPDFURLMode() {
        // The mode is stored as its int id. The fallback is SHOW_RECORD's id, and URLMode.find
        // maps the stored id back to an enum constant.
        int pdfURLModeId = getOption(dataKeys[PDF_URL_TYPE], URLMode.SHOW_RECORD.getID());
        return URLMode.find(pdfURLModeId);
    }

    public void setPDFURLMode(final URLMode urlMode) {
        // Accepts only SHOW_RECORD and ASSET_URL. Any other constant, or null (both comparisons
        // fail and the message reads "null"), throws InvalidArgumentException, and the stored id
        // stays unchanged.
        if (urlMode == URLMode.SHOW_RECORD || urlMode == URLMode.ASSET_URL) {
            setOption(dataKeys[PDF_URL_TYPE], urlMode.getID());
        } else throw new InvalidArgumentException("Invalid url mode " + urlMode);
    }

    public int getPDFSecurity() {
        // The whole permission mask, 0 when unset, so every pdfAllow check below returns false
        // until bits are stored.
        return getOption(dataKeys[PDF_SECURITY], 0);
    }

    /**
     * Package-private; overwrites the entire mask at once, while each per-bit setter below reads
     * the current mask, changes one field and writes the result back.
     */
    void setPDFSecurity(final int value) {
        setOption(dataKeys[PDF_SECURITY], value);
    }

    public boolean pdfAllowPrinting() {
        int pdfSecurity = getPDFSecurity();
        // The OR of the two constants equals 2052 itself, so this is true only when both the 2048
        // bit and the 4 bit are set. A mask of 4 alone yields 4 & 2052 = 4, not 2052, so the
        // result is false.
        return (pdfSecurity & (PDF_SECURITY_ALLOW_PRINTING | PDF_SECURITY_ALLOW_DEGRADED_PRINTING)) == (PDF_SECURITY_ALLOW_PRINTING);
    }

    public void setPDFAllowPrinting(final boolean value) {
        // Sets or clears both bits together. Passing true on a mask of 0 stores 2052; passing
        // false on a mask of 2052 stores 0.
        setOption(dataKeys[PDF_SECURITY], setBitInValue(getPDFSecurity(), (PDF_SECURITY_ALLOW_PRINTING | PDF_SECURITY_ALLOW_DEGRADED_PRINTING), value));
    }

    public boolean pdfAllowDegradedPrinting() {
        int pdfSecurity = getPDFSecurity();
        // True whenever bit 4 is set, which includes every mask for which pdfAllowPrinting is
        // true.
        return (pdfSecurity & PDF_SECURITY_ALLOW_DEGRADED_PRINTING) == (PDF_SECURITY_ALLOW_DEGRADED_PRINTING);
    }

    public void setPDFAllowDegradedPrinting(final boolean value) {
        // Changes only bit 4. Clearing it on a mask of 2052 leaves 2048, for which
        // pdfAllowPrinting then returns false.
        setOption(dataKeys[PDF_SECURITY], setBitInValue(getPDFSecurity(), PDF_SECURITY_ALLOW_DEGRADED_PRINTING, value));
    }

    public boolean pdfAllowDocumentChanges() {
        int pdfSecurity = getPDFSecurity();
        // Every mask constant tested this way is a single positive bit, so a nonzero AND result is
        // always greater than zero.
        return (pdfSecurity & PDF_SECURITY_ALLOW_DOCUMENT_CHANGES) > 0;
    }

    public void setPDFAllowDocumentChanges(final boolean value) {
        // Reads the mask through getPDFSecurity before writing it back, so bits set earlier by the
        // other setters are kept.
        setOption(dataKeys[PDF_SECURITY], setBitInValue(getPDFSecurity(), PDF_SECURITY_ALLOW_DOCUMENT_CHANGES, value));
    }

    public boolean pdfAllowModifyAnnotations() {
        int pdfSecurity = getPDFSecurity();
        return (pdfSecurity & PDF_SECURITY_ALLOW_MODIFY_ANNOTATIONS) > 0;
    }

    public void setPDFAllowModifyAnnotations(final boolean value) {
        setOption(dataKeys[PDF_SECURITY], setBitInValue(getPDFSecurity(), PDF_SECURITY_ALLOW_MODIFY_ANNOTATIONS, value));
    }

    public boolean pdfAllowContentCopyingAndExtractionAlsoForScreenReaders() {
        int pdfSecurity = getPDFSecurity();
        return (pdfSecurity & PDF_SECURITY_ALLOW_CONTENT_COPYING_AND_EXTRACTION_ALSO_FOR_SCREENREADERS) > 0;
    }

    public void setPDFAllowContentCopyingAndExtractionAlsoForScreenReaders(final boolean value) {
        setOption(dataKeys[PDF_SECURITY], setBitInValue(getPDFSecurity(), PDF_SECURITY_ALLOW_CONTENT_COPYING_AND_EXTRACTION_ALSO_FOR_SCREENREADERS, value));
    }

    public boolean pdfAllowFillIn() {
        int pdfSecurity = getPDFSecurity();
        return (pdfSecurity & PDF_SECURITY_ALLOW_FILLIN) > 0;
    }

    public void setPDFAllowFillIn(final boolean value) {
        setOption(dataKeys[PDF_SECURITY], setBitInValue(getPDFSecurity(), PDF_SECURITY_ALLOW_FILLIN, value));
    }

    public boolean pdfAllowScreenReaders() {
        int pdfSecurity = getPDFSecurity();
        return (pdfSecurity & PDF_SECURITY_ALLOW_SCREENREADERS) > 0;
    }

    public void setPDFAllowScreenReaders(final boolean value) {
        setOption(dataKeys[PDF_SECURITY], setBitInValue(getPDFSecurity(), PDF_SECURITY_ALLOW_SCREENREADERS, value));
    }

    public boolean pdfAllowDocumentAssembly() {
        int pdfSecurity = getPDFSecurity();
        return (pdfSecurity & PDF_SECURITY_ALLOW_DOCUMENT_ASSEMBLY) > 0;
    }

    public void setPDFAllowDocumentAssembly(final boolean value) {
        setOption(dataKeys[PDF_SECURITY], setBitInValue(getPDFSecurity(), PDF_SECURITY_ALLOW_DOCUMENT_ASSEMBLY, value));
    }

    public String getPDFDocumentOwnerPassword() {
        return getOption(dataKeys[PDF_OWNER_PASSWORD], "");
    }

    public void setPDFDocumentOwnerPassword(final String value) {
        setOption(dataKeys[PDF_OWNER_PASSWORD], value);
    }

    public String getPDFOpenDocumentPassword() {
        return getOption(dataKeys[PDF_OPEN_DOCUMENT_PASSWORD], "");
    }

    public void setPDFOpenDocumentPassword(final String value) {
        setOption(dataKeys[PDF_OPEN_DOCUMENT_PASSWORD], value);
    }


    /**
     * Returns value with every bit of fieldToSet turned on when valueToSet is true, or turned off
     * when it is false; bits outside fieldToSet are unchanged. For example, value 32 with field 8
     * and true gives 40; value 40 with field 8 and false gives 32.
     */
    private int setBitInValue(int value, int fieldToSet, boolean valueToSet) {
        if (valueToSet) {
            value = value | fieldToSet;
        } else {
            // ~fieldToSet has every bit set except those in the field, so the AND clears only the
            // field's bits.
            value = value & ~fieldToSet;
        }
        return value;
    }

    /**
     * Returns the cached field list when one is registered; otherwise builds it from the stored
     * package and registers it, so later calls get the same instance.
     */
    public RecordFieldList getRecordFieldList() {
        RecordFieldList recordFieldList = (RecordFieldList) getBaseManager(dataKeys[FIELD_LIST]);
        if (recordFieldList == null) {
            JPack recordFieldListCore;
            try {
                // getPackage signals a missing key with JPack.NoSuchElementException; the catch
                // substitutes a new empty list pack. The header and footer getters use getOption
                // with a fallback instead.
                recordFieldListCore = coreData.getPackage(dataKeys[FIELD_LIST]);
            } catch (JPack.NoSuchElementException e) {
                recordFieldListCore = JPack.newListPack();
            }
            recordFieldList = new RecordFieldList(recordFieldListCore, saver, buildPath(registry[FIELD_LIST].key),
                    preferences, changeManager);
            // After registration, getBaseManager returns this instance, so edits made through one
            // caller's reference are seen by the next caller.
            register(dataKeys[FIELD_LIST], recordFieldList);
        }
        return recordFieldList;
    }

    public boolean isApplyAssetActionOnThumbnailEnabled() {
        // Reads the flag with fallback false; the name of the action to apply is a separate String
        // entry, read by getAppliedAssetAction.
        return getOption(dataKeys[APPLY_ASSET_ACTION_ON_PRINTED_THUMBNAIL], false);
    }

    public void setApplyAssetActionOnThumbnail(final boolean value) {
        setOption(dataKeys[APPLY_ASSET_ACTION_ON_PRINTED_THUMBNAIL], value);
    }

    public String getAppliedAssetAction() {
        // The cast selects the String overload of getOption for a null fallback, so the result is
        // null when no action name is stored.
        return getOption(dataKeys[APPLIED_ASSET_ACTION_NAME], (String) null);
    }

    public void setAppliedAssetAction(final String value) {
        setOption(dataKeys[APPLIED_ASSET_ACTION_NAME], value);
    }

    protected static Class getChildClass(final PathEntry pathEntry) {
        // checkType runs before the lookup. The map returns null for any record key that is not
        // registered as a child, such as a plain setting key.
        checkType(pathEntry);
        return pathEntryToClass.get(pathEntry.getRecordKey());
    }

    protected static boolean hasChildClasses() {
        // Returns the constant true; this class does register child classes in pathEntryToClass,
        // three of them.
        return true;
    }
}
