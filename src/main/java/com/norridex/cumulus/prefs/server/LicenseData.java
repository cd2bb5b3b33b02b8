/*
 * Wraps the license record: product fields are read from the record itself through ProductData,
 * and options are kept as a list pack under OPTIONS_LIST, one ProductData per item. The key
 * constants are declared on the outer class and used directly by the nested ProductData, so every
 * wrapper reads the same fields from its own pack. getOptions and setOptions convert between that
 * list pack and Java lists.
 */
package com.norridex.cumulus.prefs.server;

import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.RecordPackWrapper;

import java.util.ArrayList;
import java.util.List;

/*
 * The license administration data.
 *
 */
public class LicenseData extends RecordPackWrapper {

    // Product informations keys. Package private
    protected static final int SERIAL_NUMBER                    = JPack.buildKey("SRNB");
    /**
     * Protected static, so classes in this package can address the same fields in raw packs.
     */
    protected static final int PRODUCT_ID_INTERNAL              = JPack.buildKey("PRID");
    protected static final int PRODUCT_ID                       = JPack.buildKey("PIDS");
    protected static final int HARDWARE_ID                      = JPack.buildKey("HDID");
    protected static final int PRODUCT_NAME                     = JPack.buildKey("PRNM");
    protected static final int CURRENT_CLIENTS                  = JPack.buildKey("AVCL");
    protected static final int MAX_CLIENTS                      = JPack.buildKey("MXCL");
    protected static final int TIME_LIMIT                       = JPack.buildKey("TMLT");
    protected static final int TIME_LIMIT_DISPLAY               = JPack.buildKey("TMLS");
    protected static final int REGISTERED_NAME_WITH_CANTO       = JPack.buildKey("UNAM");
    protected static final int REGISTERED_COMPANY_WITH_CANTO    = JPack.buildKey("COMP");
    protected static final int ACTIVATION_KEY                   = JPack.buildKey("ACKY");

    /**
     * OPTIONS_LIST holds the list pack of options; OPTION_STATE is read through ProductData from
     * the product record and from each option alike.
     */
    protected static final int OPTIONS_LIST                     = JPack.buildKey("OPLS");
    protected static final int OPTION_STATE                     = JPack.buildKey("OPST");

    /**
     * Both limit keys are read with -1 as the value returned when absent.
     */
    protected static final int RECORDS_LIMIT                    = JPack.buildKey("SMAR");
    protected static final int DATABASES_LIMIT                  = JPack.buildKey("SMAD");
    protected static final int PRODUCT_TYPE                     = JPack.buildKey("PrTy");
    protected static final int PRODUCT_PLATFORM                 = JPack.buildKey("PrPl");
    protected static final int PRODUCT_VERSION                  = JPack.buildKey("PrVs");


/**
 * Both state sets are stored under OPTION_STATE and overlap at 0, 1 and 2, so a stored number only
 * has meaning against the set that fits the record; getOptionState falls back to
 * OPTION_STATE_SERVER_DEMO_LICENSE (3).
 */
public static final int OPTION_STATE_SERVER_NO_LICENSE          = 0;
public static final int OPTION_STATE_SERVER_FULL_LICENSE        = 1;
public static final int OPTION_STATE_SERVER_LIMITED_LICENSE     = 2;
public static final int OPTION_STATE_SERVER_DEMO_LICENSE        = 3;
public static final int OPTION_STATE_SERVER_TIME_LIMITED_LICENSE = 4;

public static final int OPTION_STATE_OPTION_INACTIVE_LICENSE    = 0;
public static final int OPTION_STATE_OPTION_ACTIVE_LICENSE      = 1;
public static final int OPTION_STATE_OPTION_REMOVED_LICENSE     = 2;

    // ----------------------------------------------------------------
    // Constructor
    // ----------------------------------------------------------------

    public LicenseData(JPack coreData) {

        super(coreData);
    }

    // ----------------------------------------------------------------
    // Admin properties
    // ----------------------------------------------------------------

    public ProductData getProductInfo() {

        // A new wrapper on each call, built over the same pack object as this record rather than
        // over a child pack.
        return new ProductData(coreData);
    }

