/*
 * Sends one chat message whose content holds a local image path. The image is re-encoded as a
 * Base64 JPEG and sent for the view model's user, or the raw content is sent if no image data was
 * produced. Either way the message's send state is saved through the DAO and the view model's
 * LiveData is re-posted.
 */
package com.tormelin.component.customservice.view

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import com.tormelin.component.core.CDComponent
import com.tormelin.component.customservice.CDCustomService
import com.tormelin.component.customservice.db.CustomServiceMsgDaoImpl
import com.tormelin.component.customservice.db.CustomServiceDbMsg
import com.tormelin.ereader.core.business.http.RequestResult
import java.io.ByteArrayOutputStream
import java.io.File

suspend fun sendImageMessage(msg: CustomServiceDbMsg, viewModel: ChatViewModel) {
    // content里放的是图片的路径，在这里把图片转成base64
    val imageFile = File(msg.msg.content)
    // Stays empty if the file is missing, decoding returns null or an exception is thrown, which
    // selects the text branch below.
    var base64ImageStr = ""
    if (imageFile.exists()) {
        var os: ByteArrayOutputStream? = null
        try {
            val bitmap = BitmapFactory.decodeStream(
                CDComponent.context.contentResolver.openInputStream(Uri.fromFile(imageFile))
            )
            if (bitmap != null && !bitmap.isRecycled) {
                os = ByteArrayOutputStream()
                // Quality 100 keeps the JPEG at its highest quality setting.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os)
                base64ImageStr =
                    Base64.encodeToString(os!!.toByteArray(), Base64.NO_WRAP)
            }
        } catch (e: Exception) {
            try {
                os?.close()
            } catch (e: Throwable) {
                // 关闭失败忽略
            }
        }
    }

    val result = CDCustomService.customServiceRepository.run {
        // The repository gets either the content text or the image string, with the other argument
        // left empty.
        if (base64ImageStr.isBlank()) {
            sendMessage(viewModel.userInfo.userId, msg.msg.content, "")
        } else {
            sendMessage(viewModel.userInfo.userId, "", base64ImageStr)
        }
    }

    if (result is RequestResult.Success) {
        msg.showTime = true
        msg.sendSuccess = true
        result.value?.let { sendMsgResult -> // 发送成功后用服务器的时间戳显示
            // 拿到发送的消息的上上一条消息，用于比较有没有超过5分钟
            val timestampList =
                (CDCustomService.dbDao as CustomServiceMsgDaoImpl).getMsgByTimestampDesc(
                    viewModel.userInfo.userId,
                    2
                )
            // The second entry of the two returned is compared with the server time. For example,
            // server 1,000,000 ms against 600,000 ms gives 400,000 > 300,000, so the time is
            // shown.
            msg.showTime =
                if (timestampList.isNotEmpty() && timestampList.size > 1) {
                    // 超过5分钟就展示时间的下面这个判断
                    val timestamp = timestampList[1].timestampInMillis
                    // 上上一条消息和要发送的消息的时间差超过5分钟
                    sendMsgResult.timestampInMillis - timestamp > (5 * 60 * 1000L)
                } else {
                    // 因为没有拿到上上一条就默认显示
                    true
                }
            msg.timestampInMillis = sendMsgResult.timestampInMillis
            msg.timestampStr = sendMsgResult.timestampStr
        }
        (CDCustomService.dbDao as CustomServiceMsgDaoImpl).updateMsg(msg)
        // Re-posts the same list so observers are notified again and redraw.
        viewModel.messagesLiveData.postValue(viewModel.messagesLiveData.value)
        CDCustomService.pullMessage()
    } else if (result is RequestResult.Error) {
        // The message is still saved, as failed.
        msg.sendSuccess = false
        (CDCustomService.dbDao as CustomServiceMsgDaoImpl).updateMsg(msg)
        viewModel.messagesLiveData.postValue(viewModel.messagesLiveData.value)
    }
}
