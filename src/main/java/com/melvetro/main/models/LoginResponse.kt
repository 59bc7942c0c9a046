/*
 * Login result whose getters show body only on success and message only on failure, falling back
 * to "Unable to Login".
 */
package com.melvetro.main.models

data class LoginResponse(
        val success: Boolean,
        private val message: String? = null,
        private val body: LoginSuccess? = null
) {
        val loginSuccess: LoginSuccess?
                get() = if (success) body else null
        val error: String?
                get() = if (!success) message ?: "Unable to Login" else null
}
