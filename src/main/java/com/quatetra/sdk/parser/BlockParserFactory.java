package com.quatetra.sdk.parser;

import com.quatetra.sdk.filter.TextFilter;
import com.quatetra.sdk.markdown.BlockStartResult;

/**
 * 块解析器工厂：判断一行是否开始一个新块
 */
public abstract class BlockParserFactory implements TextFilter {

    /**
     * @return 新块的解析器及内容位置，本行不开始此类块时返回 null
     */
    public abstract BlockStartResult tryStart(BlockParserState state, BlockParserContext context);
}
