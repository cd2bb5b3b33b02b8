package com.norridex.cumulus.utils;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Pack;
import com.norridex.cumulus.prefs.PackFallback;
import com.norridex.cumulus.prefs.PackListener;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * Wraps a record <b>JPack</b> and manages registered sub packs and wrappers.
 * 
 */
public class RecordPackWrapper {

  /**
   * Maps each key to a registered sub-pack or sub-wrapper, which savePack writes into coreData
   * under the same key.
   */
  protected Map<Integer, ObjContainer> objRegister = new HashMap<Integer, ObjContainer>();
  protected Set<PackListener> packListener = new HashSet<PackListener>(2);
  protected JPack coreData = null;
  /**
   * Holds snapshots from pushPack; each popPack or forgetPush drops the latest one.
   */
  protected java.util.Stack<StackWrapper> stack = new Stack<StackWrapper>();

  /**
   * Constructor for the RecordPackWrapper object
   * 
   * @param data
   *          the wrapped pack
   */
  protected RecordPackWrapper(JPack data) {
    coreData = data;
  }

  /**
   * Counts the number of options defined in this internal {@link JPack}.
   * 
   * @return
   */
  protected int countOptions() {
    return coreData.countItems();
  }

  /**
   * Store the current state (complete data of the <b>JPack</b> multiset) onto a
   * stack.
   * 
   */
  protected synchronized void pushPack() {
    // Only the core bytes are snapshotted. The register and listener collections are copied
    // shallowly, so popPack restores which objects are registered but not the state of those
    // objects.
    stack.push(new StackWrapper(coreData.getData(), new HashMap<Integer, ObjContainer>(objRegister),
        new HashSet<PackListener>(packListener)));
  }

  /**
   * Restore the state last stored by pushPack().
   */
  protected synchronized void popPack() {
    // Must follow a pushPack, because Stack.pop throws EmptyStackException when nothing was
    // pushed.
    StackWrapper data = stack.pop();

    if (data != null) {
      // The register and listener set are refilled in place rather than reassigned, so the map
      // handed out by getRegisteredObjects stays the live one.
      coreData.initializeFromData(data.getCoreData());
      this.objRegister.clear();
      this.objRegister.putAll(data.getObjRegister());
      this.packListener.clear();
      this.packListener.addAll(data.getPackListener());
    }
  }

  protected synchronized void forgetPush() {
    try {
      // Popping an empty Stack throws EmptyStackException, which is swallowed here, so an
      // unmatched forgetPush does nothing.
      stack.pop();
    } catch (Exception e) {
    }
  }

  /**
   * Returns the map with the references to the managed objects.
   * 
   * @return The registeredObjects value
   */
  protected Map<Integer, ObjContainer> getRegisteredObjects() {
    return this.objRegister;
  }

  protected void clearRegisteredObjects() {
    this.objRegister.clear();
  }

  /**
   * Registers another RecordPackWrapper under the given key (see
   * getPackWrapper)
   * 
   * @param key
   * @param baseMgr
   */
  protected void register(int key, RecordPackWrapper baseMgr) {
    // Flag false marks a wrapper, which savePack always writes back through its getPack().
    this.objRegister.put(key, new ObjContainer(baseMgr, false));
  }

  /**
   * Registers a JPack under the given key
   * 
   * @param key
   * @param pack
   */
  protected void register(int key, JPack pack) {
    // Flag true snapshots the pack's bytes now, and savePack writes it back only if they differ
    // later.
    this.objRegister.put(key, new ObjContainer(pack, true));
  }

  /**
   * Returns the managed Object (can be either a JPack or a
   * RecordPackWrapper object)
   * 
   * @param key
   * @return
   */
  protected Object get(int key) {
    ObjContainer objContainer = this.objRegister.get(key);
    if (objContainer != null) {
      return objContainer.getCore();
    } else
      return null;
  }

