/*
 * One instance serves as the trigger action plug-in, its executor for all three conditions, and
 * its own configurator, so configuring and running share one data field. Configuration works in
 * steps: getConfigurationPanel builds a text field from the current text, configurationIsValid
 * checks it, and finishConfiguration stores a new pack holding it. Each performAction first
 * replaces data with the action's pack, so text() reads that action's text, and then logs one line
 * about the event. configurationIsValid and finishConfiguration read the field that
 * getConfigurationPanel creates, so they need that call first.
 */
package com.norridex.cumulus.plugins;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.db.ServerPluginsTest;
import com.norridex.cumulus.db.trigger.ConditionTypes;
import com.norridex.cumulus.server.esp.modules.trigger.ActionConfigurator;
import com.norridex.cumulus.server.esp.modules.trigger.ActionESP;
import com.norridex.cumulus.server.esp.modules.trigger.ActionExecutor;
import com.norridex.cumulus.server.esp.modules.trigger.TriggerData;
import com.norridex.cumulus.server.esp.modules.trigger.catalogsettingschanged.CatalogSettingsChangedActionExecutor;
import com.norridex.cumulus.server.esp.modules.trigger.catalogsettingschanged.CatalogSettingsChangedConditionRuntimeData;
import com.norridex.cumulus.server.esp.modules.trigger.fieldvaluechanged.FieldValueChangedActionExecutor;
import com.norridex.cumulus.server.esp.modules.trigger.fieldvaluechanged.FieldValueChangedConditionData;
import com.norridex.cumulus.server.esp.modules.trigger.fieldvaluechanged.FieldValueChangedConditionRuntimeData;
import com.norridex.cumulus.server.esp.modules.trigger.recordcategoryadded.RecordCategoryAddedActionExecutor;
import com.norridex.cumulus.server.esp.modules.trigger.recordcategoryadded.RecordCategoryAddedConditionRuntimeData;
import com.norridex.cumulus.utils.JPack;

import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A trigger action plug-in: when a catalog's settings change, a record's field value changes or a
 * record gets a category, it notes its configured text in the test's log.
 */
public class NotifyAction implements ActionESP, CatalogSettingsChangedActionExecutor, FieldValueChangedActionExecutor,
        RecordCategoryAddedActionExecutor, ActionConfigurator {

    /**
     * Key under which the configured text is stored in the action pack.
     */
    private static final int TEXT = JPack.buildKey("Text");
    /**
     * Shared state: after any performAction it holds that action's pack, which the configurator
     * then shows.
     */
    private JPack data;
    /**
     * Null until getConfigurationPanel has run.
     */
    private JTextField text;

    public GUID getID() {
        return new GUID("{6A1F3C2E-0B7D-4E59-9C41-2D8E5F7A3B10}");
    }

    public String getName(int language) {
        return "Notify";
    }

    public int[] getSupportedConditions() {
        return new int[] { ConditionTypes.CONDITION_TYPE_CATALOG_SETTINGS_CHANGED, ConditionTypes.CONDITION_TYPE_FIELD_VALUE_CHANGED,
                ConditionTypes.CONDITION_TYPE_RECORD_CATEGORY_ADDED };
    }

    /**
     * The same instance is returned for every condition number, including ones not listed as
     * supported.
     */
    public ActionExecutor getActionExecutor(int condition) {
        return this;
    }

    public void setData(JPack data) {
        this.data = data;
    }

    public JPack getData() {
        return data;
    }

    public ActionConfigurator createConfigurator() {
        return this;
    }

    private String text() {
        // Falls back to "" when no data is set or the pack lacks the text, so the display string
        // reads "Notify: " in that case.
        return data != null && data.hasItem(TEXT) ? data.getString(TEXT) : "";
    }

    public String getDisplayString() {
        return "Notify: " + text();
    }

    public boolean hasConfigurationPanel() {
        return true;
    }

    public JPanel getConfigurationPanel() {
        // The field starts with the current text, so editing an existing action shows its stored
        // value.
        text = new JTextField(text());
        JPanel panel = new JPanel();
        panel.add(text);
        return panel;
    }

    public boolean configurationIsValid() {
        // Any non-empty text passes, including whitespace only.
        return !text.getText().isEmpty();
    }

    public void finishConfiguration(boolean success) {
        // On cancel or empty text the earlier data stays; on success a fresh pack replaces it
        // rather than editing the old one.
        if (success && configurationIsValid()) {
            data = JPack.newRecordPack();
            data.putString(TEXT, text.getText());
        }
    }

    public void performAction(TriggerData trigger, JPack actionData, CatalogSettingsChangedConditionRuntimeData runtimeData) {
        setData(actionData);
        // For example, text "Hello" on catalog "Photos" with ID 3 logs "Hello: Photos 3 by <user
        // UID> for <owner>".
        ServerPluginsTest.LOG.add(text() + ": " + runtimeData.getCatalogName() + " " + runtimeData.getCatalogID()
                + " by " + trigger.getInitiatingUserUID() + " for " + trigger.getOwner());
    }

    public void performAction(TriggerData trigger, FieldValueChangedConditionData conditionData, JPack actionData,
            FieldValueChangedConditionRuntimeData runtimeData) {
        setData(actionData);
        // Only the first changed field's name is logged, even when several fields changed.
        ServerPluginsTest.LOG.add(text() + ": " + runtimeData.getFieldNames().getName(0) + " of " + runtimeData.getRecordName());
    }

    public void performAction(TriggerData trigger, JPack actionData, RecordCategoryAddedConditionRuntimeData runtimeData) {
        setData(actionData);
        ServerPluginsTest.LOG.add(text() + ": " + runtimeData.getCategoryName() + " to " + runtimeData.getRecordName());
    }
}
