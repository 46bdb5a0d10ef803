/*
 * Performs an automatic login when invoked from a coroutine, by calling autoLogin on the instance
 * returned by UserRepository.getInstance().
 */
package com.tormelin.ereader.viewmodel

import com.tormelin.ereader.repository.UserRepository

internal class AutoLoginTask {
    suspend operator fun invoke() {
        val userRepository: UserRepository = UserRepository.getInstance()
        userRepository.autoLogin()
    }
}
