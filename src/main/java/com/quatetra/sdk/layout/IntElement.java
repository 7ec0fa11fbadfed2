/*
 * Layout element holding one int; accept casts the visitor to RenderContextImpl, so it only works
 * when rendered by that class.
 */
package com.quatetra.sdk.layout;

import com.quatetra.sdk.render.RenderContextImpl;

/**
 * 表示一个表示整数布局元素的类
 */
public class IntElement extends LayoutElement
{
    public int value;

    // 设置整数值的方法
    @SuppressWarnings({"unused","RedundantSuppression"})  // 省略对未使用方法的警告
    public void setValue(int value)
    {
        this.value = value;
    }

    @Override
    public void accept(Visitor visitor)
    {
        // 将访问者转换为 RenderContextImpl 类型并调用其 render 方法
        ((RenderContextImpl) visitor).render(this);
    }

}
