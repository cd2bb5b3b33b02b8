/*
 * Hands out one shared record-pack fallback and one shared list-pack fallback, each created once
 * when the class loads.
 */
package com.norridex.cumulus.prefs;

public class FallbackProvider {
	private static final RecordPackFallback RECORD_PACK_FALLBACK = new RecordPackFallback();
	private static final ListPackFallback LIST_PACK_FALLBACK = new ListPackFallback();
	
	public static RecordPackFallback getRecordPack() {
		return RECORD_PACK_FALLBACK;
	}
	
	public static ListPackFallback getListPackFallback() {
		return LIST_PACK_FALLBACK;
	}
}