  /**
   * Returns the managed and wrapped Java-Pack (here keep in mind that the
   * appropriate referenced object must be a JPack and not a RecordPackWrapper
   * object, if not class cast exceptions will occur
   * 
   * @param key
   * @return
   */
  protected JPack getPack(int key) {
    ObjContainer objContainer = this.objRegister.get(key);
    if (objContainer != null) {
      // Throws ClassCastException if the key holds a RecordPackWrapper.
      return objContainer.getPack();
    } else
      return null;
  }

  /**
   * Returns the managed and wrapped RecordPackWrapper object (here keep in mind
   * that the appropriate referenced object must be a RecordPackWrapper and not
   * a JPack object, if not class cast exceptions will occur
   * 
   * @param key
   * @return
   */
  protected RecordPackWrapper getPackWrapper(int key) {
    ObjContainer objContainer = this.objRegister.get(key);
    if (objContainer != null) {
      // Throws ClassCastException if the key holds a JPack.
      return objContainer.getPackWrapper();
    } else
      return null;
  }

  /**
   * Remove a object from the managed objects HashMap.
   * 
   * @param key
   *          the key value/identifier of the to-be-removed object
   */
  protected void deregister(int key) {
    // This only stops write-back. An item already stored in coreData under key stays until
    // deleteOption removes it.
    this.objRegister.remove(key);
  }

  /**
   * Add a PackListener chain element to this RecordPackWrapper Object
   * 
   * @param listener
   *          The feature to be added to the PackListener attribute
   */
  protected void addPackListener(PackListener listener) {
    // Null is rejected here so that the fire methods can call every listener without checks.
    if (listener != null)
      packListener.add(listener);
    else
      throw new NullPointerException("Listener must be not null.");
  }

  /**
   * Remove a PackListener chain element from this RecordPackWrapper Object
   * 
   * @param listener
   *          The PackListener to be removed
   */
  protected void removePackListener(PackListener listener) {
    packListener.remove(listener);
  }

  protected void firePreparePackSave() {
    for (PackListener aPackListener : packListener)
      aPackListener.prepareToSavePack();
  }

  protected void firePackSaved() {
    for (PackListener aPackListener : packListener)
      aPackListener.packSaved();
  }

  /**
   * Trigger all PackListeners and store all managed JPacks and
   * RecordPackWrapper objects
   * 
   * @return
   */
  protected JPack getPack() {
    // Listeners run before and after the write-back; calling savePack directly skips them.
    firePreparePackSave();
    JPack packToReturn = savePack();
    firePackSaved();
    return packToReturn;
  }

  /**
   * Synchronize the local Pack with all managed JPacks and RecordPackWrapper
   * objects and return the synchronized JPack
   * 
   * @return
   */
  protected JPack savePack() {

    for (Map.Entry<Integer, ObjContainer> obj : objRegister.entrySet()) {
      int key = obj.getKey();
      ObjContainer objContainer = obj.getValue();
      // check if currently registered object is a JPack or a
      // RecordPackWrapper object (since both have to be handled different)
      if (objContainer.isPack()) {
        // check if the registered objects internal data has been changed
        if (objContainer.hasChanged()) {
          // Only JPacks whose bytes differ from the snapshot taken at registration are written
          // back. That snapshot is never refreshed, so a pack changed once is rewritten on every
          // later save.
          coreData.putPackage(key, objContainer.getPack());
        }
      } else {
        // Nested wrappers are always written back. Their getPack() notifies their own listeners
        // and saves their own registrations first, so saving cascades down the whole tree.
        coreData.putPackage(key, (objContainer.getPackWrapper()).getPack());
      }
    }
    return coreData;
  }

  /**
   * Return the Long primitive Value defined in the managed Pack at position
   * 'key'. If not available return the given fallback value.
   * 
   * @param key
   * @param fallback
   * @return
   */
  protected long getOption(int key, long fallback) {
    try {
      if (!coreData.hasItem(key))
        return fallback;
      return coreData.getLong(key);
    } catch (JPack.NoSuchElementException e) {
      return fallback;
    }
  }

  /**
   * Delete option at the Pack position key
   * 
   * @param key
   */
  protected boolean deleteOption(int key) {
    if (coreData.hasItem(key)) {
      coreData.deleteItem(key);
      return true;
    } else
      return false;
  }

