/*
 * Keeps one SessionPrivate per stored account, keyed by user id, next to the Accounts list that
 * saves the accounts and the current selection. The constructor builds a session for each restored
 * account. create checks new OAuth credentials, saves the user to storage, saves the account and
 * adds its session; remove drops both. The current session is looked up through the selected
 * account's id. The loading count is pushed to existing sessions and used for new ones.
 */
package com.handmark.tweetcaster.data;

import android.content.Context;

import com.handmark.tweetcaster.db.ITweetStorage;
import com.handmark.twitapi.TwitService;
import com.handmark.twitapi.TwitUser;
import com.handmark.twitapi.TwitterConsumerData;

import java.util.Hashtable;

public class AccountManager {

    /**
     * Passed to every session, both those that already exist and those made later by create.
     */
    private int loadingCount;
    TwitterConsumerData consumer;

    public AccountManager(Context context, int loadingCount, ITweetStorage storage, TwitterConsumerData consumer) {
        this.context = context;
        this.storage = storage;
        this.loadingCount = loadingCount;
        this.consumer = consumer;
        accounts = new Accounts(context);
        sessions = new Hashtable<String, SessionPrivate>();
        for (int i = 0; i < accounts.size(); ++i) {
            Account acc = accounts.get(i);
            // Null entries are skipped; a non-null account whose user is null would throw when its
            // id is read.
            if (acc != null) {
                SessionPrivate session = new SessionPrivate(acc, storage, context, loadingCount, consumer);
                sessions.put(acc.user.id, session);
            }
        }
    }

    public void setLoadingCount(int loadingCount) {
        this.loadingCount = loadingCount;
        for (SessionPrivate session : sessions.values()) {
            session.setLoadingCount(loadingCount);
        }
    }

    public SessionPrivate getCurrentSession() {
        // Null when no account is selected, or when the selected id has no session.
        return accounts.getCurrentAccount() != null ? sessions.get(accounts.getCurrentAccount().user.id) : null;
    }
    
    public SessionPrivate getSession(String user_id) {
        return sessions.get(user_id);
    }

    public void select(int location) {
        accounts.select(location);
    }
    public void select(String user_id) {
        accounts.select(user_id);
    }

    /**
     * Index 0 of the array is the token and index 1 is the secret. If verifyCredentials throws,
     * nothing has been stored or added yet. The new account is not selected; the caller receives
     * its user id.
     */
    public String create(String[] oauth_token_and_secret, String pin) throws Exception {
        Account account = new Account();
        account.oauthToken = oauth_token_and_secret[0];
        account.oauthSecret = oauth_token_and_secret[1];
        TwitService twit = new TwitService(consumer);
        twit.setOauthAuthorization(account.oauthToken, account.oauthSecret);
        TwitUser user = twit.verifyCredentials();
        account.user = user;
        
        // The user is saved to the tweet storage before the account is saved to preferences.
        storage.createOrUpdateUser(0, user);
        
        accounts.addAccount(account);
        SessionPrivate session = new SessionPrivate(account, storage, context, loadingCount, consumer);
        sessions.put(account.user.id, session);
        return account.user.id;
    }
    
    public void remove(Account ac) {
        accounts.remove(ac);
        sessions.remove(ac.user.id);
    }

    public Accounts getAccounts() {
        return accounts;
    }

    final Context context;
    ITweetStorage storage;
    private Accounts accounts;
    private Hashtable<String, SessionPrivate> sessions;

}
