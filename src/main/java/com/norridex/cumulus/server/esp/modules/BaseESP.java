package com.norridex.cumulus.server.esp.modules;

import com.norridex.cumulus.GUID;

/**
 * Methods which can the used to create ESPs for 
 * Cumulus.<br>
 * It should be not needed by a library user to implement this
 * interface as for each module type one of the derived interfaces
 * should be found  
 */
public interface BaseESP
{
    /**
     * Get the id of the  ESP
     * 
     * @return the ID of the ESP.
     */
    public GUID getID();
}
