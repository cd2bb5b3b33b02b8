/*
 * Checks that a renamer set list keeps names and positions in step through deletes, replaces and
 * in-place edits. After A is removed, C replaced and B edited, a list rebuilt from the root pack's
 * data holds B then C with both edits.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;
import org.junit.jupiter.api.Test;

import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.*;

/** ListPackWrapper's registrations and list positions, through the renamer set list. */
class RenamerSetListTest {

  @Test
  void positionsStayInStepThroughRemoveReplaceAndSave() {
    RenamerSettingsRoot root = new RenamerSettingsRoot(JPack.newRecordPack());
    RenamerSetList sets = root.getSetList();
    sets.createSet("A");
    sets.createSet("B");
    sets.createSet("C");
    sets.deleteSet("A");
    RenamerSet c = sets.getSet("C");
    c.setAutoAddNumber(false);
    sets.replaceSet(c);
    sets.getSet("B").setAutoAddNumber(false);

    RenamerSetList reread = new RenamerSettingsRoot(new JPack(root.getPack().getData())).getSetList();
    assertEquals(Arrays.asList("B", "C"), reread.getSetNames());
    assertFalse(reread.getSet("B").isAutoAddNumber());
    assertFalse(reread.getSet("C").isAutoAddNumber());
  }
}
