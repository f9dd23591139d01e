/*
 * Stores a user's public details as a LiteOrm table row: id, nick name, head image and phone,
 * keyed by ryId.
 */
package com.nornelia.gulu.DataHandle.Entities;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

@Table("gl_user_basic")
public class GlUserBasic {

    private Integer userId;
    /**
     * The key is ryId, not userId, and BY_MYSELF means it must be set before saving.
     */
    @PrimaryKey(AssignType.BY_MYSELF) private String ryId;
    private String nickName;
    private String headImage;
    private String phoneNumber;

    public Integer getUserId() { return userId; }
    public String getRyId() { return ryId; }
    public String getNickName() { return nickName; }
    public String getHeadImage() { return headImage; }
    public String getPhoneNumber() { return phoneNumber; }
}
