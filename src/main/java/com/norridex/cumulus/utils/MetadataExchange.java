/*
 * Moves item metadata between item collections and byte streams in four formats. Only the XML
 * format is handled in Java. Export collects the permitted fields per table, writes a layout
 * description, then writes the items with nested table values. Import parses that XML with a SAX
 * handler that creates and saves items as they arrive, remaps old item IDs to new ones, and fixes
 * cross-references and related categories once parsing ends. The two native formats and XMP go to
 * native methods. Callers observe progress and request cancellation through ProgressListener.
 */
package com.norridex.cumulus.utils;

import com.norridex.cumulus.AllCategoriesItemCollection;
import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.CategoryItem;
import com.norridex.cumulus.CategoryItemCollection;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.ItemCollection;
import com.norridex.cumulus.ItemIdentifier;
import com.norridex.cumulus.Layout;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.RecordItem;
import com.norridex.cumulus.Server;
import com.norridex.cumulus.UserContext;
import com.norridex.cumulus.constants.CategoryType;
import com.norridex.cumulus.constants.Feature;
import com.norridex.cumulus.constants.FieldValueMode;
import com.norridex.cumulus.constants.MultipleLanguagesFieldType;
import com.norridex.cumulus.db.permissions.PermissionManager;
import com.norridex.cumulus.db.trigger.TriggerManager;
import com.norridex.cumulus.exceptions.InvalidArgumentException;
import com.norridex.cumulus.fieldvalue.AssetXRefFieldValue;
import com.norridex.cumulus.fieldvalue.CategoriesFieldValue;
import com.norridex.cumulus.fieldvalue.DateOnlyFieldValue;
import com.norridex.cumulus.fieldvalue.LabelFieldValue;
import com.norridex.cumulus.fieldvalue.RatingFieldValue;
import com.norridex.cumulus.fieldvalue.StringEnumFieldValue;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MetadataExchange {

	/**
	 * Each constant pairs a numeric id, which find() resolves back to the constant, with a flag
	 * for field-filter support; only XML sets that flag to true.
	 */
	public enum Format {
		XML(0, true),
		CUMULUS_5_LOCAL_ENCODING(1, false),
		CUMULUS_5_UTF8(2, false),
		XMP(3, false);

		private int  id;
		private boolean supportsFieldFilter;

		Format(int id, boolean supportsFieldFilter) { this.id = id; this.supportsFieldFilter = supportsFieldFilter; }
		public int getID() { return id; }
		public boolean supportsFieldFilter() { return supportsFieldFilter; }

		/**
		 * Linear search over the constants; an id that matches none, such as 4, ends in
		 * EnumConstantNotPresentException instead of returning null.
		 */
		public static Format find(int id) {
			for(Format v : values()) if (v.id == id) return v;
			throw new EnumConstantNotPresentException(Format.class, "Unable to find id " + id);
		}
	}

	/**
	 * Exports metadata from an item collection to the given output stream, using one of the supported metadata
	 * exchange formats.
	 *
	 * @param itemCollection The ItemCollection to export metadata from.
	 * @param itemIDs A list of Item IDs to export. If null is passed, then all items are exported.
	 * @param out The OutputStream to write metadata to.
	 * @param format The desired format of the exported metadata.
	 * @param fieldFilter A filter object to specify which fields to export. Can be null to export all fields.
	 *        Not all formats support field filters other than null.
	 * @param progress A callback object to report progress while exporting and to cancel the operation.
	 *        Can be null.
	 * @throws IOException
	 */
	public static void exportItems(ItemCollection itemCollection, List<Integer> itemIDs, OutputStream out,
			Format format, FieldFilter fieldFilter, ProgressListener progress) throws IOException {
		// The fieldFilter reaches only the XML branch; the native and XMP branches receive no
		// filter, so they export every field.
		switch (format) {
			case XML: {
				// The UTF-8 writer matches the encoding written in the XML declaration; the
				// buffered writer must be flushed before returning or the tail of the document
				// stays in its buffer.
				Writer writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
				XMLExport xmlExport = new XMLExport();
				xmlExport.export(itemCollection, itemIDs, fieldFilter, writer, progress);
				// Flushed but not closed, so the caller's stream stays open and remains owned by
				// the caller.
				writer.flush();
				break;
			}
			case CUMULUS_5_LOCAL_ENCODING:
			case CUMULUS_5_UTF8: {
				// The boolean picks UTF-8 over the local encoding; the native exporter is bound to
				// the output stream when it is created.
				Cumulus5Exporter cumulus5Exporter = createCumulus5Exporter1(itemCollection, format.equals(Format.CUMULUS_5_UTF8), out);
				// The count only scales progress: the size of the ID list when one is given,
				// otherwise the size of the whole collection.
				int count = (itemIDs != null) ? itemIDs.size() : itemCollection.getItemCount();
				cumulus5Exporter.export(new IterateItemCollection(itemCollection, itemIDs), count, progress);
				break;
			}
			case XMP: {
				Iterator<Item> items = new IterateItemCollection(itemCollection, itemIDs);
				// Only the first item the iterator yields is written as XMP; any further IDs are
				// not read, and an empty selection writes nothing.
				if (items.hasNext()) {
					Item item = items.next();
					exportToXMP1(item, out);
				}
				break;
			}
		}
	}

	/**
	 * Exports metadata from a multi item collection to the given output stream, using one of the supported metadata
	 * exchange formats.
	 *
	 * @param multiItemCollection The MultiItemCollection to export metadata from.
	 * @param itemIDs A list of Item IDs to export. If null is passed, then all items are exported.
	 * @param out The OutputStream to write metadata to.
	 * @param format The desired format of the exported metadata.
	 * @param fieldFilter A filter object to specify which fields to export. Can be null to export all fields.
	 *        Not all formats support field filters other than null.
	 * @param progress A callback object to report progress while exporting and to cancel the operation.
	 *        Can be null.
	 * @throws IOException
	 */
	public static void exportItems(MultiItemCollection multiItemCollection, List<ItemIdentifier> itemIDs,
			OutputStream out, Format format, FieldFilter fieldFilter, ProgressListener progress)
			throws IOException {
		// Same dispatch as the single-collection overload, but item IDs are ItemIdentifiers, so
		// items may come from several catalogs.
		switch (format) {
			case XML: {
				Writer writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
				XMLExport xmlExport = new XMLExport();
				xmlExport.export(multiItemCollection, itemIDs, fieldFilter, writer, progress);
				writer.flush();
				break;
			}
			case CUMULUS_5_LOCAL_ENCODING:
			case CUMULUS_5_UTF8: {
				// Uses the multi-collection native factory; the format test is the same as above,
				// written as == instead of equals().
				Cumulus5Exporter cumulus5Exporter = createCumulus5Exporter2(multiItemCollection, format == Format.CUMULUS_5_UTF8, out);
				int count = (itemIDs != null) ? itemIDs.size() : multiItemCollection.getItemCount();
				cumulus5Exporter.export(new IterateMultiItemCollection(multiItemCollection, itemIDs), count, progress);
				break;
			}
			case XMP: {
				Iterator<Item> items = new IterateMultiItemCollection(multiItemCollection, itemIDs);
				if (items.hasNext()) {
					Item item = items.next();
					exportToXMP1(item, out);
				}
				break;
			}
		}
	}

	/**
	 * Imports metadata from the given input stream into the given item collection, using one of the supported
	 * metadata exchange formats.
	 *
	 * @param in The InputStream to read metadata from.
	 * @param length The length, in bytes, of the data to be read from the given input stream. If that cannot
	 *        be determined, then 0 can be passed.
	 * @param itemCollection The ItemCollection to import metadata into.
	 * @param format The format of the data to be read from the given stream.
	 * @param fieldFilter A filter object to specify which fields to import. Can be null to import all fields
	 *        that can be imported.
	 *        Not all formats support field filters other than null.
	 * @param progress A callback object to report progress while importing and to cancel the operation.
	 *        Can be null.
	 */
	public static void importItems(InputStream in, long length, String permissionTemplate,
			ItemCollection itemCollection, Format format, FieldFilter fieldFilter, ProgressListener progress) {
		// XMP has no case here, so an XMP import returns without reading the stream.
		switch (format) {
			case XML: {
				XMLImport.importItems(in, length, permissionTemplate, itemCollection, fieldFilter, progress);
				break;
			}
			case CUMULUS_5_LOCAL_ENCODING:
			case CUMULUS_5_UTF8: {
				// The native importer reports no byte progress, so the listener is switched to
				// indeterminate once, before import starts.
				if (progress != null)
					progress.setIndeterminate();
				Cumulus5Exporter cumulus5Exporter = createCumulus5Exporter3(in, length, permissionTemplate, itemCollection);
				cumulus5Exporter.importItems();
				break;
			}
		}
	}

	/**
	 * An interface to get notified about the progress of an import or export operation and
	 * to cancel it.
	 */
	public interface ProgressListener {
		/**
		 * Called when reaching an operation that cannot report progress, which means progress information
		 * is indeterminate (often displayed as a barber's pole).
		 *
		 */
		void setIndeterminate();

		/**
		 * Called when progress on the operation changes.
		 *
		 * @param done The amount of work done.
		 * @param total The total amount of work.
		 */
		void progressing(long done, long total);

		/**
		 * Should return true when the operation is to be cancelled. You can check your own cancel button,
		 * for example.
		 *
		 * @return true if the operation shall be cancelled.
		 */
		boolean isCanceled();
	}

	public interface FieldFilter {
		/**
		 * Called for each field definition on import and export.
		 *
		 * @param fieldDef The field definition to check.
		 * @return true if this field shall be imported or exported.
		 */
		boolean acceptField(FieldDefinition fieldDef);
	}

	/**
	 * Thin wrapper around a native exporter/importer object; the handle is created by the native
	 * factory methods at the end of the class and is released when this object is finalized.
	 */
	private static class Cumulus5Exporter {
		/**
		 * Opaque native handle set once in the constructor; Java code only stores it and passes it
		 * to no method itself.
		 */
		private long m_native;

		Cumulus5Exporter(long cnative) {
			super();
			m_native = cnative;
		}

		/**
		 * Exports the given items with the native exporter.
		 *
		 * @param items An iterator of the items to export. This is usually an ItemCollection or MultiItemCollection
		 * @param itemCount The number of items to be exported.
		 */
		void export(Iterator<Item> items, int itemCount, ProgressListener progress) throws IOException {
			// The index counts finished items, so progressing() receives 1 after the first item, 2
			// after the second, and so on, up to itemCount.
			int itemIndex = 0;
			// The lambda adapts the single-use iterator to for-each; it may be iterated only once
			// because it always returns the same iterator.
			for (Item item : (Iterable<Item>) () -> items) {
				exportItem1(item);
				if (progress != null) {
					// Cancellation is checked after each item has been written, so a cancel always
					// leaves the current item complete.
					progress.progressing(itemIndex + 1, itemCount);
					if (progress.isCanceled())
						break;
				}
				itemIndex++;
			}
		}
		private native void exportItem1(Item i);

		/**
		 * Imports metadata with the native importer.
		 */
		public void importItems() {
			importItems1();
		}
		private native void importItems1();

		/**
		 * Releases the native object.
		 */
		@SuppressWarnings("deprecation")
		protected void finalize() {
			// Native release runs first, then the superclass finalizer; any Throwable from the
			// latter is swallowed so finalization never fails.
			finalizeNative1();
			try {
				super.finalize();
			} catch (Throwable throwable) {}
		}

		private native void finalizeNative1();
	}

	/**
	 * Writes the XML export format. One instance serves one export, because the manager fields are
	 * set per call and the date formatter is not shared.
	 */
	private static class XMLExport {
		/**
		 * Fixed pseudo-field UIDs under which permission and trigger data are written; XMLHandler
		 * reads the same constants to recognize them on import.
		 */
		private static final GUID PERMISSION_UID = new GUID("{41511a5b-fdf8-4a9e-a231-9fc670ffed34}");
		private static final GUID TRIGGER_UID = new GUID("{39c23ec6-8dbc-4284-8430-4c84017cc094}");
		/**
		 * An instance field rather than a static one, because SimpleDateFormat keeps mutable state
		 * and is not thread-safe.
		 */
		private final SimpleDateFormat ISO_8601_DateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

		/**
		 * Both stay null unless initManager finds an admin on a remote session; while null, the
		 * permission and trigger pseudo-fields are left out of each item.
		 */
		private PermissionManager permissionManager = null;
		private TriggerManager triggerManager = null;

		public XMLExport() {
			super();
		}

		/**
		 * Creates an XML stream and exports metadata from an item collection.
		 *
		 * @param itemCollection The item collection to export metadata from
		 * @param itemIDs A List that has the IDs of all items to export. Can be null, in this case all items are exported.
		 * @param fieldFilter a filter that decides which field values will be exported.
		 * @param writer Writer for the XML stream
		 * @throws IOException if writing to the stream didn't work
		 */
		void export(ItemCollection itemCollection, List<Integer> itemIDs, FieldFilter fieldFilter, Writer writer,
				ProgressListener progress) throws IOException {
			// Must run before any item is exported, because exportItem checks the managers for
			// every item.
			initManager(itemCollection);

			Map<String, Map<GUID, FieldDefinition>> fields = new HashMap<>();
			// Builds the table-name to field map that exportLayout and exportItem both read, so
			// layout and values always describe the same fields; virtual fields are excluded.
			addTableFields(Collections.singletonList(itemCollection.getLayout()), fieldFilter, fields, false);

            writer.write("<?xml version=\"1.1\" encoding=\"UTF-8\"?>\n");
			writer.write("<!DOCTYPE Export>\n");

			// Root element that wraps one Layout and one Items element.
			writer.write("<ns:Export xmlns:ns=\"http://www.vendor.example/ns/Export/1.0\">\n");
			exportLayout(Collections.singletonList(itemCollection.getLayout()), writer, 0, fields);
			// Without an ID list the whole collection is iterated; with one, only the listed items
			// are fetched by ID, in list order.
			if (itemIDs == null)
				exportItems(itemCollection.iterator(), itemCollection.getItemCount(), writer, 0, fields, progress);
			else
				exportItems(itemCollection, itemIDs, writer, 0, fields, progress);
			writer.write("</ns:Export>");
		}

		/**
		 * Creates an XML stream and exports metadata from an multi item collection.
		 *
		 * @param multiItemCollection The multi item collection to export metadata from
		 * @param itemIDs A List that has the IDs of all items to export. Can be null, in this case all items are exported.
		 * @param writer Writer for the XML stream
		 * @throws IOException if writing to the stream didn't work
		 */
		void export(MultiItemCollection multiItemCollection, List<ItemIdentifier> itemIDs, FieldFilter fieldFilter,
				Writer writer, ProgressListener progress) throws IOException {
			initManager(multiItemCollection);
			Map<String, Map<GUID, FieldDefinition>> fields = new HashMap<>();

			// One layout is collected per catalog, in the order returned by getCatalogIDs, so
			// fields from every catalog end up in the same per-table map.
			List<Integer> catalogIDs = multiItemCollection.getCatalogIDs();
			List<Layout> layouts = new ArrayList<>(catalogIDs.size());
			for (int catalogID : catalogIDs) {
				ItemCollection itemCollection = multiItemCollection.getItemCollection(catalogID);
				layouts.add(itemCollection.getLayout());
			}
			// The table name is taken from the first layout, so all catalogs' fields are merged
			// under that one name, keyed by field UID.
			addTableFields(layouts, fieldFilter, fields, false);

            writer.write("<?xml version=\"1.1\" encoding=\"UTF-8\"?>\n");
			writer.write("<!DOCTYPE Export>\n");

			writer.write("<ns:Export xmlns:ns=\"http://www.vendor.example/ns/Export/1.0\">\n");
			exportLayout(layouts, writer, 0, fields);
			if (itemIDs == null)
				exportItems(multiItemCollection.iterator(), multiItemCollection.getItemCount(), writer, 0, fields, progress);
			else
				exportItems(multiItemCollection, itemIDs, writer, 0, fields, progress);
			writer.write("</ns:Export>");
		}

		/**
		 * Trigger and permission data are only exported when the session is remote and the user is
		 * an admin; permissions also need the record/category permission feature on the session.
		 */
		private void initManager(ItemCollection itemCollection) {
			CumulusSession cumulusSession = itemCollection.getCumulusSession();

			if (cumulusSession.isRemoteSession() && cumulusSession.getUserContext().isAdmin()) {
				Server server = itemCollection.getCatalog().getServer();
				triggerManager = TriggerManager.getInstance(server);
				if (cumulusSession.getHasFeature(Feature.RECORD_CATEGORY_PERMISSIONS)) {
					permissionManager = PermissionManager.getInstance(server);
				}
			}
		}

		private void initManager(MultiItemCollection multiItemCollection) {
			CumulusSession cumulusSession = multiItemCollection.getCumulusSession();

			if (cumulusSession.isRemoteSession() && cumulusSession.getUserContext().isAdmin()) {
				Server server = multiItemCollection.getServer();
				triggerManager = TriggerManager.getInstance(server);
				if (cumulusSession.getHasFeature(Feature.RECORD_CATEGORY_PERMISSIONS)) {
					permissionManager = PermissionManager.getInstance(server);
				}
			}
		}

		/**
		 * Fills fieldsToExport with the filtered fields of one table and, recursively, of each
		 * sub-table reached through table fields. Returns true if this table ends up with at least
		 * one field, so a caller can drop a table field whose sub-table has nothing to export.
		 */
		private static boolean addTableFields(List<Layout> layouts, FieldFilter fieldFilter, Map<String, Map<GUID, FieldDefinition>> fieldsToExport,
		                                      boolean acceptVirtualFields) {
			boolean includeThisTable = false;
			String tableName = null;
			Map<GUID, FieldDefinition> tableFields = new HashMap<GUID, FieldDefinition>();

			for (Layout layout : layouts) {
				// The first layout's table name keys the whole merged set; all layouts passed
				// together are expected to share it.
				if (tableName == null)
					tableName = layout.getTableName();
				// A UID present in several layouts is stored once; later layouts overwrite the
				// definition from earlier ones.
				Set<GUID> fieldUIDs = layout.getFieldUIDs(acceptVirtualFields);
				for (GUID fieldUID : fieldUIDs) {
					FieldDefinition fieldDefinition = layout.getFieldDefinition(fieldUID);
					if (fieldFilter != null && !fieldFilter.acceptField(fieldDefinition))
						continue;
					tableFields.put(fieldUID, fieldDefinition);
					includeThisTable = true;
				}
			}

			// A table with no accepted field is never put into fieldsToExport and returns false at
			// once.
			if (includeThisTable) {
				Iterator<FieldDefinition> it = tableFields.values().iterator();
				while (it.hasNext()) {
					FieldDefinition fieldDef = it.next();
					// Type 10 marks a table field; its value table is looked up in each layout
					// that defines the field, so layouts of catalogs without the field add no
					// sub-layout.
					if (fieldDef.getFieldType() == 10) { // table field
						String subTableName = fieldDef.getValueTableName();
						List<Layout> subTableLayouts = new ArrayList<>();
						for (Layout layout : layouts) {
							if (layout.hasFieldDefinition(fieldDef.getFieldUID()))
								subTableLayouts.add(layout.getCatalog().getLayout(subTableName));
						}
						// Removal goes through the iterator because tableFields is being iterated;
						// removing through the map here would throw
						// ConcurrentModificationException.
						if (!addTableFields(subTableLayouts, fieldFilter, fieldsToExport, acceptVirtualFields))
							it.remove(); // This table does not contain any field that matches our filter.
					}
				}

				// Computed again because every accepted field may have been a table field that was
				// removed, e.g. a table whose only field is a table field with an empty sub-table.
				includeThisTable = !tableFields.isEmpty();
				if (includeThisTable) {
					fieldsToExport.put(tableName, tableFields);
				}
			}

			return includeThisTable;
		}

		/**
		 * Writes one Layout element with a Field element per exported field, recursing with deeper
		 * indentation into the sub-layouts of table fields. Fields appear in HashMap iteration
		 * order, so their order in the XML is not fixed.
		 */
		private void exportLayout(List<Layout> layouts, Writer writer, int tabIndent, Map<String, Map<GUID, FieldDefinition>> fieldsToExport) throws IOException {
			String tableName = layouts.get(0).getTableName();
			Map<GUID, FieldDefinition> tableFields = fieldsToExport.get(tableName);

			writer.write(getIndentString(tabIndent));
			writer.write("<ns:Layout tableName=\"" + tableName + "\">\n");
				writer.write(getIndentString(tabIndent + 1));
				writer.write("<ns:Fields>\n");
					for (FieldDefinition fieldDefinition : tableFields.values()) {
						writer.write(getIndentString(tabIndent + 2));
						writer.write("<ns:Field uid=\"");
						// For a multi-language base field, the mapped field's UID is written,
						// which is the same UID exportItem uses for the field's value, so the
						// import can pair them.
						if (fieldDefinition.getMultipleLanguagesFieldType() == MultipleLanguagesFieldType.BASE_FIELD)
							writer.write(fieldDefinition.getMultipleLanguagesMappedFieldGUID().toString());
						else
							writer.write(fieldDefinition.getFieldUID().toString());
						writer.write("\" type=\"");
						writer.write(String.valueOf(fieldDefinition.getFieldType()));
						writer.write("\" valueInterpretation=\"");
						writer.write(String.valueOf(fieldDefinition.getValueInterpretation()));
						writer.write("\">\n");
							writer.write(getIndentString(tabIndent + 3));
							writer.write("<ns:Name>");
							writer.write(Str.escapeForXML11(fieldDefinition.getName()));
							writer.write("</ns:Name>\n");
							// Sub-layouts are gathered the same way as in addTableFields, so the
							// nested Layout names a table that already has an entry in
							// fieldsToExport.
							if (fieldDefinition.getFieldType() == 10) { // table field
								String subTableName = fieldDefinition.getValueTableName();
								List<Layout> subTableLayouts = new ArrayList<>();
								for (Layout layout : layouts) {
									if (layout.hasFieldDefinition(fieldDefinition.getFieldUID()))
										subTableLayouts.add(layout.getCatalog().getLayout(subTableName));
								}
								exportLayout(subTableLayouts, writer, tabIndent + 3, fieldsToExport);
							}
						writer.write(getIndentString(tabIndent + 2));
						writer.write("</ns:Field>\n");
					}
				writer.write(getIndentString(tabIndent + 1));
				writer.write("</ns:Fields>\n");
			writer.write(getIndentString(tabIndent));
			writer.write("</ns:Layout>\n");
		}

		/**
		 * Shared writer for the top-level items and for the rows of table fields; tabIndent 0
		 * marks the top level.
		 */
		private void exportItems(Iterator<Item> items, int itemCount, Writer writer, int tabIndent,
				Map<String, Map<GUID, FieldDefinition>> fieldsToExport, ProgressListener progress) throws IOException {
			int itemIndex = 0;
			writer.write(getIndentString(tabIndent));
			writer.write("<ns:Items>\n");
			for (Item item : (Iterable<Item>) () -> items) {
				exportItem(item, writer, tabIndent + 1, fieldsToExport, progress);
				// Progress is only reported for top-level items, so the rows of a table value
				// never advance or cancel the overall count.
				if (tabIndent == 0 && progress != null) {		// tabIndent != 0 means exportItem is called recursively
					progress.progressing(itemIndex + 1, itemCount);
					if (progress.isCanceled())
						break;
				}
				itemIndex++;
			}
			writer.write(getIndentString(tabIndent));
			writer.write("</ns:Items>\n");
		}

		private void exportItems(ItemCollection itemCollection, List<Integer> itemIDs, Writer writer,
				int tabIndent, Map<String, Map<GUID, FieldDefinition>> fieldsToExport,
				ProgressListener progress) throws IOException {
			// itemIDs is not null here; the null case is handled by the caller, which passes the
			// collection's own iterator instead.
			exportItems(new IterateItemCollection(itemCollection, itemIDs),
					itemIDs.size(), writer, tabIndent, fieldsToExport, progress);
		}

		private void exportItems(MultiItemCollection multiItemCollection, List<ItemIdentifier> itemIDs, Writer writer,
				int tabIndent, Map<String, Map<GUID, FieldDefinition>> fieldsToExport,
				ProgressListener progress) throws IOException {
			exportItems(new IterateMultiItemCollection(multiItemCollection, itemIDs),
					itemIDs.size(), writer, tabIndent, fieldsToExport, progress);
		}

		/**
		 * Writes one Item element with a FieldValue per exported field that has a value, then the
		 * optional trigger and permission pseudo-fields. Fields without a value are skipped, so an
		 * item with no values becomes an empty Item element.
		 */
		private void exportItem(Item item, Writer writer, int tabIndent, Map<String, Map<GUID, FieldDefinition>> fieldsToExport, ProgressListener progress) throws IOException {
			String tableName = item.getItemCollection().getTableName();

			Map<GUID, FieldDefinition> tableFields = fieldsToExport.get(tableName);

			writer.write(getIndentString(tabIndent));
			writer.write("<ns:Item catalogid=\"");
			writer.write(String.valueOf(item.getCatalogID()));
			writer.write("\" id=\"");
			writer.write(String.valueOf(item.getID()));
			writer.write("\">\n");

			for (FieldDefinition fieldDef : tableFields.values()) {
				GUID fieldUID = fieldDef.getFieldUID();
				// For a multi-language base field, the value is read through the mapped field's
				// UID, matching the UID written in the layout.
				if (fieldDef.getMultipleLanguagesFieldType() == MultipleLanguagesFieldType.BASE_FIELD)
					fieldUID = fieldDef.getMultipleLanguagesMappedFieldGUID();
				if (item.hasValue(fieldUID)) {
					// Record categories are written as tree paths, not IDs, so the import can
					// resolve them in a catalog with different category IDs.
					if (fieldUID.equals(GUID.UID_REC_CATEGORIES)) {
						CategoriesFieldValue cfv = ((RecordItem) item).getCategoriesValue();
						if (cfv.hasValue()) {
							writer.write(getIndentString(tabIndent + 1));
							writer.write("<ns:FieldValue uid=\"");
							writer.write(fieldUID.toString());
							writer.write("\">\n");

							AllCategoriesItemCollection allCategoriesItemCollection = item.getItemCollection().getCatalog().getAllCategoriesItemCollection();

							// Each category ID is resolved through the catalog's all-categories
							// collection; every path is escaped for XML 1.1 before being written.
							Set<Integer> catIDs = cfv.getIDs();
							for (int catID : catIDs) {
								CategoryItem categoryItem = allCategoriesItemCollection.getCategoryItemByID(catID);
								writer.write(getIndentString(tabIndent + 2));
								writer.write("<ns:CategoryValue>");
								writer.write(Str.escapeForXML11(categoryItem.getCategoryTreePath()));
								writer.write("</ns:CategoryValue>\n");
							}
							writer.write(getIndentString(tabIndent + 1));
							writer.write("</ns:FieldValue>\n");
						}
					}
					else {
						// The field type codes follow the comments at each case; types not listed
						// write nothing, so the item keeps no FieldValue for such a field.
						switch(fieldDef.getFieldType()) {
							case 0: // string
								exportStringFieldValue(fieldUID, writer, tabIndent + 1, Str.escapeForXML11(item.getStringValue(fieldUID)));
								break;
							case 1: // boolean
								exportStringFieldValue(fieldUID, writer, tabIndent + 1, String.valueOf(item.getBooleanValue(fieldUID)));
								break;
							case 2: // integer
								// Integer fields interpreted as date only (interpretation 5) get a
								// readable displayValue; all other integers are written as plain
								// decimal text.
								switch (fieldDef.getValueInterpretation()) {
									case 5: // date only
										exportDateOnlyFieldValue(fieldUID, writer, tabIndent + 1, item.getIntValue(fieldUID));
										break;
									default:
										exportStringFieldValue(fieldUID, writer, tabIndent + 1, String.valueOf(item.getIntValue(fieldUID)));
										break;
								}
								break;
							case 3: // double
								// Doubles and dates carry a displayValue attribute for readers,
								// while the element text holds the exact value that the import
								// parses.
								exportDoubleFieldValue(fieldUID, writer, tabIndent + 1, item.getDoubleValue(fieldUID));
								break;
							case 4: // date
								exportDateFieldValue(fieldUID, writer, tabIndent + 1, item.getDateValue(fieldUID));
								break;
							case 9: // long
								exportStringFieldValue(fieldUID, writer, tabIndent + 1, String.valueOf(item.getLongValue(fieldUID)));
								break;
							case 5: // binary values
							case 6:
							case 8:
								// Binary types 5, 6 and 8 are written as text with Hex.encode; the
								// import turns them back with Hex.decode.
								exportStringFieldValue(fieldUID, writer, tabIndent + 1, Hex.encode(item.getBinaryValue(fieldUID)));
								break;
							case 7: { // string enum
								switch (fieldDef.getValueInterpretation()) {
									case 0:
									// Interpretations 0 and 7 are written as enum lists with both
									// ID and name, so the import can match on either;
									// interpretations not listed here write nothing.
									case 7: {
										StringEnumFieldValue sfv = item.getStringEnumValue(fieldUID);
										if (sfv.hasValue()) {
											writer.write(getIndentString(tabIndent + 1));
											writer.write("<ns:FieldValue uid=\"");
											writer.write(fieldUID.toString());
											writer.write("\">\n");
											// get field definition from the item's layout, so that getStringEnumName() returns the names
											// of the item's catalog.
											FieldDefinition fieldDefinition = item.getItemCollection().getLayout().getFieldDefinition(fieldUID);
											Set<Integer> enumIDs = sfv.getIDs();
											for (int enumID : enumIDs) {
												writer.write(getIndentString(tabIndent + 2));
												writer.write("<ns:EnumValue id=\"");
												writer.write(String.valueOf(enumID));
												writer.write("\">");
												writer.write(Str.escapeForXML11(fieldDefinition.getStringEnumName(enumID)));
												writer.write("</ns:EnumValue>\n");
											}
											writer.write(getIndentString(tabIndent + 1));
											writer.write("</ns:FieldValue>\n");
										}
										break;
									}
									case 9: { // rating
										RatingFieldValue rfv = item.getRatingValue(fieldUID);
										if (rfv.hasValue()) {
											exportStringFieldValue(fieldUID, writer, tabIndent + 1, rfv.getDisplayString());
										}
										break;
									}
									case 8: { // label
										LabelFieldValue lfv = item.getLabelValue(fieldUID);
										if (lfv.hasValue()) {
											exportStringFieldValue(fieldUID, writer, tabIndent + 1, lfv.getDisplayString());
										}
										break;
									}
								}
								break;
							}
							// A table field with rows gets a FieldValue holding a nested Items
							// element; a table with zero rows is skipped entirely.
							case 10: // table field
								ItemCollection itemCollection = item.getTableValue(fieldUID);
								if (itemCollection.getItemCount() > 0) {
									writer.write(getIndentString(tabIndent + 1));
									writer.write("<ns:FieldValue uid=\"");
									writer.write(fieldUID.toString());
									writer.write("\">\n");
									exportItems(itemCollection.iterator(), itemCollection.getItemCount(), writer, tabIndent + 2, fieldsToExport, progress);
									writer.write(getIndentString(tabIndent + 1));
									writer.write("</ns:FieldValue>\n");
								}
								break;
						}
					}
				}
			}

			// Triggers are requested for every item except a Categories item whose ID is 0.
			if (this.triggerManager != null && (item.getID() != 0 || !tableName.equals("Categories"))) {
				JPack itemTriggers = getItemTriggers(item);

				if (itemTriggers != null && itemTriggers.countItems() > 0)
					exportStringFieldValue(TRIGGER_UID, writer, tabIndent + 1, Hex.encode(itemTriggers.getData()));
			}

			if (this.permissionManager != null) {
				try {
					// InvalidStateException is printed and ignored, so a failed permission read
					// drops only that item's permission value, not the export.
					exportStringFieldValue(PERMISSION_UID, writer, tabIndent + 1, Hex.encode(this.permissionManager.getPermissions(item).getPack().getData()));
				} catch (InvalidStateException e) {
					e.printStackTrace();
				}
			}

			writer.write(getIndentString(tabIndent));
			writer.write("</ns:Item>\n");
		}

		/**
		 * Asks the catalog for the item's trigger list. Only AssetRecords and Categories items get
		 * a request, each with its own source number (3 or 5); any other table returns null
		 * without sending anything.
		 */
		private JPack getItemTriggers(Item item) {
			JPack result = null;
			JPack msg = JPack.newRecordPack();
			String tableName = item.getItemCollection().getTableName();

			boolean isValidTable = false;

			if (tableName.equals("AssetRecords")) {
				msg.putInt(JPack.buildKey("Srce"), 3);
				isValidTable = true;
			}
			else if (tableName.equals("Categories")) {
				msg.putInt(JPack.buildKey("Srce"), 5);
				isValidTable = true;
			}

			if (isValidTable) {
				msg.putInt(JPack.buildKey("Mess"), JPack.buildKey("List"));
				msg.putInt(JPack.buildKey("ID  "), item.getID());

				// A null reply means no trigger data; any other reply is wrapped in a JPack, whose
				// item count the caller checks before writing.
				byte[] bytes = item.getItemCollection().getCatalog().
						sendMessage("{EFA034AD-126F-401F-A007-6D8D110DFC55}", msg.getData());

				if (bytes != null)
					result = new JPack(bytes);
			}

			return result;
		}

		/**
		 * The value is written as given, so callers must already have escaped any text; numbers
		 * and encoded binary need no escaping.
		 */
		private void exportStringFieldValue(GUID fieldUID, Writer writer, int tabIndent, String value) throws IOException {
			writer.write(getIndentString(tabIndent));
			writer.write("<ns:FieldValue uid=\"");
			writer.write(fieldUID.toString());
			writer.write("\">");
			// U+FFFF characters are left out
			if (value.indexOf('\uffff') != -1) {
				for (int i = 0; i < value.length(); i++) {
					char c = value.charAt(i);
					if (c != '\uffff')
						writer.write(c);
				}
			}
			else
				writer.write(value);
			writer.write("</ns:FieldValue>\n");
		}

		/**
		 * The displayValue uses String.valueOf; the element text holds the raw IEEE bits, e.g. 1.5
		 * is written as 4609434218613702656 and restored exactly by longBitsToDouble on import.
		 */
		private void exportDoubleFieldValue(GUID fieldUID, Writer writer, int tabIndent, double value) throws IOException {
			writer.write(getIndentString(tabIndent));
			writer.write("<ns:FieldValue uid=\"");
			writer.write(fieldUID.toString());
			writer.write("\" displayValue=\"");
			writer.write(String.valueOf(value));
			writer.write("\">");
			writer.write(String.valueOf(Double.doubleToLongBits(value)));
			writer.write("</ns:FieldValue>\n");
		}

		private void exportDateFieldValue(GUID fieldUID, Writer writer, int tabIndent, Date value) throws IOException {
			writer.write(getIndentString(tabIndent));
			writer.write("<ns:FieldValue uid=\"");
			writer.write(fieldUID.toString());
			writer.write("\" displayValue=\"");
			// Turns the formatter's RFC 822 zone into ISO 8601 form: "+0000" becomes "Z", and any
			// other zone gains a colon, e.g. "+0530" becomes "+05:30". The second pattern cannot
			// match after "Z" because it needs two trailing digits.
			writer.write(ISO_8601_DateFormat.format(value).replaceAll("\\+0000$", "Z").replaceAll("(\\d\\d)$", ":$1"));
			writer.write("\">");
			writer.write(String.valueOf(value.getTime()));
			writer.write("</ns:FieldValue>\n");
		}

		private void exportDateOnlyFieldValue(GUID fieldUID, Writer writer, int tabIndent, int value) throws IOException {
			writer.write(getIndentString(tabIndent));
			writer.write("<ns:FieldValue uid=\"");
			writer.write(fieldUID.toString());
			writer.write("\" displayValue=\"");
			// The raw int is kept as the element text; DateOnlyFieldValue only supplies the
			// readable displayValue.
			writer.write(new DateOnlyFieldValue(value).getDisplayString());
			writer.write("\">");
			writer.write(String.valueOf(value));
			writer.write("</ns:FieldValue>\n");
		}
	}

    /**
     * A shared cache of tab characters; the builder only ever grows, and the string holds its
     * latest contents.
     */
    private static final StringBuilder tabIndentStringBuilder = new StringBuilder();
    private static String tabIndentString = "";

    /**
     * Returns tabIndent tab characters. The lock guards both static fields, because XMLExport
     * instances on different threads share them.
     */
    private static String getIndentString(int tabIndent) {
        synchronized(tabIndentStringBuilder) {
            // Grows the cache only when a deeper indent is asked for, e.g. a request for 3 with 1
            // cached appends two tabs and caches "\t\t\t"; shallower requests reuse the cache as a
            // substring.
            if (tabIndentStringBuilder.length() < tabIndent) {
                while (tabIndentStringBuilder.length() < tabIndent)
                    tabIndentStringBuilder.append('\t');
                tabIndentString = tabIndentStringBuilder.toString();
            }
            return tabIndentString.substring(0, tabIndent);
        }
    }

	private static native Cumulus5Exporter createCumulus5Exporter1(ItemCollection itemCollection, boolean utf8Export, OutputStream outputStream);

	/**
	 * Parses the XML export format with SAX into the target collection. Items are created and
	 * saved during parsing; cross-item links that need other items' new IDs are finished in
	 * postProcess.
	 */
	private static class XMLImport {
		private static void importItems(InputStream in, long length, String permissionTemplate,
				ItemCollection itemCollection, FieldFilter fieldFilter, ProgressListener progress) {
			try {
				// The wrapper also rewrites the XML version and strips U+FFFF, so without a
				// listener the stream is parsed exactly as given.
				if (progress != null)
					in = new InputStreamWithProgress(in, length, progress);

				SAXParserFactory spf = SAXParserFactory.newInstance();
				// Namespace processing must be on, because XMLHandler matches elements by
				// localName, which is only filled in namespace-aware mode.
				spf.setFeature("http://xml.org/sax/features/namespaces", true);
				spf.setFeature("http://xml.org/sax/features/namespace-prefixes", true);
				// Do not resolve external entities
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

				SAXParser saxParser = spf.newSAXParser();
				XMLHandler xmlHandler = new XMLHandler(permissionTemplate, itemCollection, fieldFilter, progress);
				// XMLHandler creates and saves items while parse runs, so a parse error leaves the
				// items saved before it in the catalog.
				saxParser.parse(in, xmlHandler);

				// Runs only after a parse that finished; a cancelled or failed parse skips the
				// related-category fix-up.
				xmlHandler.postProcess();
			}
			catch (Throwable t) {
				// For debugging:
				t.printStackTrace();
				// Everything else, including the message-less SAXException used for cancellation,
				// becomes a CumulusException carrying the original message, which may be null.
				if (t instanceof CumulusException)
					throw (CumulusException) t;
				else
					throw new CumulusException(t.getMessage());
			}
		}

		/**
		 * The two prefixes differ only in their last character, so rewriting changes one byte: a
		 * "0" at offset 17 becomes "1". A stream already declaring 1.1 is left unchanged, because
		 * its "1" does not match "0".
		 */
		private static String header10 = "<?xml version=\"1.0";
		private static String header11 = "<?xml version=\"1.1";

		/**
		 * This input stream calls progress.progressing() when data is read, and changes the XML version in the header
		 * from 1.0 to 1.1, to allow control characters like 0x1F (Unit Separator) in values of XML nodes/attributes.
		 */
		private static class InputStreamWithProgress extends InputStream {
			/**
			 * currentPos counts bytes handed to the parser, not bytes read from the base stream,
			 * because each stripped U+FFFF lowers bytesRead before it is added.
			 */
			private final InputStream baseInputStream;
			private final long totalLength;
			private long currentPos = 0L;
			private long markedPos = 0L;
			private final ProgressListener progress;

			InputStreamWithProgress(InputStream baseInputStream, long totalLength, ProgressListener progress) {
				this.baseInputStream = baseInputStream;
				this.totalLength = totalLength;
				this.progress = progress;
			}

			/**
			 * A total of 0 or a stream longer than announced makes currentPos exceed totalLength,
			 * e.g. length 0 turns indeterminate after the first byte; otherwise absolute byte
			 * counts are reported.
			 */
			private void updateProgress() {
				if (progress != null) {
					if (currentPos > totalLength)
						progress.setIndeterminate();
					else
						progress.progressing(currentPos, totalLength);
				}
			}

			@Override
			public int read() throws IOException {
				int data = baseInputStream.read();
				if (data != -1) {
					// Single-byte path of the header rewrite; the comparison is against the stream
					// position, so it only applies while within the first 18 bytes.
					if (currentPos < header10.length() && data == header10.charAt((int) currentPos))
						data = header11.charAt((int) currentPos);
					currentPos++;
					updateProgress();
				}
				return data;
			}

			@Override
			public int read(byte[] bytes) throws IOException {
				return read(bytes, 0, bytes.length);
			}

			@Override
			public int read(byte[] bytes, int off, int len) throws IOException {
				int bytesRead = baseInputStream.read(bytes, off, len);
				if (bytesRead > 0) {
					// Chunks that begin inside the header only get the version rewrite, and only
					// for their bytes that fall before offset 18; they are not scanned for EF BF
					// BF.
					if (currentPos < header10.length()) {
						int pos = (int) currentPos;
						int end = (int) Math.min(currentPos + bytesRead, header10.length());
						for (; pos < end; pos++) {
							// off advances through the chunk alongside pos, so each byte is
							// compared against the header character at its own stream position.
							if (bytes[off] == header10.charAt(pos))
								bytes[off] = (byte) header11.charAt(pos);
							off++;
						}
					}
					else {
						int lenLeft = bytesRead;
						// Scans only while three bytes remain, so an EF BF BF sequence split
						// across two reads is passed through unchanged.
						while (lenLeft >= 3) {
							if (bytes[off] == (byte) 0xef && bytes[off + 1] == (byte) 0xbf && bytes[off + 2] == (byte) 0xbf) {
								// Skip the UTF-8 sequence EF BF BF (U+FFFF), which is not a valid XML character,
								// and fill up the buffer from the base stream.
								bytesRead -= 3;
								lenLeft -= 3;
								if (lenLeft > 0)
									System.arraycopy(bytes, off + 3, bytes, off, lenLeft);

								// Reads up to 3 more bytes into the space freed at the end of the
								// valid data, keeping the chunk close to its original length;
								// continue then checks the same offset again, since the shifted
								// bytes may start another sequence.
								int moreBytesRead = baseInputStream.read(bytes, off + lenLeft, 3);
								if (moreBytesRead > 0) {
									bytesRead += moreBytesRead;
									lenLeft += moreBytesRead;
								}

								continue;
							}
							off++;
							lenLeft--;
						}
					}
					// Counts the bytes after removals, e.g. 10 bytes with one EF BF BF and a
					// 2-byte refill add 9.
					currentPos += bytesRead;
					updateProgress();
				}
				return bytesRead;
			}

			@Override
			public long skip(long count) throws IOException {
				long numSkipped = baseInputStream.skip(count);
				if (numSkipped > 0) {
					currentPos += numSkipped;
					updateProgress();
				}
				return numSkipped;
			}

			@Override
			public int available() throws IOException {
				return baseInputStream.available();
			}

			@Override
			public void close() throws IOException {
				baseInputStream.close();
			}

			@Override
			public synchronized void mark(int readLimit) {
				// Both positions are saved and restored together so progress stays consistent when
				// the parser rewinds; the header rewrite then applies to the re-read bytes as
				// well.
				markedPos = currentPos;
				baseInputStream.mark(readLimit);
			}

			@Override
			public synchronized void reset() throws IOException {
				baseInputStream.reset();
				currentPos = markedPos;
				updateProgress();
			}

			@Override
			public boolean markSupported() {
				return baseInputStream.markSupported();
			}
		}

		/**
		 * One EnumValue element as read: the optional id attribute and its text. Equality is by
		 * identity, so two equal values are both kept in the set.
		 */
		private static class EnumValue {
			private Integer id;
			private String string;

			public void setId(Integer id) {
				this.id = id;
			}

			public void setString(String string) {
				this.string = string;
			}

			public Integer getId() {
				return id;
			}

			public String getString() {
				return string;
			}
		}

		/**
		 * SAX handler that keeps the current position in the document in fields: the table node
		 * chain mirrors nested Layout and Items elements, and the item node chain mirrors nested
		 * Item elements. Values collected by characters() are applied to the current item when
		 * each FieldValue ends.
		 */
		private static class XMLHandler extends DefaultHandler {
			private String permissionTemplate;
			private final ItemCollection topItemCollection;
			private final UserContext userContext;
			private final Catalog catalog;
			private final ProgressListener progress;

			/**
			 * Per source-catalog state, keyed by the catalogid attribute, so IDs from different
			 * exported catalogs never collide.
			 */
			private static class CatalogState {
				/**
				 * Old item ID to new item ID, filled when a top-level item is saved.
				 */
				private Map<Integer, Integer> idMap = new HashMap<>();
				/**
				 * For each relation: old target ID to the old IDs of items that referenced it
				 * before the target was imported.
				 */
				private Map<GUID, Map<Integer, int[]>> relationMap = new HashMap<>();
				/**
				 * Old IDs of categories that were exported as related; they are imported as normal
				 * and switched to related in postProcess.
				 */
				private Set<Integer> relatedCategories = new HashSet<>();
				/**
				 * Old category ID to the old ID of its original category, resolved against idMap
				 * in postProcess.
				 */
				private Map<Integer, Integer> originalCategories = new HashMap<>();
			}
			private Map<Integer, CatalogState> catalogStateMap = new HashMap<>();

			/**
			 * Fields of the target layout that the filter accepts, keyed by table name; an
			 * exported field is only imported if found here with the same type.
			 */
			private final Map<String, Map<GUID, FieldDefinition>> fields = new HashMap<>();

			/**
			 * Reused across nested elements; endElement of FieldValue restores it from the current
			 * item node, because nested sub-item FieldValues overwrite it.
			 */
			private GUID currentFieldUID = null;
			private TableNode topTableNode = null;
			private TableNode currentTableNode = null;
			private ItemNode currentItemNode = null;
			private FieldDefinition currentFieldDefinition;

			/**
			 * Text of the current value; cleared at each FieldValue, EnumValue and CategoryValue
			 * start and after each applied value.
			 */
			StringBuilder currentStringValue = new StringBuilder();
			EnumValue currentEnumValue = null;
			Set<EnumValue> currentEnumValues = new HashSet<>();
			List<String> currentValues = new ArrayList<>();

			public XMLHandler(String permissionTemplate, ItemCollection topItemCollection, FieldFilter fieldFilter,
					ProgressListener progress) {
				super();
				this.permissionTemplate = permissionTemplate;
				this.catalog = topItemCollection.getCatalog();
				// Imports into a category collection go through the catalog's all-categories
				// collection, so categories can be placed anywhere in the tree.
				if (topItemCollection instanceof CategoryItemCollection)
					this.topItemCollection = catalog.getAllCategoriesItemCollection();
				else
					this.topItemCollection = topItemCollection;
				this.progress = progress;

				CumulusSession cumulusSession = topItemCollection.getCumulusSession();
				userContext = cumulusSession.getUserContext();
				if (cumulusSession.isRemoteSession() && cumulusSession.getUserContext().isAdmin()) {
					// Handling of permissions inside records and categories is still missing
				}

				// Unlike export, virtual fields are accepted here; the table name check at the top
				// Layout compares against this same collection.
				XMLExport.addTableFields(Collections.singletonList(topItemCollection.getLayout()), fieldFilter, fields, true);
			}

			/**
			 * Creates the state on first use, so looking up an unseen catalog ID always yields an
			 * empty state instead of null.
			 */
			private CatalogState getCatalogState(int catalogID) {
				Integer catalogIDObject = catalogID;
				CatalogState catalogState = catalogStateMap.get(catalogIDObject);
				if (catalogState == null) {
					catalogState = new CatalogState();
					catalogStateMap.put(catalogIDObject, catalogState);
				}
				return catalogState;
			}

			public void startElement(String namespaceURI, String localName, String qName, Attributes attributes) throws SAXException {
				try {
					if ("Layout".equals(localName)) {
						String tableName = attributes.getValue("tableName");
						// Nested Layout elements appear inside Field elements, so currentFieldUID
						// is the table field whose sub-table this layout describes and links the
						// new node to its host.
						currentTableNode = new TableNode(tableName, currentFieldUID, currentTableNode);
						if (topTableNode == null) {
							topTableNode = currentTableNode;
							// Only the first Layout is checked; a table name mismatch throws a
							// SAXException that the catch below rethrows, ending the import.
							if (!topItemCollection.getTableName().equals(tableName))
								throw new SAXException("Target ItemCollection has wrong table name");
						}
					} else if ("Fields".equals(localName)) {
						// Nothing special to do
					} else if ("Field".equals(localName)) {
						// Field parsing assumes the uid and type attributes are present; a missing
						// one fails in the catch-all below and the field is skipped.
						currentFieldUID = new GUID(attributes.getValue("uid"));
						int type = Integer.parseInt(attributes.getValue("type"));

						// The exported layout may differ from the target item collection's layout.
						// Fields that do not exist in the target or have a different type are skipped.
						Map<GUID, FieldDefinition> fieldsMap = fields.get(currentTableNode.getTableName());
						if (fieldsMap != null && fieldsMap.containsKey(currentFieldUID)) {
							FieldDefinition fieldDef = fieldsMap.get(currentFieldUID);
							// IDs and the catalog name are never imported
							if (fieldDef.getFieldType() == type && !currentFieldUID.equals(GUID.UID_HOST_ITEM_ID) && !currentFieldUID.equals(GUID.UID_ITEM_ID) && !currentFieldUID.equals(GUID.UID_REC_CATALOG_NAME)) {
								currentTableNode.addFieldDefinition(currentFieldUID, fieldDef);
							}
						}
					} else if ("Name".equals(localName)) {
						// Currently, no names are needed
					} else if ("Items".equals(localName)) {
						// The top Layout has ended by now, which left currentTableNode at its null
						// host, so null here means the top-level Items element.
						if (currentTableNode == null) {
							// Items of the top item collection
							currentTableNode = topTableNode;
						}
						else {
							// Items of a table field: use the sub table node of the current field
							currentTableNode = currentTableNode.getSubTableNode(currentFieldUID);
						}
					} else if ("Item".equals(localName)) {
						int catalogID = Integer.parseInt(attributes.getValue("catalogid"));
						int id = Integer.parseInt(attributes.getValue("id"));
						// A sub item takes the table field from its host's last FieldValue, not
						// from the shared currentFieldUID.
						GUID fieldUID = currentFieldUID;
						if (currentItemNode != null) {
							// Item is a sub item: Get field UID for the table field
							fieldUID = currentItemNode.currentFieldUID;
						}
						// Construction may save the host item and creates the new item at once,
						// before any of its values are read.
						currentItemNode = new ItemNode(currentTableNode, fieldUID, catalogID, id, currentItemNode);
					} else if ("FieldValue".equals(localName)) {
						// Stored on the item node as well, so the field survives nested sub-items
						// that reuse currentFieldUID.
						currentFieldUID = new GUID(attributes.getValue("uid"));
						if (currentItemNode != null)
							currentItemNode.currentFieldUID = currentFieldUID;
						currentStringValue.setLength(0);
						currentValues.clear();
						currentEnumValues.clear();
						// Null for fields that were skipped, which also makes characters() ignore
						// their text.
						currentFieldDefinition = currentTableNode.getFieldDefinition(currentFieldUID);
					} else if ("EnumValue".equals(localName)) {
						currentStringValue.setLength(0);
						currentEnumValue = new EnumValue();
						// An EnumValue without an id attribute keeps a null id and can only be
						// matched by its name.
						String idString = attributes.getValue("id");
						if (idString != null)
							currentEnumValue.setId(Integer.valueOf(idString));
						currentEnumValues.add(currentEnumValue);
					} else if ("CategoryValue".equals(localName)) {
						currentStringValue.setLength(0);
					}
				} catch (SAXException e) {
					// A top table that does not match the target ends the import.
					throw e;
				} catch (Exception e) {
					// Any other error in one element is printed and parsing goes on.
					e.printStackTrace();
				}
			}

			public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
				try {
					// Layout and Items both step back to the host table node, keeping the node
					// chain in step with element nesting.
					if ("Layout".equals(localName)) {
						currentTableNode = currentTableNode.getHostTableNode();
					} else if ("Fields".equals(localName)) {
						// Nothing special to do
					} else if ("Field".equals(localName)) {
						// Nothing special to do
					} else if ("Name".equals(localName)) {
						// Nothing to do
					} else if ("Items".equals(localName)) {
						currentTableNode = currentTableNode.getHostTableNode();
					} else if ("Item".equals(localName)) {
						// Only top-level items are saved here; sub items are saved through their
						// top item's save(), after it.
						ItemNode hostItemNode = currentItemNode.getHostItemHolder();
						if (hostItemNode == null) {
							// Cancellation is checked once per top-level item, before saving, so a
							// cancelled item is not saved.
							if (progress != null && progress.isCanceled())
								throw new SAXException(); // Aborts parsing; importItems() above turns this into a CumulusException
							try {
								// A failed save is printed and parsing continues with the next
								// item.
								currentItemNode.save();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						currentItemNode = hostItemNode;
					} else if ("FieldValue".equals(localName)) {
						// Restores the field of the FieldValue being closed, which nested
						// sub-items may have changed while its content was parsed.
						currentFieldUID = currentItemNode.currentFieldUID;
						currentFieldDefinition = currentTableNode.getFieldDefinition(currentFieldUID);
						Item item = currentItemNode.getItem();
						if (item != null) {
							// Only user-value fields are written; computed fields are skipped,
							// while the permission and trigger pseudo-fields have their own
							// branches below.
							if (currentFieldDefinition != null && currentFieldDefinition.getValueMode() == FieldValueMode.USER_VALUE) {
								// We need to assign the value
								try {
									// Each category path is resolved below the catalog root; a
									// path that cannot be resolved is created, and a path that
									// cannot be created is dropped without notice.
									if (currentFieldUID.equals(GUID.UID_REC_CATEGORIES)) {
										if (!currentValues.isEmpty()) {
											AllCategoriesItemCollection allCategoriesItemCollection = catalog.getAllCategoriesItemCollection();
											// Category paths are resolved below the catalog root category; missing paths are created.
											CategoryItem catalogRootCategoryItem = allCategoriesItemCollection.getCategoryTreeCatalogRootCategory();
											RecordItem recordItem = (RecordItem) item;
											CategoriesFieldValue categoriesFieldValue = recordItem.getCategoriesValue(); 
											for (String categoryPath : currentValues) {
												try {
													// Resolution failure is signalled by an exception,
													// which is what switches to creating the category.
													int categoryID = allCategoriesItemCollection.getCategoryTreeItemIDByPath(catalogRootCategoryItem, categoryPath);
													categoriesFieldValue.addID(categoryID);
												}
												catch (Exception e) {
													try {
														CategoryItem newCategoryItem = catalogRootCategoryItem.createCategoryItems(categoryPath);
														categoriesFieldValue.addID(newCategoryItem.getID());
													} catch (Exception e2) {}
												}
											}
											recordItem.setCategoriesValue(categoriesFieldValue);
										}
									}
									else if (currentFieldUID.equals(GUID.UID_CAT_PARENT_ID)) {
										// A parent that was imported earlier maps to its new ID;
										// any other parent becomes 0, so parents must precede
										// their children in the XML to keep the tree.
										CatalogState catalogState = getCatalogState(currentItemNode.getOldCatalogID());
										Integer parentIDObject = catalogState.idMap.get(Integer.valueOf(currentStringValue.toString()));
										int parentID;
										if (parentIDObject == null)
											parentID = 0;
										else
											parentID = parentIDObject;
										item.setIntValue(currentFieldUID, parentID);
									}
									else if (currentFieldUID.equals(GUID.UID_CAT_TYPE)) {
										CatalogState catalogState = getCatalogState(currentItemNode.getOldCatalogID());
										int type = CategoryType.NORMAL.getID();
										// The first EnumValue with an id decides the type; names
										// are ignored, and a list with no ids leaves the type
										// NORMAL.
										for (EnumValue enumValue : currentEnumValues) {
											Integer id = enumValue.getId();
											if (id != null) {
												type = id;
												break;
											}
										}
										// Related categories have to be imported as normal categories. They are set to related at the end,
										// but only if they actually have been imported.
										if (CategoryType.findType(type).equals(CategoryType.RELATED)) {
											catalogState.relatedCategories.add(currentItemNode.getOldID());
											type = CategoryType.NORMAL.getID();
										}

										// Set after the related check, so a related category is
										// saved as normal until postProcess.
										item.setIntValue(currentFieldUID, type);
									}
									else if (currentFieldUID.equals(GUID.UID_CAT_ORIGINAL_ID)) {
										CatalogState catalogState = getCatalogState(currentItemNode.getOldCatalogID());
										// Only remembered, not set, because the original category
										// may not have been imported yet and its new ID is
										// unknown.
										Integer oldOriginalID = Integer.valueOf(currentStringValue.toString());
										// We need to remember this for setting the field later.
										catalogState.originalCategories.put(currentItemNode.getOldID(), oldOriginalID);
									}
									else {
										// Text is parsed as the export wrote it; a parse failure
										// throws NumberFormatException, which leaves this handler
										// and is printed by startElement's sibling catch only if
										// it is a CumulusException, otherwise it reaches the SAX
										// parser.
										String stringValue = currentStringValue.toString();
										switch (currentFieldDefinition.getFieldType()) {
											case 0: // string
												item.setStringValue(currentFieldUID, stringValue);
												break;
											case 1: // boolean
												item.setBooleanValue(currentFieldUID, Boolean.parseBoolean(stringValue));
												break;
											case 2: // integer
												item.setIntValue(currentFieldUID, Integer.parseInt(stringValue));
												break;
											case 3: // double
												// Reverses exportDoubleFieldValue: the text holds
												// raw IEEE bits, not the display value.
												item.setDoubleValue(currentFieldUID, Double.longBitsToDouble(Long.parseLong(stringValue)));
												break;
											case 4: // date
												item.setDateValue(currentFieldUID, new Date(Long.parseLong(stringValue)));
												break;
											case 9: // long
												item.setLongValue(currentFieldUID, Long.parseLong(stringValue));
												break;
											case 5: // binary values
											case 6:
											case 8:
												// The initial size is a hint only: each byte takes
												// two characters of text.
												ByteArrayOutputStream baos = new ByteArrayOutputStream(stringValue.length() / 2);
												Hex.decode(stringValue, baos);
												// The master-assets value is rebuilt from links
												// recorded by earlier items; the decoded bytes are
												// not used for this field.
												if (currentFieldUID.equals(GUID.UID_REC_RELATED_MASTER_ASSETS)) {
													rebuildAXRfromImportedItems(item);
												}
												else if (currentFieldUID.equals(GUID.UID_REC_RELATED_SUB_ASSETS)) {
													updateAXRToItems(item, baos.toByteArray());
												}
												else {
													item.setBinaryValue(currentFieldUID, baos.toByteArray());
												}
												break;
											case 7: // string enum
												// Names are compared against every language because
												// the exporting catalog may have used another
												// language, and IDs may differ between catalogs.
												List<Integer> validEnumIDs = currentFieldDefinition.getStringEnumIDs();
												switch (currentFieldDefinition.getValueInterpretation()) {
													default:
														StringEnumFieldValue stringEnumFieldValue = item.getStringEnumValue(currentFieldUID);
														// Single-value fields stop at the first matching
														// enum value; multi-value fields gather all matches
														// and set them once after the loop.
														boolean multipleValues = stringEnumFieldValue.supportsMultipleValues();
														Set<Integer> enumIDs = new HashSet<>(currentValues.size());
														for (EnumValue enumValue : currentEnumValues) {
															Integer id = enumValue.getId();
															String string = enumValue.getString();
															boolean found = false;
															if (id != null) {
																// Check if both id and string are valid
																// and match.
																// If this fails, try the id in all languages
																// and check if string equals the id's name in
																// at least one language.
																// If this fails, try all ids in all languages
																// looking for a matching string. If that works,
																// then use that.
																// If that still doesn't work, ignore that value.
																if (validEnumIDs.contains(id)) {
																	// An id that exists in the target counts only if its
																	// name matches in some language or no name was
																	// given; otherwise the name-only search below still
																	// runs.
																	if (string != null) {
																		int enumID = id;
																		found = currentFieldDefinition.getStringEnumName(enumID).equals(string);
																		if (!found) {
																			for (LanguageManager.LanguageDescriptor language : LanguageManager.getInstance().getLanguages()) {
																				found = currentFieldDefinition.getStringEnumName(enumID, language.getLanguageID()).equals(string);
																				if (found)
																					break;
																			}
																		}
																	}
																	else {
																		found = true;
																	}
																}
															}
															// Looks up the name under every valid ID in every
															// language, taking the first match; a value matched
															// by no language is dropped.
															if (!found) {
																LANGUAGES:
																for (LanguageManager.LanguageDescriptor language : LanguageManager.getInstance().getLanguages()) {
																	for (int enumID : validEnumIDs) {
																		found = currentFieldDefinition.getStringEnumName(enumID, language.getLanguageID()).equals(string);
																		if (found) {
																			id = enumID;
																			break LANGUAGES;
																		}
																	}
																}
															}
															if (found) {
																// Found a valid enum ID
																if (!multipleValues) {
																	// setID is given the possibly remapped id from the
																	// name search, not the exported one.
																	stringEnumFieldValue.setID(id);
																	item.setStringEnumValue(currentFieldUID, stringEnumFieldValue);
																	break;
																}
																enumIDs.add(id);
															}
														}
														// Unlike the single-value case, the set is stored
														// even when empty, which clears any earlier values.
														if (multipleValues) {
															stringEnumFieldValue.setIDs(enumIDs);
															item.setStringEnumValue(currentFieldUID, stringEnumFieldValue);
														}
														break;
													case 9: // rating
														RatingFieldValue ratingFieldValue = item.getRatingValue(currentFieldUID);
														// Ratings are restored from their display string, as
														// the export wrote them.
														ratingFieldValue.setFromDisplayString(stringValue);
														item.setRatingValue(currentFieldUID, ratingFieldValue);
														break;
													case 8: // label
														LabelFieldValue labelFieldValue = item.getLabelValue(currentFieldUID);
														try {
															labelFieldValue.setFromDisplayString(stringValue);
															item.setLabelValue(currentFieldUID, labelFieldValue);
														}
														catch (InvalidArgumentException ignore) {
															// Invalid label: the current value remains
														}
														break;
												}
												break;
										}
									}
								}
								catch (IOException ioe) {
									// Data not valid, current value remains
									ioe.printStackTrace();
								}
								catch (CumulusException ce) {
									ce.printStackTrace();
								}
								currentStringValue.setLength(0);
							}
							else if (currentFieldUID.equals(XMLExport.PERMISSION_UID) && userContext.hasPermission("$ModifyItemPermissions", item)) {
								// Permission data is applied only if the user may modify the
								// item's permissions, and only when the decoded pack contains at
								// least one entry; invalid data leaves the current permissions in
								// place.
								String stringValue = currentStringValue.toString();
								if (!Str.isEmpty(stringValue)) {
									try {
										ByteArrayOutputStream baos = new ByteArrayOutputStream(stringValue.length() / 2);
										Hex.decode(stringValue, baos);
										byte[] bytes = baos.toByteArray();
										if (bytes.length > 0) {
											JPack pack = new JPack(bytes);
											if (pack.countItems() > 0) {
												item.setBinaryValue(XMLExport.PERMISSION_UID, pack.getData());
											}
										}
									} catch (Exception e) {
										// permission info is invalid.
										// we just don't update it.
										e.printStackTrace();
									}
								}
								currentStringValue.setLength(0);
							}
							else if (currentFieldUID.equals(XMLExport.TRIGGER_UID) && (userContext.hasPermission("$TriggerAdmin", catalog) || userContext.hasPermission("$ModifyItemTriggers", item))) {
								// Trigger data needs either catalog-wide trigger admin or the
								// item-level trigger permission; it is applied under the same
								// non-empty pack rule as permissions.
								String stringValue = currentStringValue.toString();
								if (!Str.isEmpty(stringValue)) {
									try {
										ByteArrayOutputStream baos = new ByteArrayOutputStream(stringValue.length() / 2);
										Hex.decode(stringValue, baos);
										byte[] bytes = baos.toByteArray();
										if (bytes.length > 0) {
											JPack pack = new JPack(bytes);
											if (pack.countItems() > 0) {
												item.setBinaryValue(XMLExport.TRIGGER_UID, pack.getData());
											}
										}
									} catch (Exception e) {
										// trigger info is invalid.
										// we just don't update it.
										e.printStackTrace();
									}
								}
								currentStringValue.setLength(0);
							}
						}
					} else if ("EnumValue".equals(localName)) {
						// Closes the EnumValue object created at its start; it is already in
						// currentEnumValues.
						currentEnumValue.setString(currentStringValue.toString());
					} else if ("CategoryValue".equals(localName)) {
						currentValues.add(currentStringValue.toString());
					}
				}
				catch (CumulusException e) {
					e.printStackTrace();
				}
			}

			/**
			 * Builds the master-assets value of the current item from links queued by items
			 * imported earlier. Each queued entry is removed after use, and only referencing items
			 * that have a new ID are added.
			 */
			private void rebuildAXRfromImportedItems(Item item) {
				int oldCatalogID = currentItemNode.getOldCatalogID();
				int oldItemID = currentItemNode.getOldID();
				CatalogState catalogState = getCatalogState(oldCatalogID);

				// Starts empty, so only remapped links appear; the value is stored only if at
				// least one link was added.
				AssetXRefFieldValue axrFieldValue = new AssetXRefFieldValue(null);
				if (catalogState.relationMap != null) {
					boolean storeResultingAXR = false;
					for (Map.Entry<GUID, Map<Integer, int[]>> catalogRelationMapEntry : catalogState.relationMap.entrySet()) {
						GUID relation = catalogRelationMapEntry.getKey();
						Map<Integer, int[]> relationIDMap = catalogRelationMapEntry.getValue();
						// The queue is keyed by this item's old ID, because the referencing items
						// only knew that ID.
						int[] oldFromIDs = relationIDMap.remove(oldItemID);
						if (oldFromIDs != null) {
							for (int oldFromID : oldFromIDs) {
								Integer newFromIDObject = catalogState.idMap.get(oldFromID);
								if (newFromIDObject != null) {
									int newFromID = newFromIDObject;
									// The referencing item is added to the collection so that
									// getItemByID can return it for its name.
									topItemCollection.addItemByID(newFromID);
									Item toItem = topItemCollection.getItemByID(newFromID);
									axrFieldValue.addReference(relation, newFromID, toItem.getStringValue(toItem.hasValue(GUID.UID_REC_ASSET_NAME) ? GUID.UID_REC_ASSET_NAME : GUID.UID_REC_RECORD_NAME));
									storeResultingAXR = true;
								}
							}
						}
					}
					// The link text is the asset name if set, otherwise the record name.
					if (storeResultingAXR)
						item.setAssetXRefValue(currentFieldUID, axrFieldValue);
				}
			}

			/**
			 * Remaps the current item's sub-asset links to new IDs. Targets already imported are
			 * remapped now; others are queued in relationMap so the target can link back when its
			 * master-assets value arrives.
			 */
			private void updateAXRToItems(Item item, byte[] value) {
				int oldCatalogID = currentItemNode.getOldCatalogID();
				int oldItemID = currentItemNode.getOldID();

				CatalogState catalogState = getCatalogState(oldCatalogID);
				Map<Integer, Integer> catalogIDMap = catalogState.idMap;

				// Parsed from the exported bytes; each relation's references are cleared and only
				// the remapped ones are added back.
				AssetXRefFieldValue axrFieldValue = new AssetXRefFieldValue(value);
				if (axrFieldValue.hasValue()) {
					boolean storeResultingAXR = false;
					if (catalogState.relationMap == null)
						catalogState.relationMap = new HashMap<>();
					Set<GUID> relations = axrFieldValue.getRelations();
					for (GUID relation : relations) {
						Map<Integer, int[]> relationIDMap = catalogState.relationMap.get(relation);
						if (relationIDMap == null) {
							relationIDMap = new HashMap<>();
							catalogState.relationMap.put(relation, relationIDMap);
						}

						Set<Integer> references = axrFieldValue.getReferences(relation);
						// References are copied out before clearing, so the loop below still sees
						// every old target ID.
						axrFieldValue.removeAllReferences(relation);

						for (Integer oldToID : references) {
							if (catalogIDMap != null && catalogIDMap.containsKey(oldToID)) {
								int newToID = catalogIDMap.get(oldToID);
								topItemCollection.addItemByID(newToID);
								Item toItem = topItemCollection.getItemByID(newToID);
								axrFieldValue.addReference(relation, newToID, toItem.getStringValue(toItem.hasValue(GUID.UID_REC_ASSET_NAME) ? GUID.UID_REC_ASSET_NAME : GUID.UID_REC_RECORD_NAME));
								storeResultingAXR = true;
							}
							else {
								// Arrays grow by one per referencing item, e.g. targets referenced
								// by items 4 and then 9 hold {4} and then {4, 9}.
								int[] referencingOldIDs = relationIDMap.get(oldToID);
								if (referencingOldIDs == null) {
									referencingOldIDs = new int[] { oldItemID };
									relationIDMap.put(oldToID, referencingOldIDs);
								}
								else {
									int[] newReferencingOldIDs = new int[referencingOldIDs.length + 1];
									System.arraycopy(referencingOldIDs, 0, newReferencingOldIDs, 0, referencingOldIDs.length);
									newReferencingOldIDs[referencingOldIDs.length] = oldItemID;
									relationIDMap.put(oldToID, newReferencingOldIDs);
								}
							}
						}
					}
					if (storeResultingAXR)
						item.setAssetXRefValue(currentFieldUID, axrFieldValue);
				}
			}

			/**
			 * Collects text only for fields being imported and for the two pseudo-fields, so
			 * skipped fields never fill the buffer.
			 */
			public void characters(char[] buf, int offset, int len) throws SAXException {
				if (currentFieldDefinition != null || XMLExport.PERMISSION_UID.equals(currentFieldUID) || XMLExport.TRIGGER_UID.equals(currentFieldUID))
					currentStringValue.append(buf, offset, len);
			}

			/**
			 * One node per Layout element: the fields accepted for that table and, by table field
			 * UID, its sub-table nodes.
			 */
			private class TableNode {
				private TableNode hostTableNode;
				private String tableName;
				private Map<GUID, FieldDefinition> fields = new HashMap<>();
				private Map<GUID, TableNode> subTableNodes = new HashMap<>();
				TableNode(String tableName, GUID fieldUID, TableNode hostTableNode) {
					super();
					this.tableName = tableName;
					this.hostTableNode = hostTableNode;
					// A top node has no host and registers nowhere; a nested node registers under
					// the table field that contains it.
					if (hostTableNode != null && fieldUID != null)
						hostTableNode.addSubTableNode(fieldUID, this);
				}
				void addFieldDefinition(GUID guid, FieldDefinition fieldDef) {
					fields.put(guid, fieldDef);
				}
				FieldDefinition getFieldDefinition(GUID uid) {
					return fields.get(uid);
				}
				void addSubTableNode(GUID fieldUID, TableNode subTableNode) {
					subTableNodes.put(fieldUID, subTableNode);
				}
				TableNode getSubTableNode(GUID fieldUID) {
					return subTableNodes.get(fieldUID);
				}
				public TableNode getHostTableNode() {
					return hostTableNode;
				}
				public String getTableName() {
					return tableName;
				}
			}

			/**
			 * One node per Item element, holding the new item being filled, the old IDs from the
			 * XML, and the sub-items created for its table fields.
			 */
			private class ItemNode {
				private Item item;
				private TableNode tableNode;
				private GUID currentFieldUID;

				private	int oldCatalogID;
				private	int oldID;
				private	int id;

				private ItemNode hostItemNode;
				private	List<ItemNode> subItemNodes = null;
				private	ItemCollection itemCollection;

				ItemNode(TableNode tableNode, GUID fieldUID, int oldCatalogID, int oldID, ItemNode hostItemNode) {
					super();
					this.tableNode = tableNode;
					this.oldCatalogID = oldCatalogID;
					this.oldID = oldID;
					this.hostItemNode = hostItemNode;

					// Top items go straight into the target collection; sub items only get a
					// collection if the host's table node accepted the table field, else item
					// stays null and their values are ignored.
					if (hostItemNode == null) {
						itemCollection = topItemCollection;
					}
					else {
						hostItemNode.addSubItemHolder(this);
						if (hostItemNode.tableNode.getFieldDefinition(fieldUID) != null) {
							// The host item is saved first, so that it has an ID before its table value is fetched.
							hostItemNode.getItem().save();
							itemCollection = hostItemNode.getItem().getTableValue(fieldUID);
						}
					}

					if (itemCollection != null) {
						// The permission template is used only for AssetRecords items; all other
						// tables create items without one.
						item = itemCollection.createItem(itemCollection.getTableName().equals("AssetRecords") ? permissionTemplate : null);
					}
				}

				private void addSubItemHolder(ItemNode subItemNode) {
					if (subItemNodes == null) {
						subItemNodes = new ArrayList<>();
					}
					subItemNodes.add(subItemNode);
				}

				public ItemNode getHostItemHolder() {
					return hostItemNode;
				}

				public Item getItem() {
					return item;
				}

				public	int getOldID() {
					return oldID;
				}

				public int getOldCatalogID() {
					return oldCatalogID;
				}

				public	String toString() {
					if (item != null && itemCollection != null)
						return itemCollection.getTableName() + " - ID " + oldID;
					else
						return "No Item";
				}

				public	int getId() {
					return id;
				}

				/**
				 * Saves the item, records its new ID for top-level items, then saves the sub
				 * items; the item reference is dropped afterwards, so a second save only reaches
				 * the sub items.
				 */
				public void save() {
					if (item != null) {
						boolean alreadyExists = false;
						// A category whose name already exists under the same parent is not
						// created again; the existing one takes its place and its ID is mapped.
						if (itemCollection instanceof CategoryItemCollection) {
							CategoryItemCollection cic = (CategoryItemCollection) itemCollection;
							int oldParentID = item.getIntValue(GUID.UID_CAT_PARENT_ID);
							String oldName = item.getStringValue(GUID.UID_CAT_NAME);
							CategoryItem oldParent = cic.getCategoryItemByID(oldParentID);
							// The parent ID set on the item is already a new ID, so the search
							// runs among the target catalog's children; a missing parent item
							// makes this line throw.
							CategoryItem child = oldParent.getFirstChildCategoryItem();
							while (child != null) {
								// a child category with the same name is considered to be the same category
								alreadyExists = oldName.equals(child.getStringValue(GUID.UID_CAT_NAME));
								if (alreadyExists) {
									// category item with same name exists, directly add mapping relationship without overwriting the original category.
									item = child;
									break;
								}
								child = child.getNextSiblingCategoryItem();
							}
						}
						if (!alreadyExists)
							item.save();
						id = item.getID();

						// Sub items are left out of idMap because only top-level items can be
						// targets of parent and asset links.
						if (hostItemNode == null) {
							// Only top table items are needed in ID map of a catalog.
							CatalogState catalogState = getCatalogState(oldCatalogID);
							catalogState.idMap.put(oldID, id);
						}
						item = null;
					}
					if (subItemNodes != null) {
						for (ItemNode subItemNode : subItemNodes)
							subItemNode.save();
					}
					// Table value collections opened for sub items are closed here; the top
					// collection belongs to the caller and stays open.
					if (hostItemNode != null && itemCollection != null) {
						itemCollection.close();
					}
				}

				public ItemCollection getTableFieldValue(GUID fieldUID) {
					if (item != null)
						return item.getTableValue(fieldUID);
					else
						return null;
				}
			}

			/**
			 * Runs after the whole document is parsed, when all new IDs are known. A category
			 * becomes related again only if both it and its original were imported; otherwise it
			 * stays normal.
			 */
			public void postProcess() {
				if (topItemCollection instanceof CategoryItemCollection) {
					CategoryItemCollection cic = (CategoryItemCollection) topItemCollection;

					for (CatalogState catalogState : catalogStateMap.values()) {
						for (Integer relatedCategoryOldID : catalogState.relatedCategories) {
							Integer relatedCategoryID = catalogState.idMap.get(relatedCategoryOldID);
							if (relatedCategoryID != null) { // null if the category was not imported
								Integer originalCategoryOldID = catalogState.originalCategories.get(relatedCategoryOldID);
								if (originalCategoryOldID != null) {
									Integer originalCategoryID = catalogState.idMap.get(originalCategoryOldID);
									if (originalCategoryID != null) {
										CategoryItem relatedCategoryItem = cic.getCategoryItemByID(relatedCategoryID);
										relatedCategoryItem.setIntValue(GUID.UID_CAT_TYPE, CategoryType.RELATED.getID());
										relatedCategoryItem.setIntValue(GUID.UID_CAT_ORIGINAL_ID, originalCategoryID);
										relatedCategoryItem.save();
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Yields either every item of the collection or the items of an ID list in list order, fetched
	 * one by one with getItemByID.
	 */
	private static class IterateItemCollection implements Iterator<Item> {
		private final ItemCollection itemCollection;
		private final List<Integer> itemIDs;
		private Iterator<Item> itemCollectionIterator;
		private int index = 0;

		IterateItemCollection(ItemCollection itemCollection, List<Integer> itemIDs) {
			this.itemCollection = itemCollection;
			this.itemIDs = itemIDs;
			if (itemIDs == null)
				this.itemCollectionIterator = itemCollection.iterator();
		}

		@Override
		public boolean hasNext() {
			// In ID-list mode the list size bounds iteration, e.g. three IDs yield exactly three
			// items.
			return (itemIDs == null) ? itemCollectionIterator.hasNext() : (index < itemIDs.size());
		}

		@Override
		public Item next() {
			return (itemIDs == null) ? itemCollectionIterator.next() : itemCollection.getItemByID(itemIDs.get(index++));
		}

		/**
		 * remove() does nothing, so the collection is never changed through this iterator.
		 */
		@Override
		public void remove() {}
	}

	private static class IterateMultiItemCollection implements Iterator<Item> {
		private final MultiItemCollection multiItemCollection;
		private final List<ItemIdentifier> itemIDs;
		private Iterator<Item> multiItemCollectionIterator;
		private int index = 0;

		IterateMultiItemCollection(MultiItemCollection multiItemCollection, List<ItemIdentifier> itemIDs) {
			this.multiItemCollection = multiItemCollection;
			this.itemIDs = itemIDs;
			if (itemIDs == null)
				this.multiItemCollectionIterator = multiItemCollection.iterator();
		}

		@Override
		public boolean hasNext() {
			return (itemIDs == null) ? multiItemCollectionIterator.hasNext() : (index < itemIDs.size());
		}

		@Override
		public Item next() {
			return (itemIDs == null) ? multiItemCollectionIterator.next() : multiItemCollection.getItemByID(itemIDs.get(index++));
		}

		@Override
		public void remove() {}
	}

    /**
     * Native factories for the two native formats: one for multi-collection export and one for
     * import from a stream.
     */
    private static native Cumulus5Exporter createCumulus5Exporter2(MultiItemCollection multiItemCollection, boolean utf8Export, OutputStream outputStream);

    private static native Cumulus5Exporter createCumulus5Exporter3(InputStream inputStream, long length, String permissionTemplate, ItemCollection itemCollection);

	/**
	 * Native XMP writer; called with the single item chosen by exportItems.
	 */
	private static native void exportToXMP1(Item item, OutputStream out);
}
