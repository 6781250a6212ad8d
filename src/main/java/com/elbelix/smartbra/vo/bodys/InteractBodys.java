/*
 * Payload holding a single int id, which reads 0 when unset.
 */
package com.elbelix.smartbra.vo.bodys;

public class InteractBodys {


    public int id;//推荐id
}
