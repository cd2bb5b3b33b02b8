/*
 * Base for the action module wrappers. Each method forwards to the m_nativeModule held by
 * ModuleImpl, and each overload without a CumulusSession passes null as the session to the same
 * native call its session overload uses.
 */
package com.norridex.cumulus.modules;

import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.utils.JPack;

/**
 * Superclass representing an Asset Action Module.
 */
public abstract class AssetActionModuleImpl
	extends ModuleImpl
	implements AssetActionModule
{
	/**
	 * Package-private, so only code in this package creates these wrappers.
	 */
	AssetActionModuleImpl(NativeModule nativeModule, int type)
	{
		super(nativeModule, type);
	}
	
	public boolean hasParametersDialog()
	{
		return m_nativeModule.hasParametersDialog(null);
	}
	
	public boolean hasParametersDialog(CumulusSession cumulusSession)
	{
		return m_nativeModule.hasParametersDialog(cumulusSession);
	}
	
	public JPack showParametersDialog(JPack sourceParamsPack)
	{
		return m_nativeModule.showParametersDialog(null, sourceParamsPack);
	}
	
	public JPack showParametersDialog(CumulusSession cumulusSession, JPack sourceParamsPack)
	{
		return m_nativeModule.showParametersDialog(cumulusSession, sourceParamsPack);
	}
}
