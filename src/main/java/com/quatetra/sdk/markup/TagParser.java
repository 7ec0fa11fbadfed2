package com.quatetra.sdk.markup;

/**
 * 行内标记解析器
 */
public interface TagParser {

    /**
     * @return 识别出的标记，当前位置不是此类标记时返回 null
     */
    MarkupToken parse(ParseInput input);
}