  /**
   * Check if option Pack exists at given position
   * 
   * @param key
   * @return
   */
  protected boolean hasOption(int key) {
    return coreData.hasItem(key);
  }

  /**
   * Return the Double primitive Value defined in the managed Pack at position
   * 'key'. If not available return the given fallback value.
   * 
   * @param key
   * @param fallback
   * @return
   */
  protected double getOption(int key, double fallback) {
    try {
      if (!coreData.hasItem(key))
        return fallback;
      return coreData.getDouble(key);
    } catch (JPack.NoSuchElementException e) {
      return fallback;
    }
  }

  /**
   * Return the Integer primitive Value defined in the managed Pack at position
   * 'key'. If not available return the given fallback value.
   * 
   * @param key
   * @param fallback
   * @return
   */
  protected int getOption(int key, int fallback) {
    try {
      if (!coreData.hasItem(key))
        return fallback;
      return coreData.getInt(key);
    } catch (JPack.NoSuchElementException e) {
      return fallback;
    }
  }

  /**
   * Override the Pack value at position 'key' by the long value 'value'
   * 
   * @param key
   * @param value
   */
  protected void setOption(int key, long value) {
    coreData.putLong(key, value);
  }

  /**
   * Override the Pack value at position 'key' by the int value 'value'
   * 
   * @param key
   * @param value
   */
  protected void setOption(int key, int value) {
    coreData.putInt(key, value);
  }

  /**
   * Override the Pack value at position 'key' by the double value 'value'
   * 
   * @param key
   * @param value
   */
  protected void setOption(int key, double value) {
    coreData.putDouble(key, value);
  }

  /**
   * 
   * @param key
   * @param fallback
   * @param forceBoolean
   * @return
   */
  protected boolean getOption(int key, boolean fallback, boolean forceBoolean) {
    try {
      if (!coreData.hasItem(key))
        return fallback;
      if (forceBoolean)
        return coreData.getBoolean(key);
      else
        return (coreData.getInt(key) > 0);
    } catch (JPack.NoSuchElementException e) {
      return fallback;
    }
  }

  protected boolean getOption(int key, boolean fallback) {
    try {
      if (!coreData.hasItem(key))
        return fallback;
      return (coreData.getInt(key) > 0);
    } catch (JPack.NoSuchElementException e) {
      return fallback;
    }
  }

  protected void setOption(int key, boolean value) {
    // Written as int 1 or 0, matching the two-argument boolean getOption. The forceBoolean
    // variants use a separate boolean item.
    coreData.putInt(key, (value ? 1 : 0));
  }

  protected void setOption(int key, boolean value, boolean forceBoolean) {
    if (forceBoolean)
      coreData.putBoolean(key, value);
    else
      coreData.putInt(key, (value ? 1 : 0));
  }

  protected JPack getOption(int key, PackFallback lazyFallback) {
    try {
      if (coreData.hasItem(key)) {
        return coreData.getPackage(key);
      }
    } catch (JPack.NoSuchElementException e) {
    }

    // The generator runs on every miss and its result is not stored here. Repeated calls therefore
    // give fresh packs until the result is set or registered.
    return lazyFallback.generatePack();
  }

  protected JPack getOption(int key, JPack fallback) {
    try {
      if (!coreData.hasItem(key))
        return fallback;
      return coreData.getPackage(key);
    } catch (JPack.NoSuchElementException e) {
      return fallback;
    }
  }

  protected void setOption(int key, JPack value) {
    coreData.putPackage(key, value);
  }

  protected byte[] getOption(int key, byte[] fallback) {
    if (coreData.hasItem(key)) {
      try {
        return coreData.getItemData(key, Pack.PACK_TYPE_BYTE);
      } catch (JPack.NoSuchElementException e) {
        // A present item that is not of the Byte type also yields the fallback.
        return fallback;
      } catch (InvalidTypeException e) {
        return fallback;
      }
    } else
      return fallback;
  }

