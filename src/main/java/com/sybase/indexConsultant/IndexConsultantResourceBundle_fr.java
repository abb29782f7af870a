/*
 * French versions of the index consultant progress and label strings, picked by
 * ResourceBundle.getBundle for a French locale, with the same nineteen keys as the base bundle.
 */
package com.sybase.indexConsultant;

import java.util.ListResourceBundle;

/**
 * The class name is the base name plus an underscore and the language code, which is how
 * ResourceBundle lookup finds it.
 */
public class IndexConsultantResourceBundle_fr extends ListResourceBundle {
    public Object[][] getContents() {
        return contents;
    }
    
    /**
     * Keys stay in English and must not be translated, since the code asks for texts by key; only
     * the second column of each row is localized.
     */
    static final Object[][] contents = {
    { "GOT_NEW_MASTER_ID", "Nouvel ID de master :"},
    { "GENERATING_INDEXES", "Génération d'index candidats"},
    { "GENERATING_STRUCTURES", "Génération de structures d'instance"},
    { "GETTING_PHASE_ONE", "Obtention de structures de phase 1"},
    { "FOLDING_INDEXES", "Index disparus"},
    { "SUBSUMING_INDEXES", "Index en cours de soumission"},
    { "GENERATING_NEW_PHASE", "Génération de la nouvelle phase intermédiaire"},
    { "ELIM_DUP", "Elimination des doublons"},
    { "ACCOUNTING_FOR_UPDATES", "Représentant les mises à jour de données"},
    { "TRIMMING_EXCESS", "Elagage des index superflus"},
    { "GENERATING_SUMMARY", "Génération de la phase de résumé"},
    { "WRITING_REPORT", "Création du rapport"},
    { "GETTING_CONFIGURATIONS", "Obtention des configurations"},
    { "GETTING_CONFIGURATION", "Obtention des configurations pour une requête unique"},
    { "GETTING_VIRT_INDEXES", "Obtention des index virtuels"},
    { "GETTING_VIRT_INDEX", "Obtention de l'index virtuel"},
    { "ACCOUNTING_FOR_UPDATE", "Représentant les requêtes de mise à jour pour une requête unique"},
    { "INDEX_PHYSICAL", "PHYSIQUE"},
    { "INDEX_VIRTUAL", "VIRTUEL"}
    };
}
