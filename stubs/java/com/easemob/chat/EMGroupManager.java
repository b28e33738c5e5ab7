// Stand-in for the Easemob IM SDK (in-process, in memory): groups shared by the whole process.
// Public groups are listed to everybody; a user's groups are those they are a member of.
// The approval / member-invite flags of the create calls are accepted and not kept (no apply
// or invite flow here).
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMGroupManager {
    private static final EMGroupManager instance = new EMGroupManager();
    /** By group id, in creation order. */
    private final Map<String, EMGroup> groups = new LinkedHashMap<String, EMGroup>();
    /** Never reset, so ids stay unique for the whole run. */
    private static long nextId = 1000;

    public static EMGroupManager getInstance() {
        return instance;
    }

    /** The logged-in user's groups. */
    public synchronized List<EMGroup> getGroupsFromServer() throws EaseMobException {
        String user = EMChatManager.user();
        List<EMGroup> list = new ArrayList<EMGroup>();
        for (EMGroup g : groups.values()) {
            if (g.members.contains(user)) {
                list.add(g.copy());
            }
        }
        return list;
    }

    /** A page of public groups, from cursor (null for the first page). */
    public synchronized EMCursorResult<EMGroupInfo> getPublicGroupsFromServer(int pageSize, String cursor)
            throws EaseMobException {
        List<EMGroupInfo> all = getAllPublicGroupsFromServer();
        int from = Math.min(cursor == null ? 0 : Integer.parseInt(cursor), all.size());
        int to = Math.min(from + pageSize, all.size());
        return new EMCursorResult<EMGroupInfo>(new ArrayList<EMGroupInfo>(all.subList(from, to)), String.valueOf(to));
    }

    public synchronized List<EMGroupInfo> getAllPublicGroupsFromServer() throws EaseMobException {
        List<EMGroupInfo> list = new ArrayList<EMGroupInfo>();
        for (EMGroup g : groups.values()) {
            if (g.isPublic) {
                list.add(new EMGroupInfo(g.getGroupId(), g.getGroupName()));
            }
        }
        return list;
    }

    public synchronized EMGroup getGroupFromServer(String groupId) throws EaseMobException {
        return find(groupId).copy();
    }

    public EMGroup createPublicGroup(String groupName, String desc, String[] members, boolean needApprovalRequired,
            int maxUsers) throws EaseMobException {
        return create(groupName, desc, members, true, maxUsers);
    }

    public EMGroup createPrivateGroup(String groupName, String desc, String[] members, boolean allowInvite,
            int maxUsers) throws EaseMobException {
        return create(groupName, desc, members, false, maxUsers);
    }

    /** Joins a public group that is not full; a member joining again is a no-op. */
    public synchronized void joinGroup(String groupId) throws EaseMobException {
        String user = EMChatManager.user();
        EMGroup g = find(groupId);
        if (g.members.contains(user)) {
            return;
        }
        if (!g.isPublic) {
            throw new EaseMobException("group " + groupId + " is private");
        }
        if (g.members.size() >= g.maxUsers) {
            throw new EaseMobException("group " + groupId + " is full");
        }
        g.members.add(user);
    }

    private synchronized EMGroup create(String name, String desc, String[] members, boolean isPublic, int maxUsers)
            throws EaseMobException {
        String owner = EMChatManager.user();
        EMGroup g = new EMGroup(String.valueOf(nextId++), name, desc, owner, isPublic, maxUsers);
        g.members.add(owner);
        for (String m : members == null ? new ArrayList<String>() : Arrays.asList(members)) {
            if (m != null && !m.isEmpty() && !g.members.contains(m)) {
                g.members.add(m);
            }
        }
        if (g.members.size() > maxUsers) {
            throw new EaseMobException("more than " + maxUsers + " members");
        }
        groups.put(g.getGroupId(), g);
        return g.copy();
    }

    private EMGroup find(String groupId) throws EaseMobException {
        EMGroup g = groups.get(groupId);
        if (g == null) {
            throw new EaseMobException("group " + groupId + " not found");
        }
        return g;
    }

    synchronized boolean isMember(String groupId, String user) {
        EMGroup g = groups.get(groupId);
        return g != null && g.members.contains(user);
    }

    synchronized void clear() {
        groups.clear();
    }
}
