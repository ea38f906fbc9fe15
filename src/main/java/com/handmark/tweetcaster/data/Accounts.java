/*
 * Saves the account list as JSON under "accounts" in the default shared preferences and remembers
 * the selected account by screen name under "last_login". The constructor restores both; a missing
 * or unparsable JSON string gives an empty list. Lookups scan the list in order by user id or
 * screen name. Adding, removing and refreshing a profile image each rewrite the whole JSON string.
 * Selecting writes only the last login.
 */
package com.handmark.tweetcaster.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.handmark.tweetcaster.db.ITweetStorage;
import com.handmark.twitapi.Json;
import com.handmark.twitapi.TwitUser;

import java.util.ArrayList;

public class Accounts {

    public Accounts(Context context) {
        this.context = context;
        restore();
    }

    public int size() {
        return account_list.size();
    }

    public Account get(int i) {
        return account_list.get(i);
    }

    private void restore() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String accounts = prefs.getString("accounts", null);

        if (accounts != null) {
            try {
                // If parsing throws, the list stays null and is replaced just below by an empty
                // one.
                account_list = (ArrayList<Account>)Json.read(accounts, Account.class);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (account_list == null) {
            account_list = new ArrayList<Account>();
        }
        
        String last_login = prefs.getString("last_login", "");
        // The selection is matched by screen name, not id; when several accounts match, the last
        // one wins, and no match leaves nothing selected.
        for (int i = 0; i < account_list.size(); ++i) {
            Account acc = account_list.get(i);
            if (acc.user != null && acc.user.screen_name != null && acc.user.screen_name.equals(last_login))
                last_account = acc;
        }
    }

    /**
     * Returns a boxed index so callers can tell an absent id (null) apart from position 0.
     */
    public Integer getAccountPos(String user_id) {
        for (int i = 0; i < account_list.size(); ++i) {
            Account acc = account_list.get(i);
            if (acc.user.id.equals(user_id)) return i;
        }
        return null;
    }
    
    public Account getAccount(String user_id) {
        for (Account acc : account_list) {
            if (acc.user.id.equals(user_id)) return acc;
        }
        return null;
    }

    public Account getCurrentAccount() {
        return last_account;
    }

    /**
     * The user id is parsed as a long for the storage lookup. The whole list is saved again once
     * for each account whose stored profile image URL differs.
     */
    public void fetchUsers(ITweetStorage storage) {
        for (Account a : account_list) {
            TwitUser u = storage.fetchUser(Long.parseLong(a.user.id));
            if (u != null && !a.user.profile_image_url.equals(u.profile_image_url)) {
                a.user.profile_image_url = u.profile_image_url;
                saveAccounts();
            }
        }
    }

    void saveLastLogin(String login) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString("last_login", login);
        ed.commit();
    }
    
    /**
     * If serialization throws, the value already in preferences is left unchanged.
     */
    public void saveAccounts() {
        String accounts = null;
        try {
            accounts = Json.write(account_list);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (accounts != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor ed = prefs.edit();
            ed.putString("accounts", accounts);
            ed.commit();
        }
    }

    /**
     * An index out of range throws from the list before anything changes.
     */
    public void select(int location) {
        Account acc = get(location);
        select(acc.user.id);
    }

    /**
     * An unknown id clears the selection in memory but writes no last login, so the next restore
     * selects the previously saved account again.
     */
    public void select(String user_id) {
        Account acc = getAccount(user_id);
        if (acc != last_account) {
            last_account = acc;
            if (last_account != null && last_account.user != null)
                saveLastLogin(last_account.user.screen_name);
        }
    }

    public void addAccount(Account account) {
        account_list.add(account);
        saveAccounts();
    }

    /**
     * The saved last login stays, but once this account is gone from the saved list, restore finds
     * no match for it unless another account has the same screen name.
     */
    public void remove(Account account) {
        account_list.remove(account);
        if (account == last_account) {
            last_account = null;
        }
        saveAccounts();
    }

    private ArrayList<Account> account_list;
    private Account last_account;
    private Context context;

    public Account getAccountByName(String userName) {
        for (Account acc : account_list) {
            if (acc.user.screen_name.equals(userName)) return acc;
        }
        return null;
    }

    /**
     * Empties the list in memory only; nothing is saved, and the selected account is kept.
     */
    public void clear() {
        account_list.clear();
    }
}
