/*
 * Japanese versions of the index consultant strings, served by ResourceBundle.getBundle for a
 * Japanese locale using the base bundle's keys.
 */
package com.sybase.indexConsultant;

import java.util.ListResourceBundle;

/**
 * The texts are non-ASCII string literals, so the source must be compiled with a matching encoding
 * such as UTF-8.
 */
public class IndexConsultantResourceBundle_ja extends ListResourceBundle {
    public Object[][] getContents() {
        return contents;
    }
 
    /**
     * GETTING_VIRT_INDEXES and GETTING_VIRT_INDEX map to the same text here, so the two messages
     * read alike in Japanese.
     */
    static final Object[][] contents = {
    { "GOT_NEW_MASTER_ID", "新しいマスタ ID を取得しました :"},
    { "GENERATING_INDEXES", "候補インデックスを生成しています"},
    { "GENERATING_STRUCTURES", "インスタンス構造を生成しています"},
    { "GETTING_PHASE_ONE", "フェーズ 1 構造を取得しています"},
    { "FOLDING_INDEXES", "インデックスを閉じています"},
    { "SUBSUMING_INDEXES", "関連するインデックスを含めています"},
    { "GENERATING_NEW_PHASE", "新しい中間フェーズを生成しています"},
    { "ELIM_DUP", "重複を削除しています"},
    { "ACCOUNTING_FOR_UPDATES", "データ更新を実行しています"},
    { "TRIMMING_EXCESS", "余分なインデックスを削除しています"},
    { "GENERATING_SUMMARY", "要約フェーズを生成しています"},
    { "WRITING_REPORT", "レポートを書き込んでいます"},
    { "GETTING_CONFIGURATIONS", "設定を取得しています"},
    { "GETTING_CONFIGURATION", "ユニークなクエリの設定を取得しています"},
    { "GETTING_VIRT_INDEXES", "仮想インデックスを取得しています"},
    { "GETTING_VIRT_INDEX", "仮想インデックスを取得しています"},
    { "ACCOUNTING_FOR_UPDATE", "ユニークなクエリの更新クエリを実行しています"},
    { "INDEX_PHYSICAL", "物理"},
    { "INDEX_VIRTUAL", "仮想"}
    };
}
