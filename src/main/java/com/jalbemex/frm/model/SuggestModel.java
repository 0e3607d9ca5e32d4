/*
 * Splits the comma-separated con_list text into suggestions, so "a,b" gives {"a", "b"}; when
 * Utils.isEmpty reports the text empty, suggestions stays null.
 */
package com.jalbemex.frm.model;

import com.jalbemex.frm.utils.Utils;
import com.jalbemex.frm.utils.XmlHelper;

public class SuggestModel {
    private String[] suggestions;
    
    public SuggestModel(String xml) {
        String conList = XmlHelper.getString(
            XmlHelper.parseRoot(xml), "con_list");
        if (!Utils.isEmpty(conList)) {
            suggestions = conList.split(",");
        }
    }
}
