package com.selsatia.golive.data.service;

import com.google.gson.annotations.SerializedName;

/**
 * The account id the backend returns for the logged-in user.
 */
public class AccountIdMessage {
    @SerializedName("account_id")
    private String accountId;

    public String getAccountId() {
        return accountId;
    }
}
