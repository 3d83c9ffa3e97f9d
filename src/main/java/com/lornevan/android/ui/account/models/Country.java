/*
 * Mutable holder for a region code, its display name and phone dial code.
 */
package com.lornevan.android.ui.account.models;

public final class Country {

    public String code;
    public String dialCode;
    public String name;
}
