/*
 * Storage wrapper that adds a streaming-server URL lookup. Both overloads end in the same native
 * call and differ only in whether the caller supplies an Item or a Record.
 */
package com.norridex.cumulus.modules;

import com.norridex.cumulus.Item;
import com.norridex.cumulus.Record;

public class AssetStorageMPEGModuleImpl
	extends AssetStorageModuleImpl
{
	AssetStorageMPEGModuleImpl(NativeModule nativeModule, int type)
	{
		super(nativeModule, type);
	}
	
	public String getStreamingServerURL(Record assetStorageRecord, String reserved, int streamingServerType,
			String streamingServerType_reserved1, int streamingServerType_reserved2)
	{
		// A Record is first reduced to its record Item, so a null record throws
		// NullPointerException here before any native call is made.
		return m_nativeModule.getStreamingServerURL(assetStorageRecord.getRecordItem(), reserved,
			streamingServerType, streamingServerType_reserved1, streamingServerType_reserved2);
	}
	
	public String getStreamingServerURL(Item assetStorageItem, String reserved, int streamingServerType,
			String streamingServerType_reserved1, int streamingServerType_reserved2)
	{
		return m_nativeModule.getStreamingServerURL(assetStorageItem, reserved, streamingServerType,
			streamingServerType_reserved1, streamingServerType_reserved2);
	}
}
