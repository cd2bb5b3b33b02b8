package com.norridex.cumulus.utils;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The formula function catalogue, whose static initialiser reads every help text from the cjc bundle. */
class FieldFormulaFunctionsTest {

  @Test
  void catalogueLoadsWithHelpFromTheBundle() {
    assertEquals(32, FieldFormulaFunctions.getFunctions().size());
    assertEquals("<html>Returns the start of the current minute.</html>",
        FieldFormulaFunctions.getFunctions().get("startOfMinute").getFunctionHelp());
  }
}
