package com.handmark.tweetcaster;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.handmark.tweetcaster.preference.AppPreferences;

import java.util.ArrayList;

/**
 * "Zip it" terms: tweets from a user ("@name"), with a hashtag ("#tag"), from a client ("via app")
 * or with a keyword are zipped in the timelines. The list shows the stored terms checked, plus any
 * terms offered by the opener unchecked; saving stores the checked ones.
 */
public class ZipActivity extends BaseActivity {

    private static final String EXTRA_TERMS = "com.handmark.tweetcaster.zip_terms";
    private static final int REQUEST_ADD_ZIP = 1;

    /**
     * Each kind is one comma-separated string in the default preferences. Users and hashtags are
     * stored without their sign, clients lowercased and without "via ".
     */
    private static final String USERS_PREF = "zip_users";
    private static final String TRENDS_PREF = "zip_trends";
    private static final String KEYWORDS_PREF = "zip_keywords";
    private static final String SOURCES_PREF = "zip_sources";

    private ArrayAdapter<String> adapter;
    private ListView listView;

    public static Intent getOpenZipIntent(Context context, ArrayList<String> terms) {
        return new Intent(context, ZipActivity.class).putStringArrayListExtra(EXTRA_TERMS, terms);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zip_activity);

        ArrayList<String> stored = getStoredTerms();
        ArrayList<String> terms = new ArrayList<String>(stored);
        ArrayList<String> offered = getIntent().getStringArrayListExtra(EXTRA_TERMS);
        if (offered != null) {
            for (String term : offered) {
                if (!terms.contains(term)) {
                    terms.add(term);
                }
            }
        }

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, terms);
        listView = (ListView) findViewById(R.id.list);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(adapter);
        for (int i = 0; i < terms.size(); i++) {
            listView.setItemChecked(i, stored.contains(terms.get(i)));
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.header_toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.inflateMenu(R.menu.zip_activity);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_add:
                        startActivityForResult(new Intent(ZipActivity.this, AddZipActivity.class), REQUEST_ADD_ZIP);
                        return true;
                    case R.id.menu_save:
                        saveCheckedTerms();
                        finish();
                        return true;
                    default:
                        return false;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADD_ZIP && resultCode == RESULT_OK) {
            String term = data.getStringExtra(AddZipActivity.RESULT_TEXT).trim();
            if (term.length() > 0) {
                if (adapter.getPosition(term) < 0) {
                    adapter.add(term);
                }
                listView.setItemChecked(adapter.getPosition(term), true);
            }
        }
    }

    private static ArrayList<String> getStoredTerms() {
        ArrayList<String> terms = new ArrayList<String>();
        addStored(terms, USERS_PREF, "@");
        addStored(terms, TRENDS_PREF, "#");
        addStored(terms, KEYWORDS_PREF, "");
        addStored(terms, SOURCES_PREF, "via ");
        return terms;
    }

    private static void addStored(ArrayList<String> terms, String key, String prefix) {
        for (String value : AppPreferences.getString(key, "").split(",")) {
            if (value.length() > 0) {
                terms.add(prefix + value);
            }
        }
    }

    private void saveCheckedTerms() {
        ArrayList<String> users = new ArrayList<String>();
        ArrayList<String> trends = new ArrayList<String>();
        ArrayList<String> keywords = new ArrayList<String>();
        ArrayList<String> sources = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (listView.isItemChecked(i)) {
                String term = adapter.getItem(i);
                if (term.startsWith("@")) {
                    users.add(term.substring(1));
                } else if (term.startsWith("#")) {
                    trends.add(term.substring(1));
                } else if (term.startsWith("via ")) {
                    sources.add(term.substring(4).toLowerCase());
                } else {
                    keywords.add(term);
                }
            }
        }
        AppPreferences.putString(USERS_PREF, TextUtils.join(",", users));
        AppPreferences.putString(TRENDS_PREF, TextUtils.join(",", trends));
        AppPreferences.putString(KEYWORDS_PREF, TextUtils.join(",", keywords));
        AppPreferences.putString(SOURCES_PREF, TextUtils.join(",", sources));
    }
}
