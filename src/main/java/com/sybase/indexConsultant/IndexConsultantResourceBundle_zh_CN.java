/*
 * Simplified Chinese versions of the index consultant strings, chosen for the zh_CN locale; lookup
 * falls back through zh and then the base bundle for any key missing here.
 */
package com.sybase.indexConsultant;

import java.util.ListResourceBundle;

public class IndexConsultantResourceBundle_zh_CN extends ListResourceBundle {
    public Object[][] getContents() {
        return contents;
    }

    /**
     * As in the Japanese bundle, GETTING_VIRT_INDEXES and GETTING_VIRT_INDEX share one text.
     */
    static final Object[][] contents = {
    { "GOT_NEW_MASTER_ID", "已获取新的主 ID:"},
    { "GENERATING_INDEXES", "正在生成候选索引"},
    { "GENERATING_STRUCTURES", "正在生成实例结构"},
    { "GETTING_PHASE_ONE", "正在获取阶段 1 结构"},
    { "FOLDING_INDEXES", "正在折叠索引"},
    { "SUBSUMING_INDEXES", "正在将相关索引归类"},
    { "GENERATING_NEW_PHASE", "正在生成新的中间阶段"},
    { "ELIM_DUP", "正在消除重复项"},
    { "ACCOUNTING_FOR_UPDATES", "正在解决数据更新"},
    { "TRIMMING_EXCESS", "正在剪裁多余索引"},
    { "GENERATING_SUMMARY", "正在生成概览阶段"},
    { "WRITING_REPORT", "正在撰写报告"},
    { "GETTING_CONFIGURATIONS", "正在获取配置"},
    { "GETTING_CONFIGURATION", "正在获取唯一查询的配置"},
    { "GETTING_VIRT_INDEXES", "正在获取虚拟索引"},
    { "GETTING_VIRT_INDEX", "正在获取虚拟索引"},
    { "ACCOUNTING_FOR_UPDATE", "正在解决唯一查询的更新查询"},
    { "INDEX_PHYSICAL", "物理"},
    { "INDEX_VIRTUAL", "虚拟"}
    };

}
