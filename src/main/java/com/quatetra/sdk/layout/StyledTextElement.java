/*
 * Layout element carrying a prefix, a suffix, a symbol char and two int attributes, size and
 * weight. Only symbol, weight and size have setters; prefix and suffix are set through the public
 * fields. accept works only with a RenderContextImpl visitor.
 */
package com.quatetra.sdk.layout;

import com.quatetra.sdk.render.RenderContextImpl;

/**
 * 表示一个具有样式的文本布局元素的类
 */
public class StyledTextElement extends LayoutElement {
    public String prefix; // 用于存储前缀
    public String suffix; // 用于存储后缀
    public char symbol; // 用于存储符号
    public int size;    // 用于存储大小
    public int weight;  // 用于存储权重

    // 设置符号的方法
    public void setSymbol(char symbol) {
        this.symbol = symbol;
    }

    // 设置权重的方法
    public void setWeight(int weight) {
        this.weight = weight;
    }

    @Override
    public void accept(Visitor visitor) {
        // 将访问者转换为 RenderContextImpl 类型并调用其 render 方法
        ((RenderContextImpl) visitor).render(this);
    }
    // 设置大小的方法
    @SuppressWarnings("unused")  // 省略对未使用方法的警告
    public void setSize(int size) {
        this.size = size;
    }

}
