/*
 * Carries a group name and member user ids, fixed at construction and with no getters.
 */
package com.nornelia.gulu.DataHandle.Entities;

import java.util.List;

public class GroupInfos {

    private String groupName;
    private List<Integer> memberIds;

    public GroupInfos(String groupName, List<Integer> memberIds) {
        this.groupName = groupName;
        this.memberIds = memberIds;
    }
}
