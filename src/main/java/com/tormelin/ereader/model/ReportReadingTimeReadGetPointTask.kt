/*
 * Holds one reading-time point task as Gson parses it, with minutes read, points granted and task
 * id.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Each field stays 0 when its key is missing.
 */
data class ReportReadingTimeReadGetPointTask(
    @SerializedName("ReadMin")
    val readMin: Int = 0,
    @SerializedName("GetPoint")
    val getPoint: Int = 0,
    @SerializedName("TaskId")
    val taskId: Int = 0,
) : Serializable
