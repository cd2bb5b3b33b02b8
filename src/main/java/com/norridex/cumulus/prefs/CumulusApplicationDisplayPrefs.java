/*
 * Typed read and write access to a set of display preferences kept in a JPack, each stored under
 * an int key made from a four-character code. Each getter asks the inherited getOption for one key
 * and passes the value to use when the key is absent, and each setter hands its value to setOption
 * under the same key. One setting is kept as a bit inside an int, and setValue sets or clears that
 * bit. Colours are stored as packed ARGB ints; the transparency-grid colours come back as
 * java.awt.Color objects and the other colours come back as raw ints. The class holds no state of
 * its own beyond the pack given to the constructor and the static keys.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.RecordPackWrapper;

import java.awt.Color;

/**
 * Almost every method pairs a getter and a setter on one key, so adding a setting means adding a
 * key constant plus matching getOption and setOption calls that use the same type and the same
 * key.
 */
public class CumulusApplicationDisplayPrefs extends RecordPackWrapper {
   /**
    * Each key is computed once at class load by JPack.buildKey from its code string; a getter and
    * its setter meet only through that key, so the code strings must stay as they are or stored
    * values stop lining up with the accessors.
    */
   private static final int ALARM_COLOR = JPack.buildKey("ALCO");
   private static final int PREVIEW_DISPLAY = JPack.buildKey("PvDs");
   private static final int PRINTER_PROFILE = JPack.buildKey("PrPr");
   /**
    * The public size keys can be passed to setPlainOption by outside callers, which writes the
    * same entry that the typed setters below write.
    */
   public static final int PREVIEW_SIZE_SMALL = JPack.buildKey("PVSS");
   public static final int PREVIEW_SIZE_MEDIUM = JPack.buildKey("PVSM");
   public static final int PREVIEW_SIZE_LARGE = JPack.buildKey("PVSL");
   public static final int THUMBNAIL_SIZE_SMALL = JPack.buildKey("THSS");
   public static final int THUMBNAIL_SIZE_MEDIUM = JPack.buildKey("THSM");
   public static final int THUMBNAIL_SIZE_LARGE = JPack.buildKey("THSL");
   private static final int PREVIEW_HIDE_TOOLBAR_IN_FULLSCREEN = JPack.buildKey("HidT");
   private static final int PREVIEW_SHOW_ERROR_PREVIEW_VIEW = JPack.buildKey("SEPV");
   private static final int PREVIEW_SHOW_ERROR_PREVIEW_WINDOW = JPack.buildKey("SEPW");
   /**
    * Many preview settings exist twice, once for the preview window and once for the preview view,
    * and the paired code strings differ only in the case of their first letter, as with these two.
    */
   private static final int PREVIEW_IMAGE_SIZE = JPack.buildKey("PvIS");
   private static final int PREVIEW_VIEW_IMAGE_SIZE = JPack.buildKey("pvIS");
   private static final int PREVIEW_IMAGE_SIZE_ENLARGE_SMALLER_FIT_IMAGE = JPack.buildKey("PESm");
   private static final int PREVIEW_IMAGE_SIZE_ENLARGE_SMALLER_FIT_IMAGE_PREVIEW_VIEW = JPack.buildKey("pESm");
   private static final int PREVIEW_IMAGE_SIZE_REDUCE_BIGGER_FIT_IMAGE = JPack.buildKey("PRBg");
   private static final int PREVIEW_IMAGE_SIZE_REDUCE_BIGGER_FIT_IMAGE_PREVIEW_VIEW = JPack.buildKey("pRBg");
   private static final int PREVIEW_IMAGE_SIZE_ENLARGE_SMALLER_FIT_WIDTH = JPack.buildKey("FWSm");
   private static final int PREVIEW_IMAGE_SIZE_ENLARGE_SMALLER_FIT_WIDTH_PREVIEW_VIEW = JPack.buildKey("fWSm");
   private static final int PREVIEW_IMAGE_SIZE_REDUCE_BIGGER_FIT_WIDTH = JPack.buildKey("FWBg");
   private static final int PREVIEW_IMAGE_SIZE_REDUCE_BIGGER_FIT_WIDTH_PREVIEW_VIEW = JPack.buildKey("fWBg");
   private static final int PREVIEW_IMAGE_SIZE_ENLARGE_SMALLER_FIT_HEIGHT = JPack.buildKey("FHSm");
   private static final int PREVIEW_IMAGE_SIZE_ENLARGE_SMALLER_FIT_HEIGHT_PREVIEW_VIEW = JPack.buildKey("fHSm");
   private static final int PREVIEW_IMAGE_SIZE_REDUCE_BIGGER_FIT_HEIGHT = JPack.buildKey("FHBg");
   private static final int PREVIEW_IMAGE_SIZE_REDUCE_BIGGER_FIT_HEIGHT_PREVIEW_VIEW = JPack.buildKey("fHBg");
   /**
    * Both of these public keys have getters in this class but no typed setters, so setPlainOption
    * is the shown way to write them.
    */
   public static final int PREVIEW_IMAGE_SIZE_OTHER = JPack.buildKey("PROt");
   public static final int PREVIEW_IMAGE_SIZE_OTHER_PREVIEW_VIEW = JPack.buildKey("pROt");
   private static final int PREVIEW_VIEW_PREDEFINED_SIZE = JPack.buildKey("pRdS");
   private static final int PREVIEW_WINDOW_SIZE = JPack.buildKey("PvSz");
   private static final int PREVIEW_WINDOW_SIZE_DONT_CHANGE_SIZE_FOR_NAVI_OR_ZOOM = JPack.buildKey("DnCh");
   private static final int PREVIEW_WINDOW_SIZE_OTHER = JPack.buildKey("PVWO");
   /**
    * This key holds an int used as a set of bit flags rather than a single value; bit 0 backs the
    * fit-to-main enlarge-smaller setting.
    */
   private static final int PREVIEW_WINDOW_ADDITIONAL = JPack.buildKey("PVAS");
   private static final int RECORD_WINDOW_SHOWS_ONE_ASSET_OR_ALL = JPack.buildKey("RWAS");
   private static final int RECORD_WINDOW_SYNCHRONIZE = JPack.buildKey("RASS");
   private static final int RECORD_WINDOW_MERGE_RECORDS = JPack.buildKey("MrgR");
   private static final int RECORD_WINDOW_ON_TOP = JPack.buildKey("RWAT");
   private static final int RECORD_WINDOW_PLAY_FIRST_AUDIO = JPack.buildKey("RWAA");
   private static final int RECORD_WINDOW_AUDIO_SETTINGS = JPack.buildKey("RWSA");
   private static final int RECORD_VIEW_PLAY_FIRST_AUDIO = JPack.buildKey("RVAA");
   private static final int RECORD_VIEW_AUDIO_SETTINGS = JPack.buildKey("RVSA");
   private static final int CATEGORY_WINDOW_SHOWS_ONE_ASSET_OR_ALL = JPack.buildKey("CWAS");
   private static final int CATEGORY_WINDOW_SYNCHRONIZE = JPack.buildKey("CASS");
   private static final int CATEGORY_WINDOW_ON_TOP = JPack.buildKey("CWAT");
   private static final int CATEGORY_WINDOW_PLAY_FIRST_AUDIO = JPack.buildKey("CWAA");
   private static final int CATEGORY_WINDOW_AUDIO_SETTINGS = JPack.buildKey("CWSA");
   private static final int CATEGORY_WINDOW_MERGE_CATEGORIES = JPack.buildKey("MrgC");
   private static final int PREVIEW_VIEW_MOUSE_WHEEL_FOR_PAGE_NAVIGATION = JPack.buildKey("WPNV");
   private static final int PREVIEW_WINDOW_MOUSE_WHEEL_FOR_PAGE_NAVIGATION = JPack.buildKey("WPNW");
   private static final int PREVIEW_WINDOW_STAY_ON_TOP = JPack.buildKey("PWOT");
   private static final int PREVIEW_WINDOW_PLAY_FIRST_AUDIO = JPack.buildKey("PWAA");
   private static final int PREVIEW_VIEW_PLAY_FIRST_AUDIO = JPack.buildKey("PVAA");
   private static final int TRANSPARENCY_GRID_PREVIEW_USE = JPack.buildKey("TGUs");
   private static final int TRANSPARENCY_GRID_PREVIEW_SIZE = JPack.buildKey("TGSz");
   private static final int TRANSPARENCY_GRID_THUMBNAIL_USE = JPack.buildKey("THUs");
   private static final int TRANSPARENCY_GRID_THUMBNAIL_SIZE = JPack.buildKey("THSz");
   private static final int TRANSPARENCY_GRID_COLOR_LIGHT = JPack.buildKey("TGCL");
   private static final int TRANSPARENCY_GRID_COLOR_DARK = JPack.buildKey("TGCD");
   private static final int PREVIEW_ENLARGE_SMALLER = 1;
   private static final int LINK_VIEW_SETS = JPack.buildKey("LkVS");
   private static final int SHOW_ACTIVE_SUBVIEW = JPack.buildKey("ShAV");
   private static final int ACTIVE_SUBVIEW_BG_COLOR = JPack.buildKey("AVBC");
   /**
    * A blank final, assigned in the static block at the end of the class, and used as the fallback
    * for the active subview background colour.
    */
   private static final int ACTIVE_SUBVIEW_BGCOLOR_FALLBACK_VALUE;

