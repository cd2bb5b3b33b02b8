package com.norridex.cumulus.prefs.server;

import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.RecordPackWrapper;
import com.norridex.cumulus.utils.Str;

/**
 * Represents the registration information for User and Company.
 */
public class RegistrationNamesData extends RecordPackWrapper
{

    /**
     * Protected so subclasses can read and write the same keys.
     */
    protected final static int KEY_NAME = JPack.buildKey("UNAM");
    protected final static int KEY_COMPANY = JPack.buildKey("COMP");

    public RegistrationNamesData(JPack coreData)
    {
        super(coreData);
    }

    /**
     * Retrieve the registered owner.
     */
    public String getName()
    {
        return getOption(KEY_NAME, (String) null);
    }

    /**
     * Set the registered owner.
     */
    public void setName(String name)
    {
        setOption(KEY_NAME, name);
    }

    /**
     * Retrieve the registered company.
     */
    public String getCompany()
    {
        return getOption(KEY_COMPANY, (String) null);
    }

    /**
     * Set the registered company.
     */
    public void setCompany(String company)
    {
        setOption(KEY_COMPANY, company);
    }

    /**
     * Validate the registration names data. This will return true if the User and Company are
     * non-null and non-empty.
     *
     * @return true if the registration names data is valid.
     */
    public boolean isValid()
    {
        // Both names must be present and non-empty; either one missing makes the data invalid.
        return !(Str.isEmpty(getName()) || Str.isEmpty(getCompany()));
    }

    /**
     * Returns the internal pack.
     */
    JPack getData() {
        // Returns the wrapped pack itself, so changes to it change this object.
        return coreData;
    }

}
