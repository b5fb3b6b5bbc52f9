/*
 * Read-only summary of a piece of content, exposing its integer type code and its sub-content
 * string.
 */
package cn.calnenia.go.model;

/**
 * 内容的摘要数据
 */
public class ContentSummary {
    private String userId;

    private int contentType;

    private String subContent;

    public int getContentType() {
        return contentType;
    }

    public String getSubContent() {
        return subContent;
    }
}
