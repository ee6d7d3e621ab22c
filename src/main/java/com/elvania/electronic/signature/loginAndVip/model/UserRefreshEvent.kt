package com.elvania.electronic.signature.loginAndVip.model

/**
 * 用户信息刷新
 */
class UserRefreshEvent {
}
