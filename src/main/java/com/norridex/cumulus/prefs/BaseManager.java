package com.norridex.cumulus.prefs;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.Configuration;
import com.norridex.cumulus.utils.InvalidParameterException;
import com.norridex.cumulus.utils.InvalidTypeException;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Implements the data pack handling for the preferences including save operations. It keeps a registry of pack handling objects
 * (objects inheriting this class or packs).
 * 
 * When it saves everything, the main registry object goes through all pack handlers it knows and saves them too.
 * 
 */

public class BaseManager
{
  public static final int TYPE_NATIVE = 0;

  public static final int TYPE_EJP = 1;

  /**
   * The flag is read once, when the class loads.
   */
  private static final boolean USE_CHANGE_LOGGING = Configuration.getBooleanValue("PrefsLogOptionOps");

  /**
   * Wraps a registered sub-manager or pack and tracks whether the pack has changed.
   */
  static class ObjContainer
  {
    private Object core = null;

    private JPack original = null;

    private boolean isPack = false;

    public ObjContainer(Object core, boolean pack)
    {
      this.core = core;
      isPack = pack;
      resetPackState();
    }

    public void resetPackState()
    {
      // The snapshot is taken at registration and after each write. A registered pack therefore
      // counts as changed only if it was modified after that point.
      if (isPack && (core instanceof JPack)) original = new JPack(((JPack) core).getData());
    }

    public boolean isPack()
    {
      return isPack;
    }

    public JPack getPack()
    {
      return (JPack) core;
    }

    public BaseManager getBaseManager()
    {
      return (BaseManager) core;
    }

    public Object getCore()
    {
      return core;
    }

    public boolean hasChanged()
    {
      // A missing snapshot counts as changed. savePack calls this only for containers created as
      // packs.
      return (original == null) || (!Arrays.equals(original.getData(), ((JPack) core).getData()));
    }
  }

  public static class RegistryEntry
  {
    // TODO: a little more specific in returning pack entries would be nicer
    public final Class clazz;

    public final String comment;

    public final boolean childClass;

    public final String key;

    RegistryEntry(String key, Class clazz, String comment, boolean isChildClass)
    {
      this.clazz = clazz;
      this.comment = comment;
      this.key = key;
      this.childClass = isChildClass;
    }
  }

  /**
   * The data pack managed by this BaseManager
   */
  protected JPack coreData;

  /**
   * Maps individual option IDs to a handler object. It can hold two different kinds of objects, either sub-sections (=> something
   * derived from this class) or packs.
   */
  protected Map<Integer, ObjContainer> objRegister = new HashMap<Integer, ObjContainer>();

  /**
   * Capable of serializing/deserializing a JPack object.
   */
  protected Saver saver;

  /**
   * Preference file path.
   */
  protected String path;

  /**
   * Preference root object.
   */
  protected PreferencesImpl preferences;

  /**
   * Stores backups of the pack state pushed via pushPack, wrapped as StackWrapper objects
   */
  protected Stack<StackWrapper> stack = new Stack<StackWrapper>();

  /**
   * The list of functions to call before options are copied to a JPack again.
   */
  protected Set<PackListener> packListener = new HashSet<PackListener>(2);

  protected ChangeManager changeManager = null;

  private Map<Integer, Set<PackEntryChangeListener>> changeListeners = null;

  /**
   * Initializes a new options mgr object from the data given
   * 
   * @param jpack
   *          a JPack wrapped object
   */
  protected BaseManager(JPack jpack, Saver saver)
  {
    this(jpack, saver, null, null, null);
  }

  protected BaseManager(JPack jpack, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager)
  {
    coreData = jpack;

    this.saver = saver;
    this.path = path;
    this.preferences = preferences;

    // A manager without a path gets the non-tracking manager. A change manager passed in lets
    // several managers record their changes in one shared map.
    if (changeManager == null)
    {
      if (path != null)
      {
        this.changeManager = new ChangeManagerImpl();
      }
      else
      {
        this.changeManager = new EmptyChangeManagerImpl();
      }
    }
    else
    {
      this.changeManager = changeManager;
    }
  }

