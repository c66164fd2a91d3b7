/*
 * Checks RoleSetup directly over nine seats, with no screen. game() builds the seats and the setup
 * in the order the activity does, sets the role counts and builds the flow for one night. The
 * tests then assign roles and tap actions, calling release() and newCycle() in between to stand in
 * for what the activity does between steps and between nights. Results use mode −1 for accepted
 * and 0 for refused, with the refusal message in value. A refused action must leave that action's
 * count unchanged.
 */
package com.drarodex.wwnotes.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drarodex.wwnotes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules of RoleSetup that the night and day steps rest on, over nine seats built as MainActivity builds them. */
@RunWith(RobolectricTestRunner.class)
public class RoleSetupTest {
    private static final String DEAD = "该玩家已死亡，请选择其他玩家";
    private final List<player> players = new ArrayList<>();
    private RoleSetup rs;

    // As MainActivity: initPlayersData, resetParamsForNewGame (reInit), readGameRoleSetting, then updateGameFlow(night).
    private void game(int night, Object... counts) {
        // Seat ids are 100000 plus the index, matching how the activity looks up seat views.
        for (int i = 0; i < 9; i++) {
            CircleImageView icon = new CircleImageView(RuntimeEnvironment.getApplication(), 0);
            players.add(new player(i, 100000 + i, R.drawable.dark_people, icon, false));
        }
        rs = new RoleSetup(players);
        rs.reInit();
        // The counts alternate a role key and an Integer count. An odd length or a wrong type
        // throws here.
        for (int i = 0; i < counts.length; i += 2) rs.setRoleCount((String) counts[i], (Integer) counts[i + 1]);
        rs.updateGameFlow(night);
    }

    private List<String> walk() {
        List<String> keys = new ArrayList<>();
        // The walk is capped at 30 keys, so a flow that never reaches day stops instead of looping
        // forever. The day key is recorded before the loop breaks.
        for (String k = "night"; keys.size() < 30; k = rs.getKeyForNextGameFlow(rs.getIteratorByKey(k))) {
            keys.add(k);
            if (k.equals("day")) break;
        }
        return keys;
    }

    // A step's confirm button (MainActivity.updatePressStatus).
    private void release() {
        // Without this, seats pressed in one step would stay pressed into the next.
        for (player p : players) p.setPressStatus(false);
    }

    // A new cycle as MainActivity.updatePlayersStatus and resetParamsForNewCycle leave it.
    private void newCycle() {
        for (player p : players) {
            // This cycle's protection and scare become the previous night's, which the no-repeat
            // rules read. Then the marks and the action lists are cleared.
            p.setProtectedStatus(p.getCurProtectedStatus());
            p.setScaredStatus(p.getCurScaredStatus());
            p.setPlayerStatus("alive");
            p.resetPlayerStatList();
            p.setPressStatus(false);
        }
        rs.resetActionList();
    }

    private void assign(int seat, String role) {
        assertEquals(-1, rs.setPlayerRoles(seat, role).mode);
        release();
    }

    private int tap(int seat, String action) {
        // Night 2 with rescue mode 3, under which the witch may save herself on any night.
        return rs.setPlayerAction(seat, action, 2, 3).mode;
    }

    private void refused(String message, int seat, String action, int night, int rescueMode) {
        int before = rs.getActionCount(action);
        RoleSetup.ReturningValues r = rs.setPlayerAction(seat, action, night, rescueMode);
        assertEquals(action, 0, r.mode);
        assertEquals(message, r.value);
        assertEquals(before, rs.getActionCount(action));
    }

    private String role(int seat) {
        return players.get(seat).getPlayerRole();
    }

    @Test
    public void flowHasRoleStepsOnNightOneOnlyAndLeavesOutUnusedRoles() throws Exception {
        game(1, "cupid", 1, "lovers", 2, "nightmare", 1, "wolf", 3, "witch", 1, "seer", 1, "hunter", 1,
                "sheriff", 1, "villager", 2, "others", 1, "savior", 0, "idiot", 0, "thief", 0, "white_wolf", 0);
        // Every key met is one MainActivity.showFragmentMethod knows; roles with count 0 are left out.
        assertEquals(Arrays.asList("night", "cupid", "lovers", "confirm", "nightmare", "scared", "wolf", "killed",
                "witch", "rescued", "poised", "seer", "checked", "hunter", "shootmsg", "sheriff", "day"), walk());
        // Keys that are not in the flow report index 50000.
        for (String k : new String[]{"villager", "talk", "voted", "shot", "savior", "protected"})
            assertEquals(k, 50000, rs.getIndexByKey(k));
        assertEquals(Arrays.asList("villager", "wolf", "white_wolf", "nightmare", "hunter"),
                Arrays.asList(RoleSetup.getAllRoles()).subList(0, 5));

        // From night 2 the role-naming steps drop out, leaving only the night actions.
        rs.updateGameFlow(2);
        assertEquals(Arrays.asList("night", "scared", "killed", "rescued", "poised", "checked", "shootmsg", "day"), walk());

        // A second setup, as the role draw builds one, leaves each step once in the flow.
        new RoleSetup();
        rs.updateGameFlow(2);
        Field flow = RoleSetup.class.getDeclaredField("GAMEFLOW");
        flow.setAccessible(true);
        assertEquals(8, ((List<?>) flow.get(null)).size());
    }

