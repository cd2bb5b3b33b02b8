package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.PlatformUtils;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

/**
 * Defines all path entries and method for handling <b>one</b> font's information.
 */
public class FontDetail extends BaseManager {

    /**
     * Packed ARGB value of black, returned by getColor when the pack holds no font color.
     */
    private static final int BLACK = Color.black.getRGB();

    /** 
       Constant  to use when requesting the Font Style value is "normal". 
     */
    public static final int FONT_STYLE_OPTION_NORMAL = 0;
    /**
       Constant  to use when requesting the Font Style value is "bold". 
     */
    public static final int FONT_STYLE_OPTION_BOLD = 1;
    /**
       Constant  to use when requesting the Font Style value is "italic"
     */
    public static final int FONT_STYLE_OPTION_ITALIC = 2;
    /**
       Constant  to use when requesting the Font Style value is "underline"
     */
    public static final int FONT_STYLE_OPTION_UNDERLINE = 4;
    // ---------- Path entries of this preference class -----------------------
    private static final int FONT_NAME = 0; 	// FNam
    /**
     * Each index selects the same entry in registry and dataKeys, so it must match the order of
     * the registry array.
     */
    private static final int FONT_SIZE = 1; 	// FSiz
    private static final int FONT_STYLE = 2; 	// FSty
    private static final int FONT_COLOR = 3; 	// FCol
    // -----------------------------------------------------------------------
    protected static final RegistryEntry[] registry = new RegistryEntry[]{
        new RegistryEntry("FNam", String.class, "Font Name", false),
        new RegistryEntry("FSiz", int.class, "Font Size", false),
        new RegistryEntry("FSty", int.class, "Font Style", false),
        new RegistryEntry("FCol", int.class, "Font Color", false)};
    /**
     * dataKeys[i] holds the pack key built from registry[i].key and is filled once in the static
     * block below.
     */
    protected static final int[] dataKeys = new int[registry.length];
    protected static final Map<String, Class> pathEntryToClass = new HashMap<>();

    static {
        final int dataSize = registry.length;
        for (int i = 0; i < dataSize; i++) {
            dataKeys[i] = JPack.buildKey(registry[i].key);
            // No entry here is marked as a child class, so pathEntryToClass stays empty for this
            // class.
            if (registry[i].childClass) {
                pathEntryToClass.put(registry[i].key, registry[i].clazz);
            }
        }
    }
    /**
     * null and -1 mean "not read yet"; each getter loads its field from the pack on first use.
     */
    private String name = null;
    private int size = -1;
    private int style = -1;

    ///////////////////////////////////////////////////////////////////////////

    /**
     Constructor.
     @param coreData - JPack object of the preference file.
     */
    FontDetail(JPack coreData, Saver saver, String path, PreferencesImpl preferences,
            ChangeManager changeManager) {
        super(coreData, saver, path, preferences, changeManager);
    }

    /**
     Get the font's name.
     @return String font name
     */
    public String getName() {
        // If the pack has no name, the default system font's family is cached as the name.
        if (name == null) {
            name = getOption(dataKeys[FONT_NAME],
                    PlatformUtils.getDefaultSystemFont().getFamily());
        }
        return name;
    }

    /**
     Set the font's name.
     @param value to use
     */
    public void setName(String value) {
        setOption(dataKeys[FONT_NAME], value);
        // The cache is cleared rather than set to value, so the next read returns what the pack
        // actually holds.
        name = null;
    }

    /**
     Get the font size.
     @return int font size
     */
    public int getSize() {
        // -1 is the "not loaded" marker, so a stored size of -1 is read from the pack again on
        // every call.
        if (size == -1) {
            size = getOption(dataKeys[FONT_SIZE], PlatformUtils.getDefaultSystemFont().getSize());
        }
        return size;
    }

    /**
     Set the font size.
     @param value to use
     */
    public void setSize(int value) {
        setOption(dataKeys[FONT_SIZE], value);
        size = -1;
    }

    /**
     Get the font style.
     @return integer style
     */
    public int getStyle() {
        if (style == -1) {
            style = getOption(dataKeys[FONT_STYLE], PlatformUtils.getDefaultSystemFont().getStyle());
        }
        return style;
    }

    /**
     Set the font style.
     @param value style to use
     */
    public void setStyle(int value) {
        setOption(dataKeys[FONT_STYLE], value);
        style = -1;
    }

    /**
     Get the font color.
     @return color of the font
     */
    public int getColor() {
        // Color is not cached and is read from the pack on every call.
        return getOption(dataKeys[FONT_COLOR], BLACK);
    }

    /**
     Set the font color of this object.
     Use java.awt.Color.getRGB() to set the value for <b>color</b>.
     @param color color to use
     */
    public void setColor(int color) {
        setOption(dataKeys[FONT_COLOR], color);
    }

    protected static boolean hasChildClasses() {
        return false;
    }
}
