/*
 * Receives a Country so an implementer can bind it.
 */
package com.lornevan.android.ui.account.details;

import com.lornevan.android.ui.account.models.Country;

public interface AccountDetailsCallback {

    void bindAccount(final Country country);

}
