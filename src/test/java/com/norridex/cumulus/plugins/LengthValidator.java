package com.norridex.cumulus.plugins;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.server.esp.modules.validator.ValidatorConfigurator;
import com.norridex.cumulus.server.esp.modules.validator.ValidatorESP;
import com.norridex.cumulus.utils.JPack;

import java.util.Locale;

/** A validator plug-in: a text may be no longer than the configured maximum length. */
public class LengthValidator implements ValidatorESP {

    private static final int MAXIMUM_LENGTH = JPack.buildKey("MaxL");
    private static final int STRING_FIELD = 0;

    public GUID getID() {
        return new GUID("{0C9B7E41-5D2A-4F83-A6E1-7B3C9D204E58}");
    }

    public String getName(Locale locale) {
        return "Length";
    }

    public boolean supportsField(GUID catalogID, int fieldType, int fieldIndex) {
        return fieldType == STRING_FIELD;
    }

    public String getUserInterfaceCheckboxText(Locale locale) {
        return "Check the length";
    }

    public boolean hasConfigurator() {
        return false;
    }

    public ValidatorConfigurator createConfigurator(JPack configuration) {
        return null;
    }

    /** Item.validate passes the item, the field's definition and this validator's configuration of the field, in that order. */
    public String validate(Locale locale, Object item, Object field, JPack configuration) {
        int maximum = configuration.getInt(MAXIMUM_LENGTH);
        String text = ((Item) item).getStringValue(((FieldDefinition) field).getFieldUID());
        return text.length() > maximum ? "longer than " + maximum + " characters" : null;
    }
}
