/*
 * Holds one player's name, icon file path and a mutable integer postion. The adapters use postion
 * as the list index a profile was inserted at, or as the index of the profile chosen for a seat.
 */
package com.drarodex.wwnotes.Common;

public class PlayerProfile {
    private String username;
    private int postion;
    private String usericon;

    public PlayerProfile(int postion,String username, String usericon){
        this.username=username;
        this.postion=postion;
        this.usericon=usericon;
    }
    public String getUsername(){
        return username;
    }
    public String getUsericon(){
        return usericon;
    }
    public void setUsername(String username) {
        this.username=username;
    }
    public void setUsericon(String usericon) {
        this.usericon=usericon;
    }
    public int getPostion(){
        return postion;
    }
    public void setPostion(int postion) {
        this.postion=postion;
    }
    @Override
    public String toString() {
        return username+"("+postion+")";
    }
}
