// Stand-in for the Easemob IM SDK (in-process, in memory): the logged-in user and the group
// conversations. Login accepts any non-empty user and password (there is no IM account store).
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
    private static final EMChatManager instance = new EMChatManager();
    private static volatile String currentUser = "";
    private final Map<String, String> nicks = new HashMap<String, String>();
    /** Messages by group id, oldest first. */
    private final Map<String, List<EMMessage>> messages = new HashMap<String, List<EMMessage>>();

    public static EMChatManager getInstance() {
        return instance;
    }

    /**
     * The callback runs on the calling thread before login returns, unlike the Easemob SDK, whose
     * login is asynchronous and reports from another thread.
     */
    public void login(String user, String pwd, EMCallBack callback) {
        if (user == null || user.isEmpty() || pwd == null || pwd.isEmpty()) {
            callback.onError(-1, "user name or password empty");
            return;
        }
        currentUser = user;
        callback.onSuccess();
    }

    public void logout() {
        currentUser = "";
    }

    /** The logged-in user's IM id, "" when nobody is logged in. */
    public String getCurrentUser() {
        return currentUser;
    }

    /** Keeps the logged-in user's nickname; false when nobody is logged in. */
    public synchronized boolean updateCurrentUserNick(String nick) {
        if (currentUser.isEmpty()) {
            return false;
        }
        nicks.put(currentUser, nick);
        return true;
    }

    /** Sends a text to a group the logged-in user is a member of. */
    public synchronized void sendGroupMessage(String groupId, String text) throws EaseMobException {
        String user = user();
        if (!EMGroupManager.getInstance().isMember(groupId, user)) {
            throw new EaseMobException("not a member of group " + groupId);
        }
        List<EMMessage> list = messages.get(groupId);
        if (list == null) {
            list = new ArrayList<EMMessage>();
            messages.put(groupId, list);
        }
        list.add(new EMMessage(user, text));
    }

    /** The group's messages, oldest first. */
    public synchronized List<EMMessage> getGroupMessages(String groupId) {
        List<EMMessage> list = messages.get(groupId);
        return list == null ? new ArrayList<EMMessage>() : new ArrayList<EMMessage>(list);
    }

    /** Test hook: forgets the login, all groups, contacts, nicknames and messages. */
    public static void reset() {
        synchronized (instance) {
            currentUser = "";
            instance.nicks.clear();
            instance.messages.clear();
            EMGroupManager.getInstance().clear();
            EMContactManager.getInstance().clear();
        }
    }

    static String user() throws EaseMobException {
        String user = currentUser;
        if (user.isEmpty()) {
            throw new EaseMobException("not logged in");
        }
        return user;
    }
}
