/*
 * Stores a chat group's id and name as a LiteOrm table row, keyed by the group id.
 */
package com.nornelia.gulu.DataHandle.Entities;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

@Table("gl_group")
public class GlGroup {

    /**
     * BY_MYSELF means LiteOrm does not generate the key, so groupId must be set before saving.
     */
    @PrimaryKey(AssignType.BY_MYSELF) private String groupId;
    private String groupName;

    public String getGroupId() { return groupId; }
    public String getGroupName() { return groupName; }
    public void setGroupId(String groupId) { this.groupId = groupId; }
    public void setGroupName(String groupName) { this.groupName = groupName; }
}
