/*
 * Declares the callbacks that the user management event classes call from their fire methods when
 * fields, roles, users or the department structure change. Each event calls at most one of these
 * on each listener, chosen by its event type.
 */
package com.norridex.cumulus.usermanagement.event;

import com.norridex.cumulus.events.BaseEventListener;

public interface AuthenticatorListener<_Source>
    extends BaseEventListener<_Source>
{
    void fieldAdded( final FieldEvent<_Source> event );

    void fieldDeleted( final FieldEvent<_Source> event );

    void fieldUpdated( final FieldEvent<_Source> event );

    void roleAdded( final RoleEvent<_Source> event );

    void roleDeleted( final RoleEvent<_Source> event );

    void roleUpdated( final RoleEvent<_Source> event );

    /**
     * Only RoleEvent reaches this callback; field and user events have no rename case.
     */
    void roleRenamed( final RoleEvent<_Source> event );

    void userAdded( final UserEvent<_Source> event );

    void userDeleted( final UserEvent<_Source> event );

    void userUpdated( final UserEvent<_Source> event );

    void departmentStructureChanged( final DepartmentStructureChangedEvent<_Source> event );
}
