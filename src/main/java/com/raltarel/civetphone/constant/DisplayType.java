package com.raltarel.civetphone.constant;

/** How a contact list shows its rows: plain (a tap opens the contact) or with check boxes (a tap picks it). */
public enum DisplayType {
    normal,
    choose
}