    public List<ProductData> getOptions() {

        List<ProductData> result = new ArrayList<>();

        // Without an OPTIONS_LIST item the result is an empty list, not null.
        if (coreData.hasItem(OPTIONS_LIST)) {

            JPack optionsListCore = null;

            optionsListCore = coreData.getPackage(OPTIONS_LIST);

            int optionsCounter = optionsListCore.countItems();

            for (int i = 0;  i < optionsCounter; i++) {
                // Each wrapper is built over the child pack at that index, freshly on every call,
                // in pack order.
                result.add(new ProductData(optionsListCore.getPackageAt(i)));
            }
        }
        return result;
    }

    public void setOptions(List<ProductData> newOptions) {

        // The list pack is rebuilt from newOptions on every call and then stored under
        // OPTIONS_LIST, so options left out of newOptions are not in the new list; an empty
        // newOptions stores an empty list.
        JPack optionsList = JPack.newListPack();
        for (ProductData newOption : newOptions) {
            optionsList.putPackageAt(newOption.getPack());
        }
        coreData.putPackage(OPTIONS_LIST, optionsList);
    }



    // ----------------------------------------------------------------
    // Product Wrapper
    // ----------------------------------------------------------------

    /**
     * Wrapper de données origine pour les options du produit
     */
    public static class ProductData extends RecordPackWrapper {

        // ----------------------------------------------------------------
        // Constructor
        // ----------------------------------------------------------------

        public ProductData(JPack coreData) {


            super(coreData);
        }

        // ----------------------------------------------------------------
        // Product Informations Properties
        // ----------------------------------------------------------------

        public String getName() {

            return getOption(PRODUCT_NAME, "");
        }

        public void setName(String name) {

            setOption(PRODUCT_NAME, name);
        }

        public String getSerialNumber() {

            return getOption(SERIAL_NUMBER, "");
        }

        public void setSerialNumber(String serial) {

            setOption(SERIAL_NUMBER, serial);
        }

        public String getProductID() {

            return getOption(PRODUCT_ID, "");
        }

        public void setProductID(String productID) {

            setOption(PRODUCT_ID, productID);
        }

        public String getProductType() {

            return getOption(LicenseData.PRODUCT_TYPE, "X");
        }
        public String getProductPlatform() {

            return getOption(PRODUCT_PLATFORM, "UX");
        }

        public String getProductVersion() {

            return getOption(PRODUCT_VERSION, "850");
        }

        public String getActivationKey() {

            return getOption(ACTIVATION_KEY, "");
        }


        public int getMaxClients() {

            // 0 when absent; getAvailableClients reads a separate key, CURRENT_CLIENTS, which also
            // defaults to 0.
            return getOption(MAX_CLIENTS, 0);
        }

        public void setMaxClients(int clients) {

            setOption(MAX_CLIENTS, clients);
        }

        public int getAvailableClients() {

            return getOption(CURRENT_CLIENTS, 0);
        }

        public String getRegisteredName() {

            return getOption(REGISTERED_NAME_WITH_CANTO, "");
        }

        public String getRegisteredCompany() {

            return getOption(REGISTERED_COMPANY_WITH_CANTO, "");
        }

        public String getHardwareID() {

            return getOption(HARDWARE_ID, "");
        }

        public boolean isTimeLimited() {

            // True only when a positive TIME_LIMIT is stored; absent, 0 or negative values give
            // false. The readable date comes from a separate key, read by getExpirationDate.
            return getOption(TIME_LIMIT, 0) > 0;
        }

        public String getExpirationDate() {

            return getOption(TIME_LIMIT_DISPLAY, "");
        }

        public int getOptionState() {

            // With no stored state this reports 3, the server demo value, even for an option
            // record whose own set stops at 2.
            return getOption(OPTION_STATE, OPTION_STATE_SERVER_DEMO_LICENSE);
        }

        public void setOptionState(int state) {

            setOption(OPTION_STATE, state);
        }

        public int getRecordsLimit() {

            // -1 when no records limit is stored; getDatabasesLimit does the same for its key.
            return getOption(RECORDS_LIMIT, -1);
        }

        public void setRecordsLimit(int limit) {

            setOption(RECORDS_LIMIT, limit);
        }

        public int getDatabasesLimit() {

            return getOption(DATABASES_LIMIT, -1);
        }

        /**
         * Obtient les données brutes servant à cette préférence. A n'utiliser
         * que comme outil de travail dans le gestionnaire de licences
         */
        @Override
        public JPack getPack() {

            // Delegates to the inherited getPack; setOptions uses it to collect each option's raw
            // pack into the new list.
            return super.getPack();
        }
    }

}
