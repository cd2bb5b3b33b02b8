/*
 * Keeps mail server configurations in a map keyed by name, filled once from the list pack at
 * construction. Lookups, creations and deletions change only the map. getPack builds a new list
 * pack from the map's entries, and save passes that to the Saver, so changes reach storage only
 * through save.
 */
package com.norridex.cumulus.server.services.mail;

import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.ListPackWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * The list of mail server configurations, accessible by configuration name.
 *
 */
public class MailServerConfigurations extends ListPackWrapper {

  private Map<String, MailServerConfiguration> configurations = new HashMap<String, MailServerConfiguration>(1);

  private Saver saver;

  public interface Saver{
    public void save(JPack data);
    public void testConnection(String recepient, JPack data);
  }

  public MailServerConfigurations(JPack coreData, Saver saver) {
    super(coreData != null ? coreData : JPack.newListPack());
    this.saver = saver;
    initCache();
  }

  private void initCache() {
    configurations.clear();
    int numOptions = coreData.countItems();
    for (int i = 0; i < numOptions; i++) {
      MailServerConfiguration serverConfiguration = null;
      try {
        // Each list item is wrapped as a configuration that shares this saver; items for which
        // getPackageAt throws NoSuchElementException are skipped. Items with the same name
        // overwrite earlier ones, so the last one wins.
        serverConfiguration = new MailServerConfiguration(coreData.getPackageAt(i), saver);
        configurations.put(serverConfiguration.getName(), serverConfiguration);
      } catch (JPack.NoSuchElementException ignore){
      }
    }
  }

  public Collection<MailServerConfiguration> getMailServerConfigurations(){
    // Returns a copy of the values, so changing the returned collection does not change the map.
    return new ArrayList<MailServerConfiguration>(configurations.values());
  }

  public MailServerConfiguration getMailServerConfiguration(String name){
    MailServerConfiguration serverConfiguration = null;
    if (configurations.containsKey(name)){
      serverConfiguration = configurations.get(name);
    }
    // An unknown name creates and registers an empty configuration with that name, so this method
    // never returns null, and a later save stores the new entry.
    if(serverConfiguration == null){
      serverConfiguration = new MailServerConfiguration(JPack.newRecordPack(), saver);
      serverConfiguration.setName(name);
      configurations.put(name, serverConfiguration);
    }
    return serverConfiguration;
  }

  public void deleteMailServerConfiguration(String name){
    configurations.remove(name);
  }

  public void save() {
    if (saver != null) {
      saver.save(getPack());
    }
  }

  @Override protected JPack getPack() {
    JPack result = JPack.newListPack();
    // Order follows HashMap iteration, so the rebuilt list need not keep the order of the original
    // pack.
    for (MailServerConfiguration serverConfiguration : configurations.values()) {
      result.putPackageAt(serverConfiguration.getPack());
    }
    return result;
  }
}
