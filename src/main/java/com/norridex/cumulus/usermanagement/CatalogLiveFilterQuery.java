/*
 * Reads and writes one catalog live filter's query settings as options in its backing pack: two
 * integers of bit flags and two filter strings. Each boolean getter tests one bit of one of the
 * integers. Each boolean setter reads that whole integer, changes one bit and writes it back, so
 * the other bits keep their values. Values that are absent read as 0, which means every flag is
 * off, or as an empty filter string.
 */
package com.norridex.cumulus.usermanagement;

import com.norridex.cumulus.prefs.BaseManager;
import com.norridex.cumulus.utils.JPack;

/**
 * Represents the query section of a catalog live filter.
 */
public class CatalogLiveFilterQuery extends BaseManager {

  private static final int KEY_QUERY_FLAGS                   = JPack.buildKey("QFlg"),
                           KEY_QUERY_CATEGORY_FILTER_FLAGS   = JPack.buildKey("CSFl"),
                           KEY_QUERY_RECORD_FILTER_FLAGS     = JPack.buildKey("RSFl"),
                           KEY_QUERY_CATEGORY_FILTER         = JPack.buildKey("CQer"),
                           KEY_QUERY_RECORD_FILTER           = JPack.buildKey("RQer");

  /**
   * The first three constants are bits of the global flags value. The last three are bits of the
   * record filter parameters value, which is stored under a different key. So the same number,
   * such as 2 or 4, means different things in the two groups and must be tested against the right
   * getter.
   */
  public static final int GLOBAL_FILTER_FLAG_USE_CATEGORY_FILTER                            = 1,
                          GLOBAL_FILTER_FLAG_USE_RECORD_FILTER                              = 2,
                          GLOBAL_FILTER_FLAG_USE_CATEGORY_FILTER_RESULT_FOR_RECORD_FILTER   = 4,
                          RECORD_FILTER_PARAMS_FIND_ABOVE                                   = 2,
                          RECORD_FILTER_PARAMS_FIND_BELOW                                   = 4,
                          RECORD_FILTER_PARAMS_FIND_RELATED                                 = 8;

  CatalogLiveFilterQuery(JPack coreData) {
    super(coreData, null);
  }

  /**
   * Returns the global filter flags.
   */
  public int getGlobalFilterFlags() {
    // When no flags are stored, 0 is returned, so every global filter is off.
    return getOption(KEY_QUERY_FLAGS, 0);
  }

  /**
   * Sets the global filter flags.
   */
  public void setGlobalFilterFlags(int value) {
    setOption(KEY_QUERY_FLAGS, value);
  }

  /**
   * @see #getGlobalFilterFlags()
   */
  public void setCategoryFilterEnabled(boolean value) {
    setGlobalFlagEnabled(value, GLOBAL_FILTER_FLAG_USE_CATEGORY_FILTER);
  }

  /**
   * Returns the record filter parameters.
   */
  public int getRecordFilterParams() {
    return getOption(KEY_QUERY_RECORD_FILTER_FLAGS, 0);
  }

  /**
   * Returns whether the find-above record filter parameter is set.
   */
  public boolean isRecordFilterParamFindAbove() {
    // Tests a single bit. For example, params 6 (2|4) makes find-above and find-below true and
    // find-related false. The test with > 0 works because every flag is a small positive bit.
    return (getRecordFilterParams() & RECORD_FILTER_PARAMS_FIND_ABOVE) > 0;
  }

  /**
   * Returns whether the find-below record filter parameter is set.
   */
  public boolean isRecordFilterParamFindBelow() {
    return (getRecordFilterParams() & RECORD_FILTER_PARAMS_FIND_BELOW) > 0;
  }

  /**
   * Returns whether the find-related record filter parameter is set.
   */
  public boolean isRecordFilterParamFindRelated() {
    return (getRecordFilterParams() & RECORD_FILTER_PARAMS_FIND_RELATED) > 0;
  }