  protected void setOption(int key, byte[] value) {
    coreData.putItemData(key, Pack.PACK_TYPE_BYTE, value);
  }

  protected int[] getOption(int key, int[] fallback) {
    if (coreData.hasItem(key)) {
      try {
        return coreData.getIntArray(key);
      } catch (JPack.NoSuchElementException e) {
        return fallback;
      }
    } else
      return fallback;
  }

  protected void setOption(int key, int[] value) {
    coreData.putIntArray(key, value);
  }

  protected GUID getOption(int key, GUID fallback) {
    try {
      if (!coreData.hasItem(key))
        return fallback;
      return coreData.getGUID(key);
    } catch (JPack.NoSuchElementException e) {
      return fallback;
    }
  }

  protected void setOption(int key, GUID value) {
    coreData.putGUID(key, value);
  }

  protected String getOption(int key, String fallback) {
    try {
      if (!coreData.hasItem(key))
        return fallback;
      return coreData.getString(key);
    } catch (JPack.NoSuchElementException e) {
      return fallback;
    }
  }

  protected void setOption(int key, String value) {
    coreData.putString(key, value);
  }

  /**
   * Containers for internal Listener operations
   * 
   * 
   */
  protected static class ObjContainer {
    private Object core = null;
    private boolean isPack = false;
    private JPack original = null;

    // initialize core and original pack if core is a JPack itself
    public ObjContainer(Object core, boolean pack) {
      this.core = core;
      this.isPack = pack;
      if (this.isPack && (core instanceof JPack)) {
        // The snapshot is taken only for a JPack registered with the pack flag. When original
        // stays null, hasChanged always reports true.
        this.original = new JPack(((JPack) this.core).getData());
      }
    }

    // return if core is a Pack or an instance of RecordPackWrapper
    public boolean isPack() {
      return this.isPack;
    }

    // return core object as a JPack
    public JPack getPack() {
      return (JPack) core;
    }

    // return core objec as RecordPackWrapper instance
    public RecordPackWrapper getPackWrapper() {
      return (RecordPackWrapper) core;
    }

    // return the core objec itself
    public Object getCore() {
      return this.core;
    }

    /**
     * whether the byte[] data from this Pack differs from the byte[] data when
     * initializing
     * 
     * @return
     */
    public boolean hasChanged() {
      return (original == null || !Arrays.equals(original.getData(), ((JPack) core).getData()));
    }
  }

  /**
   * Method for writing the content of this internal <b>JPack</b> as an XML
   * structure into a {@link Writer}
   * 
   * @param writer
   *          the Writer to write to.
   * @throws IOException
   *           if any I/O error occurs.
   */
  protected void writeAsXML(Writer writer)
      throws IOException {
    writer.write(coreData.getXML());
  }

  /**
   * Method for writing the content of this internal <b>JPack</b> as an XML
   * structure into a {@link String}
   * 
   * @return the XML content.
   */
  protected String toXMLString() {
    CharArrayWriter charArrayWriter = new CharArrayWriter();
    try {
      writeAsXML(charArrayWriter);
    } catch (IOException e) {/* can't happen */
    }
    return charArrayWriter.toString();
  }

  protected static class StackWrapper {
    private byte[] coreData;
    private Map<Integer, ObjContainer> objRegister = new HashMap<Integer, ObjContainer>();
    private Set<PackListener> packListener;

    public StackWrapper(byte[] coreData, Map<Integer, ObjContainer> objRegister, Set<PackListener> packListener) {
      this.coreData = coreData;
      this.objRegister = objRegister;
      this.packListener = packListener;
    }

    public byte[] getCoreData() {
      return coreData;
    }

    public void setCoreData(byte[] coreData) {
      this.coreData = coreData;
    }

    public Map<Integer, ObjContainer> getObjRegister() {
      return objRegister;
    }

    public void setObjRegister(Map<Integer, ObjContainer> objRegister) {
      this.objRegister = objRegister;
    }

    public Set<PackListener> getPackListener() {
      return packListener;
    }

    public void setPackListener(Set<PackListener> packListener) {
      this.packListener = packListener;
    }

  }

}