   /**
    * The given pack is handed to the superclass, and every getOption and setOption call here works
    * on it.
    */
   public CumulusApplicationDisplayPrefs(JPack coreData) {
      super(coreData);
   }

   /**
    * Grid use defaults to true for both previews and thumbnails when nothing has been stored.
    */
   public boolean getUsePreviewTransparencyGrid() {
      return this.getOption(TRANSPARENCY_GRID_PREVIEW_USE, true);
   }

   public void setUsePreviewTransparencyGrid(boolean value) {
      this.setOption(TRANSPARENCY_GRID_PREVIEW_USE, value);
   }

   /**
    * The grid size defaults to 8 for previews and thumbnails alike, and the setters store any int
    * without checking its range.
    */
   public int getPreviewTransparencyGridSize() {
      return this.getOption(TRANSPARENCY_GRID_PREVIEW_SIZE, 8);
   }

   public void setPreviewTransparencyGridSize(int value) {
      this.setOption(TRANSPARENCY_GRID_PREVIEW_SIZE, value);
   }

   public boolean getUseThumbnailTransparencyGrid() {
      return this.getOption(TRANSPARENCY_GRID_THUMBNAIL_USE, true);
   }

   public void setUseThumbnailTransparencyGrid(boolean value) {
      this.setOption(TRANSPARENCY_GRID_THUMBNAIL_USE, value);
   }

