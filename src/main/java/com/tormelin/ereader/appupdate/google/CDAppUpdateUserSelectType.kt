/*
 * Lists the outcomes of the update prompt shown to the user.
 */
package com.tormelin.ereader.appupdate.google

enum class CDAppUpdateUserSelectType {
    // 用户点击了确认框
    CONFIRM,

    FAILED,

    // 用户点击了取消
    CANCEL,
}
