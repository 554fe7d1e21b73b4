/*
 * Drives the test plug-in through IBillExPoint as the host would. Each of the five member entry
 * keys must copy its own suffixed field into the role's kdtest_extendfield. An unknown key must
 * leave the role as it was, and the validator must pass an empty role.
 */
package kd.hr.ptmm.business.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.hr.ptmm.IBillExPoint;
import kd.sdk.hr.ptmm.common.model.SetMemberRoleFromEntryArgs;

import org.junit.jupiter.api.Test;

class BillExtPointTest {

    private static final String[] ENTRIES = {"join", "adjj", "adja", "adjq", "quit"};

    private final IBillExPoint exPoint = new BillExtPoint4TeamMemberRoleTest();

    /** The role after the host calls the plug-in with an entry row holding every entry's field. */
    private DynamicObject roleFromEntry(String entryKey) {
        DynamicObject entryRow = new DynamicObject();
        for (String entry : ENTRIES) {
            // Each field holds its own suffix, so copying from the wrong entry shows up as a wrong
            // value.
            entryRow.set("kdtest_extendfield" + entry, entry);
        }
        DynamicObject role = new DynamicObject();
        // The unknown-key test expects this preset value to survive.
        role.set("kdtest_extendfield", "before");
        exPoint.setMemberRoleFromEntry(new SetMemberRoleFromEntryArgs(entryKey, entryRow, role));
        return role;
    }

    @Test
    void eachEntryCopiesItsOwnField() {
        for (String entry : ENTRIES) {
            assertEquals(entry, roleFromEntry("member" + entry + "entry").get("kdtest_extendfield"), entry);
        }
    }

    @Test
    void unknownEntryLeavesRoleUnchanged() {
        assertEquals("before", roleFromEntry("memberotherentry").get("kdtest_extendfield"));
    }

    @Test
    void validatorPassesRole() {
        assertTrue(exPoint.memberRoleValidator(new DynamicObject(), new HashMap<>()));
    }
}