   public int getThumbnailTransparencyGridSize() {
      return this.getOption(TRANSPARENCY_GRID_THUMBNAIL_SIZE, 8);
   }

   public void setThumbnailTransparencyGridSize(int value) {
      this.setOption(TRANSPARENCY_GRID_THUMBNAIL_SIZE, value);
   }

   /**
    * The stored int is passed to new Color(int), which builds an opaque colour from the low 24
    * bits, so any alpha saved by the setter is dropped on the way back; the white fallback is the
    * int -1 (0xFFFFFFFF).
    */
   public Color getTransparencyGridLightColor() {
      return new Color(this.getOption(TRANSPARENCY_GRID_COLOR_LIGHT, Color.white.getRGB()));
   }

   /**
    * Stores value.getRGB(), which packs alpha into the top byte; a null Color throws
    * NullPointerException before anything is written.
    */
   public void setTransparencyGridLightColor(Color value) {
      this.setOption(TRANSPARENCY_GRID_COLOR_LIGHT, value.getRGB());
   }

   /**
    * The fallback is light gray, packed as 0xFFC0C0C0, and it returns as opaque RGB 192, 192, 192.
    */
   public Color getTransparencyGridDarkColor() {
      return new Color(this.getOption(TRANSPARENCY_GRID_COLOR_DARK, Color.lightGray.getRGB()));
   }

   public void setTransparencyGridDarkColor(Color value) {
      this.setOption(TRANSPARENCY_GRID_COLOR_DARK, value.getRGB());
   }

   /**
    * Unlike the grid colours, the alarm colour is returned as the raw packed int and not wrapped
    * in a Color; the fallback is red, 0xFFFF0000.
    */
   public int getAlarmColor() {
      return this.getOption(ALARM_COLOR, Color.red.getRGB());
   }

   public void setAlarmColor(int color) {
      this.setOption(ALARM_COLOR, color);
   }

   /**
    * The cast picks the String overload of getOption, because a bare null would match both the
    * String and the JPack overloads and fail to compile; with nothing stored the result is null.
    */
   public String getPrinterProfile() {
      return this.getOption(PRINTER_PROFILE, (String)null);
   }

   public void setPrinterProfile(String value) {
      this.setOption(PRINTER_PROFILE, value);
   }

