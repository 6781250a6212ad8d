/*
 * Payload holding a single user id, uId, which reads 0 when unset.
 */
package com.elbelix.smartbra.vo.bodys;

/**
 * CheckCodeBody
 */
public class CheckCodeBody {

    public int uId;//用户id
}