    @Test
    public void setPlayerRolesKeepsWhiteWolfOnWolvesDropsOldestAndGuardsTheBadge() {
        game(1, "wolf", 2, "white_wolf", 1, "sheriff", 1, "villager", 3);
        // White wolf needs a seat already holding the wolf role. On a bare seat it is not kept, so
        // the role stays NA and the count 0.
        rs.setPlayerRoles(0, "white_wolf");
        assertEquals("NA", role(0));
        assertEquals(0, rs.getRoleCount("white_wolf"));

        // Three wolves are tapped with a count of 2. The oldest, seat 0, is dropped and unpressed,
        // leaving seats 1 and 2.
        rs.setPlayerRoles(0, "wolf");
        rs.setPlayerRoles(1, "wolf");
        rs.setPlayerRoles(2, "wolf");
        assertEquals(Arrays.asList(1, 2), rs.getRoleList("wolf"));
        assertEquals("NA", role(0));
        assertFalse(players.get(0).getPressStatus());
        assertEquals("wolf", role(2));

        release();
        // On a wolf seat, white wolf is granted. Tapping it again turns the seat back into a plain
        // wolf.
        rs.setPlayerRoles(2, "white_wolf");
        assertEquals("white_wolf", role(2));
        assertEquals(2, rs.getRoledPlayer("white_wolf"));
        rs.setPlayerRoles(2, "white_wolf");
        assertEquals("wolf", role(2));
        assertEquals(0, rs.getRoleCount("white_wolf"));

        players.get(3).setPlayerOldStatus("dead");
        // A dead seat cannot take the badge, and the refusal leaves the sheriff flag off.
        RoleSetup.ReturningValues r = rs.setPlayerRoles(3, "sheriff");
        assertEquals(0, r.mode);
        assertEquals(DEAD, r.value);
        assertFalse(players.get(3).getPlayerSheriffStatus());
        assign(4, "sheriff");
        assertTrue(players.get(4).getPlayerSheriffStatus());

        // The dead sheriff passes the badge: it moves to the new seat.
        players.get(4).setPlayerOldStatus("dead");
        assertEquals(-1, rs.setPlayerRoles(5, "sheriff").mode);
        assertFalse(players.get(4).getPlayerSheriffStatus());
        assertTrue(players.get(5).getPlayerSheriffStatus());
        assertEquals(Arrays.asList(5), rs.getRoleList("sheriff"));
        // Tapping the holder again removes the badge and the count falls to 0.
        rs.setPlayerRoles(5, "sheriff");
        assertFalse(players.get(5).getPlayerSheriffStatus());
        assertEquals(0, rs.getRoleCount("sheriff"));
    }