   /**
    * The display choice is an int code with 0 as the fallback; this class does not check which
    * codes are valid.
    */
   public int getPreviewDisplay() {
      return this.getOption(PREVIEW_DISPLAY, 0);
   }

   public void setPreviewDisplay(int value) {
      this.setOption(PREVIEW_DISPLAY, value);
   }

   /**
    * The getter and setter names differ (getPreviewViewSize… against setPreviewSize…), but each
    * pair works on the same key; the fallbacks double from 128 to 256 to 512.
    */
   public int getPreviewViewSizeSmall() {
      return this.getOption(PREVIEW_SIZE_SMALL, 128);
   }

   public void setPreviewSizeSmall(int value) {
      this.setOption(PREVIEW_SIZE_SMALL, value);
   }

   public int getPreviewViewSizeMedium() {
      return this.getOption(PREVIEW_SIZE_MEDIUM, 256);
   }

   public void setPreviewSizeMedium(int value) {
      this.setOption(PREVIEW_SIZE_MEDIUM, value);
   }

   public int getPreviewViewSizeLarge() {
      return this.getOption(PREVIEW_SIZE_LARGE, 512);
   }

   public void setPreviewSizeLarge(int value) {
      this.setOption(PREVIEW_SIZE_LARGE, value);
   }

   /**
    * The thumbnail fallbacks follow the same doubling, 64, 128 and 256, one step below the preview
    * sizes.
    */
   public int getThumbnailSizeSmall() {
      return this.getOption(THUMBNAIL_SIZE_SMALL, 64);
   }

   public void setThumbnailSizeSmall(int value) {
      this.setOption(THUMBNAIL_SIZE_SMALL, value);
   }

   public int getThumbnailSizeMedium() {
      return this.getOption(THUMBNAIL_SIZE_MEDIUM, 128);
   }

   public void setThumbnailSizeMedium(int value) {
      this.setOption(THUMBNAIL_SIZE_MEDIUM, value);
   }

   public int getThumbnailSizeLarge() {
      return this.getOption(THUMBNAIL_SIZE_LARGE, 256);
   }

   public void setThumbnailSizeLarge(int value) {
      this.setOption(THUMBNAIL_SIZE_LARGE, value);
   }

   /**
    * The window size is an int selection with 1 as the fallback, and getPreviewWindowSizeOther
    * supplies a separate number whose fallback is 1024.
    */
   public int getPreviewWindowSize() {
      return this.getOption(PREVIEW_WINDOW_SIZE, 1);
   }

   public void setPreviewWindowSize(int selected) {
      this.setOption(PREVIEW_WINDOW_SIZE, selected);
   }

   public int getPreviewWindowSizeOther() {
      return this.getOption(PREVIEW_WINDOW_SIZE_OTHER, 1024);
   }

   public void setPreviewWindowSizeOther(int value) {
      this.setOption(PREVIEW_WINDOW_SIZE_OTHER, value);
   }

   /**
    * This is kept as an int and not a boolean, with 1 as the fallback; the category window has a
    * matching setting.
    */
   public int getRecordWindowShowsOneOrAllAssets() {
      return this.getOption(RECORD_WINDOW_SHOWS_ONE_ASSET_OR_ALL, 1);
   }

   public void setRecordWindowShowsOneOrAllAssets(int value) {
      this.setOption(RECORD_WINDOW_SHOWS_ONE_ASSET_OR_ALL, value);
   }

   /**
    * The synchronize and on-top flags both fall back to true, and the auto-play flags fall back to
    * false.
    */
   public boolean getRecordWindowSynchronize() {
      return this.getOption(RECORD_WINDOW_SYNCHRONIZE, true);
   }

   public void setRecordWindowSynchronize(boolean value) {
      this.setOption(RECORD_WINDOW_SYNCHRONIZE, value);
   }

   public boolean getRecordWindowOnTop() {
      return this.getOption(RECORD_WINDOW_ON_TOP, true);
   }

   public void setRecordWindowOnTop(boolean value) {
      this.setOption(RECORD_WINDOW_ON_TOP, value);
   }

   public boolean getRecordWindowAutoPlayFirstAudio() {
      return this.getOption(RECORD_WINDOW_PLAY_FIRST_AUDIO, false);
   }

   public void setRecordWindowAutoPlayFirstAudio(boolean value) {
      this.setOption(RECORD_WINDOW_PLAY_FIRST_AUDIO, value);
   }

