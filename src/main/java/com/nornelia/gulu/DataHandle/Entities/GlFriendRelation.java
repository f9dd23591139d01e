/*
 * Holds a friend relation between two users with its status and way, plus which of the two users
 * to display.
 */
package com.nornelia.gulu.DataHandle.Entities;

public class GlFriendRelation {

    private int userIdLeft;
    private short relationStatus;
    private short relationWay;
    private GlUserBasic left_User;
    private GlUserBasic right_User;
    /**
     * Both transient fields are skipped by Gson and Java serialisation; showUser stays null until
     * format is called.
     */
    private transient GlUserBasic showUser;
    private transient boolean checked;

    public int getUserIdLeft() { return userIdLeft; }
    public short getRelationStatus() { return relationStatus; }
    public void setRelationStatus(short relationStatus) { this.relationStatus = relationStatus; }
    public short getRelationWay() { return relationWay; }
    public void setRelationWay(short relationWay) { this.relationWay = relationWay; }
    public GlUserBasic getLeft_User() { return left_User; }
    public GlUserBasic getRight_User() { return right_User; }
    public GlUserBasic getShowUser() { return showUser; }
    public boolean isChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }

    // Shows the other side of the relation: the right user when I am the left one, else the left user.
    public void format(int myUserId) {
        // Only the left id is compared: with myUserId 7 and userIdLeft 7 the right user is shown,
        // and any other id, even one matching neither side, shows the left user.
        showUser = userIdLeft == myUserId ? right_User : left_User;
    }
}