    @Test
    public void setPlayerActionRefusesWithItsMessages() {
        game(2, "wolf", 3, "witch", 1, "hunter", 1, "savior", 1, "nightmare", 1, "villager", 2);
        assign(0, "witch");
        assign(1, "wolf");
        assign(6, "hunter");

        players.get(8).setPlayerOldStatus("dead");
        refused(DEAD, 8, "killed", 2, 3);
        refused("该玩家没有被狼人杀害，请选择其他玩家", 2, "rescued", 2, 3);

        // The witch herself is killed: rescue mode 1 never, 2 on night 1 only, 3 always.
        tap(0, "killed");
        release();
        refused("女巫不能自救", 0, "rescued", 1, 1);
        refused("女巫只有在第一晚才能自救", 0, "rescued", 2, 2);
        // Night 1 under mode 2 is allowed, and a second tap cancels the rescue. Mode 3 then allows
        // it on night 2.
        assertEquals(-1, rs.setPlayerAction(0, "rescued", 1, 2).mode);
        assertTrue(players.get(0).getPlayerFinalStatusInCurrentCycle());
        rs.setPlayerAction(0, "rescued", 1, 2);
        assertEquals(0, rs.getActionCount("rescued"));
        assertEquals(-1, rs.setPlayerAction(0, "rescued", 2, 3).mode);
        assertEquals(0, rs.getActedPlayer("rescued"));

        // Only seat 1, which holds a wolf, is accepted for jumped.
        refused("该玩家不能自爆", 2, "jumped", 2, 3);
        assertEquals(-1, tap(1, "jumped"));

        // While the hunter lives, shootmsg is accepted but not counted. Once the hunter is
        // poisoned, the shot is refused.
        assertEquals(-1, tap(6, "shootmsg"));
        assertEquals(0, rs.getActionCount("shootmsg"));
        tap(6, "poised");
        refused("猎人被女巫毒死，不能开枪带走其他玩家", 6, "shootmsg", 2, 3);

        newCycle();
        // Seat 3 is protected and seat 4 scared in one cycle. After the next cycle the same
        // targets are refused, but swapping them is accepted.
        tap(3, "protected");
        tap(4, "scared");
        newCycle();
        refused("守卫不能连续两晚守护同一个人", 3, "protected", 3, 3);
        refused("梦魇不能连续两晚恐吓同一个人", 4, "scared", 3, 3);
        assertEquals(-1, tap(4, "protected"));
        assertEquals(-1, tap(3, "scared"));
    }

    @Test
    public void anActionHoldsOneSeatAndASecondTapCancelsIt() {
        game(2, "wolf", 3, "witch", 1, "villager", 3);
        // killed holds one seat: tapping seat 2 moves the kill away from seat 1, which is restored
        // and unpressed.
        tap(1, "killed");
        tap(2, "killed");
        assertEquals(Arrays.asList(2), rs.getActionList("killed"));
        assertEquals("alive", players.get(1).getPlayerStatus());
        assertTrue(players.get(1).getPlayerFinalStatusInCurrentCycle());
        assertFalse(players.get(1).getPressStatus());
        assertFalse(players.get(2).getPlayerFinalStatusInCurrentCycle());

        // Tapping the holder again cancels the kill, and a fresh tap sets it on a new seat.
        tap(2, "killed");
        assertEquals(0, rs.getActionCount("killed"));
        assertTrue(players.get(2).getPlayerFinalStatusInCurrentCycle());
        tap(3, "killed");
        assertEquals(3, rs.getActedPlayer("killed"));
    }

    @Test
    public void followUpsOfHunterAndSheriff() {
        game(2, "wolf", 3, "hunter", 1, "witch", 1, "nightmare", 1, "sheriff", 1, "villager", 2);
        // With no hunter assigned yet, there is nothing that can shoot.
        assertFalse(rs.getHunterShootStatus());
        assign(1, "wolf");
        // Seat 1 is both wolf and sheriff, so it can take every death cause in the loop at the
        // end, including jumped.
        assign(1, "sheriff");
        assign(6, "hunter");
        // A living hunter has no follow-up. Killed, it has one. Poisoned as well, it has none and
        // cannot shoot.
        assertFalse(rs.checkFollowedActionByRole("hunter"));
        assertTrue(rs.getHunterShootStatus());

        tap(6, "killed");
        release();
        assertTrue(rs.checkFollowedActionByRole("hunter"));
        tap(6, "poised");
        assertFalse(rs.checkFollowedActionByRole("hunter"));
        assertFalse(rs.getHunterShootStatus());

        newCycle();
        tap(6, "killed");
        release();
        // Killed and then rescued, the hunter has no follow-up.
        tap(6, "rescued");
        assertFalse(rs.checkFollowedActionByRole("hunter"));

        newCycle();
        // Poison on another seat leaves the hunter able to shoot, but scaring the hunter or a
        // death in an earlier cycle takes that away.
        tap(2, "poised");
        assertTrue(rs.getHunterShootStatus());
        newCycle();
        tap(6, "scared");
        assertFalse(rs.getHunterShootStatus());
        newCycle();
        players.get(6).setPlayerOldStatus("dead");
        assertFalse(rs.getHunterShootStatus());

        // Each cause that kills the sheriff's seat calls for the badge follow-up, and each is
        // tried in a fresh cycle.
        for (String cause : new String[]{"killed", "implicated", "voted", "taken", "poised", "shot", "jumped"}) {
            newCycle();
            assertEquals(cause, -1, tap(1, cause));
            assertTrue(cause, rs.checkFollowedActionByRole("sheriff"));
        }
    }
}
