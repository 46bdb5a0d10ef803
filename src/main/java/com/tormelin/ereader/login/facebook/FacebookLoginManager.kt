/*
 * Runs a Facebook login from an activity or a fragment and passes the outcome to an
 * OnFacebookLoginListener. Both paths share one CallbackManager held in this object. It is created
 * on demand and registered with the LoginManager singleton. Each of success, cancel and error
 * clears it, so the next authorize starts with a fresh one. On success the listener gets the
 * access token's user id and token string.
 */
package com.tormelin.ereader.login.facebook

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult

object FacebookLoginManager {

    /**
     * Null between logins; set by authorize and reset by each callback.
     */
    private var callbackManager:CallbackManager? = null

    fun authorize(activity: FragmentActivity, listener: OnFacebookLoginListener) {
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create()
        }
        LoginManager.getInstance().registerCallback(
            callbackManager, object : FacebookCallback<LoginResult> {
                override fun onSuccess(loginResult: LoginResult) {
                    listener.onSuccess(
                        loginResult.accessToken.userId,
                        loginResult.accessToken.token
                    )
                    callbackManager = null
                }

                override fun onCancel() {
                    listener.onFailure()
                    callbackManager = null
                }

                override fun onError(exception: FacebookException) {
                    listener.onFailure()
                    callbackManager = null
                }

            })
        // Only the activity path signs out first; the fragment path below logs in without doing
        // so.
        LoginManager.getInstance().logOut() // 这里先退出之前的登录
        LoginManager.getInstance().logIn(activity, callbackManager!!, arrayListOf("email", "public_profile"))
    }

    fun authorize(fragment: Fragment, listener: OnFacebookLoginListener) {
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create()
        }
        LoginManager.getInstance().registerCallback(
            callbackManager, object : FacebookCallback<LoginResult> {
                override fun onSuccess(loginResult: LoginResult) {
                    listener.onSuccess(
                        loginResult.accessToken.userId,
                        loginResult.accessToken.token
                    )
                    callbackManager = null
                }

                override fun onCancel() {
                    listener.onFailure()
                    callbackManager = null
                }

                override fun onError(exception: FacebookException) {
                    listener.onFailure()
                    callbackManager = null
                }

            })
        LoginManager.getInstance().logInWithReadPermissions(fragment, callbackManager!!, arrayListOf("email", "public_profile"))
    }

    /**
     * onFailure carries no detail, so a listener cannot tell a cancel from an error.
     */
    interface OnFacebookLoginListener {
        fun onSuccess(fbUserId: String, fbToken:String)
        fun onFailure()
    }

}
