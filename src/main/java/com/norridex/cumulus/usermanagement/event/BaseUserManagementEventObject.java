/*
 * Defines the change kinds shared by the user management events and binds BaseEventObject's
 * listener type to AuthenticatorListener.
 */
package com.norridex.cumulus.usermanagement.event;

import com.norridex.cumulus.events.BaseEventObject;

public abstract class BaseUserManagementEventObject<_Source>
    extends BaseEventObject<_Source, AuthenticatorListener<_Source>>
{

    public static enum EventType
    {
        ADDED( 0 ),
        UPDATED( 1 ),
        RENAMED( 2 ),
        DELETED( 3 );

        private int typeID;

        EventType( final int typeID )
        {
            this.typeID = typeID;
        }

        /**
         * Finds the constant by a linear scan of the IDs: 0 to 3 give ADDED through DELETED, and
         * any other value returns null.
         */
        public static EventType valueOf( final int eventType )
        {
            for (EventType type : values()) {
                if (type.typeID == eventType) {
                    return type;
                }
            }
            return null;
        }
    }

}
