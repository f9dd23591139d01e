package com.nornelia.gulu.DataHandle.Entities;

import java.util.ArrayList;
import java.util.List;

public class UserInfosRequest {

    private List<String> ryIds;

    // The caller clears its list right after, so keep a copy.
    public UserInfosRequest(List<String> ryIds) {
        this.ryIds = new ArrayList<>(ryIds);
    }
}
