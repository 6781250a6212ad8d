/*
 * Upload result holding one int file id, which reads 0 when unset.
 */
package com.elbelix.smartbra.vo.bodys;

/**
 * 上传返回对象
 */
public class UploadBodys {

    public int fileId;//文件id
}
