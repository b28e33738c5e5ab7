// Stand-in for the Easemob IM SDK (in-process, in memory): contacts per user, shared by the
// whole process. Adding a contact makes both users contacts of each other at once (no
// accept step); the reason is not kept.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EMContactManager {
    private static final EMContactManager instance = new EMContactManager();
    private final Map<String, Set<String>> contacts = new HashMap<String, Set<String>>();

    public static EMContactManager getInstance() {
        return instance;
    }

    public synchronized void addContact(String username, String reason) throws EaseMobException {
        String user = EMChatManager.user();
        if (username == null || username.isEmpty() || username.equals(user)) {
            throw new EaseMobException("cannot add " + username + " as a contact");
        }
        of(user).add(username);
        of(username).add(user);
    }

    /** The logged-in user's contacts (empty when nobody is logged in). */
    public synchronized List<String> getContactUserNames() {
        return new ArrayList<String>(of(EMChatManager.getInstance().getCurrentUser()));
    }

    private Set<String> of(String user) {
        Set<String> set = contacts.get(user);
        if (set == null) {
            set = new LinkedHashSet<String>();
            contacts.put(user, set);
        }
        return set;
    }

    synchronized void clear() {
        contacts.clear();
    }
}
