/*
 * Holds one player's state for a game board and redraws that player's avatar as a stack of
 * drawable layers on a CircleImageView. Roles, markers and statuses each live in their own list of
 * resource ids. Every change rebuilds resIDlist from some of those lists and hands it, with
 * profilePath, to setDrawableLayers. The isPressed flag decides direction: setRole and setStat
 * apply a change when it is false and undo it when it is true, so callers set the press state
 * before calling them. Survival is derived from the names in statlist together with oldstat, and
 * it decides whether a death layer is added.
 */
package com.drarodex.wwnotes.Common;

import com.drarodex.wwnotes.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class player {
    private CircleImageView view = null;
    private int index = -1;  //position
    private int ViewID = -1;
    private boolean isPressed = false;
    private String role = "NA";
    /**
     * oldrole and oldresID hold one step of undo for setRole's role replacement; a second
     * replacement overwrites them.
     */
    private String oldrole = "NA";
    private int oldresID = 0;
    private boolean isSheriff = false;
    private boolean isThief = false;
    private boolean isLover = false;
    private boolean isShowDeath = false;
    /**
     * stat follows the last entry of statlist, and falls back to oldstat when statlist empties. An
     * oldstat of "dead" marks the player as dead whatever statlist holds.
     */
    private String stat = "alive";
    private String oldstat = "alive";

    private int profileResID = R.drawable.wenwen;
    private int deadResID = R.drawable.death;
    private String name;

    /**
     * statlist and statResIDlist are changed together by setStat, recoverOldStatus and
     * resetPlayerStatList, so entry i of one matches entry i of the other.
     */
    private List<String> statlist = new ArrayList<String>();
    private List<Integer> addedShownResIDList = new ArrayList<Integer>();//发言标记，判徒
    private List<Integer> addedHidenResIDList = new ArrayList<Integer>();//查验标记，毒药
    private List<Integer> roleResIDlist = new ArrayList<Integer>();  //狼人，村民等
    private List<Integer> statResIDlist = new ArrayList<Integer>();
    /**
     * Scratch list rebuilt from the other lists before every redraw.
     */
    private List<Integer> resIDlist = new ArrayList<Integer>();

    private boolean isPoised = false;
    /**
     * Changed only through setProtectedStatus and setScaredStatus, so they hold values the caller
     * carries over; the getCur methods read statlist instead.
     */
    private boolean isProtected = false;
    private boolean isScared = false;
    private File profilePath = null;


    /**
     * The role list starts with resID as its only entry, which gives setRole a last layer to
     * replace. name starts empty and profilePath null until set.
     */
    public player(int index, int ViewID, int resID, CircleImageView view, boolean isPressed) {
        this.ViewID = ViewID;
        this.view = view;
        this.index = index;
        this.isPressed = isPressed;

        roleResIDlist.add(resID);//role
        statResIDlist.clear();

        addedShownResIDList.clear();
        addedHidenResIDList.clear();

        this.isPoised = false;
        this.isProtected = false;
        this.isScared = false;
        this.isSheriff = false;
        this.isThief = false;
        this.isLover = false;
        this.isShowDeath = false;

        this.profileResID = R.drawable.wenwen;
        name = "";
        profilePath = null;

    }

    /**
     * Resets the seat for a new game. index, ViewID, view, name and profilePath are kept, and the
     * role list again holds just resID.
     */
    public void reinit(int resID, boolean isPressed) {
        statlist.clear();
        resIDlist.clear();
        statResIDlist.clear();

        roleResIDlist.clear();
        addedShownResIDList.clear();
        addedHidenResIDList.clear();


        this.oldstat = "alive";
        this.stat = "alive";
        this.role = "NA";
        this.oldrole = "NA";
        this.isPressed = isPressed;

        roleResIDlist.add(resID);//role
        statResIDlist.clear();

        this.profileResID = R.drawable.wenwen;

        this.isPoised = false;
        this.isProtected = false;
        this.isScared = false;
        this.isSheriff = false;
        this.isShowDeath = false;
        this.isThief = false;
        this.isLover = false;
    }


    /**
     * With isPressed false the call applies a role or marker; with it true, the same arguments
     * undo it. sheriff, thief and lovers also toggle their flags. An addition goes to the shown
     * list when the profile is shown and to the hidden list otherwise; a non-addition replaces the
     * last role layer.
     */
    public void setRole(String newRole, int resID, boolean isProfileShown, boolean isAddition) {
        if (isPressed == false) {
            if (newRole.equals("sheriff")) {
                isSheriff = true;
            } else if (newRole.equals("thief")) {
                isThief = true;
            } else if (newRole.equals("lovers")) {
                isLover = true;
            }

            //当前已显示的卡牌，只有发言
            if (isProfileShown && isAddition) {
                addedShownResIDList.add(resID);
            } else if (isAddition) {
                addedHidenResIDList.add(resID);
            } else {
                oldrole = role;
                role = newRole;
                // Needs a non-empty role list. Example: with roles [A], setting W makes oldresID A
                // and the list [W]; undoing W removes it and adds A back, giving [A].
                oldresID = roleResIDlist.remove(roleResIDlist.size() - 1); //移除最后一个
                roleResIDlist.add(resID);
            }

        }

        if (isPressed == true) {
            if (newRole.equals("sheriff")) {
                isSheriff = false;
            } else if (newRole.equals("thief")) {
                isThief = false;
            } else if (newRole.equals("lovers")) {
                isLover = false;
            }

            if (isProfileShown && isAddition) {
                // removeAll drops every equal id, so a marker added twice is cleared by one undo.
                addedShownResIDList.removeAll(Arrays.asList(resID));
            } else if (isAddition) {
                addedHidenResIDList.removeAll(Arrays.asList(resID));
            } else {
                role = oldrole;
                roleResIDlist.removeAll(Arrays.asList(resID));
                roleResIDlist.add(oldresID);
            }
        }

        resIDlist.clear();
        //显示完善卡
        if (isProfileShown) {
            resIDlist.add(profileResID);
            resIDlist.addAll(addedShownResIDList);
        } else {
            resIDlist.addAll(roleResIDlist);
            resIDlist.addAll(addedShownResIDList);
            resIDlist.addAll(addedHidenResIDList);
            resIDlist.addAll(statResIDlist);
        }

        // While deaths are shown, a player dead this cycle or before keeps the death layer, as in
        // setPlayerIconByProfile.
        if (isShowDeath && (!getPlayerFinalStatus() || oldstat == "dead")) {
            resIDlist.add(deadResID);
        }
        view.setDrawableLayers((ArrayList<Integer>) resIDlist, profilePath);
    }

    /**
     * Applies a status when isPressed is false and undoes one when it is true. On undo newStat is
     * not stored: stat becomes the previous entry or oldstat. The undo needs statlist to be
     * non-empty.
     */
    public void setStat(String newStat, int resID) {

        if (isPressed == false) {
            stat = newStat;
            statlist.add(newStat);
            statResIDlist.add(resID);
        }

        if (isPressed == true) {
            statlist.remove(statlist.size() - 1);
            statResIDlist.remove(statResIDlist.size() - 1);
            if (statlist.size() > 0) {
                stat = statlist.get(statlist.size() - 1);
            } else {
                stat = oldstat;
            }

        }

        resIDlist.clear();
        // voted, taken, shot and jumped draw the profile with shown markers, plus that status's
        // icon when applying. Any other status draws the role, the markers and the whole status
        // stack.
        if (newStat != "voted" && newStat != "taken" && newStat != "shot" && newStat != "jumped") {
            resIDlist.addAll(roleResIDlist);
            resIDlist.addAll(addedHidenResIDList);
            resIDlist.addAll(addedShownResIDList);
            resIDlist.addAll(statResIDlist);
        } else {

            if (isPressed == false) {
                resIDlist.add(profileResID);
                resIDlist.addAll(addedShownResIDList);
                resIDlist.add(resID);
            } else {
                resIDlist.add(profileResID);
                resIDlist.addAll(addedShownResIDList);
            }

        }
        view.setDrawableLayers((ArrayList<Integer>) resIDlist, profilePath);
    }

    public boolean getOldProtectedStatus() {
        return isProtected;
    }

    public boolean getCurProtectedStatus() {
        // True if protected appears anywhere in this cycle's statuses; getOldProtectedStatus
        // returns the stored flag instead.
        return statlist.contains("protected");
    }

    public boolean getOldScaredStatus() {
        return isScared;
    }

    public boolean getCurScaredStatus() {
        return statlist.contains("scared");
    }

    public void setProtectedStatus(boolean isProtected) {
        this.isProtected = isProtected;
    }

    public void setScaredStatus(boolean isScared) {
        this.isScared = isScared;
    }

    public void setPlayerView(CircleImageView view) {
        this.view = view;
    }

    public CircleImageView getPlayerView() {
        return view;
    }

    public void setPlayerIndex(int index) {
        this.index = index;
    }

    public int getPlayerIndex() {
        return index;
    }


    public void setPlayerViewID(int ViewID) {
        this.ViewID = ViewID;
    }

    public int getPlayerViewID() {
        return ViewID;
    }

    public void setProfileResID(int profileResID) {
        this.profileResID = profileResID;
    }

    public void setProfilePath(File profilePath) {
        this.profilePath = profilePath;
    }

    public File getPlayerProfilePath() {
        return profilePath;
    }


    public void setPlayerRole(String role) {
        this.role = role;
    }

    public String getPlayerRole() {
        return role;
    }

    public boolean getPlayerSheriffStatus() {
        return isSheriff;
    }

    public void setShowDeath(boolean isShowDeath) {
        this.isShowDeath = isShowDeath;
    }

    public void setPlayerSheriffStatus(boolean isSheriff) {
        this.isSheriff = isSheriff;
    }

    public void setPlayerOldRole(String role) {
        this.oldrole = role;
    }

    public void setPressStatus(boolean isPressed) {
        this.isPressed = isPressed;
    }

    public boolean getPressStatus() {
        return this.isPressed;
    }

    public void setPlayerStatus(String stat) {
        this.stat = stat;
    }

    public String getPlayerStatus() {
        return stat;
    }

    public String getPlayerOldStatus() {
        return oldstat;
    }

    public void setPlayerOldStatus(String stat) {
        this.oldstat = stat;
    }

    /**
     * Clears the stacks without changing stat or oldstat and without redrawing.
     */
    public void resetPlayerStatList() {
        statlist.clear();
        resIDlist.clear();
        statResIDlist.clear();
    }

    /**
     * Returns true when the player survives the statuses in statlist, scanned in order. Any
     * jumped, poised, voted, shot, taken or implicated ends the scan at once with false.
     */
    public boolean getPlayerFinalStatusInCurrentCycle() {
        boolean result = false;
        boolean killed = false;
        boolean protect = false;
        boolean rescued = false;

        for (int i = 0; i < statlist.size(); i++) {
            String item = statlist.get(i);

            if (item.equals("jumped")) return result;
            if (item.equals("poised")) return result;
            if (item.equals("voted")) return result;
            if (item.equals("shot")) return result;
            if (item.equals("taken")) return result;
            if (item.equals("implicated")) return result;

            if (item.equals("killed")) {
                killed = true;
            } else if (item.equals("rescued")) {
                rescued = true;
            } else if (item.equals("protected")) {
                protect = true;
            }

        }

        // Examples: an empty list gives true and killed alone gives false; killed then rescued
        // gives true. Killed, protected and rescued give false through the next check, as do
        // protected and rescued without killed.
        if (rescued == true || protect == true || killed == false) {
            result = true;
        }


        if (protect == true && rescued == true) {
            result = false;
        }

        return result;
    }


    public boolean getPlayerFinalStatus() {
        // A player already dead in oldstat stays dead whatever statlist holds.
        if (oldstat == "dead") return false;
        return getPlayerFinalStatusInCurrentCycle();
    }

    /**
     * Adds resID to the caller's list only when it is not already there; no field changes and
     * nothing is redrawn.
     */
    public void addResID(ArrayList<Integer> list, int resID) {
        boolean isCleared = true;
        for (int i : list) {
            if (i == resID) {
                isCleared = false;
                break;
            }
        }
        if (isCleared) list.add(resID);
    }

    public void removeResID(ArrayList<Integer> list, int resID) {
        list.removeAll(Arrays.asList(resID));
    }


    public void recoverOldStatus() {
        // An empty statlist changes nothing and the view is not redrawn. As in setStat's undo, stat
        // becomes the entry now at the end, or oldstat; the icon follows the entry just removed.
        if (statlist.size() >= 1) {
            String removed = statlist.remove(statlist.size() - 1);
            statResIDlist.remove(statResIDlist.size() - 1);
            stat = statlist.size() > 0 ? statlist.get(statlist.size() - 1) : oldstat;

            resIDlist.clear();
            if (removed != "voted" && removed != "taken" && removed != "shot" && removed != "jumped") {
                resIDlist.addAll(roleResIDlist);
                resIDlist.addAll(addedShownResIDList);
                resIDlist.addAll(statResIDlist);
            } else {
                resIDlist.add(profileResID);
                resIDlist.addAll(addedShownResIDList);
            }

            view.setDrawableLayers((ArrayList<Integer>) resIDlist, profilePath);
        }
    }


    /**
     * Removes every copy of resID from the shown markers and the role list. It then draws only the
     * profile, plus the death layer when isProfileShown is true and the player is dead.
     */
    public void recoverOldRole(String role, int resID, boolean isProfileShown) {
        addedShownResIDList.removeAll(Arrays.asList(resID));
        roleResIDlist.removeAll(Arrays.asList(resID));

        resIDlist.clear();

        resIDlist.add(profileResID);

        if (isProfileShown && (!getPlayerFinalStatus() || oldstat == "dead")) {
            resIDlist.add(deadResID);
        }
        view.setDrawableLayers((ArrayList<Integer>) resIDlist, profilePath);

    }

    /**
     * Draws the role view: role, hidden and shown markers, with the death layer whenever the
     * player is dead, whatever isShowDeath holds. Status layers are not drawn.
     */
    public void setPlayerIconByRole() {

        resIDlist.clear();
        resIDlist.addAll(roleResIDlist);
        resIDlist.addAll(addedHidenResIDList);
        resIDlist.addAll(addedShownResIDList);
        if ((!getPlayerFinalStatus() || oldstat == "dead")) {
            resIDlist.add(deadResID);
        }
        view.setDrawableLayers((ArrayList<Integer>) resIDlist, profilePath);
    }

    /**
     * Draws the profile view; the death layer needs both a dead player and isShowDeath.
     */
    public void setPlayerIconByProfile() {

        resIDlist.clear();
        resIDlist.add(profileResID);
        resIDlist.addAll(addedShownResIDList);

        if ((!getPlayerFinalStatus() || oldstat == "dead") && isShowDeath) {
            resIDlist.add(deadResID);
        }
        view.setDrawableLayers((ArrayList<Integer>) resIDlist, profilePath);
    }


    /**
     * Moves srclist's contents into tarlist and leaves srclist empty; passing one list as both
     * arguments leaves it empty.
     */
    public void clearResIDList(ArrayList<Integer> srclist, ArrayList<Integer> tarlist) {
        tarlist.clear();
        tarlist.addAll(srclist);
        srclist.clear();
    }

    public void setPlayerName(String name) {
        this.name = name;
    }

    public boolean getPlayerLoverStatus(){
        return isLover;
    }

    public String getPlayerName() {
        return name;
    }
}