  /**
   * Sets the record filter parameters.
   */
  public void setRecordFilterParams(int value) {
    setOption(KEY_QUERY_RECORD_FILTER_FLAGS, value);
  }

  /**
   * @see #getRecordFilterParams()
   */
  public void setRecordFilterParamFindAbove(boolean value) {
    setRecordFilterParamFlagEnabled(value, RECORD_FILTER_PARAMS_FIND_ABOVE);
  }

  /**
   * @see #getRecordFilterParams()
   */
  public void setRecordFilterParamFindBelow(boolean value) {
    setRecordFilterParamFlagEnabled(value, RECORD_FILTER_PARAMS_FIND_BELOW);
  }

  /**
   * @see #getRecordFilterParams()
   */
  public void setRecordFilterParamFindRelated(boolean value) {
    setRecordFilterParamFlagEnabled(value, RECORD_FILTER_PARAMS_FIND_RELATED);
  }

  /**
   * Read-modify-write on the stored parameters. For example, stored value 6 with flag 4 and value
   * false gives 6 & ~4 = 2. Stored 2 with flag 8 and value true gives 10. Setting a bit that is
   * already set, or clearing one that is already clear, stores the same value again.
   */
  private void setRecordFilterParamFlagEnabled(boolean value, int flag) {
    int temp = getRecordFilterParams();
    if (value)
      temp |= flag;
    else
      temp &= ~flag;
    setRecordFilterParams(temp);
  }

  /**
   * Does the same read-modify-write on the global flags. For example, flags 3 with the
   * category-result flag 4 turned on becomes 7.
   */
  private void setGlobalFlagEnabled(boolean value, int flag) {
    int temp = getGlobalFilterFlags();
    if (value)
      temp |= flag;
    else
      temp &= ~flag;
    setGlobalFilterFlags(temp);
  }

  /**
   * @see #getGlobalFilterFlags()
   */
  public void setRecordFilterEnabled(boolean value) {
    setGlobalFlagEnabled(value, GLOBAL_FILTER_FLAG_USE_RECORD_FILTER);
  }

  /**
   * @see #getGlobalFilterFlags()
   */
  public void setUseCategoryFilterResultsForRecordFilter(boolean value) {
    setGlobalFlagEnabled(value, GLOBAL_FILTER_FLAG_USE_CATEGORY_FILTER_RESULT_FOR_RECORD_FILTER);
  }

  /**
   * @see #getGlobalFilterFlags()
   */
  public boolean isCategoryFilterEnabled() {
    // Returns true only when bit 1 is set in the global flags, whatever the other bits are.
    return (getGlobalFilterFlags() & GLOBAL_FILTER_FLAG_USE_CATEGORY_FILTER) > 0;
  }

  /**
   * @see #getGlobalFilterFlags()
   */
  public boolean isRecordFilterEnabled() {
    return (getGlobalFilterFlags() & GLOBAL_FILTER_FLAG_USE_RECORD_FILTER) > 0;
  }

  /**
   * @see #getGlobalFilterFlags()
   */
  public boolean useCategoryFilterResultsForRecordFilter() {
    return (getGlobalFilterFlags() & GLOBAL_FILTER_FLAG_USE_CATEGORY_FILTER_RESULT_FOR_RECORD_FILTER) > 0;
  }

  /**
   * Returns the category filter.
   */
  public String getCategoryFilter() {
    // Returns an empty string, not null, when no category filter has been stored.
    return getOption(KEY_QUERY_CATEGORY_FILTER, "");
  }

  /**
   * Sets the category filter.
   */
  public void setCategoryFilter(String value) {
    setOption(KEY_QUERY_CATEGORY_FILTER, value);
  }

  /**
   * Returns the record filter.
   */
  public String getRecordFilter() {
    // Like the category filter, this returns an empty string when nothing is stored.
    return getOption(KEY_QUERY_RECORD_FILTER, "");
  }

  /**
   * Sets the record filter.
   */
  public void setRecordFilter(String value) {
    setOption(KEY_QUERY_RECORD_FILTER, value);
  }

}
