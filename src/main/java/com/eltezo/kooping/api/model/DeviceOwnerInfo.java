package com.eltezo.kooping.api.model;

import lombok.Data;

/**
 * Who the bound screen belongs to; storeId is null for a personal account.
 */
@Data
public class DeviceOwnerInfo {
    private String screenName;
    private String storeName;
    private String rootAccountName;
    /**
     * Null for a personal account; a store account has its id here.
     */
    private String storeId;
}
