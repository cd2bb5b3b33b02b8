/*
 * Gives an empty body to every callback of AuthenticatorListener, so a subclass can override only
 * the notifications it needs and ignore the others.
 */
package com.norridex.cumulus.usermanagement.event;

public class AuthenticatorAdapter<_Source>
    implements AuthenticatorListener<_Source>
{

    /**
     * Each method drops its event; overriding one changes handling for that kind of change only.
     */
    public void fieldAdded( final FieldEvent<_Source> event ) {}

    public void fieldDeleted( final FieldEvent<_Source> event ) {}

    public void fieldUpdated( final FieldEvent<_Source> event ) {}

    public void roleAdded( final RoleEvent<_Source> event ) {}

    public void roleDeleted( final RoleEvent<_Source> event ) {}

    public void roleUpdated( final RoleEvent<_Source> event ) {}

    public void roleRenamed( final RoleEvent<_Source> event ) {}

    public void userAdded( final UserEvent<_Source> event ) {}

    public void userDeleted( final UserEvent<_Source> event ) {}

    public void userUpdated( final UserEvent<_Source> event ) {}

    public void departmentStructureChanged( final DepartmentStructureChangedEvent<_Source> event ) {}
}
