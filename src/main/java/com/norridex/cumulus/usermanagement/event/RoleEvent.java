/*
 * Describes a change to a role, named by its role name. The first constructor takes any type and
 * leaves the new name null. The second constructor takes an old and a new name and always sets
 * RENAMED. fire switches on the type and calls one role callback on every listener in list order.
 * toString shows the new name only for renames.
 */
package com.norridex.cumulus.usermanagement.event;

import java.util.List;

public class RoleEvent<_Source>
    extends BaseUserManagementEventObject<_Source>
{

    private BaseUserManagementEventObject.EventType eventType;
    private String roleName;
    /**
     * Stays null unless the two-name constructor set it, so getNewName is only meaningful for
     * renames.
     */
    private String newRoleName;

    public RoleEvent( final BaseUserManagementEventObject.EventType eventType, final String sRoleName )
    {
        this.eventType = eventType;
        this.roleName = sRoleName;
    }

    public RoleEvent( final String sOldRoleName, final String sNewRoleName )
    {
        this.eventType = BaseUserManagementEventObject.EventType.RENAMED;
        this.roleName = sOldRoleName;
        this.newRoleName = sNewRoleName;
    }

    public String getName()
    {
        return this.roleName;
    }

    public String getNewName()
    {
        return this.newRoleName;
    }

    public String toString()
    {
        final StringBuilder builder = new StringBuilder( "RoleEvent[" ).append( this.roleName );
        // A rename prints both names, as in RoleEvent[admin -> staff]. Any other type prints the
        // name and the type, as in RoleEvent[admin DELETED]. The RENAMED check comes first, so the
        // new name never shows for other types.
        if (this.eventType == BaseUserManagementEventObject.EventType.RENAMED)
        {
            builder.append( " -> " );
            builder.append( this.newRoleName );
        }
        else
        {
            builder.append( ' ' );
            builder.append( this.eventType.name() );
        }
        builder.append( ']' );
        return builder.toString();
    }

    @Override
    protected void fire( final List<AuthenticatorListener<_Source>> authenticatorListeners )
    {
        // Each of the four event types has its own case, so every role event with a non-null type
        // reaches its listeners. A null type throws NullPointerException at this switch.
        switch (this.eventType)
        {
        case ADDED:
            for (AuthenticatorListener<_Source> authenticatorListener : authenticatorListeners)
            {
                authenticatorListener.roleAdded( this );
            }
            break;
        case DELETED:
            for (AuthenticatorListener<_Source> authenticatorListener : authenticatorListeners)
            {
                authenticatorListener.roleDeleted( this );
            }
            break;
        case RENAMED:
            for (AuthenticatorListener<_Source> authenticatorListener : authenticatorListeners)
            {
                authenticatorListener.roleRenamed( this );
            }
            break;
        case UPDATED:
            for (AuthenticatorListener<_Source> authenticatorListener : authenticatorListeners)
            {
                authenticatorListener.roleUpdated( this );
            }
            break;
        default:
            break;
        }
    }

}
