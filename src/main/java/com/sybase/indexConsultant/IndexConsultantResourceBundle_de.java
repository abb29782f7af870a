/*
 * German versions of the index consultant strings, chosen by ResourceBundle.getBundle for a German
 * locale; it keeps the base bundle's keys and order, so any key it lacked would be read from the
 * base bundle instead.
 */
package com.sybase.indexConsultant;

import java.util.ListResourceBundle;

public class IndexConsultantResourceBundle_de extends ListResourceBundle {
    /**
     * ListResourceBundle calls this to build its lookup table, and it returns the shared static
     * array itself rather than a copy.
     */
    public Object[][] getContents() {
        return contents;
    }
   
    /**
     * The GOT_NEW_MASTER_ID text here has no trailing colon, unlike the base bundle's.
     */
    static final Object[][] contents = {
    { "GOT_NEW_MASTER_ID", "Neue Master-ID erhalten"},
    { "GENERATING_INDEXES", "Mögliche Indizes werden erzeugt"},
    { "GENERATING_STRUCTURES", "Instanzenstrukturen werden erzeugt"},
    { "GETTING_PHASE_ONE", "Strukturen der Phase 1 werden abgerufen"},
    { "FOLDING_INDEXES", "Indizes werden gefaltet"},
    { "SUBSUMING_INDEXES", "Zusammenhängende Indizes werden einander untergeordnet"},
    { "GENERATING_NEW_PHASE", "Neue Zwischenphase wird erzeugt"},
    { "ELIM_DUP", "Duplikate werden eliminiert"},
    { "ACCOUNTING_FOR_UPDATES", "Datenaktualisierungen werden berücksichtigt"},
    { "TRIMMING_EXCESS", "Indexüberhänge werden gekürzt"},
    { "GENERATING_SUMMARY", "Zusammenfassungsphase wird erzeugt"},
    { "WRITING_REPORT", "Bericht wird geschrieben"},
    { "GETTING_CONFIGURATIONS", "Konfigurationen werden abgerufen"},
    { "GETTING_CONFIGURATION", "Konfiguration für einmalige Abfrage wird abgerufen"},
    { "GETTING_VIRT_INDEXES", "Virtuelle Indizes werden abgerufen"},
    { "GETTING_VIRT_INDEX", "Virtueller Index wird abgerufen"},
    { "ACCOUNTING_FOR_UPDATE", "Aktualisierungsabfragen für einmalige Abfrage wird berücksichtigt"},
    { "INDEX_PHYSICAL", "PHYSISCH"},
    { "INDEX_VIRTUAL", "VIRTUELL"}
    };
}
