/*
 * Lets a user configure a field-value-changed trigger condition: whether it watches any field or
 * one chosen field and, for a chosen field of a supported type, an extra operator-and-value test
 * edited in a modal dialog. The configurator keeps its working state in its own fields while the
 * panel's listeners edit them, and only finishConfiguration(true) copies that state into the
 * condition object. Field choices come from the record or category layout of the binding's
 * catalog, picked by the binding's source type. Each value dialog extends ConditionDialog, wraps a
 * JPack built from the current configuration in a ConfigWrapper, edits it through Swing listeners,
 * and hands it back only when closed with OK. The display string is computed on a background
 * thread, and a generation counter stops an older, slower computation from overwriting a newer
 * one.
 */
package com.norridex.cumulus.db.trigger;

import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.FieldDefinitions;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Layout;
import com.norridex.cumulus.StringEnum;
import com.norridex.cumulus.StringEnumList;
import com.norridex.cumulus.utils.BundleCache;
import com.norridex.cumulus.utils.DataSize;
import com.norridex.cumulus.utils.DataSizeLong;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.RecordPackWrapper;
import com.norridex.cumulus.utils.Str;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.AffineTransform;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.BoundedRangeModel;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.GrayFilter;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.SliderUI;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.JTextComponent;
import javax.swing.text.NumberFormatter;

class FieldValueChangedConditionConfigurator implements ConditionConfigurator {
    /**
     * One cache serves every label, border title and star icon in this class and its nested
     * classes; it is static so the static ConditionOperator constants can read it while their
     * class initialises.
     */
    private static final BundleCache bundleCache = BundleCache.getCacheInstance(FieldValueChangedConditionConfigurator.class.getClassLoader(), "cjc");
    /**
     * The condition being configured; it is written only in finishConfiguration, so until then
     * panel edits stay in the fields below.
     */
    private FieldValueChangedCondition condition;
    /**
     * Field UID currently chosen. The field combo sets it, the panel uses it to preselect a name,
     * and the configure button uses it to find the field definition whose type picks the dialog.
     */
    private GUID guid;
    /**
     * True when the any-field radio button is selected; the constructor always overwrites the
     * initial false.
     */
    private boolean doNotUseField = false;
    /**
     * Packed settings of the extra value test. It is replaced only when a value dialog closes with
     * OK, and may be null, in which case each dialog starts from JPack.newRecordPack().
     */
    private JPack fieldCondition;
    /**
     * Whether the extra value test is wanted; together with the checkbox's enabled state it
     * decides whether the configure button is enabled.
     */
    private boolean waitForFieldCondition;
    /**
     * Supplies the source type and catalog; when null, no layout is read and the field combo stays
     * empty.
     */
    private Binding binding;
    /**
     * Latest background result. It is volatile because getDisplayString reads it without taking
     * the lock that the worker thread holds while writing it.
     */
    private volatile String displayString;
    /**
     * Counts display-string requests; a worker publishes its text only if no newer request has
     * started since it began. Read and written only under this object's lock.
     */
    private int displayGeneration;

    /**
     * Stores the starting state as given and starts the first background display-string
     * computation, so early calls to getDisplayString compute the text on the calling thread.
     */
    FieldValueChangedConditionConfigurator(final FieldValueChangedCondition condition, GUID guid, boolean doNotUseField, boolean waitForFieldCondition, JPack fieldCondition, Binding binding) {
        this.doNotUseField = doNotUseField;
        this.condition = condition;
        this.guid = guid;
        this.waitForFieldCondition = waitForFieldCondition;
        this.fieldCondition = fieldCondition;
        this.binding = binding;

        updateDisplayString();
    }

    /**
     * Snapshots doNotUseField and guid before starting the worker, so the worker computes for the
     * state at call time even if panel listeners change the fields a moment later.
     */
    private void updateDisplayString() {
        final int generation;
        final boolean useNoField = doNotUseField;
        final GUID fieldGuid = guid;
        synchronized (this) {
            // The increment and the clearing share the lock the worker uses to publish, so no
            // worker can publish between them and leave a stale string in place.
            generation = ++displayGeneration;
            displayString = null;
        }

        // Starts a new thread on every call; nothing joins or cancels older workers, they simply
        // finish and are filtered by the generation check.
        new Thread(
                new Runnable() {
                    public void run() {
                        // Computed outside the lock because it may take time; only the
                        // compare-and-publish step below is synchronized.
                        String text = FieldValueChangedCondition.getDisplayString(useNoField, fieldGuid);
                        synchronized (FieldValueChangedConditionConfigurator.this) {
                            // Example: two quick changes take generations 1 and 2. If worker 1
                            // finishes after worker 2, its check 1 == 2 fails and worker 2's text
                            // stays.
                            if (generation == displayGeneration) {
                                displayString = text;
                            }
                        }
                    }
                }                                
                ).start();
    }


    /**
     * Returns the background text once it is there; while Str.isEmpty reports it empty, the same
     * text is computed on the calling thread from the current fields instead of waiting.
     */
    public String getDisplayString() {
        return Str.isEmpty(displayString) ? FieldValueChangedCondition.getDisplayString(doNotUseField, guid) : displayString;
    }

    public boolean hasConfigurationPanel() {
        return true;
    }

    /**
     * Performs no check; every combination of the fields is reported as valid.
     */
    public boolean configurationIsValid() {
    	return true;
    }

    /**
     * Builds a new panel on every call, and its listeners write straight into this configurator's
     * fields. Rows are the two radio buttons, the field combo indented below them, and the
     * checkbox with its configure button indented further; vertical glue below pushes the group to
     * the top.
     */
    public JPanel getConfigurationPanel() {
        JPanel result = new JPanel(new GridBagLayout());
        final JPanel core = new JPanel(new GridBagLayout());
        // A TreeMap keyed by field name, so the combo lists names sorted; if two fields share a
        // name, the later one replaces the earlier entry.
        final Map fields = new TreeMap();
        // Lets the configure button find the definition for guid, which is a UID rather than the
        // combo's name.
        final Map uid2field = new HashMap();
        // Stays null when no layout field has the current guid, which leaves the combo with no
        // selection.
        String selectionObject = null;

        // Without a binding, or when getLayout returns null for the source type, both maps stay
        // empty and the combo has no items.
        if (binding != null) {
            Layout layout = getLayout();
            if (layout != null) {
	        FieldDefinitions availableFields = layout.getFieldDefinitions();
        	int count = availableFields.countFieldDefinitions();
        
		for (int i = 0; i < count; i++) {
		    FieldDefinition fieldDefinition = availableFields.getFieldDefinition(i);
	            String name = fieldDefinition.getName();
		    fields.put(name, fieldDefinition);
		    uid2field.put(fieldDefinition.getFieldUID(), fieldDefinition);

		    // The definition whose UID equals guid supplies the name to preselect in the combo.
		    if (fieldDefinition.getFieldUID().equals(guid)) {
			selectionObject = name;
		    }
		}
	    }
	}

        // Items are the sorted field names; the maps turn a selected name back into its
        // definition.
        final JComboBox fieldChooser = new JComboBox(fields.keySet().toArray());
        // Runs before any listener is attached, so this initial selection neither changes guid nor
        // starts a display-string update. A null name clears the combo's default first-item
        // selection.
        fieldChooser.setSelectedItem(selectionObject);

        // Both radio buttons take their initial state from doNotUseField, so exactly one starts
        // selected; the ButtonGroup below keeps it that way.
        final JRadioButton inAnyField = new JRadioButton(
                bundleCache.getStringFromBundle("conditions.fieldvaluechanged.ui.config.in.any.field"),
                doNotUseField
                );

        final JRadioButton inSpecificField = new JRadioButton(
                bundleCache.getStringFromBundle("conditions.fieldvaluechanged.ui.config.specific.field"),
                !doNotUseField
                );

        // Starts checked when waitForFieldCondition is true; whether it is enabled is decided
        // further down from the radio choice and the selected field's type.
        final JCheckBox forCondition = new JCheckBox(
                bundleCache.getStringFromBundle("conditions.fieldvaluechanged.ui.config.forcondition"),
                waitForFieldCondition);

        final JButton configureCondition = new JButton(
                bundleCache.getStringFromBundle("conditions.fieldvaluechanged.ui.config.configurecondition")
        );

        // Holds the checkbox and the configure button on one row; the glue in column 2 has weight
        // 1 and takes the spare width, so both stay at the left.
        final JPanel fieldConditionPanel = new JPanel(new GridBagLayout());

        fieldConditionPanel.add(forCondition,
                new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(0, 0, 0, 0), 0, 0));

