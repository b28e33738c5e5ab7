// Stand-in for the Easemob IM SDK (in-process, in memory): a group. EMGroupManager keeps the
// originals and hands out copies, as the SDK hands out what the server sent.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {
    private final String groupId;
    private final String groupName;
    private final String description;
    private final String owner;
    final boolean isPublic;
    final int maxUsers;
    /** The owner first, then the other members. */
    final List<String> members = new ArrayList<String>();

    EMGroup(String groupId, String groupName, String description, String owner, boolean isPublic, int maxUsers) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.description = description;
        this.owner = owner;
        this.isPublic = isPublic;
        this.maxUsers = maxUsers;
    }

    EMGroup copy() {
        EMGroup g = new EMGroup(groupId, groupName, description, owner, isPublic, maxUsers);
        g.members.addAll(members);
        return g;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getDescription() {
        return description;
    }

    /** The IM id of the group's creator. */
    public String getOwner() {
        return owner;
    }

    /** Member IM ids, the owner included. */
    public List<String> getMembers() {
        return members;
    }

    /** Number of members, the owner included. */
    public int getAffiliationsCount() {
        return members.size();
    }
}
