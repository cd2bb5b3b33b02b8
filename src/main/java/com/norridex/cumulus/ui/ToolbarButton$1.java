/*
 * Declares an empty package-private class with no members.
 */
package com.norridex.cumulus.ui;

class ToolbarButton$1 { }
