/*
 * Checks the player class's survival rules without any activity. A seat is built with a fresh
 * icon, marks are applied through setStat, and its outcome for this cycle or overall is read back.
 * It also checks taking marks back, both by pressing a seat and repeating its latest mark, and by
 * recoverOldStatus, and that each undo also removes the layer the mark added to the icon.
 */
package com.drarodex.wwnotes.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.LayerDrawable;

import com.drarodex.wwnotes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** How a seat's marks of one cycle decide whether it survives, and how they are taken back. */
@RunWith(RobolectricTestRunner.class)
public class PlayerStatusTest {

    private static player seat(String... marks) {
        CircleImageView icon = new CircleImageView(RuntimeEnvironment.getApplication(), 0);
        // Every mark uses the death drawable. The tests only count layers, so which picture a mark
        // adds does not matter.
        player p = new player(0, 100000, R.drawable.dark_people, icon, false);
        for (String m : marks) p.setStat(m, R.drawable.death);
        return p;
    }

    private static boolean survives(String... marks) {
        return seat(marks).getPlayerFinalStatusInCurrentCycle();
    }

    private static int layers(player p) {
        return ((LayerDrawable) p.getPlayerView().getDrawable()).getNumberOfLayers();
    }

    @Test
    public void cycleOutcomeOfEachCombinationOfMarks() {
        // A kill alone is fatal, and rescue or protection each cancel it. Protection and rescue
        // together are fatal even with no kill, poison is fatal even when rescued, and each day
        // cause in the loop kills through protection.
        assertTrue(survives());
        assertFalse(survives("killed"));
        assertTrue(survives("killed", "rescued"));
        assertTrue(survives("killed", "protected"));
        assertTrue(survives("protected", "scared", "checked"));
        assertFalse(survives("protected", "rescued"));
        assertFalse(survives("killed", "protected", "rescued"));
        assertFalse(survives("poised"));
        assertFalse(survives("killed", "rescued", "poised"));
        for (String m : new String[]{"voted", "shot", "taken", "jumped", "implicated"})
            assertFalse(m, survives("protected", m));
    }

    @Test
    public void deadFromAnEarlierCycleAndUndoOfMarks() {
        assertTrue(seat("killed", "rescued").getPlayerFinalStatus());
        player dead = seat("protected");
        dead.setPlayerOldStatus("dead");
        assertFalse(dead.getPlayerFinalStatus());

        // Pressing a marked seat again takes its last mark back, and the icon loses that layer.
        player p = seat("killed", "rescued");
        // The photo plus one layer per mark gives 1 + 2 = 3.
        assertEquals(3, layers(p));
        // With the press status set, repeating the latest mark removes that mark and its layer.
        p.setPressStatus(true);
        p.setStat("rescued", R.drawable.death);
        assertEquals("killed", p.getPlayerStatus());
        assertFalse(p.getPlayerFinalStatusInCurrentCycle());
        assertEquals(2, layers(p));
        p.setStat("killed", R.drawable.death);
        assertEquals("alive", p.getPlayerStatus());
        assertTrue(p.getPlayerFinalStatusInCurrentCycle());
        assertEquals(1, layers(p));

        // A mark given to a seat killed this cycle keeps its death layer while deaths are shown.
        player k = seat("killed");
        k.setShowDeath(true);
        k.setRole("lovers", R.drawable.lovers, true, true);
        // The photo, the kill's death layer and the lovers layer make 3.
        assertEquals(3, layers(k));

        player q = seat("killed", "protected");
        // Each call drops the latest mark: first the protection, which makes the kill fatal again,
        // then the kill itself. A third call on a seat with no marks leaves it alive.
        q.recoverOldStatus();
        assertFalse(q.getPlayerFinalStatusInCurrentCycle());
        assertEquals(2, layers(q));
        q.recoverOldStatus();
        assertTrue(q.getPlayerFinalStatusInCurrentCycle());
        q.recoverOldStatus();
        assertTrue(q.getPlayerFinalStatusInCurrentCycle());
    }
}
