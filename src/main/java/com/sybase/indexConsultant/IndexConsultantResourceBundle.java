/*
 * Supplies the default English progress and label strings for the index consultant as a
 * ListResourceBundle, read by key through ResourceBundle. The _de, _fr, _ja and _zh_CN bundles in
 * this package use the same keys, and a key that a locale bundle lacks falls back to the text
 * here.
 */
package com.sybase.indexConsultant;

import java.util.ListResourceBundle;

public class IndexConsultantResourceBundle extends ListResourceBundle {
    public Object[][] getContents() {
        return contents;
    }
    
    /**
     * Each row is a key and its text, and the keys must match those in the locale bundles exactly.
     */
    static final Object[][] contents = {
    { "GOT_NEW_MASTER_ID", "Got new master id:"},
    { "GENERATING_INDEXES", "Generating candidate indexes"},
    { "GENERATING_STRUCTURES", "Generating instance structures"},
    { "GETTING_PHASE_ONE", "Getting phase 1 structures"},
    { "FOLDING_INDEXES", "Folding indexes"},
    { "SUBSUMING_INDEXES", "Subsuming related indexes"},
    { "GENERATING_NEW_PHASE", "Generating new intermediate phase"},
    { "ELIM_DUP", "Eliminating duplicates"},
    { "ACCOUNTING_FOR_UPDATES", "Accounting for data updates"},
    { "TRIMMING_EXCESS", "Trimming excess indexes"},
    { "GENERATING_SUMMARY", "Generating summary phase"},
    { "WRITING_REPORT", "Writing report"},
    { "GETTING_CONFIGURATIONS", "Getting configurations"},
    { "GETTING_CONFIGURATION", "Getting configuration for unique query"},
    { "GETTING_VIRT_INDEXES", "Getting virtual indexes"},
    { "GETTING_VIRT_INDEX", "Getting virtual index"},
    { "ACCOUNTING_FOR_UPDATE", "Accounting for update queries for unique query"},
    { "INDEX_PHYSICAL", "PHYSICAL"},
    { "INDEX_VIRTUAL", "VIRTUAL"}
    };
}
