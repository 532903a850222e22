/*
 * isSuccess holds only for code 200; a reply whose code was never filled keeps 0 and fails.
 */
package com.selvolio.xunbao.bean

/**
 * Server reply {"code":200,"msg":"...","data":...}; Gson fills the fields.
 */
class HttpResult<out T> {
    val code: Int = 0
    val msg: String? = null
    val data: T? = null

    val isSuccess: Boolean
        get() = code == 200
}
