package com.norridex.cumulus.usermanagement;

import com.norridex.cumulus.prefs.ListPackManager;
import com.norridex.cumulus.utils.JPack;

/**
 * Manager for a list of all {@link CatalogLiveFilter}.
 * 
 */

public class LiveFiltering extends ListPackManager
   {

   /**
    * Kept from construction; the live filters created here do not receive it.
    */
   private AuthenticationManager authenticationManager;

   LiveFiltering(AuthenticationManager authenticationManager, JPack data)
      {
      super(data, null);
      this.authenticationManager = authenticationManager;
      }

   /******************************************************
    * Create methods
    ******************************************************/

   /**
    * Creates and returns a {@link CatalogLiveFilter} for the
    * passed in catalog name; if such a live filter already exists,
    * returns that live filter.
    * 
    * @param catalog
    *           the catalog, whose live filter we need.
    * @return a new or already existing {@link CatalogLiveFilter}
    *         instance.
    */
   public CatalogLiveFilter createCatalogLiveFilter(String catalog)
      {
      // The lookup also registers every stored filter not yet registered, so an existing filter is
      // reused and never appended twice.
      CatalogLiveFilter catalogLiveFilter = getCatalogLiveFilter(catalog);
      if (catalogLiveFilter == null)
         {
         //create live filter
         catalogLiveFilter = new CatalogLiveFilter(JPack.newRecordPack());
         catalogLiveFilter.setCatalogName(catalog);
         //add live filter
         int pos = append(catalogLiveFilter.getPack());
         //register live filter for use
         register(catalog, pos, catalogLiveFilter);
         }
      return catalogLiveFilter;
      }

   /**
    * Returns a {@link CatalogLiveFilter} instance representing the
    * passed in catalog name.
    * 
    * @param catalog
    *           the catalog, whose live filter we need.
    * @return the filter for the catalog or <code>null</code>.
    * @see #createCatalogLiveFilter(String)
    */
   public CatalogLiveFilter getCatalogLiveFilter(String catalog)
      {
      CatalogLiveFilter catalogLiveFilter = null;
      catalogLiveFilter = (CatalogLiveFilter) getBaseManager(catalog);
      if (catalogLiveFilter == null)
         {
         // On a registry miss, every stored filter is read once and registered. Entries that
         // cannot be read are skipped.
         final int count = countOptions();
         for (int i = 0; i < count; i++)
            {
            try
               {
               final JPack core = coreData.getPackageAt(i);
               final String catNameFound = CatalogLiveFilter.readName(core);
               if (!isRegistered(catNameFound))
                  {
                  // create only if not already registered
                  final CatalogLiveFilter catalogLiveFilterTemp = new CatalogLiveFilter(core);
                  register(catNameFound, i, catalogLiveFilterTemp);
                  // The first stored filter whose name equals the requested one is returned; with
                  // no match the result stays null.
                  if (catalogLiveFilter == null && catalog.equals(catNameFound))
                     {
                     catalogLiveFilter = catalogLiveFilterTemp;
                     }
                  }
               } catch (JPack.NoSuchElementException e)
               {
               } // ignore
            }
         }
      return catalogLiveFilter;
      }

   }