  /**
   * Returns the number of options in the JPack behind this manager.
   * 
   * @return the number of defined options
   */
  protected int countOptions()
  {
    return coreData.countItems();
  }

  /**
   * Pushes the data pack of this preference handler to the stack.
   */
  public void pushPack()
  {
    // The copies are shallow: the map and the set are new, but they hold the same ObjContainer and
    // listener objects.
    stack.push(new StackWrapper(coreData.getData(), new HashMap<Integer, ObjContainer>(objRegister), new HashSet<PackListener>(
        packListener), changeManager.getChangesMap()));
  }

  /**
   * Pops the latest data pack of this preference handler from the stack and reuses it as core data.
   */
  public void popPack()
  {
    // Stack.pop throws EmptyStackException when no push is pending. The null check only covers a
    // null that was pushed.
    StackWrapper data = stack.pop();

    if (data != null)
    {
      coreData.initializeFromData(data.getCoreData());
      objRegister.clear();
      objRegister.putAll(data.getObjRegister());
      packListener.clear();
      packListener.addAll(data.getPackListener());
      changeManager.initializeFromMap(data.getChanges());
    }
  }

  /**
   * Dismisses the latest data pack of this preference handler from the stack.
   */
  public void forgetPush()
  {
    try
    {
      // An empty stack is tolerated here, unlike in popPack.
      stack.pop();
    }
    catch (Exception ignored)
    {
    }
  }

  /**
   * Cleans the preference handler. This only unregisters all complex entries (lists and sub-records). Primitive values stay
   * unchanged.
   */
  protected void clear()
  {
    // Only the registry is emptied. Values in coreData stay.
    objRegister.clear();
  }

  /**
   * Saves the data of this manager to disk (via the defined saver) but
   * only, if they have been changed.
   */
  public void save()
  {
    save(false);
  }

  /**
   * Saves the data of this manager (and all its sub objects) to disk (via the defined saver).
   * 
   * @param forceSave
   *          true to skip change optimization and force a save to disk
   */
  public void save(boolean forceSave)
  {
    if (forceSave)
    {
      // A forced save writes this manager's whole pack and then drops every recorded change at or
      // below its path, since those are now on disk.
      if (USE_CHANGE_LOGGING) System.out.println("[Options] Save Path (Action - Forced):   " + path);
      saver.save(path, getPack());
      changeManager.clear(path);
    }
    else
    {
      // A normal save writes only the paths the change manager recorded.
      changeManager.save(path, this);
    }
  }

  /**
   * Determines whether an option is registered with this instance.
   * 
   * @param key
   *          the key of the option
   * @return true if an entry with the defined key exists.
   */
  protected boolean isRegistered(int key)
  {
    return objRegister.containsKey(key);
  }

  /**
   * Registers an option handler to this options manager.
   * 
   * @param key
   *          the key of the handled data set.
   * @param baseMgr
   *          a data handler to manage a sub-object
   */
  protected void register(int key, BaseManager baseMgr)
  {
    // An existing registration under the same key is replaced.
    objRegister.put(key, new ObjContainer(baseMgr, false));
  }

  /**
   * Registers an option handler inside a core pack to this options manager.
   * 
   * @param key
   *          the key of the handled data set.
   * @param pack
   *          an undefined package
   */
  protected void register(int key, JPack pack)
  {
    objRegister.put(key, new ObjContainer(pack, true));
  }

  /**
   * Returns the handled data of the given pack.
   * 
   * @param key
   *          the key of the handled data set
   * @return the object associated with the definition in {@link #coreData}, or <code>null</code>, if no object is associated.
   */
  // TODO replace diverse get calls that use this on the preference level
  protected Object get(int key)
  {
    ObjContainer objContainer = objRegister.get(key);
    if (objContainer != null) return objContainer.getCore();
    else return null;
  }

  protected JPack getPack(int key)
  {
    ObjContainer objContainer = objRegister.get(key);
    if (objContainer != null) return objContainer.getPack();
    else return null;
  }

