/*
 * Deletes all stored messages of one conversation thread and reports the removed list position to
 * the view model. deleteConversation passes a DeleteConversationTask to launchOnIO. The task
 * reuses the DAO's shared delete statement inside a transaction and posts the index to
 * sessionLiveData only when at least one row was deleted.
 */
package com.tormelin.component.customservice.view

import androidx.sqlite.db.SupportSQLiteStatement

import com.tormelin.component.customservice.CDCustomService
import com.tormelin.component.customservice.db.CustomServiceMsgDaoImpl

fun CustomServiceViewModel.deleteConversation(threadId: String?, index: Int) {
    launchOnIO { DeleteConversationTask(threadId, this@deleteConversation, index).run() }
}

class DeleteConversationTask(
    private val threadId: String?,
    private val chatViewModel: CustomServiceViewModel,
    private val index: Int
) {
fun run() {
    val dao = CDCustomService.dbDao as CustomServiceMsgDaoImpl
    dao.database.assertNotSuspendingTransaction()
    // The statement is shared by the DAO, so it must be released after use; the finally block
    // below releases it even if the update throws.
    val _stmt: SupportSQLiteStatement = dao.deleteByThreadStatement.acquire()
    var _argIndex: Int = 1
    if (threadId == null) {
        _stmt.bindNull(_argIndex)
    } else {
        _stmt.bindString(_argIndex, threadId)
    }
    dao.database.beginTransaction()
    val _result: Int = try {
        val _deleted: Int = _stmt.executeUpdateDelete()
        dao.database.setTransactionSuccessful()
        _deleted
    } finally {
        dao.database.endTransaction()
        dao.deleteByThreadStatement.release(_stmt)
    }
    // Zero deleted rows leaves the view untouched, so an unknown threadId produces no update.
    if (_result > 0) {
        chatViewModel.sessionLiveData.postValue(index)
    }
}
}
