/*
 * Payload holding one content string; QuestionBodys also uses it for its list entries.
 */
package com.elbelix.smartbra.vo.bodys;

/**
 * 文本内容对象
 */
public class UserAgreementBodys {

    public String content;
}