   /**
    * The fallback pack is built by JPack.newRecordPack() on every call, because Java evaluates the
    * argument before getOption runs, even when a pack is already stored.
    */
   public JPack getRecordWindowAudioSettings() {
      return this.getOption(RECORD_WINDOW_AUDIO_SETTINGS, JPack.newRecordPack());
   }

   public void setRecordWindowAudioSettings(JPack value) {
      this.setOption(RECORD_WINDOW_AUDIO_SETTINGS, value);
   }

   public boolean getRecordViewAutoPlayFirstAudio() {
      return this.getOption(RECORD_VIEW_PLAY_FIRST_AUDIO, false);
   }

   public void setRecordViewAutoPlayFirstAudio(boolean value) {
      this.setOption(RECORD_VIEW_PLAY_FIRST_AUDIO, value);
   }

   /**
    * This is the record view counterpart of the record window audio settings above, with the same
    * freshly built fallback pack.
    */
   public JPack getRecordViewAudioSettings() {
      return this.getOption(RECORD_VIEW_AUDIO_SETTINGS, JPack.newRecordPack());
   }

   public void setRecordViewAudioSettings(JPack value) {
      this.setOption(RECORD_VIEW_AUDIO_SETTINGS, value);
   }

   public int getCategoryWindowShowsOneOrAllAssets() {
      return this.getOption(CATEGORY_WINDOW_SHOWS_ONE_ASSET_OR_ALL, 1);
   }

   public void setCategoryWindowShowsOneOrAllAssets(int value) {
      this.setOption(CATEGORY_WINDOW_SHOWS_ONE_ASSET_OR_ALL, value);
   }

   public boolean getCategoryWindowSynchronize() {
      return this.getOption(CATEGORY_WINDOW_SYNCHRONIZE, true);
   }

   public void setCategoryWindowSynchronize(boolean value) {
      this.setOption(CATEGORY_WINDOW_SYNCHRONIZE, value);
   }

   public boolean getCategoryWindowOnTop() {
      return this.getOption(CATEGORY_WINDOW_ON_TOP, true);
   }

   public void setCategoryWindowOnTop(boolean value) {
      this.setOption(CATEGORY_WINDOW_ON_TOP, value);
   }

   /**
    * The method names leave out "Window", but the key used is the category window key, the same
    * family as the other category window settings.
    */
   public boolean getCategoryAutoPlayFirstAudio() {
      return this.getOption(CATEGORY_WINDOW_PLAY_FIRST_AUDIO, false);
   }

   public void setCategoryAutoPlayFirstAudio(boolean value) {
      this.setOption(CATEGORY_WINDOW_PLAY_FIRST_AUDIO, value);
   }

   public boolean getPreviewWindowAutoPlayFirstAudio() {
      return this.getOption(PREVIEW_WINDOW_PLAY_FIRST_AUDIO, false);
   }

   public void setPreviewWindowAutoPlayFirstAudio(boolean value) {
      this.setOption(PREVIEW_WINDOW_PLAY_FIRST_AUDIO, value);
   }

   public boolean getPreviewViewAutoPlayFirstAudio() {
      return this.getOption(PREVIEW_VIEW_PLAY_FIRST_AUDIO, false);
   }

   public void setPreviewViewAutoPlayFirstAudio(boolean value) {
      this.setOption(PREVIEW_VIEW_PLAY_FIRST_AUDIO, value);
   }

   /**
    * As with the record audio settings, a new empty record pack is built as the fallback on each
    * call.
    */
   public JPack getCategoryAudioSettings() {
      return this.getOption(CATEGORY_WINDOW_AUDIO_SETTINGS, JPack.newRecordPack());
   }

   public void setCategoryAudioSettings(JPack value) {
      this.setOption(CATEGORY_WINDOW_AUDIO_SETTINGS, value);
   }

   /**
    * Reads the flag int and tests bit 0; with nothing stored the fallback 1 makes this true, and a
    * stored 6 (binary 110) gives false.
    */
   public boolean isPreviewWindowFitToMainEnlargeSmallerAssets() {
      int additional = this.getOption(PREVIEW_WINDOW_ADDITIONAL, 1);
      return (additional & 1) == 1;
   }

   /**
    * Reads the current flags with 0 as the fallback, then changes only bit 0 so that the other
    * bits survive; a stored 6 with value true is written back as 7, and with nothing stored the
    * write is 1 or 0.
    */
   public void setPreviewWindowFitToMainEnlargeSmallerAssets(boolean value) {
      int additional = this.getOption(PREVIEW_WINDOW_ADDITIONAL, 0);
      this.setOption(PREVIEW_WINDOW_ADDITIONAL, this.setValue(additional, 1, value));
   }