        fieldConditionPanel.add(configureCondition,
                new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(0, 15, 0, 0), 0, 0));

        fieldConditionPanel.add(Box.createHorizontalGlue(),
                new GridBagConstraints(2, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 0, 0), 0, 0));


        // The combo fires one event for the item losing selection and one for the item gaining it;
        // only the SELECTED event changes guid and restarts the display string.
        fieldChooser.addItemListener(
                new ItemListener() {
                    public void itemStateChanged(ItemEvent e) {
                        // Reads the combo's current selection rather than the event's item, so
                        // both events of one change see the newly selected definition.
                        FieldDefinition fieldDefinition = (FieldDefinition) fields.get(fieldChooser.getSelectedItem());

                        if (e.getStateChange() == ItemEvent.SELECTED) {
                            guid = fieldDefinition.getFieldUID();
                            updateDisplayString();
                        }

                        // The checkbox is enabled only for fields that have a value dialog, as
                        // decided by isSupportedFieldCondition.
                        forCondition.setEnabled(isSupportedFieldCondition(fieldDefinition));
                        // The configure button needs both a wanted value test and an enabled
                        // checkbox; each listener repeats this expression so the button follows
                        // either change.
                        configureCondition.setEnabled(waitForFieldCondition && forCondition.isEnabled());
                    }
                }
        );

        // Toggling the checkbox stores the wish in waitForFieldCondition at once, and the button
        // follows it.
        forCondition.addItemListener(
                new ItemListener() {
                    public void itemStateChanged(ItemEvent e) {
                        waitForFieldCondition = forCondition.isSelected();
                        configureCondition.setEnabled(waitForFieldCondition && forCondition.isEnabled());
                    }
                }
        );

        // Opens the value dialog for the chosen field. The dialogs need a Dialog owner, so the
        // listener walks up from the panel to the nearest enclosing Dialog; outside any dialog the
        // click does nothing.
        configureCondition.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // result is the panel this method returns, so the search starts from
                        // wherever that panel was placed.
                        Container parent = result.getParent();
                        while (parent != null
                                && !(parent instanceof Dialog)) {
                            parent = parent.getParent();
                        }

                        if (parent != null) {
                            // Looks up by guid rather than by the combo's text; both agree because
                            // the combo listener sets guid on each selection. A guid with no
                            // matching field opens nothing.
                            FieldDefinition fieldDefinition = (FieldDefinition) uid2field.get(guid);
                            if (fieldDefinition != null) {
                                int fieldType = fieldDefinition.getFieldType();
                                int valueInterpretation = fieldDefinition.getValueInterpretation();

                                // Picks the dialog by field type and, for integer, long and enum
                                // fields, by value interpretation; a pair without a case opens
                                // nothing. Each branch starts the dialog from the current
                                // fieldCondition and keeps its result only when the close state is
                                // OK, so Cancel or the window's close button leave fieldCondition
                                // unchanged.
                                switch (fieldType) {
                                    // Text
                                    case Cumulus.FieldTypeString:
                                        StringCondition stringCondition = new StringCondition((Dialog) parent, fieldCondition);
                                        // The modal dialog blocks here until hidden. Minimum 300
                                        // by 0 widens it to at least 300 pixels and keeps the
                                        // packed height, since no packed height is below 0.
                                        stringCondition.showDialogAndKeepMinimumSize(new Dimension(300, 0));
                                        // CLOSE_STATE_OK is declared on ConditionDialog and
                                        // reached here through IntegerCondition; every dialog
                                        // compares against the same value.
                                        if (stringCondition.getCloseState() == IntegerCondition.CLOSE_STATE_OK) {
                                            fieldCondition = stringCondition.getConfiguration();
                                        }
                                        break;
                                    case Cumulus.FieldTypeBool:
                                        BooleanCondition booleanCondition = new BooleanCondition((Dialog) parent, fieldCondition);
                                        booleanCondition.showDialogAndKeepMinimumSize(new Dimension(300, 0));
                                        if (booleanCondition.getCloseState() == IntegerCondition.CLOSE_STATE_OK) {
                                            fieldCondition = booleanCondition.getConfiguration();
                                        }
                                        break;
                                    case Cumulus.FieldTypeInteger:
                                        switch (valueInterpretation) {
                                            // Interpretation 4 opens the data-size editor and 0
                                            // the plain integer field; other interpretations open
                                            // no dialog.
                                            case 4:
                                                DataSizeCondition dataSizeCondition = new DataSizeCondition((Dialog) parent, fieldCondition);
                                                dataSizeCondition.showDialogAndKeepMinimumSize(new Dimension(300, 0));
                                                if (dataSizeCondition.getCloseState() == IntegerCondition.CLOSE_STATE_OK) {
                                                    fieldCondition = dataSizeCondition.getConfiguration();
                                                }
                                                break;
                                            case 0:
                                                // Condition here is a local dialog variable that
                                                // shadows the configurator's condition field inside
                                                // this case only.
                                                IntegerCondition condition = new IntegerCondition((Dialog) parent, fieldCondition);
                                                condition.showDialogAndKeepMinimumSize(new Dimension(300, 0));
                                                if (condition.getCloseState() == IntegerCondition.CLOSE_STATE_OK) {
                                                    fieldCondition = condition.getConfiguration();
                                                }
                                                break;
                                        }
                                        break;
                                    case Cumulus.FieldTypeLong:
                                        switch (valueInterpretation) {
                                            // Same split as for integer fields, with the
                                            // long-valued data-size and plain long dialogs.
                                            case 4:
                                                DataSizeLongCondition dataSizeCondition = new DataSizeLongCondition((Dialog) parent, fieldCondition);
                                                dataSizeCondition.showDialogAndKeepMinimumSize(new Dimension(300, 0));
                                                if (dataSizeCondition.getCloseState() == IntegerCondition.CLOSE_STATE_OK) {
                                                    fieldCondition = dataSizeCondition.getConfiguration();
                                                }
                                                break;
                                            case 0:
                                                LongCondition condition = new LongCondition((Dialog) parent, fieldCondition);
                                                condition.showDialogAndKeepMinimumSize(new Dimension(300, 0));
                                                if (condition.getCloseState() == IntegerCondition.CLOSE_STATE_OK) {
                                                    fieldCondition = condition.getConfiguration();
                                                }
                                                break;
                                        }
                                        break;
                                    case Cumulus.FieldTypeEnum:
												// Interpretations 0, 8 and 9 share EnumCondition,
												// which chooses its editor from the definition
												// passed to it.
												switch (valueInterpretation) {
													case 0:
													case 9:
													case 8:
														EnumCondition enumCondition= new EnumCondition((Dialog) parent, fieldCondition, fieldDefinition);
														enumCondition.showDialogAndKeepMinimumSize(new Dimension(300, 0));
														if (enumCondition.getCloseState() == IntegerCondition.CLOSE_STATE_OK) {
															fieldCondition = enumCondition.getConfiguration();
														}
														break;
												}
										break;
									case Cumulus.FieldTypeDate:
										DateCondition dateCondition= new DateCondition((Dialog) parent, fieldCondition);
										// The date dialog asks for a minimum width of 330 instead
										// of 300.
										dateCondition.showDialogAndKeepMinimumSize(new Dimension(330, 0));
										if (dateCondition.getCloseState() == IntegerCondition.CLOSE_STATE_OK) {
											fieldCondition = dateCondition.getConfiguration();
										}
										break;
									case Cumulus.FieldTypeDouble:
										// Double fields have no interpretation switch; every
										// double field gets this dialog.
										DoubleCondition condition = new DoubleCondition((Dialog) parent, fieldCondition);
										condition.showDialogAndKeepMinimumSize(new Dimension(300, 0));
										if (condition.getCloseState() == IntegerCondition.CLOSE_STATE_OK) {
											fieldCondition = condition.getConfiguration();
										}
										break;
                                }
                            }
                        }
                    }
                }
                 );


        // Groups the two radio buttons so selecting one deselects the other.
        final ButtonGroup bg = new ButtonGroup();
        bg.add(inAnyField);
        bg.add(inSpecificField);

        // Both radio buttons share this listener, so one switch runs it twice: once for the button
        // losing the selection and once for the one gaining it. Both runs give the same result
        // because only inSpecificField's state is read.
        ItemListener listener = new ItemListener() {
                    public void itemStateChanged(ItemEvent e) {
                        boolean selected = inSpecificField.isSelected();

                        // guid is kept when switching to any field, so switching back to a
                        // specific field restores the earlier choice.
                        doNotUseField = !selected;
                        fieldChooser.setEnabled(selected);

                        // No items or no preselection gives a null selection and a null
                        // definition, which keeps the checkbox disabled.
                        Object selectedItem = fieldChooser.getSelectedItem();
                        FieldDefinition fieldDefinition = null;
                        if (selectedItem != null)
                        	fieldDefinition = (FieldDefinition) fields.get(selectedItem);

                        forCondition.setEnabled(selected && isSupportedFieldCondition(fieldDefinition));
                        configureCondition.setEnabled(waitForFieldCondition && forCondition.isEnabled());
                        // A switch runs this listener twice, so two background computations start;
                        // the generation check keeps only the second one's text.
                        updateDisplayString();
                    }
                };

        inSpecificField.addItemListener(listener);
        inAnyField.addItemListener(listener);

        // Applies the same enabling rules once at build time, because the listeners only react to
        // later changes.
        fieldChooser.setEnabled(inSpecificField.isSelected());
		Object selectedItem= fieldChooser.getSelectedItem();
        // A null selection passes null to isSupportedFieldCondition, which returns false for it.
        forCondition.setEnabled(inSpecificField.isSelected() && isSupportedFieldCondition((selectedItem != null ? (FieldDefinition) fields.get(selectedItem) : null)));
        configureCondition.setEnabled(waitForFieldCondition && forCondition.isEnabled());

        // Left insets of 5, 25 and 35 in these four rows indent the combo under the radio buttons
        // and the checkbox row under the combo.
        core.add(inAnyField,
                new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 5, 5, 5), 0, 0));

        core.add(inSpecificField,
                new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 5, 5, 5), 0, 0));

        core.add(fieldChooser,
                new GridBagConstraints(0, 2, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 25, 5, 5), 0, 0));

        core.add(fieldConditionPanel,
                new GridBagConstraints(0, 3, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 35, 5, 5), 0, 0));

        core.setBorder(
                BorderFactory.createTitledBorder(
                        bundleCache.getStringFromBundle("conditions.fieldvaluechanged.ui.config.border.title")
                ));

        // core has no vertical weight and the glue in row 1 has weight 1, so any extra height goes
        // below the group.
        result.add(core,
                new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 0, 0), 0, 0));

        result.add(Box.createVerticalGlue(),
                new GridBagConstraints(0, 1, 1, 1, 0, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.VERTICAL,
                        new Insets(0, 0, 0, 0), 0, 0));
        return result;
    }

    /**
     * Mirrors the dialog switch in the configure button's listener: a pair returns true only where
     * that switch opens a dialog, and a null definition returns false. Text fields are also
     * refused for the one UID below. A new case in one switch needs its match in the other, or the
     * checkbox and dialog disagree.
     */
    private boolean isSupportedFieldCondition(FieldDefinition fieldDefinition) {
        if (fieldDefinition != null) {
            int fieldType = fieldDefinition.getFieldType();
            int valueInterpretation = fieldDefinition.getValueInterpretation();


            switch (fieldType) {
                // Text
                case Cumulus.FieldTypeString:
                    // Text fields qualify except the field whose UID equals
                    // GUID.UID_REC_CATEGORIES.
                    return !GUID.UID_REC_CATEGORIES.equals(fieldDefinition.getFieldUID());
                case Cumulus.FieldTypeBool:
                    return true;
                case Cumulus.FieldTypeInteger:
                    switch (valueInterpretation) {
                        case 4:
                        case 0:
                            return true;
                    }
                    // Falls through to the final return false for interpretations other than 4 and
                    // 0.
                    break;
                case Cumulus.FieldTypeLong:
                    switch (valueInterpretation) {
                        case 4:
                        case 0:
                            return true;
                    }
                    break;
                case Cumulus.FieldTypeEnum:
                    switch (valueInterpretation) {
                        case 0:
                        case 9:
                        case 8:
                            return true;
                    }
                    break;
                case Cumulus.FieldTypeDate:
					return true;
                case Cumulus.FieldTypeDouble:
					return true;

            }
        }
        return false;
    }

    /**
     * With keepChanges false nothing is written, so every edit made in the panel is dropped. With
     * true all four values are copied, including guid and fieldCondition even when doNotUseField
     * is true.
     */
    public void finishConfiguration(boolean keepChanges) {
        if (keepChanges) {
            condition.setFieldUID(guid);
            condition.setDoNotUseSpecificField(doNotUseField);
            condition.setWaitForFieldCondition(waitForFieldCondition);
            condition.setFieldCondition(fieldCondition);
        }
    }

    /**
     * Record source types read the catalog's record layout and category types its category layout;
     * any other source type returns null, which leaves the field list empty. Called only when
     * binding is non-null.
     */
    private Layout getLayout() {
	Layout layout= null;
	switch (binding.getSourceType()) {
	    case Conditions.SOURCE_TYPE_RECORD: 
	    case Conditions.SOURCE_TYPE_RECORDS: {
		layout= binding.getCatalog().getRecordLayout();
		break;
	    }
	    case Conditions.SOURCE_TYPE_CATEGORY:
	    case Conditions.SOURCE_TYPE_CATEGORIES: {
		layout= binding.getCatalog().getCategoryLayout();
		break;
	    }
	}
	
	return layout;
    }

    /**
     * Operators offered by the value dialogs. The numeric ID is what each dialog stores in its
     * JPack, and the localized label is what the combo shows; a stored ID that a dialog does not
     * offer makes it fall back to its first operator.
     */
    private static class ConditionOperator {
        public static final ConditionOperator OPERATOR_IS = new ConditionOperator(1,
                bundleCache.getStringFromBundle("conditions.fieldvaluechanged.ui.config.forcondition.operator.is"));
        public static final ConditionOperator OPERATOR_IS_NOT = new ConditionOperator(2,
                bundleCache.getStringFromBundle("conditions.fieldvaluechanged.ui.config.forcondition.operator.isnot"));
        public static final ConditionOperator OPERATOR_IS_SMALLER_THAN = new ConditionOperator(3,
                bundleCache.getStringFromBundle("conditions.fieldvaluechanged.ui.config.forcondition.operator.issmallerthan"));
        public static final ConditionOperator OPERATOR_IS_LARGER_THAN = new ConditionOperator(4,
                bundleCache.getStringFromBundle("conditions.fieldvaluechanged.ui.config.forcondition.operator.islargerthan"));
        public static final ConditionOperator OPERATOR_CONTAINS = new ConditionOperator(5,
                bundleCache.getStringFromBundle("conditions.fieldvaluechanged.ui.config.forcondition.operator.contains"));

        private int operationID;
        private String label;


        /**
         * Private, so the five constants above are the only instances.
         */
        private ConditionOperator(int operationID, String label) {
            this.operationID = operationID;
            this.label = label;
        }

        public String getLabel() {
            return label;
        }

        public int getOperationID() {
            return operationID;
        }


        /**
         * JComboBox shows items through toString, so this label is what the user reads.
         */
        public String toString() {
            return label;
        }

        /**
         * Returns a new array, in display order, on each call; valueInterpretation is not read, so
         * data-size and plain number fields get the same list. Types without a case return null;
         * each dialog in this class passes a type that has one.
         */
        public static ConditionOperator[] getConditionOperators(int fieldType, int valueInterpretation) {

            switch (fieldType) {
                // Text
                case Cumulus.FieldTypeString:
                    return new ConditionOperator[]{
                            ConditionOperator.OPERATOR_IS,
                            ConditionOperator.OPERATOR_IS_NOT,
                            ConditionOperator.OPERATOR_CONTAINS,
                            };
                case Cumulus.FieldTypeBool:
                    return new ConditionOperator[]{
                            ConditionOperator.OPERATOR_IS,
                            };
                case Cumulus.FieldTypeInteger:
                case Cumulus.FieldTypeLong:
                    return new ConditionOperator[]{
                            ConditionOperator.OPERATOR_IS,
                            ConditionOperator.OPERATOR_IS_NOT,
                                    ConditionOperator.OPERATOR_IS_LARGER_THAN,
                                    ConditionOperator.OPERATOR_IS_SMALLER_THAN
                    };
                case Cumulus.FieldTypeEnum:
                    return new ConditionOperator[]{
                            ConditionOperator.OPERATOR_IS,
                            ConditionOperator.OPERATOR_IS_NOT,
                            };
                case Cumulus.FieldTypeDate:
                    return new ConditionOperator[]{
                            ConditionOperator.OPERATOR_IS,
                            ConditionOperator.OPERATOR_IS_NOT,
                                    ConditionOperator.OPERATOR_IS_LARGER_THAN,
                                    ConditionOperator.OPERATOR_IS_SMALLER_THAN
                            };
                case Cumulus.FieldTypeDouble:
                        return new ConditionOperator[]{
                                ConditionOperator.OPERATOR_IS,
                                ConditionOperator.OPERATOR_IS_NOT,
                                ConditionOperator.OPERATOR_IS_LARGER_THAN,
                                ConditionOperator.OPERATOR_IS_SMALLER_THAN
                                };
            }

            return null;

        }

    }

    /**
     * Dialog for boolean fields: an operator combo that only offers is, and a checkbox for the
     * value to compare with.
     */
    private static class BooleanCondition extends ConditionDialog {

        private ConfigWrapper config;

        public BooleanCondition(Dialog parent, JPack config) {
            super(parent);
            // Wraps a JPack constructed from the given pack's data instead of the given pack
            // object; a null pack gives a new record pack.
            this.config = new ConfigWrapper((config != null) ? new JPack(config.getData()) : JPack.newRecordPack());
            // initComponents calls getConditionPanel, which reads config, so config must be set
            // before this call.
            initComponents();
        }

        protected String getBorderTitle() {
            return bundleCache.getStringFromBundle("conditions.fieldvaluechanged.ui.config.forcondition.type.boolean.border");
        }

        protected JPanel getConditionPanel() {
            JPanel body = new JPanel(new GridBagLayout());
            int row = 0;

            body.add(new JLabel(bundleCache.getStringFromBundle("conditions.fieldvaluechanged.ui.config.forcondition.type.boolean.prefix")),
                    new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                            new Insets(0, 0, 0, 0), 0, 0));

            // Boolean fields offer only IS, so the search below always ends at index 0; a stored
            // IS_NOT, for example, is shown and written back as IS.
            ConditionOperator[] conditionOperators = ConditionOperator.getConditionOperators(Cumulus.FieldTypeBool, 0);

            int oldOp = config.getOperator();

            // Finds where the stored operator sits in the offered list; an ID not offered leaves
            // -1, which becomes the first entry.
            int startIdx = -1;
            for (int i = 0; i < conditionOperators.length; i++) {
                ConditionOperator conditionOperator = conditionOperators[i];
                if (conditionOperator.getOperationID() == oldOp) {
                    startIdx = i;
                }
            }
            if (startIdx == -1) {
                startIdx = 0;
            }

            final JComboBox ops = new JComboBox(conditionOperators);
            // Clearing the selection before the listener is attached makes the later
            // setSelectedIndex(startIdx) a real change, so its SELECTED event writes the shown
            // operator into config even when nothing was stored.
            ops.setSelectedIndex(-1);
            ops.addItemListener(
                    new ItemListener() {
                        public void itemStateChanged(ItemEvent e) {
                            if (e.getStateChange() == ItemEvent.SELECTED) {
                                config.setOperator(((ConditionOperator) ops.getSelectedItem()).getOperationID());
                            }
                        }
                    }
            );
            ops.setSelectedIndex(startIdx);

            body.add(ops,
                    new GridBagConstraints(1, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                            new Insets(0, 15, 0, 0), 0, 0));

            // The listener is attached before the value is restored, so a stored or default true
            // is written back; a false leaves the checkbox unchanged and fires nothing.
            final JCheckBox field = new JCheckBox("");
            field.addItemListener(
                    new ItemListener() {
                        public void itemStateChanged(ItemEvent e) {
                            config.setValue(field.isSelected());
                        }
                    }
            );
            field.setSelected(config.getValue());

            body.add(field,
                    new GridBagConstraints(2, row++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                            new Insets(0, 15, 0, 0), 0, 0));

            return body;
        }

        public JPack getConfiguration() {
            return config.getPack();
        }

        private static class ConfigWrapper extends RecordPackWrapper {
            private static int KEY_VALUE = JPack.buildKey("Valu");
            private static int KEY_OPERATOR = JPack.buildKey("Oper");

            public ConfigWrapper(JPack coreData) {
                super(coreData);
            }

            /**
             * Passes true as the value to use when nothing is stored, so a new condition starts
             * checked.
             */
            public boolean getValue() {
                return getOption(KEY_VALUE, true, true);
            }

            public void setValue(boolean value) {
                setOption(KEY_VALUE, value, true);
            }

            /**
             * Returns the wrapped pack, which getConfiguration hands to the configurator.
             */
            protected JPack getPack() {
                return super.getPack();
            }

            /**
             * IS when nothing is stored.
             */
            public int getOperator() {
                return getOption(KEY_OPERATOR, ConditionOperator.OPERATOR_IS.getOperationID());
            }

            public void setOperator(int i) {
                setOption(KEY_OPERATOR, i);
            }
        }
    }

	/**
	 * Dialog for text fields: is, is not or contains, compared with a free text value.
	 */
	private static class StringCondition extends ConditionDialog {

		private ConfigWrapper config;

		public StringCondition(Dialog parent, JPack config) {
			super(parent);
			this.config = new ConfigWrapper((config != null) ? new JPack(config.getData()) : JPack.newRecordPack());
			initComponents();
		}

		protected String getBorderTitle() {
			return bundleCache.getStringFromBundle("conditions.fieldvaluechanged.ui.config.forcondition.type.string.border");
		}

		protected JPanel getConditionPanel() {
			JPanel body = new JPanel(new GridBagLayout());
			int row = 0;

			body.add(new JLabel(bundleCache.getStringFromBundle("conditions.fieldvaluechanged.ui.config.forcondition.type.string.prefix")),
					new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
							new Insets(0, 0, 0, 0), 0, 0));

			ConditionOperator[] conditionOperators = ConditionOperator.getConditionOperators(Cumulus.FieldTypeString, 0);

			// Falls back to CONTAINS when nothing is stored, unlike every other dialog here, which
			// falls back to IS.
			int oldOp = config.getOperator();

			// Example: stored ID 2 (is not) is found at index 1; stored 3 (smaller than), which
			// text fields do not offer, leaves -1 and selects index 0.
			int startIdx = -1;
			for (int i = 0; i < conditionOperators.length; i++) {
				ConditionOperator conditionOperator = conditionOperators[i];
				if (conditionOperator.getOperationID() == oldOp) {
					startIdx = i;
				}
			}
			if (startIdx == -1) {
				startIdx = 0;
			}

			final JComboBox ops = new JComboBox(conditionOperators);
			ops.setSelectedIndex(-1);
			ops.addItemListener(
					new ItemListener() {
						public void itemStateChanged(ItemEvent e) {
							if (e.getStateChange() == ItemEvent.SELECTED) {
								config.setOperator(((ConditionOperator) ops.getSelectedItem()).getOperationID());
							}
						}
					}
			);
			ops.setSelectedIndex(startIdx);

			body.add(ops,
					new GridBagConstraints(1, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
							new Insets(0, 15, 0, 0), 0, 0));

			// Each insert, removal or attribute change writes the whole text into config, so
			// config follows every keystroke without waiting for focus loss. The starting text is
			// set before the listener exists, so pressing OK without typing writes no text value.
			final JTextField field = new JTextField(config.getValue());
			field.getDocument().addDocumentListener(
					new DocumentListener() {

						public void changedUpdate(DocumentEvent e) {
							config.setValue(field.getText());
						}

						public void insertUpdate(DocumentEvent e) {
							config.setValue(field.getText());
						}

						public void removeUpdate(DocumentEvent e) {
							config.setValue(field.getText());
						}

					}
					);

			body.add(field,
					new GridBagConstraints(2, row++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
							new Insets(0, 15, 0, 0), 0, 0));

			return body;
		}

		public JPack getConfiguration() {
			return config.getPack();
		}

		private static class ConfigWrapper extends RecordPackWrapper {
			private static int KEY_VALUE = JPack.buildKey("Valu");
			private static int KEY_OPERATOR = JPack.buildKey("Oper");

			public ConfigWrapper(JPack coreData) {
				super(coreData);
			}

			/**
			 * Empty string when nothing is stored.
			 */
			public String getValue() {
				return getOption(KEY_VALUE, "");
			}

			public void setValue(String value) {
				setOption(KEY_VALUE, value);
			}

			protected JPack getPack() {
				return super.getPack();
			}

			public int getOperator() {
				return getOption(KEY_OPERATOR, ConditionOperator.OPERATOR_CONTAINS.getOperationID());
			}

			public void setOperator(int i) {
				setOption(KEY_OPERATOR, i);
			}
		}
	}

    /**
     * Dialog for plain integer fields: is, is not, larger than or smaller than, compared with a
     * whole number.
     */
    private static class IntegerCondition extends ConditionDialog {

        private ConfigWrapper config;

        public IntegerCondition(Dialog parent, JPack config) {
            super(parent);
            this.config = new ConfigWrapper((config != null) ? new JPack(config.getData()) : JPack.newRecordPack());
            initComponents();
        }

        protected String getBorderTitle() {
            return bundleCache.getStringFromBundle("conditions.fieldvaluechanged.ui.config.forcondition.type.integer.border");
        }

        protected JPanel getConditionPanel() {
            JPanel body = new JPanel(new GridBagLayout());
            int row = 0;

            body.add(new JLabel(bundleCache.getStringFromBundle("conditions.fieldvaluechanged.ui.config.forcondition.type.integer.prefix")),
                    new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                            new Insets(0, 0, 0, 0), 0, 0));

            // Offers is, is not, larger than and smaller than, in that order.
            ConditionOperator[] conditionOperators = ConditionOperator.getConditionOperators(Cumulus.FieldTypeInteger, 0);

            int oldOp = config.getOperator();

            int startIdx = -1;
            for (int i = 0; i < conditionOperators.length; i++) {
                ConditionOperator conditionOperator = conditionOperators[i];
                if (conditionOperator.getOperationID() == oldOp) {
                    startIdx = i;
                }
            }
            if (startIdx == -1) {
                startIdx = 0;
            }

            final JComboBox ops = new JComboBox(conditionOperators);
            ops.setSelectedIndex(-1);
            ops.addItemListener(
                    new ItemListener() {
                        public void itemStateChanged(ItemEvent e) {
                            if (e.getStateChange() == ItemEvent.SELECTED) {
                                config.setOperator(((ConditionOperator) ops.getSelectedItem()).getOperationID());
                            }
                        }
                    }
            );
            ops.setSelectedIndex(startIdx);

            body.add(ops,
                    new GridBagConstraints(1, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                            new Insets(0, 15, 0, 0), 0, 0));

            // An Integer start value makes the formatted field parse typed text back to a number
            // of that class; text is committed on Enter or focus loss, and text that does not
            // parse is reverted on focus loss.
            final JFormattedTextField field = new JFormattedTextField(new Integer(config.getValue()));
            // Listens to the bound value property, which changes only when text is committed, not
            // on every keystroke.
            field.addPropertyChangeListener("value",
                    new PropertyChangeListener() {
                        public void propertyChange(PropertyChangeEvent evt) {
                            Number number = (Number) field.getValue();
                            config.setValue(number.intValue());
                        }
                    }
            );

            body.add(field,
                    new GridBagConstraints(2, row++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                            new Insets(0, 15, 0, 0), 0, 0));

            return body;
        }

        public JPack getConfiguration() {
            return config.getPack();
        }

        private static class ConfigWrapper extends RecordPackWrapper {
            private static int KEY_VALUE = JPack.buildKey("Valu");
            private static int KEY_OPERATOR = JPack.buildKey("Oper");

            public ConfigWrapper(JPack coreData) {
                super(coreData);
            }

            /**
             * 0 when nothing is stored.
             */
            public int getValue() {
                return getOption(KEY_VALUE, 0);
            }

            public void setValue(int i) {
                setOption(KEY_VALUE, i);
            }

            protected JPack getPack() {
                return super.getPack();
            }

            public int getOperator() {
                return getOption(KEY_OPERATOR, ConditionOperator.OPERATOR_IS.getOperationID());
            }

            public void setOperator(int i) {
                setOption(KEY_OPERATOR, i);
            }
        }
    }

	/**
	 * Dialog for date fields: is, is not, larger than or smaller than, compared with a point in
	 * time stored as whole seconds.
	 */
	private static class DateCondition extends ConditionDialog {

		private ConfigWrapper config;

		public DateCondition(Dialog parent, JPack config) {
			super(parent);
			this.config = new ConfigWrapper((config != null) ? new JPack(config.getData()) : JPack.newRecordPack());
			initComponents();
		}

		protected String getBorderTitle() {
			return bundleCache.getStringFromBundle("conditions.fieldvaluechanged.ui.config.forcondition.type.date.border");
		}

		protected JPanel getConditionPanel() {
			JPanel body = new JPanel(new GridBagLayout());
			int row = 0;

			body.add(new JLabel(bundleCache.getStringFromBundle("conditions.fieldvaluechanged.ui.config.forcondition.type.date.prefix")),
					new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
							new Insets(0, 0, 0, 0), 0, 0));

			ConditionOperator[] conditionOperators = ConditionOperator.getConditionOperators(Cumulus.FieldTypeDate, 0);

			int oldOp = config.getOperator();

			int startIdx = -1;
			for (int i = 0; i < conditionOperators.length; i++) {
				ConditionOperator conditionOperator = conditionOperators[i];
				if (conditionOperator.getOperationID() == oldOp) {
					startIdx = i;
				}
			}
			if (startIdx == -1) {
				startIdx = 0;
			}

			final JComboBox ops = new JComboBox(conditionOperators);
			ops.setSelectedIndex(-1);
			ops.addItemListener(
					new ItemListener() {
						public void itemStateChanged(ItemEvent e) {
							if (e.getStateChange() == ItemEvent.SELECTED) {
								config.setOperator(((ConditionOperator) ops.getSelectedItem()).getOperationID());
							}
						}
					}
			);
			ops.setSelectedIndex(startIdx);

			body.add(ops,
					new GridBagConstraints(1, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
							new Insets(0, 15, 0, 0), 0, 0));

			// the stored value is in seconds
			final DateChooser field= new DateChooser(java.text.DateFormat.getDateTimeInstance());
			// Text that the date-time format rejects is tried again with this date-only format
			// when DateChooser resolves its text.
			field.setShortDateFormat(java.text.DateFormat.getDateInstance());
			// The stored value is in seconds and Date takes milliseconds; for example, 86,400 s
			// becomes 86,400,000 ms. The product is a long because getValue returns long. The
			// listener is added afterwards, so the shown value is stored here, and OK on the
			// default keeps the time shown.
			config.setValue(config.getValue());
			field.setValue(new Date(config.getValue() * 1000));
			// Attached after the starting date is set, so only later changes reach config. A null
			// date, from cleared text, is skipped and config keeps its last value; getTime() /
			// 1000 drops the milliseconds, so 86,400,999 ms stores 86,400.
			field.addChangeListener(
				new ChangeListener() {
					public void stateChanged(ChangeEvent e) {
						Date value= (Date) field.getValue();
						if (value != null)
							config.setValue(value.getTime() / 1000);
					}
				});

			body.add(field,
					new GridBagConstraints(2, row++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
							new Insets(0, 15, 0, 0), 0, 0));

			return body;
		}

		public JPack getConfiguration() {
			return config.getPack();
		}

		private static class ConfigWrapper extends RecordPackWrapper {
			private static int KEY_VALUE = JPack.buildKey("Valu");
			private static int KEY_OPERATOR = JPack.buildKey("Oper");

			public ConfigWrapper(JPack coreData) {
				super(coreData);
			}

			/**
			 * The current time in whole seconds is the fallback when nothing is stored, and it is
			 * recomputed on every call until a value is written.
			 */
			public long getValue() {
				return getOption(KEY_VALUE, System.currentTimeMillis() / 1000);
			}

			public void setValue(long i) {
				setOption(KEY_VALUE, i);
			}

			protected JPack getPack() {
				return super.getPack();
			}

			public int getOperator() {
				return getOption(KEY_OPERATOR, ConditionOperator.OPERATOR_IS.getOperationID());
			}

			public void setOperator(int i) {
				setOption(KEY_OPERATOR, i);
			}
		}

		/**
		 * Text field holding a Date. Typed text is parsed only when focus leaves the field, and
		 * both parsing and setValue notify the registered ChangeListeners.
		 */
		static class DateChooser extends JPanel {
			// ~ Instance fields ----------------------------------------------------

			/**
			 * @var changeEvent
			 */
			protected transient ChangeEvent changeEvent = null;

			/**
			 * Both formats start as the default date format; the DateFormat constructors replace
			 * the first and setShortDateFormat the second.
			 */
			private DateFormat dateFormatter = DateFormat.getDateInstance();
			private DateFormat shortDateFormat = DateFormat.getDateInstance();

			/**
			 * @var textField
			 */
			private JTextField textField;

			/**
			 * @var value
			 */
			private Date value = null;

			/**
			 * Konstruktor
			 *
			 */
			public DateChooser() {
				// Every other constructor chains here first, so textField exists before any of
				// them writes text into it.
				super(new BorderLayout());

				textField = new JTextField();
				textField.addFocusListener(new MyFocusAdapter());

				this.add(textField, BorderLayout.CENTER);
			}

			/**
			 * Keeps the text in step with value: null shows empty text, anything else is formatted
			 * with dateFormatter.
			 */
			private void writeValueToTextfield() {
				if (value == null) {
					this.textField.setText("");
				}
		   else {
					this.textField.setText(this.dateFormatter.format(this.value));
				}
	   }

			/**
			 * Konstruktor
			 *
			 * @param initialDate Datum Vorbelegung
			 */
			public DateChooser(Date initialDate) {
				this();

				this.value = initialDate;
				writeValueToTextfield();
			}

			/**
			 * Konstruktor
			 *
			 * @param initialDate Datum Vorbelegung
			 * @param dateFormat   Datum Format
			 */
			public DateChooser(Date initialDate, DateFormat dateFormat) {
				// Shows the initial date in the given format without notifying listeners.
				this();

				this.dateFormatter = dateFormat;
				this.value = initialDate;
				writeValueToTextfield();
			}

			/**
			 * Konstruktor
			 *
			 * @param dateFormat   Datums Format
			 */
			public DateChooser(DateFormat dateFormat) {
				this();

				// Leaves value null and the text empty until setValue is called.
				this.dateFormatter = dateFormat;
			}

			/**
			 * Set the value
			 *
			 *
			 */

			public void setValue(Date value) {
				// Notifies listeners every time, even when the date is the same as before.
				this.value = value;
				writeValueToTextfield();
				fireStateChanged();
			}

			/**
			 * Get the date value
			 *
			 * @return the date, or null
			 */
			public Object getValue() {
				// Returns Object; callers cast it to Date and must allow null after the text was
				// cleared.
				return value;
			}

			/**
			 * Get the Textfield Component for Editing
			 *
			 * @return Returns the textComponent
			 */

			public JTextComponent getEditor() {
				return this.textField;
			}

			/**
			 * Empty text sets value to null. Otherwise the text is parsed with dateFormatter, then
			 * with shortDateFormat; if both fail, value keeps its previous date. The text is then
			 * rewritten from value, so input accepted by the short format reappears in the full
			 * format and rejected input is replaced. Listeners are notified in every case.
			 */
			public void resolve() {
				String currentValue= this.textField.getText();
				if (currentValue.equals("")) {
					this.value= null;
				} else {
					try {
						value= this.dateFormatter.parse(currentValue);
					} catch (Throwable t) {
						try {
							value= this.shortDateFormat.parse(currentValue);
						} catch (ParseException ex) {
						}
					}
					writeValueToTextfield();
				}
				fireStateChanged();
			}

			/**
			 * Set the short date format.
			 *
			 * The short date format is used if the text cannot be resolved to Date with the regular format.
			 *
			 * @param dateInstance
			 */
			public void setShortDateFormat(DateFormat dateInstance) {
				shortDateFormat = dateInstance;
			}

			/**
			 * Runs resolve whenever the text field loses focus; typing alone never changes value.
			 */
			private class MyFocusAdapter extends FocusAdapter {
				public static final int COMMIT_OR_REVERT = 1;
				public static final int PERSIST = 3;

				public MyFocusAdapter() {
				}

				public void focusGained(FocusEvent e) {
				}

				public void focusLost(FocusEvent e) {
					resolve();
				}
			}

			/* ----- ChangeListener ------------------------- */
			/**
			 * Add a listener to the list that's notified each time a change to the
			 * Date occurs.
			 *
			 * @param l the ChangeListener
			 */
			public void addChangeListener(ChangeListener l) {
				// Stores the listener in JComponent's listenerList, keyed by ChangeListener.class
				// so it does not mix with other listener types.
				listenerList.add(ChangeListener.class, l);
			}

			/**
			 * Remove a listener from the list that's notified each time a change to
			 * the Date occurs.
			 *
			 * @param l the ChangeListener
			 */
			public void removeChangeListener(ChangeListener l) {
				listenerList.remove(ChangeListener.class, l);
			}

			/**
			 * Returns an array of all the <code>ChangeListener</code>s added to this
			 * <code>DateChooser</code> with <code>addChangeListener()</code>.
			 *
			 * @return All of the <code>ChangeListener</code>s added, or an empty
			 *         array if no listeners have been added
			 */
			public ChangeListener[] getChangeListeners() {
				return listenerList.getListeners(ChangeListener.class);
			}

			/**
			 * Notify all listeners that have registered interest for notification on
			 * this event type.
			 *
			 * @see EventListenerList
			 */
			protected void fireStateChanged() {
				// Guaranteed to return a non-null array
				Object[] listeners = listenerList.getListenerList();

				// Process the listeners last to first, notifying
				// those that are interested in this event
				for (int i = listeners.length - 2; i >= 0; i -= 2) {
					// The array alternates listener class and listener, so the class sits at index
					// i and the listener to call at i + 1.
					if (listeners[i] == ChangeListener.class) {
						// Lazily create the event:
						if (changeEvent
								== null)
							changeEvent = new ChangeEvent(this);

						((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
					}
				}
			}

			/**
			 * @param l
			 * @see java.awt.Component#addMouseListener(java.awt.event.MouseListener)
			 */
			public synchronized void addMouseListener(MouseListener l) {
				// Also registers on the inner text field, because mouse events over the field are
				// delivered to the field rather than to this panel.
				super.addMouseListener(l);
				this.textField.addMouseListener(l);
			}

			/**
			 * @param l
			 * @see
			java.awt.Component#removeMouseListener(java.awt.event.MouseListener)
			 */
			public synchronized void removeMouseListener(MouseListener l) {
				super.removeMouseListener(l);
				this.textField.removeMouseListener(l);
			}

			/**
			 * @param bg
			 * @see java.awt.Component#setBackground(java.awt.Color)
			 */

			public void setBackgroundTextField(Color bg) {
				this.textField.setBackground(bg);
			}

			/**
			 * @param fg
			 * @see java.awt.Component#setForeground(java.awt.Color)
			 */
			public void setForegroundTextField(Color fg) {
				this.textField.setForeground(fg);
			}

			/**
			 * @param enabled
			 * @see java.awt.Component#setEnabled(boolean)
			 */
			public void setEnabled(boolean enabled) {
				// Keeps the text field's enabled state in step with the panel's.
				super.setEnabled(enabled);
				this.textField.setEnabled(enabled);
			}

			/**
			 * @param enabled
			 * @see java.awt.Component#setEnabled(boolean)
			 */
			public void setEditable(boolean enabled) {
				this.textField.setEnabled(enabled);
			}

		}

	}

    /**
     * Dialog for double fields: is, is not, larger than or smaller than, compared with a decimal
     * number.
     */
    private static class DoubleCondition extends ConditionDialog {

        private ConfigWrapper config;

        public DoubleCondition(Dialog parent, JPack config) {
            super(parent);
            this.config = new ConfigWrapper((config != null) ? new JPack(config.getData()) : JPack.newRecordPack());
            initComponents();
        }

        protected String getBorderTitle() {
            return bundleCache.getStringFromBundle("conditions.fieldvaluechanged.ui.config.forcondition.type.double.border");
        }

        protected JPanel getConditionPanel() {
            JPanel body = new JPanel(new GridBagLayout());
            int row = 0;

            body.add(new JLabel(bundleCache.getStringFromBundle("conditions.fieldvaluechanged.ui.config.forcondition.type.double.prefix")),
                    new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                            new Insets(0, 0, 0, 0), 0, 0));

            ConditionOperator[] conditionOperators = ConditionOperator.getConditionOperators(Cumulus.FieldTypeDouble, 0);

            int oldOp = config.getOperator();

            int startIdx = -1;
            for (int i = 0; i < conditionOperators.length; i++) {
                ConditionOperator conditionOperator = conditionOperators[i];
                if (conditionOperator.getOperationID() == oldOp) {
                    startIdx = i;
                }
            }
            if (startIdx == -1) {
                startIdx = 0;
            }

            final JComboBox ops = new JComboBox(conditionOperators);
            ops.setSelectedIndex(-1);
            ops.addItemListener(
                    new ItemListener() {
                        public void itemStateChanged(ItemEvent e) {
                            if (e.getStateChange() == ItemEvent.SELECTED) {
                                config.setOperator(((ConditionOperator) ops.getSelectedItem()).getOperationID());
                            }
                        }
                    }
            );
            ops.setSelectedIndex(startIdx);

            body.add(ops,
                    new GridBagConstraints(1, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                            new Insets(0, 15, 0, 0), 0, 0));

            // A Double start value keeps parsed input as a decimal number; the value listener
            // stores it with doubleValue.
            final JFormattedTextField field = new JFormattedTextField(new Double(config.getValue()));
            field.addPropertyChangeListener("value",
                    new PropertyChangeListener() {
                        public void propertyChange(PropertyChangeEvent evt) {
                            Number number = (Number) field.getValue();
                            config.setValue(number.doubleValue());
                        }
                    }
            );

            body.add(field,
                    new GridBagConstraints(2, row++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                            new Insets(0, 15, 0, 0), 0, 0));

            return body;
        }

        public JPack getConfiguration() {
            return config.getPack();
        }

        private static class ConfigWrapper extends RecordPackWrapper {
            private static int KEY_VALUE = JPack.buildKey("Valu");
            private static int KEY_OPERATOR = JPack.buildKey("Oper");

            public ConfigWrapper(JPack coreData) {
                super(coreData);
            }

            /**
             * 0.0 when nothing is stored.
             */
            public double getValue() {
                return getOption(KEY_VALUE, 0.0d);
            }

            public void setValue(double i) {
                setOption(KEY_VALUE, i);
            }

            protected JPack getPack() {
                return super.getPack();
            }

            public int getOperator() {
                return getOption(KEY_OPERATOR, ConditionOperator.OPERATOR_IS.getOperationID());
            }

            public void setOperator(int i) {
                setOption(KEY_OPERATOR, i);
            }
        }
    }

	/**
	 * Dialog for enum fields: is or is not, compared with one entry of the field's string list,
	 * stored by its ID. Interpretations 0 and 8 show a combo box, 8 with colour swatches, and 9
	 * shows a star rating; other interpretations show only the operator.
	 */
	private static class EnumCondition extends ConditionDialog {

		private ConfigWrapper config;
		/**
		 * Supplies the enum list and the value interpretation, both read while building the panel,
		 * so it is assigned before initComponents.
		 */
		private FieldDefinition fieldDefinition;

		public EnumCondition(Dialog parent, JPack config, FieldDefinition fieldDefinition) {
			super(parent);
			this.fieldDefinition= fieldDefinition;
			this.config= new ConfigWrapper((config != null) ? new JPack(config.getData()) : JPack.newRecordPack());
			initComponents();
		}

		protected String getBorderTitle() {
			return bundleCache.getStringFromBundle("conditions.fieldvaluechanged.ui.config.forcondition.type.stringenum.border");
		}

		protected JPanel getConditionPanel() {
			JPanel body= new JPanel(new GridBagLayout());
			int row= 0;

			body.add(new JLabel(bundleCache.getStringFromBundle("conditions.fieldvaluechanged.ui.config.forcondition.type.stringenum.prefix")),
					new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
							new Insets(0, 0, 0, 0), 0, 0));

			ConditionOperator[] conditionOperators= ConditionOperator.getConditionOperators(Cumulus.FieldTypeEnum, 0);

			int oldOp= config.getOperator();

			int startIdx= -1;
			for (int i= 0; i < conditionOperators.length; i++) {
				ConditionOperator conditionOperator= conditionOperators[i];
				if (conditionOperator.getOperationID() == oldOp) {
					startIdx= i;
				}
			}
			if (startIdx == -1) {
				startIdx= 0;
			}

			final JComboBox ops = new JComboBox(conditionOperators);
			ops.setSelectedIndex(-1);
			ops.addItemListener(
					new ItemListener() {
						public void itemStateChanged(ItemEvent e) {
							if (e.getStateChange() == ItemEvent.SELECTED)
								config.setOperator(((ConditionOperator) ops.getSelectedItem()).getOperationID());
						}
					}
			);
			ops.setSelectedIndex(startIdx);

			body.add(ops,
					new GridBagConstraints(1, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
							new Insets(0, 15, 0, 0), 0, 0));

			// Built anew for each panel from the field's enum strings.
			MyComboBoxModel enumModel= getEnumModel();
			// Stored enum ID, 0 when nothing is stored.
			int oldEnumID= config.getValue();
			int valueInterpretation= fieldDefinition.getValueInterpretation();

			// Searches the stored ID among the entries; when it is not found, the first entry is
			// chosen, and an empty list keeps -1. Because an unset value reads as 0, an entry with
			// ID 0, if present, is chosen for a new condition.
			if (valueInterpretation == 8 || valueInterpretation == 0) {
				startIdx= -1;
				int enumSize= enumModel.getSize();
				for (int i= 0; i < enumSize; i++) {
					StringEnumWrapper enumWrapper= (StringEnumWrapper) enumModel.getElementAt(i);
					if (enumWrapper.getStringEnum().getID() == oldEnumID) {
						startIdx= i;
						break;
					}
				}
				if (startIdx == -1 && enumSize > 0)
					startIdx= 0;

				final JComboBox field= new JComboBox(enumModel);
				// Cleared before the listener is attached, so selecting startIdx afterwards fires
				// it and writes the shown entry into config; with an empty list startIdx stays -1
				// and nothing is written.
				field.setSelectedIndex(-1);
				// Interpretation 8 draws each entry as a colour block made from its string.
				if (valueInterpretation == 8)
					field.setRenderer(new ColorCellRenderer(field));

				field.addItemListener(
					new ItemListener() {
						// Runs for both the deselected and the selected item; both read the
						// current selection, so both write the same ID.
						public void itemStateChanged(ItemEvent e) {
							StringEnumWrapper enumWrapper= (StringEnumWrapper) field.getSelectedItem();
							if (enumWrapper != null) {
								config.setValue(enumWrapper.getStringEnum().getID());
							}
						}
					});
				field.setSelectedIndex(startIdx);

				body.add(field,
						new GridBagConstraints(2, row++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
								new Insets(0, 15, 0, 0), 0, 0));
			} else if (valueInterpretation == 9) {
				// Each enum string is read as a star count: the largest count sets the number of
				// slots, the count of the stored ID sets the start, and value2id maps counts back
				// to IDs. Example: entries with strings 0, 1, 2, 3, 4 and 5, and the stored ID on
				// the entry 3, give five slots with three stars filled.
				int maxSize= 0;
				int oldSize= 0;
				int enumSize= enumModel.getSize();
				Map value2id= new HashMap();
				for (int i= 0; i < enumSize; i++) {
					StringEnumWrapper enumWrapper= (StringEnumWrapper) enumModel.getElementAt(i);
					StringEnum enumObj= enumWrapper.getStringEnum();
					int starCount= 0;
					try {
						starCount= Integer.parseInt(enumObj.getString());
						maxSize= Math.max(starCount, maxSize);
					} catch (NumberFormatException e) {
						// A non-numeric string is printed and counted as 0, so it takes over the
						// map entry for 0; entries with equal counts keep only the last ID.
						e.printStackTrace();
					}
					if (enumObj.getID() == oldEnumID)
						oldSize= starCount;
					value2id.put(new Integer(starCount), new Integer(enumObj.getID()));
				}

				// The listener is attached after the rating is built with its start value, so that
				// value is not written; only a change by mouse or key stores an ID.
				final Rating rating= new Rating(maxSize, oldSize);
				rating.addChangeListener(
					new ChangeListener() {

						public void stateChanged(ChangeEvent e) {
							int value= rating.getValue();
							// A count with no matching entry leaves config unchanged.
							Integer id= (Integer) value2id.get(new Integer(value));
							if (id != null)
								config.setValue(id.intValue());
						}

					});

				body.add(rating,
						new GridBagConstraints(2, row++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
							new Insets(0, 15, 0, 0), 0, 0));
			}
			return body;
		}

		public JPack getConfiguration() {
			return config.getPack();
		}

		private static class ConfigWrapper extends RecordPackWrapper {
			private static int KEY_VALUE = JPack.buildKey("Valu");
			private static int KEY_OPERATOR = JPack.buildKey("Oper");

			public ConfigWrapper(JPack coreData) {
				super(coreData);
			}

			/**
			 * Enum ID; 0 when nothing is stored.
			 */
			public int getValue() {
				return getOption(KEY_VALUE, 0);
			}

			public void setValue(int i) {
				setOption(KEY_VALUE, i);
			}

			protected JPack getPack() {
				return super.getPack();
			}

			public int getOperator() {
				return getOption(KEY_OPERATOR, ConditionOperator.OPERATOR_IS.getOperationID());
			}

			public void setOperator(int i) {
				setOption(KEY_OPERATOR, i);
			}
		}


		/**
		 * A JSlider whose painting and input come from ImageSliderUI; the no-argument constructor
		 * gives five slots and no stars.
		 */
		public class Rating extends JSlider {
			public Rating() {
				this(5, 0);
			}

			/**
			 * The range runs from 0 to stars, so zero filled stars is a valid rating.
			 */
			public Rating(int stars, int value) {
				super(0, stars, value);
				this.setUI(new ImageSliderUI());
			}

		}


		/**
		 * Paints the slider as a row of filled and empty star icons and handles clicks, drags and
		 * the left and right arrow keys itself, in place of standard slider painting and input.
		 */
		public class ImageSliderUI extends SliderUI {
			private ImageIcon starSetIcon;
			private ImageIcon starNotSetIcon;
			private ImageIcon starSetDisabledIcon;
			private ImageIcon starNotSetDisabledIcon;
			/**
			 * Gap in pixels around the star row, used by the size and paint calculations.
			 */
			private int margin= 1;

			private MouseInputListener mouseListener;
			private ChangeListener changeListener;
			private KeyListener keyListener;

			public ImageSliderUI() {
			}

			/**
			 * Removes the same listener instances that installUI stored in the fields.
			 */
			public void uninstallUI(JComponent c) {
				super.uninstallUI(c);
				c.removeMouseListener(mouseListener);
				c.removeMouseMotionListener(mouseListener);
				JSlider slider= (JSlider) c;
				slider.removeChangeListener(changeListener);
				slider.removeKeyListener(keyListener);
			}

			/**
			 * One StarMouseListener serves both mouse and mouse-motion events, so clicks and drags
			 * share select. loadIcons comes last; sizing and painting read all four icons.
			 */
			public void installUI(JComponent c) {
				super.installUI(c);
				c.addMouseListener(mouseListener= new StarMouseListener());
				c.addMouseMotionListener(mouseListener);
				JSlider slider= (JSlider) c;
				slider.addChangeListener(changeListener= new StarChangeListener());
				slider.addKeyListener(keyListener= new StarKeyListener());
				loadIcons();
			}

			/**
			 * Each icon is loaded once; the disabled icons are grey copies of the enabled ones, so
			 * the enabled icon must load first, as ordered here.
			 */
			public void loadIcons() {
				if (starSetIcon == null)
					starSetIcon= bundleCache.getImageIconFromBundle("icon.rating.staron");
				if (starSetDisabledIcon == null)
					starSetDisabledIcon= new ImageIcon(GrayFilter.createDisabledImage(this.starSetIcon.getImage()));

				if (starNotSetIcon == null)
					starNotSetIcon= bundleCache.getImageIconFromBundle("icon.rating.staroff");
				if (starNotSetDisabledIcon == null)
					starNotSetDisabledIcon= new ImageIcon(GrayFilter.createDisabledImage(this.starNotSetIcon.getImage()));
			}

			/**
			 * Width is one widest icon plus one pixel per slot, plus the margin on both sides.
			 * Example: maximum 5, 16-pixel icons and margin 1 give 87 by 18. Minimum and maximum
			 * return the same size,
			 * so layouts that honour them keep the rating at this size.
			 */
			public Dimension getPreferredSize(JComponent c) {
				JSlider slider= (JSlider) c;
				int width= Math.max(Math.max(this.starSetIcon.getIconWidth(), this.starNotSetIcon.getIconWidth()), Math.max(this.starSetDisabledIcon.getIconWidth(), this.starNotSetDisabledIcon.getIconWidth()));
				int height= Math.max(Math.max(this.starSetIcon.getIconHeight(), this.starNotSetIcon.getIconHeight()), Math.max(this.starSetDisabledIcon.getIconHeight(), this.starNotSetDisabledIcon.getIconHeight()));
				int maximum= slider.getModel().getMaximum();
				return new Dimension(maximum * (width + 1) + 2 * margin, height + 2 * margin);
			}

			public Dimension getMinimumSize(JComponent c) {
				return this.getPreferredSize(c);
			}

			public Dimension getMaximumSize(JComponent c) {
				return this.getPreferredSize(c);
			}

			/**
			 * Draws value filled stars followed by maximum minus value empty ones, left to right,
			 * each step one icon width plus 1 pixel, centred in the spare height. Example: height
			 * 24, margin 1 and 16-pixel icons leave 24 - 2 - 16 = 6 spare, so stars are drawn at y
			 * = 1 + 3 = 4.
			 */
			public void paint(Graphics g1, JComponent c) {
				Rectangle bounds= c.getBounds();
				// Paints on a copy of the Graphics so the rendering hint and colour do not carry
				// over to other painting; the copy is disposed at the end.
				Graphics2D g= (Graphics2D) g1.create();
				JSlider slider= (JSlider) c;
				g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				if (c.isOpaque()) {
					g.setColor(c.getBackground());
					g.fillRect(0, 0, bounds.width, bounds.height);
				}
				BoundedRangeModel model= slider.getModel();
				// The model's maximum is the number of star slots and its value the number filled.
				int slots= model.getMaximum();
				int setting= model.getValue();
				// A disabled slider uses the grey icons; width and height are then taken from the
				// icons actually drawn.
				ImageIcon starSetIcon= c.isEnabled() ? this.starSetIcon : this.starSetDisabledIcon;
				ImageIcon starNotSetIcon= c.isEnabled() ? this.starNotSetIcon : this.starNotSetDisabledIcon;
				int width= Math.max(starSetIcon.getIconWidth(), starNotSetIcon.getIconWidth());
				int height= Math.max(starSetIcon.getIconHeight(), starNotSetIcon.getIconHeight());
				int heightAvail= bounds.height - 2 * margin;
				heightAvail-= height;
				AffineTransform at= new AffineTransform();
				at.translate(margin, margin + heightAvail / 2);
				for (int i= 0; i < setting; i++) {
					g.drawImage(starSetIcon.getImage(), at, null);
					at.translate(width + 1, 0);
				}
				for (int i= setting; i < slots; i++) {
					g.drawImage(starNotSetIcon.getImage(), at, null);
					at.translate(width + 1, 0);
				}
				g.dispose();
			}

			public int getMargin() {
				return margin;
			}

			public void setMargin(int margin) {
				this.margin= margin;
			}

			protected class StarMouseListener extends MouseInputAdapter {
				/**
				 * Clicks and drags both set the rating from the pointer's x position.
				 */
				public void mouseClicked(MouseEvent evt) {
					this.select((JSlider) evt.getSource(), evt.getX(), evt.getY());
				}

				public void mouseDragged(MouseEvent evt) {
					this.select((JSlider) evt.getSource(), evt.getX(), evt.getY());
				}

				/**
				 * Maps x to a star count: each full icon width counts one star, and a remainder of
				 * at least a third of an icon adds one more. With 16-pixel icons the threshold is
				 * 5: x = 40 gives 2 plus 8 left, so 3 stars; x = 36 gives 2 plus 4 left, so 2; x
				 * of 0 or less gives 0. Focus is requested first so later arrow keys reach the key
				 * listener.
				 */
				protected void select(JSlider slider, int x, int y) {
					slider.requestFocus();
					if (slider.isEnabled()) {
						int slot= 0;
						int size= Math.max(starSetIcon.getIconWidth(), starNotSetIcon.getIconWidth());
						int treshold= size / 3;
						if (x > 0) {
							slot= x / size;
							if (x % size >= treshold)
								slot++;
						}
						BoundedRangeModel model= slider.getModel();
						// The model keeps the value within its range, so a count past the last
						// slot becomes the maximum.
						if (model.getValue() != slot)
							model.setValue(slot);
					}
				}

			}

			/**
			 * Repaints after every model change, whether it came from the mouse, a key or code.
			 */
			protected class StarChangeListener implements ChangeListener {
				public void stateChanged(ChangeEvent e) {
					if (e.getSource() instanceof JComponent) {
						JComponent c= (JComponent) e.getSource();
						c.repaint();
					}
				}

			}

			/**
			 * Right adds one star and left removes one, within the model's range; other keys are
			 * ignored.
			 */
			protected class StarKeyListener extends KeyAdapter {
				public void keyPressed(KeyEvent evt) {
					JSlider slider= (JSlider) evt.getSource();
					BoundedRangeModel model= slider.getModel();
					int pos= model.getValue();
					int end= pos;
					if (evt.getKeyCode() == KeyEvent.VK_RIGHT) {
						// At the maximum a right press changes nothing, as does a left press at
						// the minimum.
						if (pos < model.getMaximum())
							end++;
					} else if (evt.getKeyCode() == KeyEvent.VK_LEFT) {
						if (pos > model.getMinimum())
							end--;
					}
					if (end != pos)
						model.setValue(end);
				}

			}

		}

		/**
		 * Adds one wrapper per string of the field's enum list; a CumulusException is printed and
		 * keeps the entries added before it. A null definition gives an empty model.
		 */
		private MyComboBoxModel getEnumModel() {
			MyComboBoxModel comboBoxModel= new MyComboBoxModel();
			StringEnumList stringEnumList;

			try {
				if (fieldDefinition != null) {
					stringEnumList= fieldDefinition.getStringEnumList();
					int enumStringsAvailable= stringEnumList.countStrings();
					// Strings are fetched in the language of the field's session.
					int cumulusLanguageId= fieldDefinition.getCumulusSession().getLanguageID();
					StringEnum stringEnum;

					for (int i= 0; i < enumStringsAvailable; i++) {
						stringEnum= stringEnumList.getString(i, cumulusLanguageId);
						comboBoxModel.addElement(new StringEnumWrapper(stringEnum));
					}
				}
			} catch (CumulusException ce) {
				ce.printStackTrace();
			}
			return comboBoxModel;
		}

		/**
		 * Adds lookups by enum ID to the default model; they cast every element to
		 * StringEnumWrapper.
		 */
		static class MyComboBoxModel extends DefaultComboBoxModel {
			public MyComboBoxModel() {
				super();
			}

			/**
			 * Returns the index of the first entry with the ID, or -1 when none has it.
			 */
			public int getIndexOf(int stringEnumID) {
				int datasize= getSize();
				StringEnumWrapper stringEnumWrapper;
				for (int i= 0; i < datasize; i++) {
					stringEnumWrapper= (StringEnumWrapper) getElementAt(i);
					if (stringEnumWrapper.getStringEnum().getID() == stringEnumID)
						return i;
				}
				return -1;
			}

			/**
			 * @param stringEnumID
			 * @return string of the enum entry with the specified ID, or null
			 */
			public String getValueOf(int stringEnumID) {
				// Returns the string of the first entry with the ID, or null when none matches.
				int datasize= getSize();
				for (int i= 0; i < datasize; i++) {
					StringEnumWrapper stringEnumWrapper= (StringEnumWrapper) super.getElementAt(i);
					StringEnum stringEnum= stringEnumWrapper.getStringEnum();
					if (stringEnum.getID() == stringEnumID)
						return stringEnum.getString();
				}
				return null;
			}
		}

		/**
		 * Default colour source, returning black for any subclass that does not override getColor.
		 */
		class ColorProvider {
			public Color getColor() {
				return Color.black;
			}
		}

		/**
		 * Combo item wrapping one enum entry: toString supplies the shown text, and getColor reads
		 * that same text as a decimal RGB number through Integer.parseInt, so the text 16711680
		 * gives pure red.
		 */
		class StringEnumWrapper extends ColorProvider {
			StringEnum stringEnum;

			public StringEnumWrapper(StringEnum stringEnum) {
				super();
				this.stringEnum= stringEnum;
			}

			public StringEnum getStringEnum() {
				return stringEnum;
			}

			public Color getColor() {
				return new Color(Integer.parseInt(this.toString()));
			}

			public String toString() {
				return stringEnum.getString();
			}
		}

		/**
		 * Renders each cell as a solid colour block: the text is one space, and background and
		 * foreground both take the entry's colour. The returned component is a one-cell container
		 * holding this label, with a border drawn around the colour.
		 */
		public class ColorCellRenderer extends DefaultListCellRenderer implements ListCellRenderer<Object> {
			private JPanel container= new JPanel(new GridLayout(1, 1));
			private Border unselectedBorder= null;
			private Border selectedBorder= null;
			private boolean useBorder= true;
			private Insets border= new Insets(2, 3, 2, 3);
			private JComboBox jComboBox= null;

			public ColorCellRenderer(JComboBox jComboBox) {
				super();
				this.jComboBox= jComboBox;
				init();
			}

			/**
			 * The single space gives the label a line of text height, and the 9-point font sets
			 * how tall that line is.
			 */
			private void init() {
				setText(" ");
				setOpaque(true);
				setFont(getFont().deriveFont(9.0f));
				container.add(this);
			}

			public boolean isUseBorder() {
				return useBorder;
			}

			/**
			 * If useBorder is true the CellRenderer will fill the border-space with the selectionBackgroundColor or the list background color
			 * @param useBorder
			 */
			public void setUseBorder(boolean useBorder) {
				this.useBorder= useBorder;
			}

			/**
			 * Sets the size of the border
			 * @param insets border size
			 */
			public void setBorderSize(Insets insets) {
				border= insets;
			}

			/*
			* (non-Javadoc)
			* @see javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing.JList,
			java.lang.Object, int, boolean, boolean)
			*/
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				// The list's background is the fallback colour, and a disabled combo box draws the
				// colour half transparent.
				Color c= readColor(value, list.getBackground(), (this.jComboBox != null && !this.jComboBox.isEnabled()));
				setBackground(c);
				setForeground(c);

				// Selected cells get a border in the list's selection colour and others one in its
				// background colour; each border is created on first use and then reused.
				if (useBorder) {
					if (isSelected) {
						if (selectedBorder == null) {
							selectedBorder= BorderFactory.createMatteBorder(border.top, border.left, border.bottom, border.right, list.getSelectionBackground());
						}
						setBorder(selectedBorder);
					} else {
						if (unselectedBorder == null) {
							unselectedBorder= BorderFactory.createMatteBorder(border.top, border.left, border.bottom, border.right, list.getBackground());
						}
						setBorder(unselectedBorder);
					}
				}
				// Returns the container rather than the label itself, so the list sizes and paints
				// the one-cell panel.
				return container;
			}

			/**
			 * Takes a Color as is, reads a Number or numeric String as an RGB value, and asks a
			 * ColorProvider; any other value, or a string that does not parse, keeps the default.
			 * Example: the string 255 gives blue (0, 0, 255), and disabled gives (0, 0, 255, 128).
			 */
			private Color readColor(Object value, Color defaultColor, boolean isDisabled) {
				Color c= defaultColor;
				if (value instanceof Color) {
					c= (Color) value;
				} else if (value instanceof Number) {
					Number number= (Number) value;
					c= new Color(number.intValue());
				} else if (value instanceof String) {
					String s= (String) value;
					try {
						c= new Color(Integer.valueOf(s).intValue());
					} catch (NumberFormatException ntf) {
					}
				} else if (value instanceof ColorProvider) {
					ColorProvider provider= (ColorProvider) value;
					c= provider.getColor();
				}
				if (isDisabled) {
					// Alpha 128 out of 255 keeps the RGB and draws the colour at about half
					// opacity.
					c= new Color(c.getRed(), c.getGreen(), c.getBlue(), 128);
				}
				return c;
			}
		}
	}

    /**
     * Dialog opened for field type 2 with interpretation 4. It stores an operator and an int
     * size, edited through DataSize text.
     */
    private static class DataSizeCondition extends ConditionDialog {
        private ConfigWrapper config;

        public DataSizeCondition(Dialog parent, JPack config) {
            super(parent);
            this.config = new ConfigWrapper((config != null) ? new JPack(config.getData()) : JPack.newRecordPack());
            initComponents();
        }

        protected String getBorderTitle() {
            return bundleCache.getStringFromBundle("conditions.fieldvaluechanged.ui.config.forcondition.type.datasize.border");
        }

        protected JPanel getConditionPanel() {
            JPanel body = new JPanel(new GridBagLayout());
            int row = 0;

            body.add(new JLabel(bundleCache.getStringFromBundle("conditions.fieldvaluechanged.ui.config.forcondition.type.datasize.prefix")),
                    new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                            new Insets(0, 0, 0, 0), 0, 0));

            // Offers is, is not, larger than and smaller than, the same list as the plain integer
            // dialog.
            ConditionOperator[] conditionOperators = ConditionOperator.getConditionOperators(Cumulus.FieldTypeInteger, 4);

            int oldOp = config.getOperator();

            int startIdx = -1;
            for (int i = 0; i < conditionOperators.length; i++) {
                ConditionOperator conditionOperator = conditionOperators[i];
                if (conditionOperator.getOperationID() == oldOp) {
                    startIdx = i;
                }
            }
            if (startIdx == -1) {
                startIdx = 0;
            }

            final JComboBox ops = new JComboBox(conditionOperators);
            ops.setSelectedIndex(-1);
            ops.addItemListener(
                    new ItemListener() {
                        public void itemStateChanged(ItemEvent e) {
                            if (e.getStateChange() == ItemEvent.SELECTED) {
                                config.setOperator(((ConditionOperator) ops.getSelectedItem()).getOperationID());
                            }
                        }
                    }
            );
            ops.setSelectedIndex(startIdx);

            body.add(ops,
                    new GridBagConstraints(1, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                            new Insets(0, 15, 0, 0), 0, 0));

            // The editor starts from the stored int, 0 when nothing is stored, wrapped in a
            // DataSize; text typed later is parsed on focus loss and reported through the change
            // listener.
            final FormattedDataSizeEditor field = new FormattedDataSizeEditor(new DataSize(config.getValue()));
            field.addChangeListener(
                    new ChangeListener() {
                        public void stateChanged(ChangeEvent e) {
                            // getValue validates the text again before returning; when the field
                            // is empty it returns null and config keeps its last value.
                            DataSize size = field.getValue();
                            if (size != null) {
                                config.setValue(size.getValue());
                            }
                        }
                    }
            );

            body.add(field,
                    new GridBagConstraints(2, row++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                            new Insets(0, 15, 0, 0), 0, 0));

            return body;
        }

        public JPack getConfiguration() {
            return config.getPack();
        }

        private static class ConfigWrapper extends RecordPackWrapper {
            private static int KEY_VALUE = JPack.buildKey("Valu");
            private static int KEY_OPERATOR = JPack.buildKey("Oper");

            public ConfigWrapper(JPack coreData) {
                super(coreData);
            }

            public int getValue() {
                return getOption(KEY_VALUE, 0);
            }

            public void setValue(int i) {
                setOption(KEY_VALUE, i);
            }

            protected JPack getPack() {
                return super.getPack();
            }

            public int getOperator() {
                return getOption(KEY_OPERATOR, ConditionOperator.OPERATOR_IS.getOperationID());
            }

            public void setOperator(int i) {
                setOption(KEY_OPERATOR, i);
            }
        }

    	/**
    	 * Text field holding a DataSize: text is formatted with DataSize.format, parsed with
    	 * DataSize.parse on focus loss or in getValue, and listeners hear of a change only when
    	 * the parsed size differs.
    	 */
    	public class FormattedDataSizeEditor extends JPanel {
			// class members
			protected transient ChangeEvent changeEvent = null;

			// the textfield
			private JTextField textField;

			// the datasize value
			private DataSize dataSize = null;

			public FormattedDataSizeEditor() {
				super(new BorderLayout());
				initComponents();
			}

			public FormattedDataSizeEditor(DataSize dataSize) {
				this();
				this.dataSize = dataSize;
				updateTextComponent();
			}

			/**
			 * This private initComponents belongs to the editor, not to the dialog's method of the
			 * same name; the DataSize constructor chains through the no-argument constructor, so
			 * textField exists before any text is written.
			 */
			private void initComponents() {
				this.textField = new JTextField();
				this.textField.addFocusListener(new MyFocusAdapter());
				this.add(textField, BorderLayout.CENTER);
			}

			/**
		 	* Writes the current dataSize into the textfield.
		 	*/
			private void updateTextComponent() {
				if (this.dataSize == null)
					this.textField.setText("");
				else
					this.textField.setText(DataSize.format(dataSize));
			}

			/**
		 	* Set the dataSize
		 	* @param dataSize
		 	*
		 	*/
			public void setValue(DataSize dataSize) {
				// Notifies listeners unconditionally, unlike validateTextInput.
				this.dataSize = dataSize;
				updateTextComponent();
				this.fireStateChanged();
			}

			/**
			 * Returns the dataSize after validating the input of the textfield.
			 * @return Returns the dataSize
			 */
			public DataSize getValue() {
				// Validates first, so text not yet committed by focus loss is taken into account,
				// and listeners may be notified before this returns.
				this.validateTextInput();
				return this.dataSize;
			}

			/**
			 * Validates the input in the text field. The dataSize variable gets
			 * a new value (if valid) or is set to null (if the text field is
			 * empty). If the given input in the text field was invalid the text
			 * field content will be reset to the current dataSize.
			 */
			private void validateTextInput() {

				// Three outcomes: empty text clears the size and notifies only if one was set;
				// text that parses replaces the size and, if it differs, is reformatted and
				// notified; text that does not parse keeps the size and is replaced by it, without
				// notifying. Example: clearing the field while a size is set rewrites empty text
				// and notifies listeners, which then read null.
				String currentValue = this.textField.getText();
				boolean fireChanged= false;

				boolean updateTextComponent= false;
				if (currentValue.equals("")) {
					fireChanged= this.dataSize != null;
					updateTextComponent= fireChanged;
					this.dataSize = null;
				} else {
					try {
						DataSize parsedSize = DataSize.parse(currentValue);
						fireChanged= !parsedSize.equals(this.dataSize);
						updateTextComponent= fireChanged;
						this.dataSize = parsedSize;
					} catch (Throwable t) {
						updateTextComponent= true;
					}
				}
				if (updateTextComponent) {
					this.updateTextComponent();
				}
				if (fireChanged)
					this.fireStateChanged();
			}


			/**
			 * Focus loss triggers validation of the typed text.
			 */
			private class MyFocusAdapter extends FocusAdapter {
				public static final int COMMIT_OR_REVERT = 1;
					public static final int PERSIST = 3;

				public MyFocusAdapter() {
				}

				public void focusGained(FocusEvent e) {
				}

				public void focusLost(FocusEvent e) {
					validateTextInput();
				}
			}

			/**
			 * Add a listener to the list that's notified each time a change to the
			 * data size occurs.
			 *
			 * @param l the ChangeListener
			 */
			public void addChangeListener(ChangeListener l) {
				this.listenerList.add(ChangeListener.class, l);
			}

			/**
			 * Remove a listener from the list that's notified each time a change
			 * to the data size occurs.
			 *
			 * @param l the ChangeListener
			 */
			public void removeChangeListener(ChangeListener l) {
				this.listenerList.remove(ChangeListener.class, l);
			}

			public ChangeListener[] getChangeListeners() {
				return this.listenerList.getListeners(ChangeListener.class);
			}

			/**
			 * Notify all listeners that have registered interest for notification
			 * on this event type. The event instance is lazily created.
			 *
			 * @see EventListenerList
			 */
			protected void fireStateChanged() {
				// Guaranteed to return a non-null array
				Object[] listeners = this.listenerList.getListenerList();

				// Process the listeners last to first, notifying
				// those that are interested in this event
				for (int i = listeners.length-2; i>=0; i-=2) {
					if (listeners[i]==ChangeListener.class) {
						// Lazily create the event:
						if (this.changeEvent == null)
							this.changeEvent = new ChangeEvent(this);

						((ChangeListener)listeners[i+1]).stateChanged(this.changeEvent);
					}
				}
			}

			public JComponent getEditor() {
				return this.textField;
			}

			/**
			 * @param enabled
			 * @see java.awt.Component#setEnabled(boolean)
			 */
			public void setEnabled(boolean enabled) {
				// Enables or disables the text field together with the panel.
				super.setEnabled(enabled);
				this.textField.setEnabled(enabled);
			}

			/**
			 * @param enabled
			 * @see java.awt.Component#setEnabled(boolean)
			 */
			public void setEditable(boolean enabled) {
				this.textField.setEnabled(enabled);
			}
    	}
    }

    /**
     * Dialog for long fields with interpretation 4: the same operators as the integer data-size
     * dialog, with the value stored as a long and edited through DataSizeLong.
     */
    private static class DataSizeLongCondition extends ConditionDialog {
        private ConfigWrapper config;

        public DataSizeLongCondition(Dialog parent, JPack config) {
            super(parent);
            this.config = new ConfigWrapper((config != null) ? new JPack(config.getData()) : JPack.newRecordPack());
            initComponents();
        }

        protected String getBorderTitle() {
            return bundleCache.getStringFromBundle("conditions.fieldvaluechanged.ui.config.forcondition.type.datasizelong.border");
        }

        protected JPanel getConditionPanel() {
            JPanel body = new JPanel(new GridBagLayout());
            int row = 0;

            body.add(new JLabel(bundleCache.getStringFromBundle("conditions.fieldvaluechanged.ui.config.forcondition.type.datasizelong.prefix")),
                    new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                            new Insets(0, 0, 0, 0), 0, 0));

            // Offers is, is not, larger than and smaller than, the same list as the plain long
            // dialog.
            ConditionOperator[] conditionOperators = ConditionOperator.getConditionOperators(Cumulus.FieldTypeLong, 4);

            int oldOp = config.getOperator();

            int startIdx = -1;
            for (int i = 0; i < conditionOperators.length; i++) {
                ConditionOperator conditionOperator = conditionOperators[i];
                if (conditionOperator.getOperationID() == oldOp) {
                    startIdx = i;
                }
            }
            if (startIdx == -1) {
                startIdx = 0;
            }

            final JComboBox ops = new JComboBox(conditionOperators);
            ops.setSelectedIndex(-1);
            ops.addItemListener(
                    new ItemListener() {
                        public void itemStateChanged(ItemEvent e) {
                            if (e.getStateChange() == ItemEvent.SELECTED) {
                                config.setOperator(((ConditionOperator) ops.getSelectedItem()).getOperationID());
                            }
                        }
                    }
            );
            ops.setSelectedIndex(startIdx);

            body.add(ops,
                    new GridBagConstraints(1, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                            new Insets(0, 15, 0, 0), 0, 0));

            // Starts from the stored long, 0 when nothing is stored.
            final FormattedDataSizeLongEditor field = new FormattedDataSizeLongEditor(new DataSizeLong(config.getValue()));
            field.addChangeListener(
                    new ChangeListener() {
                        public void stateChanged(ChangeEvent e) {
                            // A null size, from cleared text, is skipped and config keeps its last
                            // value.
                            DataSizeLong size = field.getValue();
                            if (size != null) {
                                config.setValue(size.getValue());
                            }
                        }
                    }
            );

            body.add(field,
                    new GridBagConstraints(2, row++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                            new Insets(0, 15, 0, 0), 0, 0));

            return body;
        }

        public JPack getConfiguration() {
            return config.getPack();
        }

        private static class ConfigWrapper extends RecordPackWrapper {
            private static int KEY_VALUE = JPack.buildKey("Valu");
            private static int KEY_OPERATOR = JPack.buildKey("Oper");

            public ConfigWrapper(JPack coreData) {
                super(coreData);
            }

            public long getValue() {
                return getOption(KEY_VALUE, 0L);
            }

            public void setValue(long i) {
                setOption(KEY_VALUE, i);
            }

            protected JPack getPack() {
                return super.getPack();
            }

            public int getOperator() {
                return getOption(KEY_OPERATOR, ConditionOperator.OPERATOR_IS.getOperationID());
            }

            public void setOperator(int i) {
                setOption(KEY_OPERATOR, i);
            }
        }

    	/**
    	 * Follows the same rules as FormattedDataSizeEditor, with DataSizeLong in place of
    	 * DataSize for formatting, parsing and equality.
    	 */
    	public class FormattedDataSizeLongEditor extends JPanel {
			// class members
			protected transient ChangeEvent changeEvent = null;

			// the textfield
			private JTextField textField;

			// the datasize value
			private DataSizeLong dataSize = null;

			public FormattedDataSizeLongEditor() {
				super(new BorderLayout());
				initComponents();
			}

			public FormattedDataSizeLongEditor(DataSizeLong dataSize) {
				this();
				this.dataSize = dataSize;
				updateTextComponent();
			}

			private void initComponents() {
				this.textField = new JTextField();
				this.textField.addFocusListener(new MyFocusAdapter());
				this.add(textField, BorderLayout.CENTER);
			}

			/**
		 	* Writes the current dataSize into the textfield.
		 	*/
			private void updateTextComponent() {
				if (this.dataSize == null)
					this.textField.setText("");
				else
					this.textField.setText(DataSizeLong.format(dataSize));
			}

			/**
		 	* Set the dataSize
		 	* @param dataSize
		 	*
		 	*/
			public void setValue(DataSizeLong dataSize) {
				this.dataSize = dataSize;
				updateTextComponent();
				this.fireStateChanged();
			}

			/**
			 * Returns the dataSize after validating the input of the textfield.
			 * @return Returns the dataSize
			 */
			public DataSizeLong getValue() {
				// Validates before returning, so uncommitted text is parsed and may notify
				// listeners first.
				this.validateTextInput();
				return this.dataSize;
			}

			/**
			 * Validates the input in the text field. The dataSize variable gets
			 * a new value (if valid) or is set to null (if the text field is
			 * empty). If the given input in the text field was invalid the text
			 * field content will be reset to the current dataSize.
			 */
			private void validateTextInput() {

				// Example of the failing case: with a size set and text that DataSizeLong.parse
				// rejects, the catch keeps the size, rewrites the text from it and sends no event.
				String currentValue = this.textField.getText();
				boolean fireChanged= false;

				boolean updateTextComponent= false;
				if (currentValue.equals("")) {
					fireChanged= this.dataSize != null;
					updateTextComponent= fireChanged;
					this.dataSize = null;
				} else {
					try {
						DataSizeLong parsedSize = DataSizeLong.parse(currentValue);
						fireChanged= !parsedSize.equals(this.dataSize);
						updateTextComponent= fireChanged;
						this.dataSize = parsedSize;
					} catch (Throwable t) {
						updateTextComponent= true;
					}
				}
				if (updateTextComponent) {
					this.updateTextComponent();
				}
				if (fireChanged)
					this.fireStateChanged();
			}


			private class MyFocusAdapter extends FocusAdapter {
				public static final int COMMIT_OR_REVERT = 1;
					public static final int PERSIST = 3;

				public MyFocusAdapter() {
				}

				public void focusGained(FocusEvent e) {
				}

				public void focusLost(FocusEvent e) {
					validateTextInput();
				}
			}

			/**
			 * Add a listener to the list that's notified each time a change to the
			 * data size occurs.
			 *
			 * @param l the ChangeListener
			 */
			public void addChangeListener(ChangeListener l) {
				this.listenerList.add(ChangeListener.class, l);
			}

			/**
			 * Remove a listener from the list that's notified each time a change
			 * to the data size occurs.
			 *
			 * @param l the ChangeListener
			 */
			public void removeChangeListener(ChangeListener l) {
				this.listenerList.remove(ChangeListener.class, l);
			}

			public ChangeListener[] getChangeListeners() {
				return this.listenerList.getListeners(ChangeListener.class);
			}

			/**
			 * Notify all listeners that have registered interest for notification
			 * on this event type. The event instance is lazily created.
			 *
			 * @see EventListenerList
			 */
			protected void fireStateChanged() {
				// Guaranteed to return a non-null array
				Object[] listeners = this.listenerList.getListenerList();

				// Process the listeners last to first, notifying
				// those that are interested in this event
				for (int i = listeners.length-2; i>=0; i-=2) {
					if (listeners[i]==ChangeListener.class) {
						// Lazily create the event:
						if (this.changeEvent == null)
							this.changeEvent = new ChangeEvent(this);

						((ChangeListener)listeners[i+1]).stateChanged(this.changeEvent);
					}
				}
			}

			public JComponent getEditor() {
				return this.textField;
			}

			/**
			 * @param enabled
			 * @see java.awt.Component#setEnabled(boolean)
			 */
			public void setEnabled(boolean enabled) {
				super.setEnabled(enabled);
				this.textField.setEnabled(enabled);
			}

			/**
			 * @param enabled
			 * @see java.awt.Component#setEnabled(boolean)
			 */
			public void setEditable(boolean enabled) {
				this.textField.setEnabled(enabled);
			}
    	}
    }

    /**
     * Dialog for plain long fields: is, is not, larger than or smaller than, compared with a whole
     * number stored as a long.
     */
    private static class LongCondition extends ConditionDialog {

        private ConfigWrapper config;

        public LongCondition(Dialog parent, JPack config) {
            super(parent);
            this.config = new ConfigWrapper((config != null) ? new JPack(config.getData()) : JPack.newRecordPack());
            initComponents();
        }

        protected String getBorderTitle() {
            return bundleCache.getStringFromBundle("conditions.fieldvaluechanged.ui.config.forcondition.type.long.border");
        }

        protected JPanel getConditionPanel() {
            JPanel body = new JPanel(new GridBagLayout());
            int row = 0;

            body.add(new JLabel(bundleCache.getStringFromBundle("conditions.fieldvaluechanged.ui.config.forcondition.type.long.prefix")),
                    new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                            new Insets(0, 0, 0, 0), 0, 0));

            // Offers is, is not, larger than and smaller than, in that order.
            ConditionOperator[] conditionOperators = ConditionOperator.getConditionOperators(Cumulus.FieldTypeLong, 0);

            int oldOp = config.getOperator();

            int startIdx = -1;
            for (int i = 0; i < conditionOperators.length; i++) {
                ConditionOperator conditionOperator = conditionOperators[i];
                if (conditionOperator.getOperationID() == oldOp) {
                    startIdx = i;
                }
            }
            if (startIdx == -1) {
                startIdx = 0;
            }

            final JComboBox ops = new JComboBox(conditionOperators);
            ops.setSelectedIndex(-1);
            ops.addItemListener(
                    new ItemListener() {
                        public void itemStateChanged(ItemEvent e) {
                            if (e.getStateChange() == ItemEvent.SELECTED) {
                                config.setOperator(((ConditionOperator) ops.getSelectedItem()).getOperationID());
                            }
                        }
                    }
            );
            ops.setSelectedIndex(startIdx);

            body.add(ops,
                    new GridBagConstraints(1, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                            new Insets(0, 15, 0, 0), 0, 0));

            // A Long start value keeps committed input as a long, which the listener stores with
            // longValue.
            final JFormattedTextField field = new JFormattedTextField(new Long(config.getValue()));
            field.addPropertyChangeListener("value",
                    new PropertyChangeListener() {
                        public void propertyChange(PropertyChangeEvent evt) {
                            Number number = (Number) field.getValue();
                            config.setValue(number.longValue());
                        }
                    }
            );

            body.add(field,
                    new GridBagConstraints(2, row++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                            new Insets(0, 15, 0, 0), 0, 0));

            return body;
        }

        public JPack getConfiguration() {
            return config.getPack();
        }

        private static class ConfigWrapper extends RecordPackWrapper {
            private static int KEY_VALUE = JPack.buildKey("Valu");
            private static int KEY_OPERATOR = JPack.buildKey("Oper");

            public ConfigWrapper(JPack coreData) {
                super(coreData);
            }

            public long getValue() {
                return getOption(KEY_VALUE, 0L);
            }

            public void setValue(long i) {
                setOption(KEY_VALUE, i);
            }

            protected JPack getPack() {
                return super.getPack();
            }

            public int getOperator() {
                return getOption(KEY_OPERATOR, ConditionOperator.OPERATOR_IS.getOperationID());
            }

            public void setOperator(int i) {
                setOption(KEY_OPERATOR, i);
            }
        }
    }

    /**
     * Modal base for the value dialogs. A subclass supplies a border title and a condition panel
     * and calls initComponents from its constructor once its own fields are set; the caller then
     * runs showDialogAndKeepMinimumSize and reads getCloseState after it returns.
     */
    private abstract static class ConditionDialog extends JDialog {

        /**
         * A dialog counts as OK only when its OK button was pressed; every other way of closing
         * leaves CANCEL.
         */
        public static int CLOSE_STATE_OK = 1;
        public static int CLOSE_STATE_CANCEL = 2;

        /**
         * Null until keepMinimumSize records a size; componentResized does nothing while it is
         * null.
         */
        protected Dimension minSize = null;
        protected MyComponentAdapter autoResizer;

        /**
         * Used only to centre the dialog when it is shown.
         */
        private Dialog parentDialog;
        /**
         * Starts as CANCEL, so a dialog hidden any other way than through OK reports cancel.
         */
        private int closeState = CLOSE_STATE_CANCEL;


        /**
         * Modal with the given owner, so setVisible(true) blocks the caller until the dialog is
         * hidden.
         */
        public ConditionDialog(Dialog parent) {
            super(parent, true);

            this.parentDialog = parent;

            addWindowListener(
                    new WindowAdapter() {
                        public void windowClosing(WindowEvent e) {
                            // Hides without touching closeState, so the window's close button
                            // counts as whatever state is already set, CANCEL for a fresh dialog.
                            setVisible(false);
                        }
                    }
            );
        }

        /**
         * Calls the abstract getConditionPanel, so it must run after the subclass's own fields are
         * ready. The titled body takes all spare space, and the button row sits below it, pushed
         * right by leading glue.
         */
        protected void initComponents() {
            Container contentPane = getContentPane();
            contentPane.setLayout(new GridBagLayout());

            final JPanel body = new JPanel(new GridBagLayout());
            body.setBorder(BorderFactory.createTitledBorder(getBorderTitle()));
            body.add(getConditionPanel(),
                    new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH,
                            new Insets(5, 5, 5, 5), 0, 0));

            JButton okButton = new JButton(bundleCache.getStringFromBundle("conditions.fieldvaluechanged.ui.config.forcondition.window.ok"));
            okButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Set before hiding, because hiding the modal dialog returns control to the
                    // caller, which reads the close state next.
                    closeState = CLOSE_STATE_OK;
                    setVisible(false);
                }
            });
            JButton cancelButton = new JButton(bundleCache.getStringFromBundle("conditions.fieldvaluechanged.ui.config.forcondition.window.cancel"));
            cancelButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    closeState = CLOSE_STATE_CANCEL;
                    setVisible(false);
                }
            });

            final JPanel buttonPanel = new JPanel();
            buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
            buttonPanel.add(Box.createHorizontalGlue());
            buttonPanel.add(okButton);
            buttonPanel.add(Box.createHorizontalStrut(5));
            buttonPanel.add(cancelButton);


            // Gives both buttons the same margin, then the height and width of the largest one.
            ComponentHelper.setButtonMargin(buttonPanel, new Insets(1,5,1,5));
            ComponentHelper.setMinimumCommonButtonSizes(buttonPanel);

            contentPane.add(body,
                    new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH,
                            new Insets(5, 5, 5, 5), 0, 0));
            contentPane.add(buttonPanel,
                    new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
                            new Insets(5, 5, 5, 5), 0, 0));

        }

        public int getCloseState() {
            return closeState;
        }

        /**
         * Records the current size as the floor and installs the adapter that grows the window
         * back when a resize goes below it.
         */
        public void keepMinimumSize() {
            this.minSize = getSize();
            this.autoResizer = new MyComponentAdapter();
            this.addComponentListener(autoResizer);
        }

        /**
         * Same as passing null: the packed size becomes the minimum.
         */
        public void showDialogAndKeepMinimumSize() {
            showDialogAndKeepMinimumSize(null);
        }

        /**
         * Packs, raises each side to minsize unless that side is -1, records the result as the
         * minimum, centres over the owner and shows. Example: packed 250 by 120 with minsize 300
         * by 0 becomes 300 by 120.
         */
        public void showDialogAndKeepMinimumSize(Dimension minsize) {
            pack();

            if (minsize != null) {
                Dimension packSize = getSize();

                if (minsize.width != -1 && packSize.width < minsize.width) {
                    packSize.width = minsize.width;
                }

                if (minsize.height != -1 && packSize.height < minsize.height) {
                    packSize.height = minsize.height;
                }

                setSize(packSize);
            }

            keepMinimumSize();
            // Centring uses the dialog's width and height, so it comes after pack and setSize.
            ComponentHelper.centerWindowToParent(this, parentDialog);
            setVisible(true);
        }

        protected abstract String getBorderTitle();

        protected abstract JPanel getConditionPanel();

        private class MyComponentAdapter extends ComponentAdapter {
            public MyComponentAdapter() {
            }

            /**
             * Raises any side below minSize back to it, then any side below the preferred size;
             * when nothing needs raising the window is left alone. Example: minSize 300 by 150,
             * preferred 280 by 160 and a resize to 400 by 100 give 400 by 150, then 400 by 160.
             * The setSize call causes another resize event, which finds nothing to raise.
             */
            public void componentResized(ComponentEvent e) {
                if (minSize != null) {
                    Dimension currentSize = e.getComponent().getSize();
                    Dimension resultMinSize = buildLargestDimension(currentSize, minSize);
                    Dimension toSet;

                    if (resultMinSize != null) {
                        Dimension dimension
                                = buildLargestDimension(resultMinSize, e.getComponent().getPreferredSize());
                        toSet = (dimension == null) ? resultMinSize : dimension;
                    } else {
                        toSet = buildLargestDimension(currentSize, e.getComponent().getPreferredSize());
                    }

                    if (toSet != null) {
                        setSize(toSet);
                    }
                }
            }

            /**
             * Returns size1 with each side raised to size2's where size2 is larger, or null when
             * size1 already covers size2 on both sides; callers treat null as no change.
             */
            private Dimension buildLargestDimension(Dimension size1, Dimension size2) {
                Dimension result = null;

                if (size1.width < size2.width) {
                    result = new Dimension(size2.width, size1.height);
                }

                if (size1.height < size2.height) {
                    if (result == null) {
                        result = new Dimension(size1.width, size2.height);
                    } else {
                        result.height = size2.height;
                    }
                }

                return result;
            }
        }


     /**
      * Static helpers for sizing buttons, centring windows and building text formatters; the
      * button helpers act on JButtons found anywhere inside a container by findAllChildrenOfType.
      */
     public static class ComponentHelper {


         /**
          * Sets one width on every JButton found in the container.
          */
         public static void setButtonWidth(Container cont, int width) {
             setButtonWidth(findAllChildrenOfType(cont, JButton.class), width);
         }


         /**
          * Only components whose class is exactly JButton are found, so buttons of JButton
          * subclasses keep their margin.
          */
         public static void setButtonMargin(Container cont, Insets margin) {
                 Collection allChildrenOfType = findAllChildrenOfType(cont, JButton.class);
                 for (Iterator iterator = allChildrenOfType.iterator(); iterator.hasNext();) {
                         JButton jButton = (JButton) iterator.next();
                         jButton.setMargin(margin);
                 }
         }

         /**
          * A width of -1 means no button was measured and changes nothing; non-JButton entries are
          * skipped. The width goes into the minimum, preferred and maximum sizes, each keeping its
          * own height, so layouts that honour these sizes show every button at exactly that width.
          */
         public static void setButtonWidth(Collection buttons, int width) {
             if(width != -1){
                 Iterator it = buttons.iterator();
                 while (it.hasNext()) {
                     Object obj = it.next();
                     if(obj instanceof JButton){
                         JButton button = (JButton) obj;
                         Dimension size = button.getMinimumSize();
                         size.width = width;
                         button.setMinimumSize(size);

                         size = button.getPreferredSize();
                         size.width = width;
                         button.setPreferredSize(size);

                         size = button.getMaximumSize();
                         size.width = width;
                         button.setMaximumSize(size);
                     }
                 }
             }
         }

         /**
          * Height counterpart of setButtonWidth, with the same -1 rule, keeping each size's width.
          */
         public static void setButtonHeight(Collection buttons, int height) {
             if(height != -1){
                 Iterator it = buttons.iterator();
                 while (it.hasNext()) {
                     Object obj = it.next();
                     if(obj instanceof JButton){
                         JButton button = (JButton) obj;
                         Dimension size = button.getMinimumSize();
                         size.height = height;
                         button.setMinimumSize(size);

                         size = button.getPreferredSize();
                         size.height = height;
                         button.setPreferredSize(size);

                         size = button.getMaximumSize();
                         size.height = height;
                         button.setMaximumSize(size);
                     }
                 }
             }
         }

         /**
          * Right-aligns the buttons with leading glue, puts a 5-pixel strut between neighbours but
          * not after the last, and gives all of them the largest button's height and width. Three
          * buttons give glue, b1, strut, b2, strut, b3.
          */
         public static JPanel createButtonGroup(JButton[] buttons) {
             JPanel buttonPanel = new JPanel();
             buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
             buttonPanel.add(Box.createHorizontalGlue());

             for (int i = 0; i < buttons.length; i++) {
                 buttonPanel.add(buttons[i]);
                 if(i+1 < buttons.length)
                     buttonPanel.add(Box.createHorizontalStrut(5));
             }
             setMinimumCommonButtonSizes(buttonPanel);
             return buttonPanel;
         }

         /**
          * Keeps the current preferred width and replaces only the height.
          */
         public static void setPreferredComponentHeight(JComponent comp, int height) {
             comp.setPreferredSize(new Dimension((int) comp.getPreferredSize().getWidth(), height));
         }

         public static void setMinimumCommonButtonWidth(Container cont) {
             Collection buttons = findAllChildrenOfType(cont, JButton.class);
             ComponentHelper.setButtonWidth(buttons,
                     getMinimumCommonButtonWidth(buttons));
         }

         public static void setMinimumCommonButtonHeight(Container cont) {
             Collection buttons = findAllChildrenOfType(cont, JButton.class);
             ComponentHelper.setButtonHeight(buttons,
                     getMinimumCommonButtonHeight(buttons));
         }

         /**
          * Measures and sets heights first, then widths; setting heights keeps each preferred
          * width, so the widths read next are unaffected.
          */
         public static void setMinimumCommonButtonSizes(Container cont) {
             Collection buttons = findAllChildrenOfType(cont, JButton.class);
             ComponentHelper.setButtonHeight(buttons,
                     getMinimumCommonButtonHeight(buttons));
             ComponentHelper.setButtonWidth(buttons,
                     getMinimumCommonButtonWidth(buttons));
         }

         /**
          * Clears all three size overrides on every JButton so each measures itself again.
          */
         public static void resetButtonSizes(Container cont) {
                 Collection buttons = findAllChildrenOfType(cont, JButton.class);
                 for (Iterator iterator = buttons.iterator(); iterator.hasNext();) {
                         JButton jButton = (JButton) iterator.next();
                         jButton.setMinimumSize(null);
                         jButton.setMaximumSize(null);
                         jButton.setPreferredSize(null);
                 }
         }

         public static int getMinimumCommonButtonWidth(Container cont) {
             return getMinimumCommonButtonWidth(findAllChildrenOfType(cont, JButton.class));
         }

         /**
          * Returns the largest preferred width among the JButtons, the narrowest width all of them
          * fit in, or -1 when the collection holds none. Preferred widths 70 and 85 give 85.
          */
         public static int getMinimumCommonButtonWidth(Collection buttons) {
             int minWidth = -1;
             Iterator it = buttons.iterator();

             while (it.hasNext()) {
                 Object obj = it.next();
                 if(obj instanceof JButton){
                     JButton jButton = (JButton) obj;
                     Dimension dim = jButton.getPreferredSize();
                     if (minWidth < dim.width)
                         minWidth = dim.width;
                 }
             }
             return minWidth;
         }

         /**
          * Returns the largest preferred height among the JButtons, or -1 when there are none.
          * Heights 22 and 26 give 26.
          */
         public static int getMinimumCommonButtonHeight(Collection buttons) {
             int minHeight = -1;
             Iterator it = buttons.iterator();

             while (it.hasNext()) {
                 Object obj = it.next();
                 if(obj instanceof JButton){
                     JButton jButton = (JButton) obj;
                     Dimension dim = jButton.getPreferredSize();
                     if (minHeight < dim.height)
                         minHeight = dim.height;
                 }
             }
             return minHeight;
         }

         /**
          * Es müssen alle Komponenten <Class>cls</Class>
          * Untkomponenten von <Class>cont</Class> raus gesucht
          *
          * @param cont
          * @param cls
          */
         public static Collection findAllChildrenOfType(Container cont, Class cls) {
             // Depth-first search over the container's children. A child whose class name equals
             // cls's name is collected and not searched further; any other child that is a
             // Container is searched recursively. Matching is by exact class name, so subclasses
             // of cls are not collected.
             Collection coll = new ArrayList();
             int count = cont.getComponentCount();
             if (count > 0) {
                 for (int i = 0; i < count; i++) {
                     Component c = cont.getComponent(i);
                     if (c.getClass().getName().equals(cls.getName())) {
                         coll.add(c);
                     }
                     else if (c instanceof Container) {
                         Collection sub = findAllChildrenOfType((Container)c, cls);
                         coll.addAll(sub);
                     }
                 }
             }
             return coll;
         }

         /**
          * Centres component over parent using the parent's screen position and size, clamping
          * negative coordinates to 0. Example: parent at (100, 50) sized 600 by 400 and a 300 by
          * 200 dialog give (100 + 300 - 150, 50 + 200 - 100) = (250, 150). getLocationOnScreen
          * needs the parent to be showing.
          */
         public static void centerWindowToParent(Component component,
                 Component parent) {
             // A rectangle at the origin with the parent's size, so its centre is half the
             // parent's width and height.
             Rectangle screen = new Rectangle(parent
                     .getSize());
             Point center = new Point((int) screen.getCenterX(), (int) screen
                     .getCenterY());
             Point locationOnScreen = parent.getLocationOnScreen();

             int newPosX = locationOnScreen.x + center.x - component.getWidth() / 2;
             int newPosY = locationOnScreen.y + center.y - component.getHeight() / 2;

             // Negative coordinates become 0, keeping the top-left corner at or beyond the screen
             // origin.
             Point newLocation = new Point(
                                                             (newPosX < 0) ? 0 : newPosX,
                     (newPosY < 0) ? 0 : newPosY);

             component.setLocation(newLocation);
         }


                /**
                 * Returns a more useful formatter. Null values will yield to an empty string in the textfield and a NULL value.
                 * @param formatter
                 * @return a more useful formatter. Null values will yield to an empty string in the textfield and a NULL value.
                 */
                public static JFormattedTextField.AbstractFormatter createNullableFormatter(
                        final JFormattedTextField.AbstractFormatter formatter) {
                        // Wraps formatter so empty text parses to null instead of being passed on;
                        // formatting a value is delegated unchanged.
                        try {
                                return new JFormattedTextField.AbstractFormatter() {
                                        public Object stringToValue(String text) throws ParseException {
                                                // Text for which Str.isEmpty is true yields null
                                                // without calling the wrapped formatter.
                                                if (Str.isEmpty(text))
                                                        return null;
                                                return formatter.stringToValue(text);
                                        }

                                        public String valueToString(Object value) throws ParseException {
                                                return formatter.valueToString(value);
                                        }
                                };
                        } catch (Throwable e) {
                                throw e;
                        }
                }

                /**
                 * Creates a percentage formatter
                 * @return a percentage formatter
                 */
                public static JFormattedTextField.AbstractFormatterFactory createPercentageFormatterFactory() {
                        // Display uses a percent format with two decimals; while editing, the
                        // value is shown multiplied by 100 in a plain number format and parsed
                        // input is divided by 100. Example: a stored 0.125 shows as 12.50% and
                        // edits as 12.50, and typing 12.5 stores 0.125.
                        try {
                                NumberFormat percentDisplayFormat = NumberFormat.getPercentInstance();
                                percentDisplayFormat.setMinimumFractionDigits(2);
                                NumberFormat percentEditFormat = NumberFormat.getNumberInstance();
                                percentEditFormat.setMinimumFractionDigits(2);

                                NumberFormatter percentEditFormatter= new NumberFormatter(percentEditFormat) {
                                        // Multiplies by 100 before formatting for editing; a null
                                        // value passes through unchanged.
                                        public String valueToString(Object o) throws ParseException {
                                                Number number= (Number) o;
                                                if (number != null) {
                                                        double d= number.doubleValue() * 100;
                                                        number= new Double(d);
                                                }
                                                return super.valueToString(number);
                                        }
                                        // Divides parsed input by 100, so typing 50 stores 0.5; a
                                        // null result passes through.
                                        public Object stringToValue(String s) throws ParseException {
                                                Number number= (Number) super.stringToValue(s);
                                                if (number != null) {
                                                        double d= number.doubleValue() / 100;
                                                        number= new Double(d);
                                                }
                                                return (number);
                                        }
                                };

                                // The arguments are the default, display and edit formatters; the
                                // percent format serves as both default and display.
                                return new DefaultFormatterFactory
                                        (new NumberFormatter(percentDisplayFormat),
                                         new NumberFormatter(percentDisplayFormat),
                                         percentEditFormatter);
                        } catch (Throwable e) {
                                throw e;
                        }
                }
        }
    }

}
