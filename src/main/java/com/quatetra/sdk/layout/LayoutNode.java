/*
 * Base for layout tree nodes linked as a doubly linked sibling list under a parent, with first-
 * and last-child pointers and optional source text ranges. appendChild first detaches the child
 * from wherever it was, then links it after lastChild. detach repairs the neighbours and the old
 * parent's first and last pointers. Subclasses supply accept for visitors and may override
 * getLabel, which feeds toString.
 */
package com.quatetra.sdk.layout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 代表布局节点的抽象类
 */
@SuppressWarnings({"CanBeFinal", "unused"})
public abstract class LayoutNode {

    // 父节点
    public LayoutNode parent = null;

    // 第一个子节点
    @SuppressWarnings("CanBeFinal")
    public LayoutNode firstChild = null;

    // 最后一个子节点
    @SuppressWarnings("CanBeFinal")
    public LayoutNode lastChild = null;

    // 前一个兄弟节点
    @SuppressWarnings("CanBeFinal")
    public LayoutNode previousSibling = null;

    // 后一个兄弟节点
    @SuppressWarnings("CanBeFinal")
    public LayoutNode nextSibling = null;
     // 源位置区间列表
    public List<TextRange> ranges = null;

    /**
     * 获取父节点
     *
     * @return 父节点
     */
    public LayoutNode getParent() {
        return parent;
    }

    /**
     * 接受访问者
     *
     * @param visitor 访问者
     */
    public abstract void accept(Visitor visitor);

    /**
     * 添加子节点
     *
     * @param child 子节点
     */
    public void appendChild(LayoutNode child) {
        // 分离子节点
        child.detach();

        // 设置父节点
        child.setParent(this);

        // 将子节点添加到父节点的子节点列表中
        if (lastChild != null) {
            // 多个子节点时
            lastChild.nextSibling = child;
            // Detach runs before setParent, so the old parent's pointers are repaired first. With
            // children A, B, appending C sets B.next = C, C.prev = B and lastChild = C. Appending
            // A again yields B, C, A.
            child.previousSibling = lastChild;
        } else {
            // 第一个子节点时
            firstChild = child;
        }

        lastChild = child;
    }

    /**
     * 设置源位置区间列表
     *
     * @param ranges 源位置区间列表
     */
    public void setRanges(List<TextRange> ranges) {
        // An empty list is stored as null and getRanges turns null back into an empty list, so
        // callers never see null. A non-empty list is copied, so later changes to the argument do
        // not affect the node. A null argument throws at isEmpty.
        if (ranges.isEmpty()) {
            // 如果源位置区间列表为空，将源位置区间列表设为 null
            this.ranges = null;
        } else {
            // 否则，创建源位置区间列表的副本
            this.ranges = new ArrayList<>(ranges);
        }
    }

    /**
     * 获取节点的标签
     *
     * @return 节点的标签
     */
    public String getLabel() {
        return "";
    }

    /**
     * 获取源位置区间列表
     *
     * @return 源位置区间列表
     */
    public List<TextRange> getRanges() {
        // Returns a read-only view of the node's own copy.
        return ranges != null
                // 如果源位置区间列表非空，返回不可修改的源位置区间列表
                ? Collections.unmodifiableList(ranges)
                // 否则，返回空列表
                : Collections.emptyList();
    }

    /**
     * 设置父节点
     *
     * @param parent 父节点
     */
    public void setParent(LayoutNode parent) {
        this.parent = parent;
    }

    /**
     * 分离节点与其兄弟节点的关系
     */
    public void detach() {
        // 将当前节点与前一个兄弟节点的关系解除
        if (previousSibling != null) {
            // Removing B from A, B, C gives A.next = C and C.prev = A. Removing the first child
            // moves parent.firstChild, and removing an only child leaves both parent pointers
            // null.
            previousSibling.nextSibling = nextSibling;
        } else if (parent != null) {
            parent.firstChild = nextSibling;
        }

        // 将当前节点与后一个兄弟节点的关系解除
        if (nextSibling != null) {
            nextSibling.previousSibling = previousSibling;
        } else if (parent != null) {
            parent.lastChild = previousSibling;
        }

        // 将当前节点的前一个兄弟节点、后一个兄弟节点和父节点设为空
        previousSibling = nextSibling = null;
        parent = null;
    }

    /**
     * 获取节点的字符串表示
     *
     * @return 节点的字符串表示
     */
    @Override
    public String toString() {
        // 返回节点的类名和标签的字符串表示
        return getClass().getSimpleName() + '{' + getLabel() + '}';
    }

}
