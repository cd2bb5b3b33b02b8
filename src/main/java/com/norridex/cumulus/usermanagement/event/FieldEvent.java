/*
 * Carries the GUID of a changed field and the kind of change. When fired, it calls the matching
 * field callback on each listener in list order. The type given to the constructor decides which
 * callback runs, and a null type throws NullPointerException in both toString and fire.
 */
package com.norridex.cumulus.usermanagement.event;

import com.norridex.cumulus.GUID;

import java.util.List;

public class FieldEvent<_Source>
    extends BaseUserManagementEventObject<_Source>
{

    private BaseUserManagementEventObject.EventType eventType;
    private GUID m_guid;

    public FieldEvent( final BaseUserManagementEventObject.EventType eventType, final GUID guid )
    {
        this.eventType = eventType;
        this.m_guid = guid;
    }

    public GUID getGUID()
    {
        return this.m_guid;
    }

    public String toString()
    {
        // Gives the GUID's string form, a space and the type name, as in FieldEvent[<guid> ADDED].
        final StringBuilder builder = new StringBuilder( "FieldEvent[" ).append( this.m_guid );
        builder.append( ' ' );
        builder.append( this.eventType.name() );
        builder.append( ']' );
        return builder.toString();
    }

    @Override
    protected void fire( final List<AuthenticatorListener<_Source>> authenticatorListeners )
    {

        // RENAMED has no case here and falls to default, so a renamed field event reaches no
        // listener.
        switch (this.eventType)
        {
        case ADDED:
            for (AuthenticatorListener<_Source> authenticatorListener : authenticatorListeners)
            {
                authenticatorListener.fieldAdded( this );
            }
            break;
        case DELETED:
            for (AuthenticatorListener<_Source> authenticatorListener : authenticatorListeners)
            {
                authenticatorListener.fieldDeleted( this );
            }
            break;
        case UPDATED:
            for (AuthenticatorListener<_Source> authenticatorListener : authenticatorListeners)
            {
                authenticatorListener.fieldUpdated( this );
            }
            break;
        default:
            break;
        }

    }

}