   /**
    * Sets or clears the bits of fieldToSet in value; for example value 5 with fieldToSet 1 and
    * false gives 5 & ~1 = 4, and with true it stays 5.
    */
   private int setValue(int value, int fieldToSet, boolean valueToSet) {
      if (valueToSet) {
         value |= fieldToSet;
      } else {
         value &= ~fieldToSet;
      }

      return value;
   }

   /**
    * Falls back to false, so the window may change size for navigation or zoom until this is set.
    */
   public boolean dontChangeWindowSizeForNavigationOrZoom() {
      return this.getOption(PREVIEW_WINDOW_SIZE_DONT_CHANGE_SIZE_FOR_NAVI_OR_ZOOM, false);
   }

   public void setDontChangeWindowSizeForNavigationOrZoom(boolean selected) {
      this.setOption(PREVIEW_WINDOW_SIZE_DONT_CHANGE_SIZE_FOR_NAVI_OR_ZOOM, selected);
   }

   /**
    * The window and view image-size selections are separate ints, each with 1 as the fallback.
    */
   public int getPreviewImageSize() {
      return this.getOption(PREVIEW_IMAGE_SIZE, 1);
   }

   public int getPreviewViewImageSize() {
      return this.getOption(PREVIEW_VIEW_IMAGE_SIZE, 1);
   }

   public void setPreviewImageSize(int value) {
      this.setOption(PREVIEW_IMAGE_SIZE, value);
   }

   public void setPreviewViewImageSize(int value) {
      this.setOption(PREVIEW_VIEW_IMAGE_SIZE, value);
   }

   /**
    * The fit flags come in three fit modes (image, width, height), each with a window and a
    * PreviewView variant; every enlarge flag falls back to false and every reduce flag falls back
    * to true.
    */
   public boolean enlargeSmallerFitImage() {
      return this.getOption(PREVIEW_IMAGE_SIZE_ENLARGE_SMALLER_FIT_IMAGE, false);
   }

   public boolean enlargeSmallerFitImagePreviewView() {
      return this.getOption(PREVIEW_IMAGE_SIZE_ENLARGE_SMALLER_FIT_IMAGE_PREVIEW_VIEW, false);
   }

   public boolean reduceBiggerFitImage() {
      return this.getOption(PREVIEW_IMAGE_SIZE_REDUCE_BIGGER_FIT_IMAGE, true);
   }

   public boolean reduceBiggerFitImagePreviewView() {
      return this.getOption(PREVIEW_IMAGE_SIZE_REDUCE_BIGGER_FIT_IMAGE_PREVIEW_VIEW, true);
   }

   public boolean enlargeSmallerFitWidth() {
      return this.getOption(PREVIEW_IMAGE_SIZE_ENLARGE_SMALLER_FIT_WIDTH, false);
   }

   public boolean enlargeSmallerFitWidthPreviewView() {
      return this.getOption(PREVIEW_IMAGE_SIZE_ENLARGE_SMALLER_FIT_WIDTH_PREVIEW_VIEW, false);
   }

   public boolean reduceBiggerFitWidth() {
      return this.getOption(PREVIEW_IMAGE_SIZE_REDUCE_BIGGER_FIT_WIDTH, true);
   }

   public boolean reduceBiggerFitWidthPreviewView() {
      return this.getOption(PREVIEW_IMAGE_SIZE_REDUCE_BIGGER_FIT_WIDTH_PREVIEW_VIEW, true);
   }

   public boolean enlargeSmallerFitHeight() {
      return this.getOption(PREVIEW_IMAGE_SIZE_ENLARGE_SMALLER_FIT_HEIGHT, false);
   }

   public boolean enlargeSmallerFitHeightPreviewView() {
      return this.getOption(PREVIEW_IMAGE_SIZE_ENLARGE_SMALLER_FIT_HEIGHT_PREVIEW_VIEW, false);
   }

   public boolean reduceBiggerFitHeight() {
      return this.getOption(PREVIEW_IMAGE_SIZE_REDUCE_BIGGER_FIT_HEIGHT, true);
   }

