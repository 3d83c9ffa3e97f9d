/*
 * Shared base for suspension screens, holding a progress wheel and a lazily loaded current
 * account.
 */
package com.lornevan.android.ui.account.suspension;

import android.annotation.SuppressLint;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.lornevan.android.R;
import com.lornevan.android.shared.utils.ReserveActivity;
import com.lornevan.android.ui.account.models.Account;

@SuppressLint("Registered")
public class SuspendedBaseActivity extends ReserveActivity {

    ProgressWheel progressWheel;
    private Account accountInfo;

    void initViews() {
        progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
    }

    public SuspendedBaseActivity() {
    }

    /**
     * The first call refreshes the booking repository and caches its current user. Later calls
     * reuse the cache, and a null user is fetched again on the next call.
     */
    final Account getAccountInfo() {
        if (accountInfo == null) {
            getBookingRepository().refresh();
            accountInfo = getBookingRepository().getCurrentUser();
        }
        return accountInfo;
    }
}
