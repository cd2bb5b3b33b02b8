/*
 * Carries the name of a user who was added, updated or deleted. When fired, it calls the matching
 * user callback on each listener in list order. The type passed to the constructor picks the
 * callback, and the name is exposed unchanged by getName.
 */
package com.norridex.cumulus.usermanagement.event;

import java.util.List;

public class UserEvent<_Source>
    extends BaseUserManagementEventObject<_Source>
{

    private BaseUserManagementEventObject.EventType eventType;
    private String userName;

    public UserEvent( final BaseUserManagementEventObject.EventType eventType, final String userName )
    {
        this.eventType = eventType;
        this.userName = userName;
    }

    public String getName()
    {
        return this.userName;
    }

    public String toString()
    {
        // Builds the name, a space and the type name, as in UserEvent[guest UPDATED]. A null type
        // throws NullPointerException here.
        final StringBuilder builder = new StringBuilder( "UserEvent[" ).append( this.userName );
        builder.append( ' ' );
        builder.append( this.eventType.name() );
        builder.append( ']' );
        return builder.toString();
    }

    @Override
    protected void fire( final List<AuthenticatorListener<_Source>> authenticatorListeners )
    {
        // RENAMED has no case and falls to default, so a renamed user event notifies nobody. A
        // null type throws NullPointerException at this switch.
        switch (this.eventType)
        {
        case ADDED:
            for (AuthenticatorListener<_Source> authenticatorListener : authenticatorListeners)
            {
                authenticatorListener.userAdded( this );
            }
            break;
        case DELETED:
            for (AuthenticatorListener<_Source> authenticatorListener : authenticatorListeners)
            {
                authenticatorListener.userDeleted( this );
            }
            break;
        case UPDATED:
            for (AuthenticatorListener<_Source> authenticatorListener : authenticatorListeners)
            {
                authenticatorListener.userUpdated( this );
            }
            break;
        default:
            break;
        }
    }

}