   public boolean reduceBiggerFitHeightPreviewView() {
      return this.getOption(PREVIEW_IMAGE_SIZE_REDUCE_BIGGER_FIT_HEIGHT_PREVIEW_VIEW, true);
   }

   /**
    * These setters mirror the fit-flag getters above one to one, and each writes a single boolean
    * under its own key.
    */
   public void setEnlargeSmallerFitImage(boolean selected) {
      this.setOption(PREVIEW_IMAGE_SIZE_ENLARGE_SMALLER_FIT_IMAGE, selected);
   }

   public void setEnlargeSmallerFitImagePreviewView(boolean selected) {
      this.setOption(PREVIEW_IMAGE_SIZE_ENLARGE_SMALLER_FIT_IMAGE_PREVIEW_VIEW, selected);
   }

   public void setReduceBiggerFitImage(boolean selected) {
      this.setOption(PREVIEW_IMAGE_SIZE_REDUCE_BIGGER_FIT_IMAGE, selected);
   }

   public void setReduceBiggerFitImagePreviewView(boolean selected) {
      this.setOption(PREVIEW_IMAGE_SIZE_REDUCE_BIGGER_FIT_IMAGE_PREVIEW_VIEW, selected);
   }

   public void setEnlargeSmallerFitWidth(boolean selected) {
      this.setOption(PREVIEW_IMAGE_SIZE_ENLARGE_SMALLER_FIT_WIDTH, selected);
   }

   public void setEnlargeSmallerFitWidthPreviewView(boolean selected) {
      this.setOption(PREVIEW_IMAGE_SIZE_ENLARGE_SMALLER_FIT_WIDTH_PREVIEW_VIEW, selected);
   }

   public void setReduceBiggerFitWidth(boolean selected) {
      this.setOption(PREVIEW_IMAGE_SIZE_REDUCE_BIGGER_FIT_WIDTH, selected);
   }

   public void setReduceBiggerFitWidthPreviewView(boolean selected) {
      this.setOption(PREVIEW_IMAGE_SIZE_REDUCE_BIGGER_FIT_WIDTH_PREVIEW_VIEW, selected);
   }

   public void setEnlargeSmallerFitHeight(boolean selected) {
      this.setOption(PREVIEW_IMAGE_SIZE_ENLARGE_SMALLER_FIT_HEIGHT, selected);
   }

   public void setEnlargeSmallerFitHeightPreviewView(boolean selected) {
      this.setOption(PREVIEW_IMAGE_SIZE_ENLARGE_SMALLER_FIT_HEIGHT_PREVIEW_VIEW, selected);
   }

   public void setReduceBiggerFitHeight(boolean selected) {
      this.setOption(PREVIEW_IMAGE_SIZE_REDUCE_BIGGER_FIT_HEIGHT, selected);
   }

   public void setReduceBiggerFitHeightPreviewView(boolean selected) {
      this.setOption(PREVIEW_IMAGE_SIZE_REDUCE_BIGGER_FIT_HEIGHT_PREVIEW_VIEW, selected);
   }

   /**
    * Both custom image sizes fall back to 1024; neither has a setter here, so they are written
    * through setPlainOption with the public keys.
    */
   public int getPreviewImageSizeOther() {
      return this.getOption(PREVIEW_IMAGE_SIZE_OTHER, 1024);
   }

   public int getPreviewImageSizeOtherPreviewView() {
      return this.getOption(PREVIEW_IMAGE_SIZE_OTHER_PREVIEW_VIEW, 1024);
   }

   /**
    * Falls back to false, so the toolbar stays visible in fullscreen until this is set.
    */
   public boolean hideToolbarInFullscreen() {
      return this.getOption(PREVIEW_HIDE_TOOLBAR_IN_FULLSCREEN, false);
   }

   public void setHideToolbarInFullscreen(boolean value) {
      this.setOption(PREVIEW_HIDE_TOOLBAR_IN_FULLSCREEN, value);
   }

   /**
    * Error messages are shown by default in both the preview window and the preview view, each
    * governed by its own key.
    */
   public boolean showErrorMessagePreviewWindow() {
      return this.getOption(PREVIEW_SHOW_ERROR_PREVIEW_WINDOW, true);
   }

   public void setShowErrorMessagePreviewWindow(boolean value) {
      this.setOption(PREVIEW_SHOW_ERROR_PREVIEW_WINDOW, value);
   }

   public boolean showErrorMessagePreviewView() {
      return this.getOption(PREVIEW_SHOW_ERROR_PREVIEW_VIEW, true);
   }

