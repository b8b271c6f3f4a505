// Stand-in for GoogleAccountCredential (google-api-client-android): keeps the selected account name.
package com.google.b.a.b.a.a.b.a;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import java.util.Collection;

public class a_2 {
    private String accountName;

    /**
     * Ignores the scopes, which the library's credential keeps for token requests.
     */
    public static a_2 a(Context context, Collection<String> scopes) {
        return new a_2();
    }

    public a_2 a(String accountName) {
        this.accountName = accountName;
        return this;
    }

    public String getSelectedAccountName() {
        return accountName;
    }

    public Intent newChooseAccountIntent() {
        return AccountManager.newChooseAccountIntent(null, null, new String[] {"com.google"}, null, null, null, null);
    }
}
