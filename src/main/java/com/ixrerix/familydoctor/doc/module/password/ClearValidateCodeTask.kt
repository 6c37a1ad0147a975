/*
 * Runnable that blanks UserSession.vc, serving as a delayed code-expiry task.
 */
package com.ixrerix.familydoctor.doc.module.password

import unnamed.UserSession

/**
 * 验证码过期后清除验证码。
 */
object ClearValidateCodeTask : Runnable {
    override fun run() {
        // 验证码已经过期，清除
        UserSession.vc = ""
    }

}
