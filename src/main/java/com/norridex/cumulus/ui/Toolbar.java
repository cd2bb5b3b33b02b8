/*
 * Wraps a native toolbar handle held in m_native, and each public method forwards to a private
 * native counterpart that works on that handle. Buttons and separators are placed by index. The
 * index-free overloads append at the end by passing countButtons() as the index; e.g., with 4
 * buttons the new one goes in at index 4. On finalization the native side is released first, then
 * Object finalization runs with any throwable ignored.
 */
package com.norridex.cumulus.ui;

import com.norridex.cumulus.CumulusException;

public class Toolbar {
   // ------------------------------------------------------------------
   // Constructor
   // ------------------------------------------------------------------

   private Toolbar(long nativePtr) {
      // The constructor is private, so instances are created only inside this class or from native
      // code.
      m_native = nativePtr;
   }

   // ------------------------------------------------------------------
   // Parent
   // ------------------------------------------------------------------

   public Object getParent() {
      return Application.getInstance();
   }

   // ------------------------------------------------------------------
   // Count
   // ------------------------------------------------------------------

   public int countButtons() {
      return countButtons1();
   }

   private native int countButtons1();

   // ------------------------------------------------------------------
   // Get toolbar button
   // ------------------------------------------------------------------

   public ToolbarButton getButton(int index) {
      return getButton1(index);
   }

   private native ToolbarButton getButton1(int index);

   // ------------------------------------------------------------------
   // Get toolbar button by command ID
   // ------------------------------------------------------------------

   public ToolbarButton getButtonByID(int buttonID) throws CumulusException {
      // Unlike lookup by position, lookup by command ID is declared to throw CumulusException from
      // the native call.
      return getButtonByID1(buttonID);
   }

   private native ToolbarButton getButtonByID1(int buttonID) throws CumulusException;

   // ------------------------------------------------------------------
   // Add button
   // ------------------------------------------------------------------

   public void addButton(int index, ToolbarButton button) {
      addButton1(index, button);
   }

   private native void addButton1(int index, ToolbarButton button);

   // ------------------------------------------------------------------
   // Add button (implicit index)
   // ------------------------------------------------------------------

   public void addButton(ToolbarButton button) {
      // The count is read just before the insert, so the index is the current end of the toolbar.
      addButton(countButtons(), button);
   }

   // ------------------------------------------------------------------
   // Remove toolbar button
   // ------------------------------------------------------------------

   public void removeButtonAt(int index) {
      removeButtonAt1(index);
   }

   private native void removeButtonAt1(int index);

   // ------------------------------------------------------------------
   // Add separator
   // ------------------------------------------------------------------

   public void addSeparator(int index) {
      addSeparator1(index);
   }

   private native void addSeparator1(int index);

   // ------------------------------------------------------------------
   // Add separator (default implementation)
   // ------------------------------------------------------------------

   public void addSeparator() {
      // Uses the same append-at-end rule as addButton(ToolbarButton), placing the separator after
      // all current buttons.
      addSeparator(countButtons());
   }

   // ------------------------------------------------------------------
   // Override finalize() to clean up native resources
   // ------------------------------------------------------------------

   @Override
   protected void finalize() {
      // Native resources are released before super.finalize(), and any throwable from the
      // superclass call is swallowed so finalization still returns normally.
      finalizeNative1();
      try {
         super.finalize();
      } catch (Throwable t) {
      }
   }

   private native void finalizeNative1();

   // ------------------------------------------------------------------
   // Instance data
   // ------------------------------------------------------------------

   private long m_native = 0;
}
