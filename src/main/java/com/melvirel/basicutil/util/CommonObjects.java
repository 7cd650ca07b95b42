package com.melvirel.basicutil.util;

import com.valmeren.xml.nom.Document;

/**
 * This class is used fetch the different Object across the Basic Utility module
 * such as NOM document
 *
 */
public class CommonObjects {
    //Document(NOM) which is held in this class
    private static final Document NOM_DOCUMENT = new Document();

    /**
     * Internal get nom document logic
     * @return Document
     */
    public static final Document _getNOMDocument() {
        // Every caller gets this same shared instance; none receives its own copy.
        return NOM_DOCUMENT;
    }
}
