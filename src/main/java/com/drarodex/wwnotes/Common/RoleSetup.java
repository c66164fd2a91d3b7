/*
 * Keeps the state of a Werewolf-style party game: a fixed catalogue of night and day steps
 * (ALLFLOW), the ordered script picked from it for the configured roles (GAMEFLOW), and which
 * player indexes hold each role or were last targeted by each action. initFlow builds the
 * catalogue. setRoleCount followed by updateGameFlow picks the script and fills the flow-ID maps,
 * and the init or reInit calls then key the per-role and per-action lists from those maps.
 * setPlayerRoles and setPlayerAction toggle a player's selection, enforce caps and game rules, and
 * report a rejection through ReturningValues. All maps and both flow lists are static, so every
 * instance reads and writes the same game state.
 */
package com.drarodex.wwnotes.Common;

import android.util.Log;

import com.drarodex.wwnotes.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RoleSetup {

    /**
     * Flow IDs key the role, action and picture maps and are each element's flow. The lookups
     * return 50000 when nothing matches, and no step uses that value.
     */
    private static final int FLOW_ENTERNIGHT_ACTION = 10000;     // general
    private static final int FLOW_ENTERDAY_ACTION = 10001;       // general

    private static final int FLOW_NIGHTMARE_ROLE_SETTING = 20001;         // 梦魇
    private static final int FLOW_NIGHTMARE_SCARE_ACTION = 21002;          // 恐吓

    private static final int FLOW_WOLVES_ROLE_SETTING = 20003;     // 普通狼人
    private static final int FLOW_WOLVES_KILL_ACTION = 20004;      // 第一个技能：刀人

    private static final int FLOW_WHITEWOLF_ROLE_SETTING = 20005;     // 白狼王
    private static final int FLOW_WHITEWOLF_KILL_ACTION = 20006;      // 第一个技能：出刀

    private static final int FLOW_WITCH_ROLE_SETTING = 20007;     //女巫
    private static final int FLOW_WITCH_RESCUE_ACTION = 20008;    // 第一个技能：救人
    private static final int FLOW_WITCH_POISE_ACTION = 20009;     // 第二个技能：毒人

    private static final int FLOW_SEER_ROLE_SETTING = 20010;     // 预言家
    private static final int FLOW_SEER_CHECK_ACTION = 20011;     // 第一个技能：验人

    private static final int FLOW_HUNTER_ROLE_SETTING = 20012;   // 猎人
    private static final int FLOW_HUNTER_SHOOT_ACTION = 20014;      // 带人(死因)
    private static final int FLOW_HUNTER_SHOOTMSG_ACTION = 20013;   // 插旗

    private static final int FLOW_SAVIOR_ROLE_SETTING = 20015;     // 守卫
    private static final int FLOW_SAVIOR_PROTECT_ACTION = 20016;   //守人

    private static final int FLOW_IDIOT_ROLE_SETTING = 20017;     //白痴
    private static final int FLOW_IDIOT_STAY_ACTION= 40018;

    private static final int FLOW_SHERIFF_ROLE_SETTING = 20018; // 警长

    private static final int FLOW_PLAYER_TALKING_ACTION = 20019;
    private static final int FLOW_PLAYER_VOTE_ACTION = 20020;
    private static final int FLOW_PLAYER_VOTE2_ACTION = 20021;
    private static final int FLOW_WOLF_JUMP_ACTION = 20022;
    private static final int FLOW_WHITEWOLF_TAKE_ACTION = 20023;

    private static final int FLOW_VILLAGER_ROLE_SETTING = 40023;

    private static final int FLOW_SHERIFF_PASS_ACTION = 20024;

    private static final int FLOW_THEIF_ROLE_SETTING = 20030;             //小偷
    private static final int FLOW_THEIF_PICK_ACTION = 20031;

    private static final int FLOW_CUPID_ROLE_SETTING = 20032;      // 丘比特
    private static final int FLOW_CUPID_PAIR_ACTION = 20033;      // 立牌

    private static final int FLOW_LOVER_ROLE_SETTING = 20034;      //情侣
    private static final int FLOW_PLAYER_IMPLICATED_ACTION = 20035;      // 被殉情

    /**
     * ALLFLOW and the maps below are static and shared by every instance, while players belongs to
     * one instance. initFlow rebuilds ALLFLOW on every construction, so it holds each step once.
     */
    private static List<element> ALLFLOW = new ArrayList<>();
    /**
     * Ordered subset of ALLFLOW chosen by updateGameFlow; getIndexByIterator, getIndexByKey and
     * getKeyForNextGameFlow walk it by position.
     */
    private static List<element> GAMEFLOW = new ArrayList<element>();

    /**
     * Keyed by flow ID. roleMap and rolePicMap take mode-1 steps that have a drawable, actionMap
     * and actionPicMap take mode-0 steps that have one, and otherActionMap takes every other step.
     */
    private static Map<Integer,String> roleMap = new HashMap<Integer,String>();
    private static Map<Integer,String> actionMap = new HashMap<Integer, String>();
    private static Map<Integer,Integer> rolePicMap = new HashMap<Integer,Integer>();
    private static Map<Integer,Integer> actionPicMap = new HashMap<Integer, Integer>();
    private static Map<Integer,String> otherActionMap = new HashMap<Integer,String>();


    private static final String[] ROLE_VILLAGER = { "villager" };
    private static final String[] ROLE_GOD = { "hunter","witch","seer","savior","idiot","savior"};
    private static final String[] ROLE_WOLF = { "wolf","white_wolf","nightmare"};

    /**
     * Configured role counts set through setRoleCount; updateGameFlow keeps a role's steps only
     * when its count here is above zero.
     */
    private static Map<String,Integer> roleCount = new HashMap<String, Integer>(); //每个角色的数量
    private static Map<String,Integer> actionCount = new HashMap<String, Integer>(); //每个动作的最大数量
    /**
     * Lists of player indexes in the order they were added; the last entry is read as the current
     * holder or target.
     */
    private static Map<String,List<Integer>> roleList = new HashMap<String, List<Integer>>(); //角色与玩家的映射
    private static Map<String,List<Integer>> actionList = new HashMap<String, List<Integer>>(); //动作与玩家的映射

    /**
     * Indexes stored in roleList and actionList are positions in this list.
     */
    private List<player> players = new ArrayList<player>();

    /**
     * roleMap and actionMap are filled only by updateGameFlow. The init calls below find entries
     * only if updateGameFlow has already run on the shared maps; otherwise the count and list maps
     * start empty, and getRoleList or getActionList create lists on demand. Without players the
     * instance serves the role lookups alone and leaves the shared maps, a running game's, as
     * they are.
     */
    public RoleSetup(){
        initFlow();
    }

    /**
     * Keeps the caller's list itself rather than a copy, so player changes made on either side are
     * shared.
     */
    public RoleSetup(List<player> copyPlayer){
        players = copyPlayer;
        initFlow();
        initRoleCount();
        initRoleList();
        initActionCount();
        initActionList();
    }

    /**
     * Argument order is role, mode, key, flow ID, drawable, and the order of the calls decides the
     * order of GAMEFLOW.
     */
    public void addElement(String r, int m, String k, int f, int p){
        element e = new element(r, m, k, f, p);
        ALLFLOW.add(e);
    }

    /**
     * Steps are appended in play order: night marker, role-setting and night actions, then the day
     * marker and the daytime death steps.
     */
    public void initFlow(){
        ALLFLOW.clear();
        //////general///////
        addElement("general", 0, "night", FLOW_ENTERNIGHT_ACTION, 0);
        ///////////////特殊角色（主动）///////////////////
        addElement("villager", 1, "villager", FLOW_VILLAGER_ROLE_SETTING, R.drawable.villagers);
        addElement("thief", 1, "thief", FLOW_THEIF_ROLE_SETTING, R.drawable.thief);
        addElement("cupid", 1, "cupid", FLOW_CUPID_ROLE_SETTING, R.drawable.cupid);
        //////角色立牌动作（丘比特）/////
        addElement("cupid", 1, "lovers", FLOW_CUPID_PAIR_ACTION, R.drawable.lovers);
        // Mode -1 sends this step to otherActionMap despite its drawable, so it enters GAMEFLOW
        // only when isShown is 1 and lovers has a count.
        addElement("lovers", -1, "confirm", FLOW_LOVER_ROLE_SETTING, R.drawable.wenwen);

        //////各角色立牌动作///////
        addElement("nightmare", 1, "nightmare", FLOW_NIGHTMARE_ROLE_SETTING, R.drawable.nightmare);
        addElement("nightmare", 0, "scared", FLOW_NIGHTMARE_SCARE_ACTION, R.drawable.scared);
        addElement("wolf", 1, "wolf", FLOW_WOLVES_ROLE_SETTING, R.drawable.wolf);
        addElement("white_wolf", 1, "white_wolf", FLOW_WHITEWOLF_ROLE_SETTING, R.drawable.white_wolf);
        addElement("wolf", 0, "killed", FLOW_WOLVES_KILL_ACTION, R.drawable.wolf_kill);
        addElement("witch", 1, "witch", FLOW_WITCH_ROLE_SETTING, R.drawable.witch);
        addElement("witch", 0, "rescued", FLOW_WITCH_RESCUE_ACTION, R.drawable.rescued_new);
        addElement("witch", 0, "poised", FLOW_WITCH_POISE_ACTION, R.drawable.poised_new);
        addElement("seer", 1, "seer", FLOW_SEER_ROLE_SETTING, R.drawable.seer);
        addElement("seer", 0, "checked", FLOW_SEER_CHECK_ACTION, R.drawable.checked);
        addElement("hunter", 1, "hunter", FLOW_HUNTER_ROLE_SETTING, R.drawable.hunter);
        addElement("hunter", 0, "shootmsg", FLOW_HUNTER_SHOOTMSG_ACTION, R.drawable.shoot);
        addElement("savior", 1, "savior", FLOW_SAVIOR_ROLE_SETTING, R.drawable.protector);
        addElement("savior", 0, "protected", FLOW_SAVIOR_PROTECT_ACTION, R.drawable.saved);
        addElement("idiot", 1, "idiot", FLOW_IDIOT_ROLE_SETTING, R.drawable.idiot);
        addElement("sheriff", 1, "sheriff", FLOW_SHERIFF_ROLE_SETTING, R.drawable.sheriff);

        ///////////////各角色猎人或白狼王的死亡动作,以及白痴满足投票后被赦免动作///////////
        addElement("general", 0, "day", FLOW_ENTERDAY_ACTION, 0);
        // Role "others" keeps these steps out of GAMEFLOW, but their keys still reach actionMap so
        // setPlayerAction can record them.
        addElement("others", 0, "shot", FLOW_HUNTER_SHOOT_ACTION, R.drawable.shoot);
        addElement("others", 0, "voted", FLOW_PLAYER_VOTE_ACTION, R.drawable.vote);
        addElement("others", 0, "jumped", FLOW_WOLF_JUMP_ACTION, R.drawable.death);
        addElement("others", 0, "taken", FLOW_WHITEWOLF_TAKE_ACTION, R.drawable.death);
        addElement("others", 0, "stay", FLOW_IDIOT_STAY_ACTION, R.drawable.rescued);/////as an animation of idiot staying
        addElement("others", 0, "implicated", FLOW_PLAYER_IMPLICATED_ACTION, R.drawable.death);
        addElement("others", -1, "talk", FLOW_PLAYER_TALKING_ACTION, 0);
       }

    /**
     * Rebuilds the script and all flow-ID maps from ALLFLOW. Example: counts wolf 2 and seer 1
     * give night, killed, checked, day with isShown 0, and night, wolf, killed, seer, checked, day
     * with isShown 1.
     */
    public void updateGameFlow(int isShown){

         int length = ALLFLOW.size();
         GAMEFLOW.clear();
         actionPicMap.clear();
         actionMap.clear();
         roleMap.clear();
         rolePicMap.clear();
         otherActionMap.clear();

         for(int i=0;i<length;i++){
             element e = ALLFLOW.get(i);


             String r = e.role;
             int m = e.mode;
             String k = e.key;
             int f = e.flow;
             int p = e.resID;

             // Any step with resID 0 falls to the last branch whatever its mode, so night, day and
             // talk land in otherActionMap.
             if(m ==0 && p != 0) {
                 actionMap.put(f, k);
                 actionPicMap.put(f, p);
             } else if(m == 1 && p != 0) {
                 roleMap.put(f, k);
                 rolePicMap.put(f, p);
             }else if(m == -1 || p == 0){
                 otherActionMap.put(f,k);
             }

             // The count test uses the step's role, not its key, so cupid's lovers step follows
             // cupid's count.
             if(getOriRoleCount(r) > 0 || r.equals("general")){

                 // Villager and daytime steps are never scripted; with isShown other than 1 only
                 // mode-0 actions are kept.
                 if (!r.equals("others") && !r.equals("villager")){
                     if(isShown == 1){
                         GAMEFLOW.add(e);
                     }else {
                         if (m == 0) {
                             GAMEFLOW.add(e);
                         }
                     }
                 }

             }
        }

    }

    /**
     * Only hunter or sheriff can yield true, and only for the holder's latest index. Example:
     * sheriff list [4] with voted list [2, 4] makes the last voted player 4, so the answer is
     * true. For the hunter the poison test runs first, so a hunter who is the latest poison target
     * is refused even when also killed.
     */
    public boolean checkFollowedActionByRole( String role ){
        // 检查角色是否需要执行本动作

        boolean v = false;

        int index = getRoledPlayer(role);

        if(index == -1 || index >= players.size()){
            return v;
        }

        if(players.get(index).getPlayerFinalStatusInCurrentCycle()){
            return v;
        }

        //如果猎人被毒死，那就不用亮发动技能了
        if( isRolesEffectedbyAction(role, "poised")  && role.equals("hunter")  ){
            return v;
        }
        //猎人或警长被刀、殉情、投票或带走时需要发动技能
        else if(isRolesEffectedbyAction(role, "killed") && (role.equals("hunter") || role.equals("sheriff") ) ){
            v = true;
        }else if(isRolesEffectedbyAction(role, "implicated") && (role.equals("hunter") || role.equals("sheriff") ) ){
            v = true;
        }else if(isRolesEffectedbyAction(role, "voted") && (role.equals("hunter") || role.equals("sheriff") ) ){
            v = true;
        }else if(isRolesEffectedbyAction(role, "taken") && (role.equals("hunter") || role.equals("sheriff") ) ){
            v = true;
        }else if(isRolesEffectedbyAction(role, "poised") && role.equals("sheriff")){
            v = true;
        }else if(isRolesEffectedbyAction(role, "shot") && role.equals("sheriff")){
            v = true;
        }else if(isRolesEffectedbyAction(role, "jumped") && role.equals("sheriff")){
            v = true;
        }

        return v;
    }

    /**
     * Refused when the hunter is the latest scared target, when no hunter is recorded, or when the
     * hunter was already dead. With any poison recorded, the answer is true only if the latest
     * poison target is someone else.
     */
    public boolean getHunterShootStatus(){
        if(isRolesEffectedbyAction("hunter", "scared")){
            return false;
        }

        int index = getRoledPlayer("hunter");
        if(index < 0){
            return false;
        }

        if(players.get(index).getPlayerOldStatus().equals("dead")){
            return false;
        }

        if(getActionCount("poised") > 0){
            if(index != getActedPlayer("poised")){
                return true;
            }else{
                return false;
            }
        }

        return true;
    }

    /**
     * flowID must be in GAMEFLOW and not be its last step; otherwise get throws
     * IndexOutOfBoundsException, since the sentinel 50000 turns into index 50001.
     */
    public String getKeyForNextGameFlow(int flowID){
        int index = getIndexByIterator(flowID);

        return GAMEFLOW.get(index+1).key;
    }

    public int getIndexByIterator(int flowID){
        for(int i=0; i< GAMEFLOW.size();i++){
            element e = GAMEFLOW.get(i);
            if(e.flow == flowID){
                return i;
            }
        }
        return 50000;
    }

    /**
     * Catalogue keys are all distinct, so the first match is the only one.
     */
    public int getIndexByKey(String key){
        for(int i=0; i< GAMEFLOW.size();i++){
            element e = GAMEFLOW.get(i);
            if(e.key.equals(key)){
                return i;
            }
        }
        return 50000;
    }


    /**
     * Searches ALLFLOW, so it works before updateGameFlow and for steps filtered out of the
     * script.
     */
    public int getIteratorByKey(String key){
        for(int i=0; i< ALLFLOW.size();i++){
            element e = ALLFLOW.get(i);
            if(e.key.equals(key)){
                return e.flow;
            }
        }
        return 50000;
    }



    /**
     * Sets every count to 0 and every list to empty, for the keys now in roleMap and actionMap;
     * counts set by setRoleCount are lost, and keys absent from those maps are dropped.
     */
    public void reInit(){
        roleCount.clear();
        initRoleCount();

        roleList.clear();
        initRoleList();

        actionCount.clear();
        initActionCount();

        actionList.clear();
        initActionList();
    }


    /**
     * Reads the catalogue directly, so it works without updateGameFlow, unlike getRoleResID;
     * returns 0 rather than -1 when nothing matches.
     */
    public int getResIDByRole(String role){
        int resID = 0;
        int size = ALLFLOW.size();

        for(int i = 0; i<size; i++){
            element e = ALLFLOW.get(i);
            if(e.mode ==1 && e.resID != 0 && e.key.equals(role)){
                resID = e.resID;
                break;
            }
        }
        return resID;
    }

    /**
     * Gives the display name; sheriff, lovers and any unknown key get the default, and a null key
     * throws NullPointerException from the string switch.
     */
    public String getAliasDByRole(String aroleName){
        String ret;
        switch (aroleName){
            case "villager":
                ret = "普通村名";
                break;
            case "thief":
                ret = "盗贼";
                break;
            case "cupid":
                ret = "丘比特";
                break;
            case "witch":
                ret = "女巫";
                break;
            case "seer":
                ret = "预言家";
                break;
            case "idiot":
                ret = "白痴";
                break;
            case "hunter":
                ret = "猎人";
                break;
            case "white_wolf":
                ret = "白狼王";
                break;
            case "wolf":
                ret = "狼人";
                break;
            case "nightmare":
                ret = "梦魇";
                break;
            case "savior":
                ret = "守卫";
                break;
            default:
                ret = "未知";
                break;
        }

        return ret;
    }

    /**
     * Same keys and default as getAliasDByRole.
     */
    public String getDescrDByRole(String aroleName){
        String ret;
        switch (aroleName){
            case "villager":
                ret = "全程闭眼玩家，没有任何功能";
                break;
            case "thief":
                ret = "发牌时多放两张普通村名牌，在第一个晚上，盗贼可以把自己的身份牌和两张剩余牌其中一张交换，也可以不交换，如不交换，盗贼就和普通村民没区别。如果这两张牌都是狼人，则盗贼必须把自己的身份牌和其中一张交换，也就是盗贼必须成为狼人";
                break;
            case "cupid":
                ret = "在第一天晚上可以把两个人设为情侣（可以将自己设为情侣之一），这两个人若是其中之一死去，另一个也要跟着殉情。第一天晚上情侣睁眼互相确认（有些有互知身份，有些不互知身份），而丘比特无法得知情侣的身份";
                break;
            case "nightmare":
                ret = "晚上可以恐吓一位玩家，被恐吓的玩家包括狼人无法发动技能。梦魇在狼人之前睁眼恐吓玩家，然后和狼人一起选择杀死一名玩家";
                break;
            case "wolf":
                ret = "夜晚通过和其他狼人商议后杀死一名玩家";
                break;
            case "white_wolf":
                ret = "可以自爆带走场上任意一名玩家。";
                break;
            case "witch":
                ret = "一瓶解药、一瓶毒药，可在夜晚救人和毒人（不能同时使用）";
                break;
            case "seer":
                ret = "夜晚可查验一个人身份";
                break;
            case "hunter":
                ret = "出局后可以带走一个人（被毒无法使用）";
                break;
            case "idiot":
                ret = "平时与村民无异，但当他被票死的时候，他可以在别人发言时任意插嘴。其他死法（如：猎人带走、狼人杀死、女巫毒死）没有这个技能。白痴玩家翻开自己的身份牌，之后可以继续游戏，但是失去了投票的资格。";
                break;
            case "savior":
                ret = "每晚守卫暗中指定一个玩家，该玩家当晚会受到保护，不会被狼人杀害，守卫不能连续两晚守卫同一个人，守卫可以守卫自己。";
                break;
            default:
                ret = "未知";
                break;
        }

        return ret;
    }


    /**
     * Overwrites the count with 0 for each role in roleMap and leaves counts for other keys as
     * they were.
     */
    public void initRoleCount(){

        for(Map.Entry <Integer,String> entry:roleMap.entrySet()){
            roleCount.put(entry.getValue(), 0);
        }
    }

    /**
     * Replaces each role's list with a new empty one, so indexes recorded earlier for those roles
     * are dropped.
     */
    public void initRoleList(){

        for(Map.Entry <Integer,String> entry:roleMap.entrySet()){
            List<Integer> myList = new ArrayList<Integer>();
            roleList.put(entry.getValue(), myList);
        }
    }

    public void initActionCount(){

        for(Map.Entry <Integer,String> entry:actionMap.entrySet()){
            actionCount.put(entry.getValue(), 0);
        }
    }

    public void initActionList(){

        for(Map.Entry <Integer,String> entry:actionMap.entrySet()){
            List<Integer> myList = new ArrayList<Integer>();
            actionList.put(entry.getValue(), myList);
        }
    }

    /**
     * Reverse lookup; keys in roleMap are distinct, so HashMap iteration order cannot change the
     * result. Returns -1 when absent or before updateGameFlow has run.
     */
    public int getRoleIterator(String r){
        int result = -1;

        for(Map.Entry <Integer,String> entry:roleMap.entrySet()){
            if(entry.getValue().equals(r)){
                result = entry.getKey();
                break;
            }
        }

        return result;
    }

    public int getActionIterator(String a){
        int result = -1;

        for(Map.Entry <Integer,String> entry:actionMap.entrySet()){
            if(entry.getValue().equals(a)){
                result = entry.getKey();
                break;
            }
        }

        return result;
    }

    public String getRoleName(int flowId){
        if(roleMap.containsKey(flowId)){
            return roleMap.get(flowId);
        }
        return "NA";
    }

    public String getActionName(int flowId){
        if(actionMap.containsKey(flowId)){
            return actionMap.get(flowId);
        }

        return "NA";
    }

    /**
     * A missing role gives iterator -1, which is never a map key, so the result is -1.
     */
    public int getRoleResID(String r){
        int iter = getRoleIterator(r);
        if(rolePicMap.containsKey(iter)){
            return rolePicMap.get(iter);
        }
        return -1;
    }

    public int getActionResID(String a){
        int iter = getActionIterator(a);
        if(actionPicMap.containsKey(iter)){
            return actionPicMap.get(iter);
        }

        return -1;
    }


    /**
     * The order is villager, then ROLE_WOLF, then ROLE_GOD: 1 + 3 + 6 = 10 entries, with repeats
     * kept.
     */
    public static String[] getAllRoles() {
        int len = ROLE_VILLAGER.length + ROLE_GOD.length + ROLE_WOLF.length;
        String[] array = new String[len];

        System.arraycopy(ROLE_VILLAGER, 0, array, 0, ROLE_VILLAGER.length);
        System.arraycopy(ROLE_WOLF, 0, array, ROLE_VILLAGER.length, ROLE_WOLF.length);
        System.arraycopy(ROLE_GOD, 0, array, ROLE_VILLAGER.length + ROLE_WOLF.length, ROLE_GOD.length);

        return array;
    }

    /**
     * Configured count, unlike getRoleCount, which counts the players now assigned.
     */
    public int getOriRoleCount(String r){
        if(roleCount.containsKey(r)){
            return roleCount.get(r);

        }
        return 0;
    }

    public int getRoleCount(String r){
        if(roleList.containsKey(r)){
            return roleList.get(r).size();
        }
        return 0;
    }

    public void setRoleCount( String r, int c ){
        roleCount.put(r, c);
    }

    public void resetRoleCount(){
        roleCount.clear();
    }


    /**
     * Returns the shared list itself, so callers' edits change game state; an unknown role gets an
     * empty list stored on demand.
     */
    public List<Integer> getRoleList(String r){
        if(!roleList.containsKey(r)){
            List<Integer> list = new ArrayList<>();
            roleList.put(r,list);
        }
        return roleList.get(r);
    }

    /**
     * Leaves s as the role's only holder.
     */
    public void setRoleList(String r, int s){

        if(roleList.containsKey(r)){
            roleList.get(r).clear();
            roleList.get(r).add(s);
        }else {
            List<Integer> list = new ArrayList<>();
            roleList.put(r,list);
            roleList.get(r).add(s);
        }
    }

    public void addRoleList(String r, int s){
        if(roleList.containsKey(r)){
            roleList.get(r).add(s);
        }else {
            List<Integer> list = new ArrayList<>();
            list.add(s);
            roleList.put(r,list);
        }
    }

    /**
     * Drops the most recently added index; an empty or unknown list is left unchanged.
     */
    public void removeRoleList(String r){
        if(roleList.containsKey(r)){
            List<Integer> list = roleList.get(r);
            if(list.size() > 0){
                list.remove(list.size()-1);
            }
        }
    }

    /**
     * Empties each list in place, keeping the keys, unlike resetActionList, which removes them.
     */
    public void resetRoleList(){
        for(Map.Entry <String, List<Integer>> entry : roleList.entrySet()){
            entry.getValue().clear();
        }
    }

    /**
     * Latest holder, or -1 when none is recorded.
     */
    public int getRoledPlayer(String role){
        if(roleList.containsKey(role)){
            if(roleList.get(role).size() > 0){
                return roleList.get(role).get(roleList.get(role).size()-1);
            }
        }
        return -1;
    }



    public int getOriActionCount(String s){
        if(actionCount.containsKey(s)){
            return actionCount.get(s);
        }
        return 0;
    }

    public int getActionCount(String s){
        if(actionList.containsKey(s)){
            return actionList.get(s).size();
        }
        return 0;
    }

    /**
     * Latest target, or -1 when none is recorded.
     */
    public int getActedPlayer(String action){
        if(actionList.containsKey(action)){
            if(actionList.get(action).size() > 0){
                return actionList.get(action).get(actionList.get(action).size()-1);
            }
        }
        return -1;
    }

    public void setActionCount( String a, int i ){
        actionCount.put(a, i);
    }

    /**
     * Empties each action's player list in place; the maxima in actionCount are not touched.
     */
    public void resetActionCount(){
        for(Map.Entry <String, List<Integer>> entry : actionList.entrySet()){
            entry.getValue().clear();
        }
    }

    /**
     * Returns the shared list itself, creating an empty one for an unknown action.
     */
    public List<Integer> getActionList(String a){
        if(!actionList.containsKey(a)){
            List<Integer> list = new ArrayList<>();
            actionList.put(a,list);
        }
        return actionList.get(a);
    }

    public void setActionList(String a, int s){

        if(actionList.containsKey(a)){
            actionList.get(a).clear();
            actionList.get(a).add(s);
        }else {
            List<Integer> list = new ArrayList<>();
            actionList.put(a,list);
            actionList.get(a).add(s);
        }
    }
    public void addActionList(String a, int s){
        if(actionList.containsKey(a)){
            actionList.get(a).add(s);
        }else {
            List<Integer> list = new ArrayList<>();
            list.add(s);
            actionList.put(a,list);
        }
    }
    public void removeActionList(String a) {
        if(actionList.containsKey(a)){
            List<Integer> list = actionList.get(a);
            if(list.size() > 0)
                list.remove(list.size()-1);
        }
    }

    /**
     * Removes every key; later calls to getActionList and addActionList recreate lists on demand.
     */
    public void resetActionList(){
        actionList.clear();
    }

    /**
     * These views stay read-only but follow later updateGameFlow runs, since unmodifiableMap wraps
     * rather than copies.
     */
    public static Map getRoleMap(){
        return Collections.unmodifiableMap(roleMap);
    }
    public static Map getRolePicMap(){
        return Collections.unmodifiableMap(rolePicMap);
    }
    public static Map getActionMap(){
        return Collections.unmodifiableMap(actionMap);
    }
    public static Map getActionPicMap(){
        return Collections.unmodifiableMap(actionPicMap);
    }

    /**
     * True when the latest target of action is among the role's holders. Example: hunter list [3]
     * with poised list [3] gives true. getRoleList stores an empty list for an unknown role as a
     * side effect.
     */
    public boolean isRolesEffectedbyAction(String role, String action){
        return  (getRoleList(role).contains(getActedPlayer(action)) && getActedPlayer(action) != -1 );
    }


    /**
     * mode -1 with an empty value means accepted; mode 0 carries the message explaining a refusal.
     */
    public static class ReturningValues{
        public String value;
        public int mode;
        public ReturningValues(int m, String s){
            value = s;
            mode = m;
        }
    };

    /**
     * Toggles role on player index and keeps the role's list in step with the player's press
     * status. resID is -1 before updateGameFlow. Villager's cap is fixed at 100, and every other
     * role is capped by its configured count.
     */
    public ReturningValues setPlayerRoles( int index, String role ){

        ReturningValues result = new ReturningValues(-1,"");

        int resID = getRoleResID( role );
        int c = getOriRoleCount( role );
        if(role.equals("villager")){
            c = 100;
        }

        boolean sheriff = false;
        boolean ultra = false;
        // Sheriff, lovers and thief are applied on top of an existing role, so they skip the "NA"
        // check below; only sheriff sets the sheriff flag.
        if(role.equals("sheriff") || role.equals("lovers") || role.equals("thief")){
            ultra = true;
            if(role.equals("sheriff")) sheriff = true;
        }

        List<Integer> list = getRoleList( role );
        player p = players.get(index);

        if(!ultra){

            // White wolf may only go to a player now marked wolf, or be toggled off a pressed
            // player. If neither applies, press status stays false and the step below takes the
            // removal branch.
            if(role.equals("white_wolf")){
                if(p.getPlayerRole().equals("wolf") ||  p.getPressStatus()){
                    p.setRole(role,resID, sheriff, ultra);
                    p.setPressStatus(!p.getPressStatus());
                }
            }else if(p.getPlayerRole().equals("NA") || p.getPressStatus() ){
                p.setRole(role,resID, sheriff, ultra);
                p.setPressStatus(!p.getPressStatus());
            }
        }else {
            // A player whose final status is false can take an extra role only while that role has
            // no holder.
            if(!p.getPlayerFinalStatus() && list.size() == 0 ){
                result.value = "该玩家已死亡，请选择其他玩家";
                result.mode = 0;

                return result;
            }
            p.setRole(role,resID, sheriff, ultra);
            p.setPressStatus(!p.getPressStatus());
        }


        if(p.getPressStatus()){ ///equals means add into list, or remove the target
            list.add(index);
        }else{
            // Wrapping index in a list makes removeAll remove by value; list.remove(int) would
            // remove by position.
            list.removeAll(Arrays.asList(index));
        }


        //如果角色人数多了，那就遵循最新添加的优先
        if(list.size() > c){
            int idx = list.remove(0);
            player pp = players.get(idx);
            pp.setPressStatus(true);
            pp.setRole(role,resID, sheriff, ultra);
            pp.setPressStatus(!pp.getPressStatus());
        }

        return result;
    }

    /**
     * Through this method an action's list never holds more than one player: each branch adds to
     * an empty list, swaps its entry, or drops it. adate and witchStat only matter for the witch
     * rescuing herself.
     */
    public ReturningValues setPlayerAction( int index, String action ,int adate, int witchStat ){
        int resID = getActionResID( action );
        int c = getOriActionCount( action );
        List<Integer> list = getActionList( action );
        ReturningValues result = new ReturningValues(-1,"");

        Log.d("setPlayerAction", "index:"+index+", stat: "+ action+", resID: "+resID);

        player p = players.get(index);
        // A player who was not alive can be chosen only while the action has no target yet.
        if(!p.getPlayerOldStatus().equals("alive") && list.size()==0){
            result.mode = 0;
            result.value = "该玩家已死亡，请选择其他玩家";
            return result;
         }

        if(action.equals("rescued") && !p.getPlayerStatus().equals("killed") && list.size() == 0 ){
            result.mode = 0;
            result.value = "该玩家没有被狼人杀害，请选择其他玩家";
            return result;
        }

        ///////// 女巫自救的限制
        if(p.getPlayerRole().equals("witch") && action.equals("rescued")){
            if(adate != 1 && witchStat == 2){
                result.mode = 0;
                result.value = "女巫只有在第一晚才能自救";
                return result;
            }else if(witchStat == 1){
                result.mode = 0;
                result.value = "女巫不能自救";
                return result;
            }
        }
        //////////////////
        if(action.equals("protected") && p.getOldProtectedStatus() ){
            result.mode = 0;
            result.value = "守卫不能连续两晚守护同一个人";
            return result;
        }
        if(action.equals("scared") && p.getOldScaredStatus() ){
            result.mode = 0;
            result.value = "梦魇不能连续两晚恐吓同一个人";
            return result;
        }
        // Only wolf, white_wolf and nightmare players may take the jumped action.
        if(action.equals("jumped") ){
            if(p.getPlayerRole().equals("wolf") || p.getPlayerRole().equals("white_wolf") || p.getPlayerRole().equals("nightmare") ){

            }else{
                result.mode = 0;
                result.value = "该玩家不能自爆";
                return result;
            }
        }
        // The shoot message is never recorded: the call returns before the list or press status
        // changes, with a refusal when the hunter was poisoned.
        if(action.equals("shootmsg")){
            if(p.getPlayerStatus().equals("poised")){
                result.mode = 0;
                result.value = "猎人被女巫毒死，不能开枪带走其他玩家";
            }
            return result;
        }else {

            // An empty list takes the player only if not already pressed.
            if (list.size() == 0){
                if(p.getPressStatus()){

                }else{
                    p.setStat(action,resID);
                    list.add(index);
                }
            }else{
                // Pressing the current target again cancels it by dropping the list's last entry.
                if (p.getPressStatus()) { ///equals means add into list, or remove the target
                    p.setStat(action,resID);
                    list.remove(list.size() - 1); //////只是取消
                } else{
                    p.setStat(action,resID);
                    // Selecting a new player evicts the previous target, toggles its mark and
                    // press status, and records the new index. Example: killed list [2], then
                    // choosing 5, gives [5].
                    int i = list.remove(0);
                    player pp = players.get(i);
                    pp.getPlayerView();
                    pp.setStat(action,resID);
                    pp.setPressStatus(!pp.getPressStatus());
                    list.add(index);
                }
            }
        }
        // Runs for every path that reaches here, including the empty list with an already pressed
        // player.
        p.setPressStatus(!p.getPressStatus());
        return result;
    }


    public void updateRoleSetup(){

    }

    /**
     * One catalogue step: role ties it to a role count, key names it, flow is its ID, and resID is
     * its drawable, or 0 for none.
     */
    public class element{
        public String role;
        public String key;
        public int flow;
        public int mode;  //action-->0;  role -->1;  other action-->-1;
        public int resID;
        public element(String r, int m, String k, int f, int p){
            role = r;
            key = k;
            flow = f;
            mode = m;
            resID = p;
        }
    }


};