  protected BaseManager getBaseManager(int key)
  {
    ObjContainer objContainer = objRegister.get(key);
    if (objContainer != null) return objContainer.getBaseManager();
    else return null;
  }

  /**
   * Deregisters an option handler from this options manager.
   * 
   * @param key
   *          the key of the handled data set.
   */
  protected void deregister(int key)
  {
    objRegister.remove(Integer.valueOf(key));
  }

  /**
   * Adds a listener. It will be notified before the pack is going to be saved.
   * 
   * @param listener
   *          listener to be added.
   */
  public void addPackListener(PackListener listener)
  {
    if (listener == null)
    {
      throw new NullPointerException("Listener must be not null.");
    }
    packListener.add(listener);
  }

  /**
   * Removes a listener. It won't be notified once the pack is saved, resp. before the pack is going to be saved.
   * 
   * @param listener
   *          listener to be removed.
   */
  public void removePackListener(PackListener listener)
  {
    packListener.remove(listener);
  }

  /**
   * Fires an event prepareToSavePack to all registered pack listeners.
   */
  protected void firePreparePackSave()
  {
    // A failing listener is logged and does not stop the others or the save.
    for (PackListener aPackListener : packListener)
    {
      try
      {
        aPackListener.prepareToSavePack();
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
    }
  }

  /**
   * Fires an event packSaved to all registered pack listeners.
   */
  protected void firePackSaved()
  {
    for (PackListener aPackListener : packListener)
    {
      try
      {
        aPackListener.packSaved();
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
    }
  }

  /**
   * Saves all changes to the core data pack.
   */
  public JPack getPack()
  {
    // Notify all listeners
    firePreparePackSave();

    // Transfer the data
    JPack newData = savePack();

    // Notify all listeners again
    firePackSaved();

    return newData;
  }

  /**
   * Performs the actual pack saving.
   */
  protected JPack savePack()
  {
    Map.Entry<Integer, ObjContainer> objectEntry = null;
    ObjContainer objContainer = null;
    Iterator<Map.Entry<Integer, ObjContainer>> it = objRegister.entrySet().iterator();
    int key = 0;

    while (it.hasNext())
    {
      objectEntry = it.next();
      key = objectEntry.getKey();
      objContainer = objectEntry.getValue();

      // Registered packs are copied in only when their bytes differ from the snapshot, and only
      // then is a change recorded. Sub-managers are always written back through their own getPack,
      // which also fires their pack listeners. Their own setters record their changes.
      if (objContainer.isPack())
      {
        if (objContainer.hasChanged())
        {
          coreData.putPackage(key, objContainer.getPack());
          changeManager.addChange(path, this);
          fireChange(key);
          // The snapshot is reset after the copy so that an unchanged pack is not written again on
          // the next save.
          objContainer.resetPackState();
        }
      }
      else
      {
        coreData.putPackage(key, objContainer.getBaseManager().getPack());
      }
    }

    return coreData;
  }

  protected boolean deleteOption(int key)
  {
    try
    {
      // A missing key returns false and records no change or event.
      if (!coreData.hasItem(key)) return false;
      coreData.deleteItem(key);
      changeManager.addChange(path, this);
      fireChange(key);
      return true;
    }
    catch (JPack.NoSuchElementException e)
    {
      return false;
    }
  }

  protected boolean hasOption(int key)
  {
    return coreData.hasItem(key);
  }

  protected long getOption(int key, long fallback)
  {
    try
    {
      // The existence check already covers a missing key. The catch still maps a
      // NoSuchElementException to the fallback.
      return coreData.hasItem(key) ? coreData.getLong(key) : fallback;
    }
    catch (JPack.NoSuchElementException e)
    {
      return fallback;
    }
  }

  protected double getOption(int key, double fallback)
  {
    try
    {
      return coreData.hasItem(key) ? coreData.getDouble(key) : fallback;
    }
    catch (JPack.NoSuchElementException e)
    {
      return fallback;
    }
  }

  protected int getOption(int key, int fallback)
  {
    try
    {
      return coreData.hasItem(key) ? coreData.getInt(key) : fallback;
    }
    catch (JPack.NoSuchElementException e)
    {
      return fallback;
    }
  }

  protected void setOption(int key, long value)
  {
    coreData.putLong(key, value);
    changeManager.addChange(path, this);
    fireChange(key);
  }

  protected void setOption(int key, int value)
  {
    coreData.putInt(key, value);
    changeManager.addChange(path, this);
    fireChange(key);
  }

  protected void setOption(int key, double value)
  {
    coreData.putDouble(key, value);
    changeManager.addChange(path, this);
    fireChange(key);
  }

  /**
   * Values written with forceBoolean must be read with the same flag. Otherwise a stored boolean
   * is read through getInt.
   */
  protected boolean getOption(int key, boolean fallback, boolean forceBoolean)
  {
    if (coreData.hasItem(key)) if (forceBoolean) return coreData.getBoolean(key);
    else return (coreData.getInt(key) > 0);
    else return fallback;
  }

  protected boolean getOption(int key, boolean fallback)
  {
    // Booleans are stored as int 1 or 0. Any value above zero reads as true, so a negative value
    // reads as false.
    if (coreData.hasItem(key)) return (coreData.getInt(key) > 0);
    else return fallback;
  }

  protected void setOption(int key, boolean value)
  {
    // This writes 1 or 0, matching the > 0 test in the reader.
    coreData.putInt(key, value ? 1 : 0);
    changeManager.addChange(path, this);
    fireChange(key);
  }

  protected void setOption(int key, boolean value, boolean forceBoolean)
  {
    if (forceBoolean) coreData.putBoolean(key, value);
    else coreData.putInt(key, value ? 1 : 0);
    changeManager.addChange(path, this);
    fireChange(key);
  }

  protected JPack getOption(int key, PackFallback lazyFallback)
  {
    // A generated fallback is returned but not stored in the pack.
    if (coreData.hasItem(key)) return coreData.getPackage(key);
    else return lazyFallback.generatePack();
  }

  protected JPack getOption(int key, JPack fallback)
  {
    if (coreData.hasItem(key)) return coreData.getPackage(key);
    else return fallback;
  }

  protected void setOption(int key, JPack value)
  {
    coreData.putPackage(key, value);
    changeManager.addChange(path, this);
    fireChange(key);
  }

  protected byte[] getOption(int key, byte[] fallback)
  {
    if (coreData.hasItem(key)) try
    {
      // The reader and setOption(int, byte[]) must use the same item type code. An item of another
      // type yields the fallback.
      return coreData.getItemData(key, 1115255909); // jniCFDataType
    }
    catch (InvalidTypeException e)
    {
      return fallback;
    }
    else return fallback;
  }

  protected void setOption(int key, byte[] value)
  {
    coreData.putItemData(key, 1115255909, value); // jniCFDataType
    changeManager.addChange(path, this);
    fireChange(key);
  }

  protected int[] getOption(int key, int[] fallback)
  {
    if (coreData.hasItem(key)) return coreData.getIntArray(key);
    else return fallback;
  }

  protected long[] getOption(int key, long[] fallback)
  {
    if (coreData.hasItem(key)) return coreData.getLongArray(key);
    else return fallback;
  }

  protected double[] getOption(int key, double[] fallback)
  {
    if (coreData.hasItem(key)) return coreData.getDoubleArray(key);
    else return fallback;
  }

  protected void setOption(int key, int[] value)
  {
    coreData.putIntArray(key, value);
    changeManager.addChange(path, this);
    fireChange(key);
  }

  protected void setOption(int key, double[] value)
  {
    coreData.putDoubleArray(key, value);
    changeManager.addChange(path, this);
    fireChange(key);
  }

  protected void setOption(int key, long[] value)
  {
    coreData.putLongArray(key, value);
    changeManager.addChange(path, this);
    fireChange(key);
  }

  protected GUID getOption(int key, GUID fallback)
  {
    if (coreData.hasItem(key)) return coreData.getGUID(key);
    else return fallback;
  }

  protected void setOption(int key, GUID value)
  {
    coreData.putGUID(key, value);
    changeManager.addChange(path, this);
    fireChange(key);
  }

  protected String getOption(int key, String fallback)
  {
    if (coreData.hasItem(key)) return coreData.getString(key);
    else return fallback;
  }

  protected void setOption(int key, String value)
  {
    coreData.putString(key, value);
    changeManager.addChange(path, this);
    fireChange(key);
  }

  public boolean isShared()
  {
    // This requires a non-null path. A manager built without a path throws NullPointerException
    // here.
    return path.startsWith("/SSET");
  }

  /**
   * Wrapper class that stores internal data to be restored later.
   */
  static class StackWrapper
  {
    private byte[] coreData;

    private Map<Integer, ObjContainer> objRegister;

    private Set<PackListener> packListener;

    private Map<String, BaseManager> changes;

    public StackWrapper(byte[] coreData, Map<Integer, ObjContainer> objRegister, Set<PackListener> packListener,
        Map<String, BaseManager> changes)
    {
      this.coreData = coreData;
      this.objRegister = objRegister;
      this.packListener = packListener;
      this.changes = changes;
    }

    public Map<String, BaseManager> getChanges()
    {
      return changes;
    }

    public byte[] getCoreData()
    {
      return coreData;
    }

    public Map<Integer, ObjContainer> getObjRegister()
    {
      return objRegister;
    }

    public Set<PackListener> getPackListener()
    {
      return packListener;
    }
  }

  public void writeAsXML(Writer writer) throws IOException
  {
    // TODO String used here as intermediary (should be solved better)
    writer.write(coreData.toString());
  }

  @Override
  public String toString()
  {
    CharArrayWriter charArrayWriter = new CharArrayWriter();
    // CharArrayWriter writes to memory, so the IOException is not expected.
    try
    {
      writeAsXML(charArrayWriter);
    }
    catch (IOException ioe)
    {
      // Should not happen
    }
    return charArrayWriter.toString();
  }

  protected static void checkType(PathEntry pathEntry)
  {
    // Only record entries are accepted. A list entry is rejected.
    if (pathEntry.isList()) throw new InvalidParameterException("Given path entry is not the expected type record");
  }

  /**
   * For value 0b0101: with field 0b0010 and true the result is 0b0111, and with field 0b0100 and
   * false it is 0b0001.
   */
  protected static int setBitValue(int value, int fieldToSet, boolean valueToSet)
  {
    if (valueToSet) value |= fieldToSet;
    else value &= ~fieldToSet;
    return value;
  }

  protected String buildPath(String childKey)
  {
    // Without a path there is nothing to build, so null is returned.
    if (path == null) return null;

    String escapedChildKey = Str.escapePathItem(childKey);
    StringBuilder stringBuilder = new StringBuilder(path.length() + 1 + escapedChildKey.length());

    stringBuilder.append(path);
    // With path "/a" and child "b" the result is "/a/b". With "/a/" it is also "/a/b".
    if (!path.endsWith("/"))
    {
      stringBuilder.append('/');
    }
    stringBuilder.append(escapedChildKey);

    return stringBuilder.toString();
  }

  protected String buildPath(String parentPath, String[] keys, String[] values)
  {
    // Only this manager's own path is checked for null. parentPath must not be null.
    if (path == null) return null;

    StringBuilder result = new StringBuilder(parentPath);

    if (parentPath.endsWith("/"))
    {
      // already a trailing slash
      result.append('[');
    }
    else
    {
      result.append("/[");
    }

    // With parent "/p", keys {"k1","k2"} and values {"v1","v2"} the result is "/p/[k1:k2]:[v1:v2]"
    // when escaping leaves the items as they are. Empty arrays give "/p/[]:[]".
    for (int i = 0; i < keys.length; i++)
    {
      String key = keys[i];
      result.append(Str.escapePathItem(key));
      if (i + 1 < keys.length) result.append(':');
    }
    result.append("]:[");

    for (int i = 0; i < values.length; i++)
    {
      String value = values[i];
      result.append(Str.escapePathItem(value));
      if (i + 1 < values.length) result.append(':');
    }
    result.append(']');

    return result.toString();
  }

  class EmptyChangeManagerImpl implements ChangeManager
  {
    public void addChange(String path, BaseManager changed)
    {
    }

    public void save(String pathToSave, BaseManager baseManager)
    {
      // With no tracking, every save writes the whole pack to this manager's own path.
      saver.save(BaseManager.this.path, baseManager.getPack());
    }

    public void clear(String path)
    {
    }

    public Map<String, BaseManager> getChangesMap()
    {
      // pushPack stores this null, and popPack hands it back to initializeFromMap, which ignores
      // it.
      return null;
    }

    public void initializeFromMap(Map<String, BaseManager> changes)
    {
    }
  }

  class ChangeManagerImpl implements ChangeManager
  {
    private final Map<String, BaseManager> changes = new HashMap<String, BaseManager>();

    public synchronized void addChange(String path, BaseManager changed)
    {
      if (USE_CHANGE_LOGGING) System.out.println("[Options] Add Path (Request):            " + path + " to "
          + changes.keySet());

      // path cannot be null
      if (path == null)
      {
        return;
      }

      // if the same path got changed before, newer changes overwrite previous changes
      if (changes.containsKey(path))
      {
        return;
      }

      // the path may not be deeper in the hierachy than the changed paths
      for (String alreadyChangedPath : changes.keySet())
      {
        if (isSameOrBelow(path, alreadyChangedPath)) return;
      }

      // the path may not be at top of the hierarchy of the paths that already changed
      // thus, they must be deleted
      for (Iterator iterator = changes.keySet().iterator(); iterator.hasNext();)
      {
        String alreadyChangedPath = (String) iterator.next();
        // Entries under the new path are dropped because saving the new, higher path will cover
        // them. The map therefore never holds two paths where one is a prefix of the other.
        if (isSameOrBelow(alreadyChangedPath, path)) iterator.remove();
      }

      if (USE_CHANGE_LOGGING) System.out.println("[Options] Add Path (Action):             " + path + " to "
          + changes.keySet());
      changes.put(path, changed);
    }

    public void save(String pathToSave, BaseManager baseManager)
    {
      if (USE_CHANGE_LOGGING) System.out.println("[Options] Save Path (Request):           " + pathToSave + " to "
          + changes.keySet());

      // Notify all backers we are going to save
      firePreparePackSave();

      // Transfer the data
      savePack();

      // Notify all backers we're done saving
      firePackSaved();

      // For each recorded path: one under pathToSave is written from its own manager and then
      // removed. If pathToSave lies under a recorded path, this manager's pack is written to
      // pathToSave instead, and the entry stays in the map.
      for (Iterator iterator = changes.entrySet().iterator(); iterator.hasNext();)
      {
        Map.Entry entry = (Map.Entry) iterator.next();
        String path = (String) entry.getKey();
        if (path.startsWith(pathToSave))
        {
          BaseManager baseManagerFound = (BaseManager) entry.getValue();
          if (USE_CHANGE_LOGGING) System.out.println("[Options] Save Path (Action):            " + path);
          saver.save(path, baseManagerFound.getPack());
          iterator.remove();
        }
        else if (pathToSave.startsWith(path))
        {
          if (USE_CHANGE_LOGGING) System.out.println("[Options] Save Path (Action):            " + path);
          saver.save(pathToSave, baseManager.getPack());
        }
      }
    }

    public void clear(String pathToClear)
    {
      if (USE_CHANGE_LOGGING) System.out.println("[Options] Clear Path (Request):          " + pathToClear + " to "
          + changes.keySet());

      for (Iterator iterator = changes.entrySet().iterator(); iterator.hasNext();)
      {
        Map.Entry entry = (Map.Entry) iterator.next();
        String path = (String) entry.getKey();
        if (isSameOrBelow(path, pathToClear))
        {
          if (USE_CHANGE_LOGGING) System.out.println("[Options] Clear Path (Action):           " + path);
          iterator.remove();
        }
      }
    }

    private boolean isSameOrBelow(String candidate, String parent)
    {
      return candidate.equals(parent) || candidate.startsWith(parent.endsWith("/") ? parent : parent + "/");
    }

    public Map<String, BaseManager> getChangesMap()
    {
      // The copy lets pushPack keep a snapshot that later changes cannot alter.
      return new HashMap<String, BaseManager>(changes);
    }

    public void initializeFromMap(Map<String, BaseManager> backedUpchanges)
    {
      changes.clear();
      // This replaces the current changes with the snapshot. Changes recorded after the push are
      // lost.
      changes.putAll(backedUpchanges);
    }
  }

  /**
   * Implemented by instances to be notified of changes.
   */
  public interface PackEntryChangeListener
  {
    /**
     * Is being notified whenever something is changed in the options.
     */
    void valueChanged();
  }

  interface ChangeManager
  {
    void addChange(String path, BaseManager changed);

    void save(String pathToSave, BaseManager baseManager);

    void clear(String pathToClear);

    Map<String, BaseManager> getChangesMap();

    void initializeFromMap(Map<String, BaseManager> changes);
  }

  /**
   * Adds a listener for general changes in a preference pack.
   * 
   * @param changeListener
   *          listener to be notified about changes
   */
  public void addChangeListener(PackEntryChangeListener changeListener)
  {
    if (changeListeners == null) changeListeners = new HashMap<Integer, Set<PackEntryChangeListener>>(4);
    // The HashMap null key holds the listeners that are not tied to a key.
    Set<PackEntryChangeListener> listeners = changeListeners.get(null);
    if (listeners == null)
    {
      // CopyOnWriteArraySet lets listeners add or remove listeners while fireChange is iterating.
      listeners = new CopyOnWriteArraySet<PackEntryChangeListener>();
      changeListeners.put(null, listeners);
    }
    listeners.add(changeListener);
  }

  public void removeChangeListener(PackEntryChangeListener changeListener)
  {
    if (changeListeners == null) return;
    Set<PackEntryChangeListener> listeners = changeListeners.get(null);
    if (listeners == null) return;
    listeners.remove(changeListener);
  }

  /**
   * Adds a listener for changes in a specific pack entry.
   * 
   * @param key
   *          key to register a change of interest to
   * @param changeListener
   *          listener to be notified about changes for the key listened to
   */
  public void addChangeListener(int key, PackEntryChangeListener changeListener)
  {
    if (changeListeners == null) changeListeners = new HashMap<Integer, Set<PackEntryChangeListener>>(4);
    Integer integer = Integer.valueOf(key);
    Set<PackEntryChangeListener> listeners = changeListeners.get(integer);
    if (listeners == null)
    {
      listeners = new CopyOnWriteArraySet<PackEntryChangeListener>();
      changeListeners.put(integer, listeners);
    }
    listeners.add(changeListener);
  }

  public void removeChangeListener(int key, PackEntryChangeListener changeListener)
  {
    if (changeListeners == null) return;
    Set<PackEntryChangeListener> listeners = changeListeners.get(key);
    if (listeners == null) return;
    listeners.remove(changeListener);
  }

  /**
   * General listeners, stored under the null key, run before listeners for the key. Exceptions
   * from listeners are not caught, so they reach the setter after the value has been written and
   * the change recorded.
   */
  private void fireChange(int key)
  {
    if (changeListeners == null) return;
    Set<PackEntryChangeListener> listeners;
    listeners = changeListeners.get(null);
    if (listeners != null) for (PackEntryChangeListener listener : listeners)
      listener.valueChanged();
    listeners = changeListeners.get(key);
    if (listeners != null) for (PackEntryChangeListener listener : listeners)
      listener.valueChanged();
  }
}
