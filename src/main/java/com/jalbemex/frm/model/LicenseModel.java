/*
 * Keeps the text of the key element read from the license XML's root.
 */
package com.jalbemex.frm.model;

import com.jalbemex.frm.utils.XmlHelper;

public class LicenseModel {
    private String licenseKey;
    
    public LicenseModel(String xml) {
        licenseKey = XmlHelper.getString(
            XmlHelper.parseRoot(xml), "key");
    }
}
