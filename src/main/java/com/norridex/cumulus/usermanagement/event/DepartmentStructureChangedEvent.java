/*
 * Signals that the department structure changed. It carries no data, so its string form is fixed,
 * and fire calls departmentStructureChanged on each listener in list order.
 */
package com.norridex.cumulus.usermanagement.event;

import java.util.List;

public class DepartmentStructureChangedEvent<_Source>
    extends BaseUserManagementEventObject<_Source>
{
    public String toString()
    {
        return "DepartmentStructureChangedEvent[]";
    }

    @Override
    protected void fire( final List<AuthenticatorListener<_Source>> authenticatorListeners )
    {
        for (AuthenticatorListener<_Source> authenticatorListener : authenticatorListeners)
        {
            authenticatorListener.departmentStructureChanged( this );
        }

    }

}