   public void setShowErrorMessagePreviewView(boolean value) {
      this.setOption(PREVIEW_SHOW_ERROR_PREVIEW_VIEW, value);
   }

   /**
    * Uses the PREVIEW_VIEW_PREDEFINED_SIZE key, with 1 as the fallback.
    */
   public int getPredefinedImageSize() {
      return this.getOption(PREVIEW_VIEW_PREDEFINED_SIZE, 1);
   }

   public void setPredefinedImageSize(int size) {
      this.setOption(PREVIEW_VIEW_PREDEFINED_SIZE, size);
   }

   /**
    * Writes an int under any key the caller supplies, with no check on the key;
    * setPlainOption(PREVIEW_SIZE_SMALL, 96) stores the same entry as setPreviewSizeSmall(96).
    */
   public void setPlainOption(int i, int value) {
      this.setOption(i, value);
   }

   /**
    * Linking of view sets and highlighting of the active subview both fall back to true.
    */
   public boolean getLinkViewSets() {
      return this.getOption(LINK_VIEW_SETS, true);
   }

   public void setLinkViewSets(boolean value) {
      this.setOption(LINK_VIEW_SETS, value);
   }

   public boolean getShowActiveSubview() {
      return this.getOption(SHOW_ACTIVE_SUBVIEW, true);
   }

   public void setShowActiveSubview(boolean value) {
      this.setOption(SHOW_ACTIVE_SUBVIEW, value);
   }

   /**
    * With nothing stored this returns the static fallback, the packed ARGB of colour 255, 222,
    * 165, as a raw int.
    */
   public int getActiveSubviewBackgroundColor() {
      return this.getOption(ACTIVE_SUBVIEW_BG_COLOR, ACTIVE_SUBVIEW_BGCOLOR_FALLBACK_VALUE);
   }

   public void setActiveSubviewBackgroundColor(int color) {
      this.setOption(ACTIVE_SUBVIEW_BG_COLOR, color);
   }

   /**
    * Merging of the selection falls back to false for both the record window and the category
    * window.
    */
   public boolean getRecordWindowMergeSelection() {
      return this.getOption(RECORD_WINDOW_MERGE_RECORDS, false);
   }

   public void setRecordWindowMergeSelection(boolean value) {
      this.setOption(RECORD_WINDOW_MERGE_RECORDS, value);
   }

   public boolean getCategoryWindowMergeSelection() {
      return this.getOption(CATEGORY_WINDOW_MERGE_CATEGORIES, false);
   }

   public void setCategoryWindowMergeSelection(boolean value) {
      this.setOption(CATEGORY_WINDOW_MERGE_CATEGORIES, value);
   }

   /**
    * The preview window stays on top unless false has been stored.
    */
   public boolean getPreviewWindowStayOnTop() {
      return this.getOption(PREVIEW_WINDOW_STAY_ON_TOP, true);
   }

   public void setPreviewWindowStayOnTop(boolean value) {
      this.setOption(PREVIEW_WINDOW_STAY_ON_TOP, value);
   }

   /**
    * The navigation mode is an int whose fallback is 0, and the preview view and preview window
    * each keep their own value.
    */
   public int getPreviewViewNavigationMode() {
      return this.getOption(PREVIEW_VIEW_MOUSE_WHEEL_FOR_PAGE_NAVIGATION, 0);
   }

   public void setPreviewViewNavigationMode(int mode) {
      this.setOption(PREVIEW_VIEW_MOUSE_WHEEL_FOR_PAGE_NAVIGATION, mode);
   }

   public int getPreviewWindowNavigationMode() {
      return this.getOption(PREVIEW_WINDOW_MOUSE_WHEEL_FOR_PAGE_NAVIGATION, 0);
   }

   public void setPreviewWindowNavigationMode(int mode) {
      this.setOption(PREVIEW_WINDOW_MOUSE_WHEEL_FOR_PAGE_NAVIGATION, mode);
   }

   /**
    * Hands back the pack from the superclass unchanged.
    */
   @Override
   public JPack getPack() {
      return super.getPack();
   }

   static {
      // Runs once at class load; the colour packs with full alpha to 0xFFFFDEA5 (red FF, green DE,
      // blue A5), a negative int in Java.
      ACTIVE_SUBVIEW_BGCOLOR_FALLBACK_VALUE = (new Color(255, 222, 165)).getRGB();
   }
}
