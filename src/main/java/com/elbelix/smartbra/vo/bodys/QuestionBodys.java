/*
 * Question list stored as UserAgreementBodys entries, each carrying one content string.
 */
package com.elbelix.smartbra.vo.bodys;

import java.util.ArrayList;

/**
 * 问题列表
 *
 */
public class QuestionBodys {

	public ArrayList<UserAgreementBodys> bodys;
}
