/* Stand-in for the Gensee live-class SDK (a server, renderer and device that cannot be had here).
 * Nothing of the SDK is rebuilt: init and join succeed, the callbacks the app waits for are
 * called on the main thread, and the views are plain Views. */
package com.gensee.routine;

/** A member of the room. Roles: 1 host (the teacher), 2 student. */
public class UserInfo {
    public static final int ROLE_HOST = 1;
    public static final int ROLE_STUDENT = 2;
    private long id;
    private String name = "";
    private int role = ROLE_STUDENT;
    private String userData = "";
    private boolean handup;
    private boolean avOpen;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getStrUserData() {
        return userData;
    }

    public void setStrUserData(String data) {
        userData = data;
    }

    public boolean IsHandup() {
        return handup;
    }

    public void setHandup(boolean handup) {
        this.handup = handup;
    }

    public boolean isAVOpen() {
        return avOpen;
    }

    public void setAVOpen(boolean open) {
        avOpen = open;
    }

    public boolean isStudentRole() {
        return role == ROLE_STUDENT;
    }

    public boolean IsHost() {
        return role == ROLE_HOST;
    }

    @Override
    public String toString() {
        return "UserInfo[" + id + "," + name + "," + role + "]";
    }
}
